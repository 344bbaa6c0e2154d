/*
 * Lets the user pick a two-part value, a whole part from 0 to 10 and a second part that wraps
 * through 0 to 11, for either the starting height or the waist, and saves it as whole*100+second
 * into the shared records held by RecordActivity. onCreate reads the unit settings and the start
 * value, shows it in two text fields, and gives each of the four step buttons a touch, a click and
 * a long-click listener that share static press state. A single tap steps once through the click
 * listener, while a held press is stepped by TickHandler, which re-posts itself every 100 ms and
 * acts only during a long press. OK writes the profile and weight records, rebuilds the graph when
 * one exists and closes the screen.
 */
package elnovio.life.weighweightex;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class InchPickerActivity extends SherlockFragmentActivity {
	/**
	 * Default preferences: read for the unit settings and the last waist value, and written on OK
	 * for the waist.
	 */
	private SharedPreferences basePref;
	private TextView hTitlePicker;
	/**
	 * The fields are static so the static TickHandler and update() can write to them; onDestroy
	 * clears them.
	 */
	private static EditText hWeightInt;
	private static EditText hWeightDeci;
	private ImageButton hPlusInt;
	private ImageButton hMinusInt;
	private ImageButton hPlusDeci;
	private ImageButton hMinusDeci;
	private Button hOK;
	private Button hCancel;
	private int pickerType;
	private int prevValueWaist;
	private boolean isUnitCm;
	private boolean isUnitKg;
	/**
	 * Press state shared by the listeners and the tick handler: the touch listener sets isDown on
	 * press and isUp on release or cancel, the long-click listener sets isLongClicked, and each
	 * click clears them again.
	 */
	private static boolean isLongClicked;
	private static boolean isDown;
	private static boolean isUp;
	/**
	 * The one live tick handler, created in onCreate and nulled in onDestroy, which also removes
	 * its pending tick.
	 */
	private static TickHandler handler;
	@SuppressLint("HandlerLeak")
	private static class TickHandler extends Handler{
		/**
		 * Runs every 100 ms while the handler lives. It schedules the next tick first, so the
		 * chain keeps going even on ticks that return early, then takes one step for the held
		 * button.
		 */
		public void handleMessage(Message msg){
			if(handler != null){
				handler.sleep(100);
			}
			// A step is taken only after the long press has fired and before the finger lifts or
			// the press is cancelled.
			if(!isLongClicked || !isDown || isUp){
				return;
			}
			switch(btnType){
			case BTN_PLUSINT:
				if(tmpInt < maxInt){
					tmpInt ++;
				}else{
					// At a limit it returns without update, so holding the button at 10 or 0
					// leaves the fields as they are.
					return;
				}
				break;
			case BTN_MINUSINT:
				if(tmpInt > 0){
					tmpInt --;
				}else{
					return;
				}
				break;
			case BTN_PLUSDECI:
				if(tmpDeci == maxDeci){
					tmpDeci = 0;
				}else{
					tmpDeci ++;
				}
				break;
			case BTN_MINUSDECI:
				if(tmpDeci == 0){
					tmpDeci = maxDeci;
				}else{
					tmpDeci --;
				}
				break;
			default:return;//バグのとき
			}
			update(tmpInt,tmpDeci);
		}
		
		/**
		 * Keeps at most one tick pending: any queued message 0 is dropped before a new one is
		 * posted after delayMills.
		 */
		public void sleep(long delayMills){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}
	/**
	 * Which button the current press belongs to; BTN_NOCLICK means none, and the tick handler's
	 * default case takes no step for it.
	 */
	private static final int BTN_NOCLICK = 0;
	private static final int BTN_PLUSINT = 1;
	private static final int BTN_MINUSINT = 2;
	private static final int BTN_PLUSDECI = 3;
	private static final int BTN_MINUSDECI = 4;
	private static int btnType;
	/**
	 * Working copy of the two parts, loaded from the fields when a press starts and kept equal to
	 * them by update().
	 */
	private static int tmpInt;
	private static int tmpDeci;



	/**
	 * Step limits, set to 10 and 11 in onCreate: the whole part is clamped to 0..maxInt, and the
	 * second part wraps through 0..maxDeci.
	 */
	private static int maxInt, maxDeci;

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        EtcData.setAppTheme(this, basePref);
        setContentView(R.layout.inchpicker);
        //アクションバーを新たにセット
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.logo);
    	//ハンドルを用意
        getHandles();
        // A stored "0", which is also the default when the key is missing, sets the flag; any
        // other value clears it. The flags are only passed into the BMI and standard and ideal
        // weight calculations on OK.
        if(basePref.getString("unith", "0").equals("0")){
	        isUnitCm = true;
        }else{
        	isUnitCm = false;
        }
        if(basePref.getString("unitw", "0").equals("0")){
        	isUnitKg = true;
        }else{
        	isUnitKg = false;
        }
        // Last saved waist in the same whole*100+second form, used below as the second fallback
        // for the waist picker.
        prevValueWaist = basePref.getInt("prevvalwaist", 0);
        RecordActivity.isPassOK = true;
        int initValue = 0;
        String title = "";
        int[] wIntDeci = new int[3];
		// Starts the tick chain at once; the press state is reset next, so no step is taken until
		// a long press happens.
		handler = new TickHandler();
		handler.sleep(0);
        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;
        isLongClicked = false;
        //IntentからpickerTypeをつかむ;
        Bundle extras = this.getIntent().getExtras();
		// Without extras pickerType keeps its field default. A type that matches neither case
		// below leaves initValue 0 and the title empty.
		if(extras != null){
			pickerType = extras.getInt("pickertype");
		}
        //小数点以下LIMIT設定;
        maxInt = 10;
        maxDeci = 11;
    	//初期値用意;
        switch(pickerType){
        // Height falls back to 505 when the profile has none; in whole*100+second form that is 5
        // and 5.
        case EtcData.PICKER_HEIGHT_START_US:
			if(RecordActivity.nowPplData.sStartH100 != 0){
				initValue = RecordActivity.nowPplData.sStartH100;
	        }else{
	        	initValue = 505;
	        }
			title = getResources().getString(R.string.wpTitleSH);
        	break;
        case EtcData.PICKER_WAIST_US:
			// Waist takes the first non-zero of the current record, the last saved value and the
			// previous record, and otherwise 206, that is 2 and 6.
			if(RecordActivity.nowWeightData.sWaist100 != 0){
				initValue = RecordActivity.nowWeightData.sWaist100;
	        }else if(prevValueWaist != 0){
	        	initValue = prevValueWaist;
	        }else if(RecordActivity.prevWeightData.sWaist100 != 0){
	        	initValue = RecordActivity.prevWeightData.sWaist100;
	        }else{
	        	initValue = 206;
	        }
			title = getResources().getString(R.string.wpTitleW);
        	break;
        }
    	//画面初期表示;
        EtcData.getHundredToIntDeci(initValue, wIntDeci);
        hTitlePicker.setText(title);
        hWeightInt.setText(wIntDeci[0]+"");
        if(wIntDeci[1] == 0){
        	hWeightDeci.setText(wIntDeci[2]+"");
        }else{
        	hWeightDeci.setText(wIntDeci[1]+""+wIntDeci[2]);
        }
        //hWeightInt ver;
    	OnClickListener listenerEditInt = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			hWeightInt.setFocusable(true);
    			hWeightInt.setFocusableInTouchMode(true);
    			hWeightInt.setCursorVisible(true);//カーソルを表示;
    			hWeightInt.requestFocus();//フォーカスをあてる;
    			//ImeではなくょつーのIMEを出現させる;
    			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    			imm.showSoftInput(hWeightInt, 0); 
    			//カーソル位置を末尾にずらす;
    			String tmp = hWeightInt.getText().toString();
                if(tmp != null){
                	hWeightInt.setSelection(tmp.length());
                }
    		}
    	};
    	hWeightInt.setOnClickListener(listenerEditInt);
    	//hWeightDeci ver;
    	OnClickListener listenerEditDeci = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			hWeightDeci.setFocusable(true);
    			hWeightDeci.setFocusableInTouchMode(true);
    			hWeightDeci.setCursorVisible(true);//カーソルを表示;
    			hWeightDeci.requestFocus();//フォーカスをあてる;
    			//ImeではなくょつーのIMEを出現させる;
    			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    			imm.showSoftInput(hWeightDeci, 0); 
    			//カーソル位置を末尾にずらす;
    			String tmp = hWeightDeci.getText().toString();
                if(tmp != null){
                	hWeightDeci.setSelection(tmp.length());
                }
    		}
    	};
    	hWeightDeci.setOnClickListener(listenerEditDeci);
    	//ボタンハンドルは戻す初期状態を用意;
    	OnTouchListener listenerTouchPlusInt = new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event){
    			int action;
    			if(event.getAction() == MotionEvent.ACTION_DOWN){
    				offFocus();
    				tmpInt = EtcData.getIntFromView(hWeightInt);
    				tmpDeci = EtcData.getIntFromView(hWeightDeci);
    				btnType = BTN_PLUSINT;
    			}
    			action = event.getAction();
    			if(action == MotionEvent.ACTION_DOWN){
    				isDown = true;
    				isUp = false;
    				isLongClicked = false;
    			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
    				isUp = true;
    			}
    			return false;
    		}
    	};
    	hPlusInt.setOnTouchListener(listenerTouchPlusInt);
    	OnClickListener listenerPlusInt = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			// This runs on release on the button after a press, long or short, and resets the
    			// press state. A press cancelled or released off the button only sets isUp.
    			isDown = false;
    			isUp = false;
    			btnType = BTN_NOCLICK;
    			// A short tap steps once and does nothing at maxInt.
    			if(!isLongClicked){//通常Click
    				if(tmpInt < maxInt){
				    	tmpInt ++;
    					update(tmpInt, tmpDeci);
    				}
    			}else{//LongClickの場合リセットだけ押す
	    			isLongClicked = false;
    			}    			
    		}
    	};
    	hPlusInt.setOnClickListener(listenerPlusInt);
    	// Returns false, so the click listener still runs on release; it sees isLongClicked and
    	// only clears it, so no extra step follows the held steps.
    	OnLongClickListener listenerLongPlusInt = new OnLongClickListener(){
    		@Override
    		public boolean onLongClick(View v){
    			isLongClicked = true;
    			return false;
    		}
    	};
    	hPlusInt.setOnLongClickListener(listenerLongPlusInt);
    	
    	OnTouchListener listenerTouchMinusInt = new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event){
    			int action;
    			if(event.getAction() == MotionEvent.ACTION_DOWN){
    				offFocus();
    				tmpInt = EtcData.getIntFromView(hWeightInt);
    				tmpDeci = EtcData.getIntFromView(hWeightDeci);
    				btnType = BTN_MINUSINT;
    			}
    			action = event.getAction();
    			if(action == MotionEvent.ACTION_DOWN){
    				isDown = true;
    				isUp = false;
    				isLongClicked = false;
    			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
    				isUp = true;
    			}
    			return false;
    		}
    	};
    	hMinusInt.setOnTouchListener(listenerTouchMinusInt);
    	// Same as the plus click, but with a floor of 0 instead of a ceiling.
    	OnClickListener listenerMinusInt = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			isDown = false;
    			isUp = false;
    			btnType = BTN_NOCLICK;
    			if(!isLongClicked){//通常Click
    				if(tmpInt > 0){
				    	tmpInt --;
    					update(tmpInt, tmpDeci);
    				}
    			}else{//LongClickの場合リセットだけ押す
	    			isLongClicked = false;
    			}    			
    		}
    	};
    	hMinusInt.setOnClickListener(listenerMinusInt);
    	OnLongClickListener listenerLongMinusInt = new OnLongClickListener(){
    		@Override
    		public boolean onLongClick(View v){
    			isLongClicked = true;
    			return false;
    		}
    	};
    	hMinusInt.setOnLongClickListener(listenerLongMinusInt);
    	
    	OnTouchListener listenerTouchPlusDeci = new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event){
    			int action;
    			if(event.getAction() == MotionEvent.ACTION_DOWN){
    				offFocus();
    				tmpInt = EtcData.getIntFromView(hWeightInt);
    				tmpDeci = EtcData.getIntFromView(hWeightDeci);
    				btnType = BTN_PLUSDECI;
    			}
    			action = event.getAction();
    			if(action == MotionEvent.ACTION_DOWN){
    				isDown = true;
    				isUp = false;
    				isLongClicked = false;
    			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
    				isUp = true;
    			}
    			return false;
    		}
    	};
    	hPlusDeci.setOnTouchListener(listenerTouchPlusDeci);
    	OnClickListener listenerPlusDeci = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			isDown = false;
    			isUp = false;
    			btnType = BTN_NOCLICK;
    			// Unlike the whole part, the second part wraps and always calls update, e.g. 11
    			// plus one gives 0.
    			if(!isLongClicked){//通常Click
    				if(tmpDeci == maxDeci){
				    	tmpDeci = 0;
    				}else{
    					tmpDeci ++;
    				}
    				update(tmpInt, tmpDeci);
    			}else{//LongClickの場合リセットだけ押す
	    			isLongClicked = false;
    			}    			
    		}
    	};
    	hPlusDeci.setOnClickListener(listenerPlusDeci);
    	OnLongClickListener listenerLongPlusDeci = new OnLongClickListener(){
    		@Override
    		public boolean onLongClick(View v){
    			isLongClicked = true;
    			return false;
    		}
    	};
    	hPlusDeci.setOnLongClickListener(listenerLongPlusDeci);
    	
    	OnTouchListener listenerTouchMinusDeci = new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event){
    			int action;
    			if(event.getAction() == MotionEvent.ACTION_DOWN){
    				offFocus();
    				tmpInt = EtcData.getIntFromView(hWeightInt);
    				tmpDeci = EtcData.getIntFromView(hWeightDeci);
    				btnType = BTN_MINUSDECI;
    			}
    			action = event.getAction();
    			if(action == MotionEvent.ACTION_DOWN){
    				isDown = true;
    				isUp = false;
    				isLongClicked = false;
    			}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
    				isUp = true;
    			}
    			return false;
    		}
    	};
    	hMinusDeci.setOnTouchListener(listenerTouchMinusDeci);
    	OnClickListener listenerMinusDeci = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			isDown = false;
    			isUp = false;
    			btnType = BTN_NOCLICK;
    			if(!isLongClicked){//通常Click
    				// Wraps downward: 0 becomes maxDeci, that is 11.
    				if(tmpDeci == 0){
				    	tmpDeci = maxDeci;
    				}else{
    					tmpDeci --;
    				}
    				update(tmpInt, tmpDeci);
    			}else{//LongClickの場合リセットだけ押す
	    			isLongClicked = false;
    			}    			
    		}
    	};
    	hMinusDeci.setOnClickListener(listenerMinusDeci);
    	OnLongClickListener listenerLongMinusDeci = new OnLongClickListener(){
    		@Override
    		public boolean onLongClick(View v){
    			isLongClicked = true;
    			return false;
    		}
    	};
    	hMinusDeci.setOnLongClickListener(listenerLongMinusDeci);
        //OK if;
    	hOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read again here rather than tmpInt and tmpDeci, so a value typed
				// without pressing any button is still taken; e.g. 5 and 9 are stored as 509.
				int weightInt = EtcData.getIntFromView(hWeightInt);
				int weightDeci = EtcData.getIntFromView(hWeightDeci);
				switch(pickerType){
				case EtcData.PICKER_HEIGHT_START_US:
					// A new starting height changes the day's BMI and the profile's standard and
					// ideal weights, so all three are computed again with the current unit flags.
					RecordActivity.nowPplData.sStartH100 = weightInt*100+weightDeci;
			    	//当日BMIも追尾;
					RecordActivity.nowWeightData.sBmi100 = EtcData.twoWeightToBmi(
								RecordActivity.nowWeightData.sMorning100,
								RecordActivity.nowWeightData.sNight100,
								isUnitCm,isUnitKg
							);
					//基準体重・理想体重追尾;
					RecordActivity.nowPplData.sStandardW100 = EtcData.getStandard(
			        		RecordActivity.nowPplData.sStartH100,
			        		isUnitCm, isUnitKg, RecordActivity.nowPplData.pIsFemale
			        	);
					RecordActivity.nowPplData.sIdealW100 = EtcData.getIdeal(				
		        		RecordActivity.nowPplData.sStartH100,
		        		isUnitCm, isUnitKg, RecordActivity.nowPplData.pIsFemale
		        	);
					break;
				case EtcData.PICKER_WAIST_US:
					RecordActivity.nowWeightData.sWaist100 = weightInt*100+weightDeci;
					// The waist is also kept in preferences, so the next waist picker can start
					// from it when the current record has none.
					SharedPreferences.Editor editor = basePref.edit();
					editor.putInt("prevvalwaist",weightInt*100+weightDeci);
					editor.commit();
					break;
				}
				//ProfileDB書き込み自動
				WeightData.writeOnePplData(getApplicationContext(),RecordActivity.nowPplData);
				//体重DB書き込み;
				WeightData.writeOneData(getApplicationContext(),RecordActivity.nowWeightData);

				// The graph is rebuilt only while a graph view exists. The result of prepareGraph
				// is stored in flgDataExist, and invalidate makes the view redraw.
				if(GraphFragment.graphView != null){
					GraphView.flgDataExist = GraphView.prepareGraph(
							getApplicationContext(),
							GraphView.newestYMDInGraph,
							RecordActivity.nowPplNo,
							GraphView.gSpan
					);
					GraphFragment.graphView.invalidate();
				}
				finish();
			}
        });
    	// Cancel closes without writing: none of the listeners change the shared records before
    	// OK.
    	hCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
    }

	/**
	 * The action-bar home arrow, enabled in onCreate, closes the screen the same way Cancel does;
	 * other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the tick chain and lets go of this screen's fields.
		handler.removeMessages(0);
		handler = null;
		hWeightInt = hWeightDeci = null;
	}

    /**
     * Looks up every view the listeners use, so it must run after setContentView and before any
     * field is touched.
     */
    private void getHandles(){
    	hTitlePicker = (TextView)findViewById(R.id.title_picker);
        hWeightInt = (EditText)findViewById(R.id.WeightIntView);
        hWeightDeci = (EditText)findViewById(R.id.WeightDeciView);
        hPlusInt = (ImageButton)findViewById(R.id.Plus01);
        hMinusInt = (ImageButton)findViewById(R.id.Minus01);
        hPlusDeci = (ImageButton)findViewById(R.id.Plus02);
        hMinusDeci = (ImageButton)findViewById(R.id.Minus02);
        hOK = (Button)findViewById(R.id.buttonPickerOK);
        hCancel = (Button)findViewById(R.id.buttonPickerCancel);
    }
    /**
     * Makes both fields non-focusable and hides their cursors, so pressing a step button ends
     * manual typing; tapping a field turns editing back on.
     */
    private void offFocus(){
    	hWeightInt.setFocusable(false);
    	hWeightInt.setFocusableInTouchMode(false);
    	hWeightInt.setCursorVisible(false);//カーソルを非表示;
    	hWeightDeci.setFocusable(false);
    	hWeightDeci.setFocusableInTouchMode(false);
    	hWeightDeci.setCursorVisible(false);//カーソルを非表示;
    }
    /**
     * The one write path for stepped values: it stores them as the working copy and writes each
     * part to its field as plain decimal text.
     */
    private static void update(int wInt,int wDeci){
    	tmpInt = wInt;
    	tmpDeci = wDeci;
		hWeightInt.setText(wInt+"");
		hWeightDeci.setText(wDeci+"");
    }

	
}
