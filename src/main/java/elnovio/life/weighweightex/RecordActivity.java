/*
 * Hosts the main record screen: on create it applies the theme and fills missing default settings.
 * It also bumps the stored version and, for older stored versions, resets start and target weights
 * and converts data in the background. The selected person, date and current and previous weight
 * records live in static fields that setInitialData fills. The two pager fragments, the menu
 * dialogs and the async tasks all read or refresh those fields. After each data change the same
 * order follows: change storage, call setInitialData, then update both fragments' displays.
 * onResume handles theme restarts, exit requests and the password gate, and onPause clears the
 * gate and dismisses any showing progress dialog.
 */
package elnovio.life.weighweightex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

public class RecordActivity extends SherlockFragmentActivity
{
	/**
	 * Intent extra; when the launching intent carries it, onResume finishes the activity instead
	 * of checking the password.
	 */
	public static final String EXTRA_EXIT_APPLICATION = "EXTRA_EXIT_APPLICATION";

	/**
	 * Stored versions up to this value get their start and target weights reset in onCreate;
	 * stored versions below it also run the data conversion.
	 */
	static final int FRGMNT_VERSIONNUMBER = 800;
	/**
	 * Written to the "version" preference on every create, so the upgrade steps in onCreate see
	 * the new number on the next create and are skipped.
	 */
	static final int VERSIONNUMBER = 820;

	//AsyncTask
	LoadDataAsync mThreadLoadData;
	/**
	 * Both task fields are kept so onPause can dismiss a showing progress dialog; mThreadLoadData
	 * is set by LoadDataDialog.
	 */
	InitialConvertAsync mThreadInitialConvert;

	/**
	 * Static so the fragments, the static dialog classes and setInitialData share one copy; these
	 * objects are passed as the targets of WeightData's read calls.
	 */
	protected static WeightData nowWeightData;
	protected static WeightData prevWeightData;
	/**
	 * Date shown on screen in YYYYMMDD form; set to today by setInitialData and moved by
	 * changeDate.
	 */
	protected static int nowYYYYMMDD;
	
	protected static PeopleData nowPplData;
	/**
	 * Index of the selected person, read from the "pplno" preference.
	 */
	protected static int nowPplNo;

	private SharedPreferences basePref;

	/**
	 * Password gate flag: onPause clears it, and onResume opens PasscheckActivity while it is
	 * false and a password is stored.
	 */
	protected static boolean isPassOK = false;

	/**
	 * Set in onCreate to the latest instance; getActivity returns it.
	 */
	private static SherlockFragmentActivity activityHandle;

	ViewPager viewPager;
	private View actionBarView;
	/**
	 * Static so static setInitialData can write the person's name; it stays null until getHandles
	 * runs, which is why setInitialData checks it.
	 */
	protected static TextView actionBarName;
	// imagebutton
	private ImageButton hNaviPage1, hNaviPage2;


	// ///////////////////
	// Activityの生存期間（保存）
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		basePref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The theme is applied before setContentView so the inflated layout uses it.
		EtcData.setAppTheme(this, basePref);
		setContentView(R.layout.main);
		// getHandles runs before setInitialData so actionBarName is already set when
		// setInitialData writes the name. The action bar setup below replaces it with the view
		// actually shown and sets the name again.
		getHandles();
		activityHandle = this;
		FragmentManager fm = getSupportFragmentManager();
		
		//ページ送りボタンがあるレイアウトのみViewPagerを設定
		if( hNaviPage1 != null ) {
			viewPager = (ViewPager) findViewById(R.id.pager);
			// The adapter builds the record page at position 0 and the start-data page at position
			// 1.
			MyFragmentPagerAdapter adapterView = new MyFragmentPagerAdapter(fm);
			viewPager.setAdapter(adapterView);
		}
		//sharedPreference初期化（ない場合だけ！）
		setDefPrefValues();

		// バージョン番号を更新。。その前に、砂時計を出す
		// convert Dataに頼もう！
		int nOldVersion = basePref.getInt("version", 0);
		//Versionを更新
		SharedPreferences.Editor edit = basePref.edit();
		// The new version is written before any data work. With stored version 0 (no preference
		// yet) both upgrade branches below run; with 800 only the weight reset runs; with 820
		// neither runs.
		edit.putInt("version", VERSIONNUMBER);
		edit.commit();

		// 体重データの初期化
		nowWeightData = new WeightData();
		prevWeightData = new WeightData();

		// Fresh record objects exist before setInitialData reads into them.
		nowPplData = new PeopleData();
		//共通の読み込みはここに
		setInitialData(this);
		if (nOldVersion <= FRGMNT_VERSIONNUMBER) {
			//目標体重・開始体重をリセット
			WeightData.readOnePeopleData(this, 11111111, nowPplNo, nowPplData);
			// Both weights of the selected person are zeroed, then written back; the read uses the
			// same arguments as setInitialData.
			nowPplData.sTargetW100 = nowPplData.sStartW100 = 0;
			WeightData.writeOnePplData(this, nowPplData);
		}
		// The conversion starts once the reads and writes above are done, so they don't run into it.
		//アップデートされたら、実行する
		if(nOldVersion < FRGMNT_VERSIONNUMBER) {
			//非同期処理に
			mThreadInitialConvert = new InitialConvertAsync(this);
			mThreadInitialConvert.execute();
		}
 
		// カスタムビュー
		ActionBar actionBar = getSupportActionBar();
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		actionBarName = (TextView) actionBarView.findViewById(R.id.actiontext);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_USE_LOGO);
		actionBar.setLogo(R.drawable.logo);
		actionBar.setDisplayShowHomeEnabled(true);
		// An empty or null name, as EtcData.isNULL judges it, shows as blank text.
		if(EtcData.isNULL(nowPplData.sName)) {
			actionBarName.setText("");
		} else {
			actionBarName.setText(nowPplData.sName);
		}

		// ページ送りボタンがある場合
		if (hNaviPage1 != null) {
			//viewPagerの初期化　ふつうはViewPagerを使う
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageScrollStateChanged(int arg0) {}
				@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
				// Position 0 enlarges the first dot and shrinks the second; position 1 does the
				// reverse. No other position occurs, since the adapter reports two pages.
				@Override public void onPageSelected(int arg0) {
					switch (arg0) {
					case 0:
						hNaviPage1
								.setBackgroundResource(R.drawable.shape_dot_l);
						hNaviPage2
								.setBackgroundResource(R.drawable.shape_dot_s);
						break;
					case 1:
						hNaviPage1
								.setBackgroundResource(R.drawable.shape_dot_s);
						hNaviPage2
								.setBackgroundResource(R.drawable.shape_dot_l);
						break;
					}
				}
			});
			viewPager.setCurrentItem(0);
			hNaviPage1.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(0);
				}
			});
			hNaviPage2.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(1);
				}
			});
		}
	}// end_ogCreate
	
	@Override
	public void onResume() {
		super.onResume();
		
		//change chk
		if(basePref.getBoolean("skinchanged", false) ) {
			//oncreateを呼び出す
			isPassOK = true;
			//変更されたflagだけ戻す
			SharedPreferences.Editor editor = basePref.edit();
			// The flag is cleared and committed before the restart, so the new instance's onResume
			// does not restart again.
			editor.putBoolean("skinchanged", false);
			editor.commit();
			//restart activity
			if (android.os.Build.VERSION.SDK_INT < 11) {
				// Below API 11 there is no recreate(), so the activity finishes and restarts
				// itself from its own intent with transitions turned off.
				Intent intent = getIntent();
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
			} else {
				recreate();
			}
		}
			
		if ( getIntent().hasExtra(EXTRA_EXIT_APPLICATION) ) {
			//Finish this Activity
			finish();
		} else {
			// "usepassword" defaults to true, so the gate is on unless the setting turns it off.
			basePref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			if (basePref.getBoolean("usepassword", true)) {// true=usepassword
				// isPassOKを確認。パスワードが設定されていたら。。
				if (EtcData.isNULL(basePref.getString("password", null)) == false) {
					if (isPassOK == false) {
						// パスワードを確認してください
						Intent i = new Intent(this, PasscheckActivity.class);
						// NO_HISTORY keeps the check screen out of the back stack once the user
						// leaves it.
						i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(i);
					}
				}// end isnull(password).
			}//end_if("usepassword",true)
		}
	}// end_onResume
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The gate flag travels with the instance state so a rebuilt activity gets it back.
		outState.putBoolean("ISPASSOK", isPassOK);
	}	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key gives false, which keeps the gate closed.
		isPassOK = savedInstanceState.getBoolean("ISPASSOK");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// With the flag cleared, the next onResume opens the password check again unless the flag
		// is set before then.
		isPassOK = false;// パスワードのチェック解除
		// animation消去
		if (mThreadLoadData != null && mThreadLoadData.mProgressDialog != null && mThreadLoadData.mProgressDialog.isShowing()) {
			mThreadLoadData.mProgressDialog.dismiss();
		}
		if (mThreadInitialConvert != null
				&& mThreadInitialConvert.mProgressDialog != null
				&& mThreadInitialConvert.mProgressDialog.isShowing()) {
			mThreadInitialConvert.mProgressDialog.dismiss();
		}
	}//end_onPause

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater inflater = getSupportMenuInflater();
		 inflater.inflate(R.menu.menu_r, menu);
		 return true;
	 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent i;
		FragmentManager fm = getSupportFragmentManager();
		// Each item shows a dialog fragment or starts an activity with NO_HISTORY; unknown ids go
		// to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_people:
			PeopleDialogFragment pdf = new PeopleDialogFragment();
			pdf.show(fm, "people");
			return true;
		case R.id.menu_settings:
			i = new Intent(this, SettingsPrefActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);
			return true;
		case R.id.menu_graph:
			i = new Intent(this, GraphActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);
			return true;
		case R.id.menu_save:
			SaveDataDialog save = new SaveDataDialog();
			save.show(fm, "savedialog");
			return true;
		case R.id.menu_load:
			LoadDataDialog lddiag = new LoadDataDialog();
			lddiag.show(fm, "loaddialog");
			return true;
		case R.id.menu_delete:
			DeleteDataDialog deldiag = new DeleteDataDialog();
			deldiag.show(fm, "deletedialog");
			return true;
		case R.id.menu_deleteall:
			DeleteAllDataDialog delalldiag = new DeleteAllDataDialog();
			delalldiag.show(fm, "deletedialog");
			return true;
		case R.id.menu_importlite:
			ImportLiteDialog litediag = new ImportLiteDialog();
			litediag.show(fm, "importDialog");
			return true;
		case R.id.menu_chgdevice:
			MessageDialog  chgMsg = new MessageDialog(
					getResources().getString(R.string.chgdevice),
					getResources().getString(R.string.explanatioin_chgdevice));
			chgMsg.show(fm, "chgdeviceDialog");
			return true;
		case R.id.menu_clear_credentials:
			ClearCredentialsDialog clearCredentialsFragment =
					new ClearCredentialsDialog();
					clearCredentialsFragment.show(fm, "credentialsdialog");
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}// end_switch
	}// end_onOptionsItemSelected
	
	// ///////Callback// Activity///////////////////////////
	// 全データ削除の確認ダイアログ
	public static class DeleteAllDataDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.menu_del_all));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					//全削除
					WeightData.deleteAllDB(getActivity());
					setInitialData(getActivity());
					StartdataFragment.updateDisplay(getActivity());
					RecordFragment.updateDisplay(getActivity());
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					null);
			return builder.create();
		}//onCreateDialog
	}//DeleteAllDataDialog

	// 現在の人のデータ削除の確認ダイアログ
	public static class DeleteDataDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			String title;
			// The title adds the person's name in parentheses only when one is set.
			if (EtcData.isNULL(nowPplData.sName)) {
				title = getResources().getString(R.string.del_weight);
			} else {
				title = getResources().getString(R.string.del_weight)
						+ "(" + nowPplData.sName + ")";
			}
			builder.setTitle(title);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					//一人削除
					WeightData.deleteOnePplAllDB(
							getActivity(), nowPplNo);
					// Only the selected person's records are removed; the same reload-then-redraw
					// order as the delete-all dialog follows.
					setInitialData(getActivity());
					StartdataFragment.updateDisplay(getActivity());
					RecordFragment.updateDisplay(getActivity());
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					null);
			return builder.create();
		}//onCreateDialog
	}//DeleteDataDialog

	// Lite版データ取り込みの確認ダイアログ
	public static class ImportLiteDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.import_button));
			builder.setMessage(getResources().getString(R.string.getlitedata2));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					//Import Data from Lite
					if ( WeightData.importLiteData(getActivity())) {
						// On success the data is reloaded and both pages redraw; a false return
						// from importLiteData only shows the no-data toast.
						setInitialData(getActivity());
						StartdataFragment.updateDisplay(getActivity());
						RecordFragment.updateDisplay(getActivity());
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.err_no_data),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					null);
			return builder.create();
		}//onCreateDialog
	}//ImportLiteDialog

	// メニューダイアログの内容
	public static class LoadDataDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			String title = getResources().getString(R.string.loaddata);
			builder.setTitle(title);
			builder.setMessage(
					getActivity().getResources()
					.getString(R.string.explanation_sd));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//sd読み込み処理　非同期に。。
					RecordActivity activity = (RecordActivity) getActivity();
					// LoadDataAsync is an inner class, so it is created through the activity
					// instance; storing it in mThreadLoadData lets onPause dismiss its progress
					// dialog.
					activity.mThreadLoadData = activity.new LoadDataAsync(activity);
					activity.mThreadLoadData.execute();
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					null);
			return builder.create();
		}
	}// end_LoadDataDialog

	// SDカードからのデータ読み込みを非同期で実行
	public class LoadDataAsync extends AsyncTask<Void, Void, String> {
		/**
		 * The activity supplies the progress dialog's window; the data calls use the application
		 * context instead.
		 */
		private Activity mActivity;
		public ProgressDialog mProgressDialog;
		public LoadDataAsync(Activity activity) {
			mActivity = activity;
		}
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts; onPostExecute, onCancelled
			// or onPause dismiss it.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getResources()
					.getText(R.string.wait_for_update));
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Stays empty if an exception other than IOException is caught, and onPostExecute
			// reports an empty result with the same SD card error text.
			String result = "";
			try {
				try {
					// The database file and the app's default preferences are copied from the SD
					// card first.
					WeightData.copySd2Db(getApplicationContext(), WeightProviderEx.DB_NAME);
					WeightData.copySd2Pref(getApplicationContext(),
							"elnovio.life.weighweightex_preferences");
					// When isFragmentAppDB returns false for the copied data, the second
					// preference file is copied too. The provider's helper and database are then
					// closed and reopened, and convertData runs after that.
					if( WeightData.isFragmentAppDB(getApplicationContext(), WeightContent.CONTENT_URI ) == false ) {
						//readのやつは落とす
						WeightData.copySd2Pref(getApplicationContext(),
								"wwDietPRF");
						//ProductionDB
						WeightProviderEx.closeHelperAndDB(getApplicationContext());
						WeightProviderEx.openHelperAndDB(getApplicationContext());
						//人データ入れ替え
						WeightData.convertData(getApplicationContext());
					}
				} catch (IOException e) {
					// A toast needs the UI thread, so onPostExecute shows this.
					return "SD card ERROR";
				}
				result = "Finished";
			}catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// The reload runs whatever the result, so after a failed copy the screens show what
			// storage then holds.
			setInitialData(getApplicationContext());
			StartdataFragment.updateDisplay(getApplicationContext());
			RecordFragment.updateDisplay(getApplicationContext());
			// Toastの表示
			Toast.makeText(getApplicationContext(), result.equals("Finished")
					? getResources().getString(R.string.toast_data_loaded) : "SD card ERROR",
					Toast.LENGTH_SHORT).show();
			// The selection is reset to person 0 and the records are reread for that person.
			// "pplno" is saved as 0 below, so later calls to setInitialData pick the same person.
			nowPplNo = 0;
			WeightData.readOnePeopleData(getApplicationContext(), 11111111, nowPplNo, nowPplData);
			WeightData.readOneData(getApplicationContext(),
					nowYYYYMMDD, nowPplNo, nowWeightData);
			WeightData.readOneDataPrev(getApplicationContext(),
					nowYYYYMMDD, nowPplNo, prevWeightData);
			RecordFragment.updateDisplay(getApplicationContext());
			StartdataFragment.updateDisplay(getApplicationContext());
			actionBarName.setText(nowPplData.sName);
			//SharedPReferenceも書きかえておく
			SharedPreferences basePref = PreferenceManager.
					getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = basePref.edit();
			edit.putInt("pplno", nowPplNo);
			edit.commit();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		@Override
		protected void onCancelled() {
			// Cancelling only dismisses the dialog; no reload is done.
			super.onCancelled();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		}
	}

	// SDカードへの保存の確認ダイアログ
	public static class SaveDataDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			String title = getResources().getString(R.string.savedata);
			builder.setTitle(title);
			builder.setMessage(
					getActivity().getResources()
					.getString(R.string.explanation_save));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Both copies run on the UI thread with no progress dialog. An IOException
					// from either shows the SD card error toast, and if the database copy fails
					// the preference copy is not tried.
					try {
						WeightData.copyDb2Sd(getActivity(),
								WeightProviderEx.DB_NAME);
						WeightData.copyPref2Sd(getActivity(),
								"elnovio.life.weighweightex_preferences");						
						Toast.makeText(getActivity(),
								getResources().getString(
										R.string.toast_data_saved),
								Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(getActivity(),
								"SD card ERROR",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					null);
			return builder.create();
		}
	}//SaveDataDialog


	/**
	 * Runs WeightData.convertData off the UI thread behind a progress dialog; onCreate starts it
	 * after an upgrade from a version below FRGMNT_VERSIONNUMBER.
	 */
	public class InitialConvertAsync extends AsyncTask<Void, Void, String> {
		private Activity mActivity;
		public ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getResources().getText(R.string.wait_for_update));
			mProgressDialog.show();
		}
		public InitialConvertAsync(Activity activity) {
			mActivity = activity;
		}
		@Override
		protected String doInBackground(Void... params) {
			// convert関数に任せる
			WeightData.convertData(getApplicationContext());
			// The result is the fixed string "Finished"; onPostExecute does not look at it.
			return "Finished";
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen shows the converted data. The dialog is added even after the state was
			// saved, when the user left the app meanwhile.
			setInitialData(getApplicationContext());
			StartdataFragment.updateDisplay(getApplicationContext());
			RecordFragment.updateDisplay(getApplicationContext());
			FragmentManager fm = getSupportFragmentManager();
			InitialDialogFragment initDialog = new InitialDialogFragment();
			fm.beginTransaction().add(initDialog, "initial").commitAllowingStateLoss();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		}

	}// end_InitialConvertAsync

	

	/**
	 * Backs the two-page ViewPager, which onCreate builds only when the layout has the page dots.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private static final int NUM_VIEWS = 2;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			SherlockFragment item = null;
			switch (pos) {
			case 0:
				item = RecordFragment.newInstance();
				break;
			case 1:
				item = StartdataFragment.newInstance();
				break;
			// getCount is 2, so this adapter only asks for positions 0 and 1; the default gives
			// the record page as a fallback.
			default:
				item = RecordFragment.newInstance();
				break;
			}
			return item;
		}

		@Override
		public int getCount() {
			return NUM_VIEWS;
		}
	}// end_MyFragmentPagerAdapter

	// ///////////////////////////////////////
	/**
	 * 各種ハンドルを取得
	 */
	private void getHandles() {
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		actionBarName = (TextView) actionBarView.findViewById(R.id.actiontext);
		// Fragmentを使わない個所
		hNaviPage1 = (ImageButton) findViewById(R.id.buttonPage1);
		hNaviPage2 = (ImageButton) findViewById(R.id.buttonPage2);
	}

	// 各Fragmentから呼び出されるので必要。。
	protected static void startPickerActivity(Context cont, int pickerType) {
		Intent i;
		// The ft-in types use InchPickerActivity. Every other type uses the number picker. The
		// type travels as the "pickertype" extra.
		if (pickerType == EtcData.PICKER_HEIGHT_START_US || pickerType == EtcData.PICKER_WAIST_US) {
			i = new Intent(cont, InchPickerActivity.class);
		} else {
			i = new Intent(cont, NumberPickerActivity.class);
		}
		i.putExtra("pickertype", pickerType);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		cont.startActivity(i);
	}

	// 現在体重と前回体重の差分を表示
	protected static void setCmpViewColAndText(TextView cmpView, int tmpPrev,
			int tmpNow, int adjustType) {
		// A zero on either side counts as no value and shows "----" in gray.
		if (tmpPrev != 0 && tmpNow != 0) {
			// 差分を取得
			if (tmpNow - tmpPrev > 0) {
				// Example: prev 6500 and now 6420 give -80, so the blue branch passes 80 to
				// EtcData.convert100toStringAndAdjust and prefixes "-". A rise is shown in red
				// with "+", and equal values show a gray "0.0".
				String diffText = EtcData.convert100toStringAndAdjust(tmpNow - tmpPrev, adjustType);
				cmpView.setTextColor(Color.RED);
				cmpView.setText("+" + diffText);
			} else if (tmpNow - tmpPrev < 0) {
				String diffText = EtcData.convert100toStringAndAdjust(tmpPrev - tmpNow, adjustType);
				cmpView.setTextColor(Color.BLUE);
				cmpView.setText("-" + diffText);
			} else {
				cmpView.setTextColor(Color.GRAY);
				cmpView.setText("0.0");
			}
		} else {
			cmpView.setTextColor(Color.GRAY);
			cmpView.setText("----");
		}
	}// end_setCmpViewColAndText

	// ///////////////////////////////////////////////
	protected static void changeDate(int status) {
		// The date moves by EtcData.changeDateYMD according to status, and both records get the
		// new date; their contents are not reread here.
		nowYYYYMMDD = EtcData.changeDateYMD(nowYYYYMMDD, status);
		nowWeightData.sYYYYMMDD = prevWeightData.sYYYYMMDD = nowYYYYMMDD;
	}

	// ///////////////////////////////////////////////
	// マイナーチェンジ・アップデートで追加できるように、毎回チェックを入れる
	// gcol, gnum
	// showex0-3
	// fatなどのデータ
	// ////////////////////////////////////////////////////
	private void setDefPrefValues() {
		// Each key is written back with its stored value, or with the default if it is missing, so
		// user settings survive and keys added in updates get defaults.
		SharedPreferences.Editor editor = basePref.edit();
		// 人分ループ
		for (int loopPerson = 0; loopPerson < 4; loopPerson++) {
			// カラムの数だけループ
			for (int loopCol = 0; loopCol < EtcData.NUM_GTYPE; loopCol++) {
				String defValString = null;
				boolean defValBool = false;
				// The AM/PM, fat, start/target and waist columns default to enabled with their own
				// colours. Every other column defaults to "0" and disabled.
				switch (loopCol) {
				case EtcData.GTYPE_AMPM:
					defValString = "4";
					defValBool = true;
					break;
				case EtcData.GTYPE_FAT:
					defValString = "1";
					defValBool = true;
					break;
				case EtcData.GTYPE_START_TARGET:
					defValString = "3";
					defValBool = true;
					break;
				case EtcData.GTYPE_WAIST:
					defValString = "6";
					defValBool = true;
					break;
				default:
					defValString = "0";
					defValBool = false;
					break;
				}// end_switch
				String tmpString;
				// Keys join the 1-based column number and the 0-based person index; for example,
				// column index 2 for person 3 gives "gcol33" and "gnum33".
				tmpString = "gcol" + (loopCol + 1) + loopPerson;
				editor.putString(tmpString,
						basePref.getString(tmpString, defValString));
				tmpString = "gnum" + (loopCol + 1) + loopPerson;
				editor.putBoolean(tmpString,
						basePref.getBoolean(tmpString, defValBool));
			}// end_forLoopCol
	// showex4つ
			String tmpString = "showex" + loopPerson;
			editor.putBoolean(tmpString, basePref.getBoolean(tmpString, true));
		}// end_forLoopPerson
	// fatなど
		editor.putBoolean("showfat", basePref.getBoolean("showfat", true));
		editor.putBoolean("showwaist", basePref.getBoolean("showwaist", false));
		editor.putBoolean("showexcuses", 
				basePref.getBoolean("showexcuses", true));
		editor.putBoolean("showmemo", basePref.getBoolean("showmemo", true));
		editor.putBoolean("showtwbutton", 
				basePref.getBoolean("showtwbutton", true));
		editor.commit();
	}//end_setDefPrefValues
	
	// そのうちWeightDataにでも
	protected static void setInitialData(Context cont) {
	    SharedPreferences basePref = 
	    		PreferenceManager.getDefaultSharedPreferences(cont);
		// The selection comes from the "pplno" preference (default 0), and the date is reset to
		// today on every call.
		nowPplNo = basePref.getInt("pplno", 0);
		nowYYYYMMDD = EtcData.getTodayYYYYMMDD();
		WeightData.readOnePeopleData(cont, 11111111, nowPplNo, nowPplData);
		WeightData.readOneData(cont, nowYYYYMMDD, nowPplNo, nowWeightData);
		WeightData.readOneDataPrev(cont, nowYYYYMMDD, nowPplNo, prevWeightData);
		nowWeightData.sYYYYMMDD = prevWeightData.sYYYYMMDD = nowYYYYMMDD;
		// 開始年月日の確認
		if (nowPplData.sStartYyyymmdd < 20000000) {
			// A start date below 20000000, such as 0 when none was set, is replaced by today and
			// written back.
			nowPplData.sStartYyyymmdd = EtcData.getTodayYYYYMMDD();
			WeightData.writeOnePplData(cont, nowPplData);
		}
		if (actionBarName != null ) {
			if( EtcData.isNULL(nowPplData.sName) ) {
				actionBarName.setText("");
			} else {
				actionBarName.setText(nowPplData.sName);				
			}
		}
	}// end_setInitialData
	
	// デフォルトコンテキストのハンドル
	protected static Activity getActivity() {
		// Null until the first onCreate; afterwards it holds the last instance created, since
		// nothing here clears it.
		return activityHandle;
	}

	public static class ClearCredentialsDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.clear_credentials);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					//delete Preference value
					SharedPreferences.Editor edit =
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					// Only the two token keys are removed; other preferences stay.
					edit.remove("oauth_token");
					edit.remove("oauth_token_secret");
					edit.commit();
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					null);
			return builder.create();
		}//onCreateDialog
	}//ClearCredentialsDialog

	public static class MessageDialog extends DialogFragment {
		/**
		 * Saved in onSaveInstanceState and read back in onCreateDialog; a dialog rebuilt through
		 * the no-argument constructor would otherwise have null title and message.
		 */
		private String mTitle;
		private String mMessage;
		// For the fragment manager, which makes the dialog anew after a restart of the activity.
		public MessageDialog() {
			super();
		}
		public MessageDialog(String title, String message) {
			super();
			// Copies of the given strings; a null title or message throws here.
			mTitle = new String(title);
			mMessage = new String(message);
		}
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("title", mTitle);
			outState.putString("message", mMessage);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			// A non-null bundle means the dialog is being rebuilt, so the saved values replace the
			// fields.
			if (savedInstanceState != null) {
				mTitle = savedInstanceState.getString("title");
				mMessage = savedInstanceState.getString("message");
			}
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity());
			builder.setTitle(mTitle);
			builder.setMessage(mMessage);
			builder.setPositiveButton(android.R.string.ok,
					null);
			return builder.create();
		}//onCreateDialog
	}//MessageDialog

}// end_Activity
