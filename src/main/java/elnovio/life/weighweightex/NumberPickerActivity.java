/*
 * Lets the user enter one measurement as three parts: an integer, a first decimal digit and a
 * second decimal digit. The measurement is chosen by the "pickertype" extra. onCreate seeds the
 * fields from today's record, a stored previous value, the previous record or a fixed default. On
 * OK the parts are rebuilt into hundredths (65, 4, 3 becomes 6543), written into RecordActivity's
 * shared data with derived values recomputed, saved, and the graph is redrawn. The step buttons'
 * touch, click and long-click listeners share static working digits and flags with TickHandler,
 * which ticks every 100 ms and repeats a step while a long press is held.
 */
package elnovio.life.weighweightex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

//
//    种々の値を任意入力する画面
//
public class NumberPickerActivity extends SherlockFragmentActivity {

  /**
   * Codes kept in btnType so a tick knows which step a held button repeats; BTN_NOCLICK makes the
   * tick do nothing.
   */
  private static final int BTN_NOCLICK     = 0;
  private static final int BTN_PLUSINT     = 1;
  private static final int BTN_MINUSINT    = 2;
  private static final int BTN_PLUSDECI    = 3;
  private static final int BTN_MINUSDECI   = 4;
  private static final int BTN_PLUSDECI2   = 5;
  private static final int BTN_MINUSDECI2  = 6;

  // int/decimal parts of Number picker's buttons
  private ImageButton hPlusInt;
  private ImageButton hMinusInt;
  private ImageButton hPlusDeci;
  private ImageButton hMinusDeci;
  private ImageButton hPlusDeci2;
  private ImageButton hMinusDeci2;

  /**
   * Static so the static update method and TickHandler can write to them; onDestroy sets them back
   * to null.
   */
  private static EditText hWeightInt;
  private static EditText hWeightDeci;
  private static EditText hWeightDeci2;

  // OK and CANCEL buttons
  private Button hOK;
  private Button hCancel;
  private TextView hTitlePicker;

  // 入力する値の種類
  private int pickerType;
  // 単位の種類
  private boolean isUnitKg = true;
  /**
   * Both unit flags come from the "unith" and "unitw" preferences in onCreate and are passed to
   * the BMI, standard-weight and ideal-weight calculations on OK.
   */
  private boolean isUnitCm = true;
  // 最後に入力した値（体重）
  private int prevValue;
  // 最後に入力した値（体脂肪）
  private int prevValueFat;
  // 最後に入力した値（ウエスト）
  private int prevValueWaist;

  // 最大値・初期値
  private static int maxInt;
  /**
   * maxInt caps the integer part and is reset to 300 on each onCreate, then lowered to 99 for the
   * fat types; maxDeci is the wrap point of both decimal digits, so each digit cycles 0 to 9.
   */
  private static int maxDeci = 9;
  // 長押し中はハンドラで定期的に値を増減する
  private static boolean isLongClicked = false;
  /**
   * A repeat step needs all three at once: isLongClicked set, isDown set and isUp clear.
   * ACTION_DOWN sets isDown, release or cancel sets isUp, and the click clears both.
   */
  private static boolean isDown = false;
  private static boolean isUp = false;
  /**
   * Working copy of the three displayed parts, reloaded from the fields on each ACTION_DOWN;
   * clicks and ticks step these and push them back through update.
   */
  private static int tmpInt;
  private static int tmpDeci;
  private static int tmpDeci2;
  private static int btnType;
  /**
   * Static so the static nested TickHandler can reschedule itself through it.
   */
  private static TickHandler handler;

  private SharedPreferences basePref;

  /**
   * Builds the screen, picks the starting value and title for pickerType, and wires every
   * listener; the steps below rely on getHandles having run first.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    basePref = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());

    // The theme is applied before setContentView so the layout is inflated with it.
    EtcData.setAppTheme(this, basePref);
    setContentView(R.layout.numberpicker);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setLogo(R.drawable.logo);

    getHandles();

    // 単位の設定を取得
    if (basePref.getString("unith", "0").equals("0")) {
      // A missing preference reads as "0", which selects centimetres; any other stored string
      // selects the other unit.
      isUnitCm = true;
    } else {
      isUnitCm = false;
    }

    if (basePref.getString("unitw", "0").equals("0")) {
      isUnitKg = true;
    } else {
      isUnitKg = false;
    }

    // 前回の値を取得
    prevValue = basePref.getInt("prevval", 0);
    // Each key holds the hundredths value saved by the last OK for that kind of entry; 0 means
    // nothing saved yet.
    prevValueFat = basePref.getInt("prevvalfat", 0);
    prevValueWaist = basePref.getInt("prevvalwaist", 0);

    RecordActivity.isPassOK = true;

    // 引数を取得して表示に使う
    Bundle extras = getIntent().getExtras();
    // pickerType values that no case below handles leave this at 0.
    int initialValue = 0;
    int[] tmpWeightIntDeci = new int[3];
    String titlePicker = "";

    // sleep(0) queues the first tick at once; each tick then queues the next, so the chain runs
    // until onDestroy removes it.
    handler = new TickHandler();
    handler.sleep(0);

    // These flags are static and outlive a previous instance of this screen, so they are cleared
    // before any button can be pressed.
    isDown = false;
    isUp = false;
    btnType = BTN_NOCLICK;
    isLongClicked = false;

    // Without extras pickerType keeps its current field value, which is 0 on a new instance.
    if (extras != null) {
      pickerType = extras.getInt("pickertype");
    }

    // Reset on every launch because the static maxInt may still hold 99 from an earlier fat entry.
    maxInt = 300;
    maxDeci = 9;

    // Each measurement case falls back in order: today's value, the stored previous value, the
    // previous record, then a default. Example: today 0 and prevval 6210 give 6210, which OK would
    // rebuild as 62*100 + 1*10 + 0.
    switch (pickerType) {

    // 朝の体重
    case EtcData.PICKER_WEIGHT_AM:

      // A stored 0 counts as not yet entered, so a real value of 0.00 is treated the same as no
      // value.
      if (RecordActivity.nowWeightData.sMorning100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sMorning100;
      } else {
        // prevval is written by both the morning and evening weight cases, so an evening entry can
        // start from the last morning value.
        if (prevValue != 0) {
          // 前回の値があれば読み込む
          initialValue = prevValue;
        } else {
          if (RecordActivity.prevWeightData.sMorning100 != 0) {
            initialValue = RecordActivity.prevWeightData.sMorning100;
          } else {
            // 新規なら初期値
            initialValue = 6000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleM);
      break;
    // 夜の体重
    case EtcData.PICKER_WEIGHT_PM:
      if (RecordActivity.nowWeightData.sNight100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sNight100;
      } else {
        if (prevValue != 0) {
          // 前回の値があれば読み込む
          initialValue = prevValue;
        } else {
          if (RecordActivity.prevWeightData.sNight100 != 0) {
            initialValue = RecordActivity.prevWeightData.sNight100;
          } else {
            // 新規なら初期値
            initialValue = 6000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleN);
      break;
    case EtcData.PICKER_FAT_AM:
      if (RecordActivity.nowWeightData.sFatMorning100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sFatMorning100;
      } else {
        // prevvalfat is shared by morning and evening fat in the same way.
        if (prevValueFat != 0) {
          // 前回の値があれば読み込む
          initialValue = prevValueFat;
        } else {
          if (RecordActivity.prevWeightData.sFatMorning100 != 0) {
            initialValue = RecordActivity.prevWeightData.sFatMorning100;
          } else {
            // 新規なら初期値
            initialValue = 3000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleF);
      // Caps the integer part for fat so the up button stops at 99.
      maxInt = 99;
      break;
    case EtcData.PICKER_FAT_PM:
      if (RecordActivity.nowWeightData.sFatNight100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sFatNight100;
      } else {
        if (prevValueFat != 0) {
          // 前回の値があれば読み込む
          initialValue = prevValueFat;
        } else {
          if (RecordActivity.prevWeightData.sFatNight100 != 0) {
            initialValue = RecordActivity.prevWeightData.sFatNight100;
          } else {
            // 新規なら初期値
            initialValue = 3000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleF2);
      maxInt = 99;
      break;
    // ウエスト
    case EtcData.PICKER_WAIST:
      if (RecordActivity.nowWeightData.sWaist100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sWaist100;
      } else {
        if (prevValueWaist != 0) {
          // 前回の値（ウエスト)があれば読み込む
          initialValue = prevValueWaist;
        } else {
          if (RecordActivity.prevWeightData.sWaist100 != 0) {
            initialValue = RecordActivity.prevWeightData.sWaist100;
          } else {
            // 新規なら初期値
            initialValue = 6000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleW);
      break;

    // Profile values skip the previous-value steps: they fall back straight from the stored
    // profile to the default.
    case EtcData.PICKER_WEIGHT_START:
      if (RecordActivity.nowPplData.sStartW100 != 0) {
        initialValue = RecordActivity.nowPplData.sStartW100;
      } else {
        // 新規なら初期値
        initialValue = 6000;
      }
      titlePicker = getResources().getString(R.string.wpTitleSW);
      break;
    case EtcData.PICKER_WEIGHT_TARGET:
      if (RecordActivity.nowPplData.sTargetW100 != 0) {
        initialValue = RecordActivity.nowPplData.sTargetW100;
      } else {
        // 新規なら初期値
        initialValue = 6000;
      }
      titlePicker = getResources().getString(R.string.wpTitleTW);
      break;
    case EtcData.PICKER_HEIGHT_START:
      // The height default 16000 is 160.00 in the same hundredths format.
      if (RecordActivity.nowPplData.sStartH100 != 0) {
        initialValue = RecordActivity.nowPplData.sStartH100;
      } else {
        // 新規なら初期値
        initialValue = 16000;
      }
      titlePicker = getResources().getString(R.string.wpTitleSH);
      break;

    /* unit mode */
    case EtcData.PICKER_WEIGHT_AM_US:

      // The US cases read and write the same fields and prevval as the metric ones; only the
      // defaults (13000, that is 130.00) differ.
      if (RecordActivity.nowWeightData.sMorning100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sMorning100;
      } else {
        if (prevValue != 0) {
          // 前回の値があれば読み込む
          initialValue = prevValue;
        } else {
          if (RecordActivity.prevWeightData.sMorning100 != 0) {
            initialValue = RecordActivity.prevWeightData.sMorning100;
          } else {
            // 新規なら初期値
            initialValue = 13000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleM);
      break;
    case EtcData.PICKER_WEIGHT_PM_US:
      if (RecordActivity.nowWeightData.sNight100 != 0) {
        // 当日の値があれば、それを読み込む。
        initialValue = RecordActivity.nowWeightData.sNight100;
      } else {
        if (prevValue != 0) {
          // 前回の値があれば読み込む
          initialValue = prevValue;
        } else {
          if (RecordActivity.prevWeightData.sNight100 != 0) {
            initialValue = RecordActivity.prevWeightData.sNight100;
          } else {
            // 新規なら初期値
            initialValue = 13000;
          }
        }
      }
      titlePicker = getResources().getString(R.string.wpTitleN);
      break;
    case EtcData.PICKER_WEIGHT_START_US:
      if (RecordActivity.nowPplData.sStartW100 != 0) {
        initialValue = RecordActivity.nowPplData.sStartW100;
      } else {
        // 新規なら初期値
        initialValue = 13000;
      }
      titlePicker = getResources().getString(R.string.wpTitleSW);
      break;
    case EtcData.PICKER_WEIGHT_TARGET_US:
      if (RecordActivity.nowPplData.sTargetW100 != 0) {
        initialValue = RecordActivity.nowPplData.sTargetW100;
      } else {
        // 新規なら初期値
        initialValue = 13000;
      }
      titlePicker = getResources().getString(R.string.wpTitleTW);
      break;

    default:
      break;

    }

    // Splits the hundredths value into the three array slots that feed the integer field and the
    // two decimal fields.
    EtcData.getHundredToIntDeci(initialValue, tmpWeightIntDeci);

    hTitlePicker.setText(titlePicker);

    // Appending "" turns each int into the text the fields show.
    hWeightInt.setText(tmpWeightIntDeci[0] + "");
    hWeightDeci.setText(tmpWeightIntDeci[1] + "");
    hWeightDeci2.setText(tmpWeightIntDeci[2] + "");

    // Tapping a field undoes offFocus for that field so the keyboard can edit it. It shows the
    // soft keyboard and puts the cursor after the last character.
    View.OnClickListener listenerEditInt = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        hWeightInt.setFocusable(true);
        hWeightInt.setFocusableInTouchMode(true);
        hWeightInt.setCursorVisible(true);
        hWeightInt.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hWeightInt, 0);

        String tmp = hWeightInt.getText().toString();
        if (tmp != null) {
          hWeightInt.setSelection(tmp.length());
        }
        return;
      }
    };
    hWeightInt.setOnClickListener(listenerEditInt);

    View.OnClickListener listenerEditDeci = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        hWeightDeci.setFocusable(true);
        hWeightDeci.setFocusableInTouchMode(true);
        hWeightDeci.setCursorVisible(true);
        hWeightDeci.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hWeightDeci, 0);

        String tmp = hWeightDeci.getText().toString();
        if (tmp != null) {
          hWeightDeci.setSelection(tmp.length());
        }
        return;
      }
    };
    hWeightDeci.setOnClickListener(listenerEditDeci);

    View.OnClickListener listenerEditDeci2 = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        hWeightDeci2.setFocusable(true);
        hWeightDeci2.setFocusableInTouchMode(true);
        hWeightDeci2.setCursorVisible(true);
        hWeightDeci2.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hWeightDeci2, 0);
        String tmp = hWeightDeci2.getText().toString();
        if (tmp != null) {
          hWeightDeci2.setSelection(tmp.length());
        }
        return;
      }
    };
    hWeightDeci2.setOnClickListener(listenerEditDeci2);

    // int parts : up/down button
    View.OnTouchListener listenerTouchPlusInt = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Reading the fields on each press picks up anything typed by keyboard before a step is
        // applied, and btnType tells later ticks which step to repeat.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          offFocus();
          tmpInt = EtcData.getIntFromView(hWeightInt);
          tmpDeci = EtcData.getIntFromView(hWeightDeci);
          tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);
          btnType = BTN_PLUSINT;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          isDown = true;
          isUp = false;
          isLongClicked = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          // Release and cancel both set isUp, so a tick stops stepping even when no click follows,
          // such as when the finger slides off the button.
          isUp = true;
        }
        // Returning false leaves the event to the view's own handling, which is what raises the
        // click and long-click listeners.
        return false;
      }
    };
    hPlusInt.setOnTouchListener(listenerTouchPlusInt);

    View.OnClickListener listenerPlusInt = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // A press released on the button ends in this click, because onLongClick returns false.
        // Clearing the flags here stops the tick handler from stepping again. A press that is
        // cancelled or released off the button stops it through isUp instead.
        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;

        // A plain tap steps once. After a long press the ticks have already stepped, so the click
        // only clears the flag. Example: tmpInt 300 with maxInt 300 stays 300.
        if (isLongClicked == false) {
          if (tmpInt < maxInt) {
            tmpInt++;
            update(tmpInt, tmpDeci, tmpDeci2);
          }
        } else {
          isLongClicked = false;
        }

      }
    };
    hPlusInt.setOnClickListener(listenerPlusInt);

    View.OnLongClickListener listenerLongPlusInt = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        isLongClicked = true;
        // Returning false lets the click still fire on release, and that click resets isDown,
        // isUp and btnType. The next ACTION_DOWN clears isLongClicked when no click came.
        return false;
      }
    };
    hPlusInt.setOnLongClickListener(listenerLongPlusInt);

    View.OnTouchListener listenerTouchMinusInt = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        // Like every step button, this press drops focus from the fields and hides the keyboard
        // before reading their values.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          offFocus();
          tmpInt = EtcData.getIntFromView(hWeightInt);
          tmpDeci = EtcData.getIntFromView(hWeightDeci);
          tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);
          btnType = BTN_MINUSINT;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          isDown = true;
          isUp = false;
          isLongClicked = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          isUp = true;
        }
        return false;
      }
    };
    hMinusInt.setOnTouchListener(listenerTouchMinusInt);

    View.OnClickListener listenerMinusInt = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;

        if (isLongClicked == false) {
          // The integer part stops at 0 and never wraps, unlike the decimal digits.
          if (tmpInt > 0) {
            tmpInt--;
            update(tmpInt, tmpDeci, tmpDeci2);
          }
        } else {
          isLongClicked = false;
        }
      }
    };
    hMinusInt.setOnClickListener(listenerMinusInt);

    View.OnLongClickListener listenerLongMinusInt = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        isLongClicked = true;
        return false;
      }
    };
    hMinusInt.setOnLongClickListener(listenerLongMinusInt);

    // deci part : up/down button
    View.OnTouchListener listenerTouchPlusDeci = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          offFocus();
          tmpInt = EtcData.getIntFromView(hWeightInt);
          tmpDeci = EtcData.getIntFromView(hWeightDeci);
          tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);
          btnType = BTN_PLUSDECI;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          isDown = true;
          isUp = false;
          isLongClicked = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          isUp = true;
        }
        return false;
      }
    };
    hPlusDeci.setOnTouchListener(listenerTouchPlusDeci);

    View.OnClickListener listenerPlusDeci = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;

        if (isLongClicked == false) {
          // The digit wraps without carrying into the integer part: 65.9 goes to 65.0, not 66.0.
          if (tmpDeci == maxDeci) {
            tmpDeci = 0;
          } else {
            tmpDeci++;
          }

          update(tmpInt, tmpDeci, tmpDeci2);
        } else {
          isLongClicked = false;
        }
      }
    };
    hPlusDeci.setOnClickListener(listenerPlusDeci);

    View.OnLongClickListener listenerLongPlusDeci = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        isLongClicked = true;
        return false;
      }
    };
    hPlusDeci.setOnLongClickListener(listenerLongPlusDeci);

    View.OnTouchListener listenerTouchMinusDeci = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          offFocus();
          tmpInt = EtcData.getIntFromView(hWeightInt);
          tmpDeci = EtcData.getIntFromView(hWeightDeci);
          tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);
          btnType = BTN_MINUSDECI;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          isDown = true;
          isUp = false;
          isLongClicked = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          isUp = true;
        }
        return false;
      }
    };
    hMinusDeci.setOnTouchListener(listenerTouchMinusDeci);

    View.OnClickListener listenerMinusDeci = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;

        if (isLongClicked == false) {
          // Going down from 0 wraps to 9 without borrowing, so 65.0 becomes 65.9.
          if (tmpDeci == 0) {
            tmpDeci = maxDeci;
          } else {
            tmpDeci--;
          }
          update(tmpInt, tmpDeci, tmpDeci2);
        } else {
          isLongClicked = false;
        }
      }
    };
    hMinusDeci.setOnClickListener(listenerMinusDeci);

    View.OnLongClickListener listenerLongMinusDeci = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        isLongClicked = true;
        return false;
      }
    };
    hMinusDeci.setOnLongClickListener(listenerLongMinusDeci);

    // deci part 2 : up/down button
    View.OnTouchListener listenerTouchPlusDeci2 = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          offFocus();
          tmpInt = EtcData.getIntFromView(hWeightInt);
          tmpDeci = EtcData.getIntFromView(hWeightDeci);
          tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);
          btnType = BTN_PLUSDECI2;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          isDown = true;
          isUp = false;
          isLongClicked = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          isUp = true;
        }
        return false;
      }
    };
    hPlusDeci2.setOnTouchListener(listenerTouchPlusDeci2);

    View.OnClickListener listenerPlusDeci2 = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;

        if (isLongClicked == false) {
          // The second digit wraps the same way, 9 to 0, and leaves the first digit and the
          // integer part alone.
          if (tmpDeci2 == maxDeci) {
            tmpDeci2 = 0;
          } else {
            tmpDeci2++;
          }

          update(tmpInt, tmpDeci, tmpDeci2);
        } else {
          isLongClicked = false;
        }
      }
    };
    hPlusDeci2.setOnClickListener(listenerPlusDeci2);

    View.OnLongClickListener listenerLongPlusDeci2 = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        isLongClicked = true;
        return false;
      }
    };
    hPlusDeci2.setOnLongClickListener(listenerLongPlusDeci2);

    View.OnTouchListener listenerTouchMinusDeci2 = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          offFocus();
          tmpInt = EtcData.getIntFromView(hWeightInt);
          tmpDeci = EtcData.getIntFromView(hWeightDeci);
          tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);
          btnType = BTN_MINUSDECI2;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          isDown = true;
          isUp = false;
          isLongClicked = false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          isUp = true;
        }
        return false;
      }
    };
    hMinusDeci2.setOnTouchListener(listenerTouchMinusDeci2);

    View.OnClickListener listenerMinusDeci2 = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        isDown = false;
        isUp = false;
        btnType = BTN_NOCLICK;

        if (isLongClicked == false) {
          // Wraps 0 to 9 with no borrow from the first decimal digit.
          if (tmpDeci2 == 0) {
            tmpDeci2 = maxDeci;
          } else {
            tmpDeci2--;
          }

          update(tmpInt, tmpDeci, tmpDeci2);
        } else {
          isLongClicked = false;
        }
      }
    };
    hMinusDeci2.setOnClickListener(listenerMinusDeci2);

    View.OnLongClickListener listenerLongMinusDeci2 = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        isLongClicked = true;
        return false;
      }
    };
    hMinusDeci2.setOnLongClickListener(listenerLongMinusDeci2);

    // PickerのOKなら
    hOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // 表示から値を取得

        int tmpInt = EtcData.getIntFromView(hWeightInt);
        // These locals shadow the static working copies. OK reads the fields directly, so a value
        // typed by keyboard is used even when no step button was pressed.
        int tmpDeci = EtcData.getIntFromView(hWeightDeci);
        int tmpDeci2 = EtcData.getIntFromView(hWeightDeci2);

        // 呼び出し側に値を返す
        SharedPreferences.Editor editor = basePref.edit();

        // Every case rebuilds hundredths as int*100 + deci*10 + deci2, for example 65, 4, 3 into
        // 6543. It stores the result into the shared RecordActivity data and recomputes what
        // depends on it.
        switch (pickerType) {
        case EtcData.PICKER_WEIGHT_AM:
        case EtcData.PICKER_WEIGHT_AM_US:

          RecordActivity.nowWeightData.sMorning100 = tmpInt * 100 + tmpDeci
              * 10 + tmpDeci2;
          // BMI is recomputed from both the morning and evening weights whenever either weight
          // changes, and the weighted fat value also depends on both weights.
          RecordActivity.nowWeightData.sBmi100 = EtcData.twoWeightToBmi(
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100, isUnitCm, isUnitKg);
          RecordActivity.nowWeightData.sFatW100 = EtcData.twoFatToFatW(
              RecordActivity.nowWeightData.sFatMorning100,
              RecordActivity.nowWeightData.sFatNight100,
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100);
          // Saving the entry as prevval makes it the fallback seed the next time a weight picker
          // opens with no value for that day.
          editor.putInt("prevval",
              tmpInt * 100 + tmpDeci * 10 + tmpDeci2);
          break;

        case EtcData.PICKER_WEIGHT_PM:
        case EtcData.PICKER_WEIGHT_PM_US:
          RecordActivity.nowWeightData.sNight100 = tmpInt * 100 + tmpDeci * 10
              + tmpDeci2;
          RecordActivity.nowWeightData.sBmi100 = EtcData.twoWeightToBmi(
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100, isUnitCm, isUnitKg);
          RecordActivity.nowWeightData.sFatW100 = EtcData.twoFatToFatW(
              RecordActivity.nowWeightData.sFatMorning100,
              RecordActivity.nowWeightData.sFatNight100,
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100);
          editor.putInt("prevval",
              tmpInt * 100 + tmpDeci * 10 + tmpDeci2);

          break;
        case EtcData.PICKER_FAT_AM:

          RecordActivity.nowWeightData.sFatMorning100 = tmpInt * 100
              + tmpDeci * 10 + tmpDeci2;
          // A fat change only updates the weighted fat value; BMI does not depend on fat and is
          // left alone.
          RecordActivity.nowWeightData.sFatW100 = EtcData.twoFatToFatW(
              RecordActivity.nowWeightData.sFatMorning100,
              RecordActivity.nowWeightData.sFatNight100,
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100);
          editor.putInt("prevvalfat",
              tmpInt * 100 + tmpDeci * 10 + tmpDeci2);
          break;
        case EtcData.PICKER_FAT_PM:
          RecordActivity.nowWeightData.sFatNight100 = tmpInt * 100 + tmpDeci
              * 10 + tmpDeci2;
          RecordActivity.nowWeightData.sFatW100 = EtcData.twoFatToFatW(
              RecordActivity.nowWeightData.sFatMorning100,
              RecordActivity.nowWeightData.sFatNight100,
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100);
          editor.putInt("prevvalfat",
              tmpInt * 100 + tmpDeci * 10 + tmpDeci2);
          break;
        case EtcData.PICKER_WAIST:
          // Waist has no derived values; it only updates the record and its own prevvalwaist seed.
          RecordActivity.nowWeightData.sWaist100 = tmpInt * 100 + tmpDeci * 10
              + tmpDeci2;
          editor.putInt("prevvalwaist",
              tmpInt * 100 + tmpDeci * 10 + tmpDeci2);
          break;
        case EtcData.PICKER_HEIGHT_START:
          // Height feeds BMI, standard weight and ideal weight, so all three are recomputed. No
          // previous-value key is stored for it.
          RecordActivity.nowPplData.sStartH100 = tmpInt * 100 + tmpDeci * 10
              + tmpDeci2;
          RecordActivity.nowWeightData.sBmi100 = EtcData.twoWeightToBmi(
              RecordActivity.nowWeightData.sMorning100,
              RecordActivity.nowWeightData.sNight100, isUnitCm, isUnitKg);
          RecordActivity.nowPplData.sStandardW100 = EtcData.getStandard(
              RecordActivity.nowPplData.sStartH100, isUnitCm, isUnitKg,
              RecordActivity.nowPplData.pIsFemale);
          RecordActivity.nowPplData.sIdealW100 = EtcData.getIdeal(
              RecordActivity.nowPplData.sStartH100, isUnitCm, isUnitKg,
              RecordActivity.nowPplData.pIsFemale);
          break;
        case EtcData.PICKER_WEIGHT_START:
        case EtcData.PICKER_WEIGHT_START_US:
          // Start and target weights change only the profile and store no previous-value key.
          RecordActivity.nowPplData.sStartW100 = tmpInt * 100 + tmpDeci * 10
              + tmpDeci2;
          break;

        case EtcData.PICKER_WEIGHT_TARGET:
        case EtcData.PICKER_WEIGHT_TARGET_US:
          RecordActivity.nowPplData.sTargetW100 = tmpInt * 100 + tmpDeci * 10
              + tmpDeci2;
          break;

        default:
          break;
        }

        // commit writes the preferences before returning. Profile types reach this point with no
        // puts.
        editor.commit();

        // データを保存
        switch (pickerType) {
        // Profile types also write the weight data, because the height case updates BMI in nowWeightData.
        case EtcData.PICKER_WEIGHT_AM:
        case EtcData.PICKER_WEIGHT_PM:
        case EtcData.PICKER_FAT_AM:
        case EtcData.PICKER_FAT_PM:
        case EtcData.PICKER_WAIST:
        case EtcData.PICKER_WEIGHT_AM_US:
        case EtcData.PICKER_WEIGHT_PM_US:
        case EtcData.PICKER_WAIST_US:
          // Saves the updated daily record through WeightData using the application context.
          WeightData.writeOneData(getApplicationContext(),
              RecordActivity.nowWeightData);
          break;

        case EtcData.PICKER_WEIGHT_START:
        case EtcData.PICKER_WEIGHT_TARGET:
        case EtcData.PICKER_HEIGHT_START:
        case EtcData.PICKER_WEIGHT_START_US:
        case EtcData.PICKER_WEIGHT_TARGET_US:
        case EtcData.PICKER_HEIGHT_START_US:
          // The profile is saved first, then the daily record, which may hold a BMI changed by the
          // height case.
          WeightData.writeOnePplData(getApplicationContext(),
              RecordActivity.nowPplData);
          WeightData.writeOneData(getApplicationContext(),
              RecordActivity.nowWeightData);
          break;

        default:
          break;
        }

        // 「戻る」と同じ
        finish();

        // Notify to Graph
        if (GraphFragment.graphView != null) {

          // finish only asks the activity to close, so this refresh still runs. The graph data is
          // rebuilt and flgDataExist set before invalidate triggers the redraw, and only when a
          // graph view exists.
          GraphView.flgDataExist = GraphView.prepareGraph(
              getApplicationContext(), GraphView.newestYMDInGraph,
              RecordActivity.nowPplNo, GraphView.gSpan);

          GraphFragment.graphView.invalidate();
        }

      }
    });

    // Cancel closes without writing anything, so typed or stepped values are dropped.
    hCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // 「戻る」と同じ
        finish();
      }
    });

  }

  /**
   * The action bar home button closes the screen like Cancel; other items go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      ret = true;
      break;
    default:
      ret = super.onOptionsItemSelected(item);
      break;
    }
    return ret;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the tick chain and lets go of this screen's fields.
    handler.removeMessages(0);
    // handleMessage checks handler for null before rescheduling, so a tick already being handled
    // does not start a new chain.
    handler = null;
    hWeightInt = hWeightDeci = hWeightDeci2 = null;
  }

  /**
   * Looks up the views from the numberpicker layout by id, so it must run after setContentView.
   */
  private void getHandles() {

    hTitlePicker = (TextView) findViewById(R.id.title_picker);

    hWeightInt = (EditText) findViewById(R.id.WeightIntView);
    hWeightDeci = (EditText) findViewById(R.id.WeightDeciView);
    hWeightDeci2 = (EditText) findViewById(R.id.WeightDeciView2);

    hPlusInt = (ImageButton) findViewById(R.id.Plus01);
    hMinusInt = (ImageButton) findViewById(R.id.Minus01);
    hPlusDeci = (ImageButton) findViewById(R.id.Plus02);
    hMinusDeci = (ImageButton) findViewById(R.id.Minus02);
    hPlusDeci2 = (ImageButton) findViewById(R.id.Plus03);
    hMinusDeci2 = (ImageButton) findViewById(R.id.Minus03);

    hOK = (Button) findViewById(R.id.buttonPickerOK);
    hCancel = (Button) findViewById(R.id.buttonPickerCancel);

  }

  /**
   * Makes all three fields non-focusable and hides the cursor and soft keyboard, so a step press
   * does not leave a field in edit mode. Tapping a field turns editing back on.
   */
  private void offFocus() {
    hWeightInt.setFocusable(false);
    hWeightInt.setFocusableInTouchMode(false);
    hWeightInt.setCursorVisible(false);
    hWeightDeci.setFocusable(false);
    hWeightDeci.setFocusableInTouchMode(false);
    hWeightDeci.setCursorVisible(false);

    hWeightDeci2.setFocusable(false);
    hWeightDeci2.setFocusableInTouchMode(false);
    hWeightDeci2.setCursorVisible(false);

    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden with each field's window token, whichever field held it.
    imm.hideSoftInputFromWindow(hWeightInt.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(hWeightDeci.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(hWeightDeci2.getWindowToken(), 0);
  }

  /**
   * Keeps the static working digits and the shown text in step, so the next click or tick
   * continues from the displayed value. It is static so TickHandler can call it.
   */
  private static void update(int wInt, int wDeci, int wDeci2) {
    tmpInt = wInt;
    tmpDeci = wDeci;
    tmpDeci2 = wDeci2;
    hWeightInt.setText(wInt + "");
    hWeightDeci.setText(wDeci + "");
    hWeightDeci2.setText(wDeci2 + "");
  }

  /**
   * Drives press-and-hold repeat. Each message schedules the next one 100 ms later, so the handler
   * ticks until onDestroy stops it, and only steps a value while a long click is active, the
   * button is down and not yet released.
   */
  private static class TickHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      // Rescheduling comes first so the early returns below still leave the next tick queued.
      if (handler != null)
        handler.sleep(100);

      // Example: holding plus on the integer at 299 with maxInt 300, one tick shows 300. Later
      // ticks return at the cap without calling update.
      if (isLongClicked == true && isDown == true && isUp == false) {
        switch (btnType) {
        case BTN_PLUSINT:
          if (tmpInt < maxInt) {
            tmpInt++;
          } else {
            return;
          }
          break;
        case BTN_MINUSINT:
          if (tmpInt > 0) {
            tmpInt--;
          } else {
            return;
          }
          break;
        case BTN_PLUSDECI:
          // While held, decimal digits cycle 0 to 9 and back around with no limit.
          if (tmpDeci == maxDeci) tmpDeci = 0;
          else tmpDeci++;
          break;
        case BTN_MINUSDECI:
          if (tmpDeci == 0) tmpDeci = maxDeci;
          else tmpDeci--;
          break;
        case BTN_PLUSDECI2:
          if (tmpDeci2 == maxDeci) tmpDeci2 = 0;
          else tmpDeci2++;
          break;
        case BTN_MINUSDECI2:
          if (tmpDeci2 == 0) tmpDeci2 = maxDeci;
          else tmpDeci2--;
          break;
        // BTN_NOCLICK, set by each click, makes a stray tick return without touching the fields.
        case BTN_NOCLICK:
        default:
          return;
        }
        update(tmpInt, tmpDeci, tmpDeci2);
      }
    }

    /**
     * Removing pending messages first keeps at most one tick queued, so repeated calls do not
     * speed up the repeat rate.
     */
    public void sleep(long delayMills) {
      removeMessages(0);
      sendMessageDelayed(obtainMessage(0), delayMills);
    }
  }
}
