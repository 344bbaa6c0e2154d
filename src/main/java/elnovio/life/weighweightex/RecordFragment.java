/*
 * Shows and edits one day's record for the current person: the date and weekday, morning and night
 * weight, BMI, fat, waist, excuse icons and memo, each with a comparison against the previous
 * record. The selected date, person and both records live in static fields of RecordActivity. The
 * arrow and date buttons change that date, reload both records and redraw through updateDisplay;
 * the other buttons launch picker, excuse or memo activities. onCreateView must run first, since
 * it sets the static context, preferences and view handles that every static method here reads.
 * The tweet dialog is prefilled from getTweetString, and OK sends on a worker thread that reports
 * back through a Handler.
 */
package elnovio.life.weighweightex;

import static elnovio.life.weighweightex.RecordActivity.nowPplData;
import static elnovio.life.weighweightex.RecordActivity.nowPplNo;
import static elnovio.life.weighweightex.RecordActivity.nowWeightData;
import static elnovio.life.weighweightex.RecordActivity.nowYYYYMMDD;
import static elnovio.life.weighweightex.RecordActivity.prevWeightData;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * This class manages the record fragment
 */
public class RecordFragment extends SherlockFragment {
    /**
     * Set from getActivity() in onCreateView and read by the click listeners and both tweet result
     * runnables, so it holds whichever activity last created this view.
     */
    private static Context cont;
    /**
     * Default shared preferences, null until onCreateView runs; updateDisplay,
     * setVisibilityForFunctions and setBackground all read it without a null check.
     */
    private static SharedPreferences basePref;
    /**
     * Root of the inflated layout, replaced on every onCreateView.
     */
    protected static View recordView;

    /**
     * Limits the future-date toast to once per view creation; onCreateView resets it to false.
     */
    private static boolean toastDone;

    /**
     * Create a new instance of RecordFragment
     */
    static RecordFragment newInstance() {
        // Takes no arguments because all state this fragment reads comes through static fields.
        return new RecordFragment();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // cont and basePref must be set before the listeners and the visibility and background
        // calls below, which read them.
        cont = getActivity();
        basePref = PreferenceManager.getDefaultSharedPreferences(cont);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        recordView = inflater.inflate(R.layout.record_fragment, container, false);
        // Must run before any setOnClickListener call, because the listeners are attached to the
        // handles it fills.
        getHandles(recordView, cont);
        // A new view starts with no future-date warning shown yet.
        toastDone = false;

        // Moves one day back with no lower bound, then reloads and redraws.
        hPickDateL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back 1 day
                nowYYYYMMDD = EtcData.changeDateYMD(nowYYYYMMDD, EtcData.SETBACK);

                // Get the data
                WeightData.readOneData(cont, nowYYYYMMDD, nowPplNo, nowWeightData);
                // Both records are reloaded before updateDisplay, which reads nowWeightData for
                // the values and prevWeightData for the comparison cells.
                WeightData.readOneDataPrev(cont, nowYYYYMMDD, nowPplNo, prevWeightData);

                // Set the date
                updateDisplay(cont);
            }
        });

        // Moves one day forward, but never past today.
        hPickDateR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check the peak date
                int today = EtcData.getTodayYYYYMMDD();

                // Forward 1 day
                nowYYYYMMDD = EtcData.changeDateYMD(nowYYYYMMDD, EtcData.SETNEXT);
                // Dates are yyyymmdd integers, so numeric order matches calendar order: stepping
                // forward from today gives tomorrow, which compares greater and is pulled back to
                // today.
                if (nowYYYYMMDD > today) {
                    // OVER !
                    nowYYYYMMDD = today;

                    // Only the first overshoot in this view shows the toast; later overshoots
                    // clamp silently.
                    if (!toastDone) {
                        // Create the warning
                        Toast toast = Toast.makeText(cont, cont.getResources().getString(R.string.toast_future), Toast.LENGTH_SHORT);
                        // Centers the toast both ways with no offset.
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        // Stops the toast from repeating until onCreateView runs again.
                        toastDone = true;
                    }
                }

                // Get the data
                WeightData.readOneData(cont, nowYYYYMMDD, nowPplNo, nowWeightData);
                // Reloads even when the date was clamped, so the screen stays on today's data.
                WeightData.readOneDataPrev(cont, nowYYYYMMDD, nowPplNo, prevWeightData);

                // Set the date
                updateDisplay(cont);
            }
        });

        // Opens the date picker dialog under the tag "datePicker", using the hosting activity's
        // support fragment manager.
        hPickDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is used here, so this listener relies on the fragment still being
                // attached when clicked.
                FragmentManager manager = getActivity().getSupportFragmentManager();
                DatePickerFragment dialog = new DatePickerFragment();
                dialog.show(manager, "datePicker");
            }
        });

        // Opens the morning weight picker.
        hPickMorning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the weight data
                int typePic = EtcData.PICKER_WEIGHT_AM;
                // The pound picker when the "unitw" preference is "1". The default "0" keeps kg.
                if (basePref.getString("unitw", "0").equals("1"))
                    typePic = EtcData.PICKER_WEIGHT_AM_US;
                // The picker type constant chooses which value and unit the picker edits.
                RecordActivity.startPickerActivity(getActivity(), typePic);
            }
        });

        hPickNight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the weight data
                int typePic = EtcData.PICKER_WEIGHT_PM;
                // Same rule as morning.
                if (basePref.getString("unitw", "0").equals("1"))
                    typePic = EtcData.PICKER_WEIGHT_PM_US;
                // Opens the night weight picker with the same kg or pound choice as the morning
                // one.
                RecordActivity.startPickerActivity(getActivity(), typePic);
            }
        });

        // Opens the excuse picker.
        hPickExcuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Start the excuse picker activity
                Intent i = new Intent(cont, ExcusePickerActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the started activity off the back stack once the
                // user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Started from cont, the activity captured in onCreateView.
                cont.startActivity(i);
            }
        });

        // Opens the memo editor, also without keeping it in history.
        hPickMemo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Start the memo activity
                Intent i = new Intent(cont, MemoActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                cont.startActivity(i);
            }
        });

        // Shows the tweet dialog if Twitter credentials are stored; otherwise starts the token
        // activity first.
        hTweet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // isAuthenticated reads the stored credentials from the same default preferences.
                if (PrepareRequestTokenActivity.isAuthenticated(basePref))
                    (new TweetFragmentDialog()).show(manager, "dialog");
                else {
                    Intent i = new Intent(cont, PrepareRequestTokenActivity.class);
                    // Started through the fragment's own startActivity, unlike the excuse and memo
                    // buttons, which use cont.
                    startActivity(i);
                }
            }
        });

        // Opens the morning fat picker.
        hPickFat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fat has no unit variant, unlike weight and waist.
                RecordActivity.startPickerActivity(getActivity(), EtcData.PICKER_FAT_AM);
            }
        });

        // Opens the night fat picker.
        hPickFat2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordActivity.startPickerActivity(getActivity(), EtcData.PICKER_FAT_PM);
            }
        });

        // Opens the waist picker, in cm or inch mode.
        hPickWaist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Start the numberpicker activity
                int unit = EtcData.PICKER_WAIST;
                // Waist uses the inch picker when "unith" is "1".
                if (basePref.getString("unith", "0").equals("1")) {   // inch
                    unit = EtcData.PICKER_WAIST_US;
                }

                // The chosen constant also fixes how the picker encodes the stored waist value.
                RecordActivity.startPickerActivity(getActivity(), unit);
            }
        });

        // Set visibilities
        setVisibilityForFunctions();

        // Set the back ground
        setBackground(getActivity(), recordView);

        // Returned only after visibility and theme colors are applied, so the first frame already
        // matches the preferences.
        return recordView;
    }

    /**
     * Set Visibilities for some functionalities
     */
    protected static void setVisibilityForFunctions() {
        // Tweet
        if (basePref.getBoolean("showtwbutton", true)) {
            // Every visibility preference here defaults to true, so a section shows unless it is
            // turned off; GONE also removes the section's space from the layout.
            hTweet.setVisibility(View.VISIBLE);
        }
        else {
            hTweet.setVisibility(View.GONE);
        }

        // Fat
        if (hTitleFat != null) {
            // Each optional section toggles its title and its body together; the null check skips
            // a section whose title view the inflated layout lacks.
            if (basePref.getBoolean("showfat", true)) {
                hTitleFat.setVisibility(View.VISIBLE);
                hLayoutFat.setVisibility(View.VISIBLE);
            }
            else {
                hTitleFat.setVisibility(View.GONE);
                hLayoutFat.setVisibility(View.GONE);
            }
        }

        // Excuses
        if (hTitleIcon != null) {
            if (basePref.getBoolean("showexcuses", true)) {
                hTitleIcon.setVisibility(View.VISIBLE);
                hLayoutIcon.setVisibility(View.VISIBLE);
            }
            else {
                hTitleIcon.setVisibility(View.GONE);
                hLayoutIcon.setVisibility(View.GONE);
            }
        }

        // Memo
        if (hTitleMemo != null) {
            if (basePref.getBoolean("showmemo", true)) {
                hTitleMemo.setVisibility(View.VISIBLE);
                hLayoutMemo.setVisibility(View.VISIBLE);
            }
            else {
                hTitleMemo.setVisibility(View.GONE);
                hLayoutMemo.setVisibility(View.GONE);
            }
        }

        // Waist
        if (hTitleWaistLayout != null) {
            // The waist title is a LinearLayout rather than a TextView, but it follows the same
            // show or hide rule.
            if (basePref.getBoolean("showwaist", true)) {
                hTitleWaistLayout.setVisibility(View.VISIBLE);
                hLayoutWaist.setVisibility(View.VISIBLE);
            }
            else {
                hTitleWaistLayout.setVisibility(View.GONE);
                hLayoutWaist.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws each time the fragment becomes visible, so values changed in the picker, excuse or
     * memo activities show on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Update UI every time Activity becomes visible
        Activity act = getActivity();
        // getActivity() returns null while the fragment is detached, and updateDisplay needs a
        // context for resources.
        if (act != null)
            updateDisplay(act);
    }

    /**
     * Get (and allocate) handles of View objects
     * @param v View object
     * @param cont Application context
     */
    private void getHandles(View v, Context cont) {
        // Fills every slot with a placeholder ImageView first; indices 0 to 5 are then replaced by
        // the layout's views, so any slot past 5 keeps a detached placeholder, and fewer than six
        // slots would throw ArrayIndexOutOfBoundsException below.
        hExcuse = new ImageView[WeightData.NUM_EXTYPE];
        for (int i = 0; i < WeightData.NUM_EXTYPE; i++)
            hExcuse[i] = new ImageView(cont);

        // Get the handles
        hPickDateL = (ImageButton)v.findViewById(R.id.pickDateL);
        // Each lookup casts to the widget type, so a layout id bound to another widget type throws
        // ClassCastException here.
        hPickDateR = (ImageButton)v.findViewById(R.id.pickDateR);
        hPickDate = (ImageButton)v.findViewById(R.id.pickDate);
        hPickMorning = (ImageButton)v.findViewById(R.id.pickMorning);
        hPickNight = (ImageButton)v.findViewById(R.id.pickNight);
        hPickExcuse = (ImageButton)v.findViewById(R.id.pickExcuse);
        hPickMemo = (ImageButton)v.findViewById(R.id.pickMemo);
        hTweet = (ImageButton)v.findViewById(R.id.buttonTweet);
        hNightDisplay = (TextView)v.findViewById(R.id.nightDisplay);
        hDateDisplay = (TextView)v.findViewById(R.id.dateDisplay);
        hYoubiDisplay = (TextView)v.findViewById(R.id.youbiDisplay);
        hMorningDisplay = (TextView)v.findViewById(R.id.morningDisplay);
        // Slot order here is display order: updateDisplay fills hExcuse from index 0 upward.
        hExcuse[0] = (ImageView)v.findViewById(R.id.ImageExcuse1);
        hExcuse[1] = (ImageView)v.findViewById(R.id.ImageExcuse2);
        hExcuse[2] = (ImageView)v.findViewById(R.id.ImageExcuse3);
        hExcuse[3] = (ImageView)v.findViewById(R.id.ImageExcuse4);
        hExcuse[4] = (ImageView)v.findViewById(R.id.ImageExcuse5);
        hExcuse[5] = (ImageView)v.findViewById(R.id.ImageExcuse6);
        hMemo = (TextView)v.findViewById(R.id.memoDisplay);
        hBmiDisplay = (TextView)v.findViewById(R.id.bmiDisplay);
        hUnitW = (TextView)v.findViewById(R.id.unitW);
        hCmpWAM = (TextView)v.findViewById(R.id.CmpWeightAm);
        hCmpWPM = (TextView)v.findViewById(R.id.CmpWeightPm);
        hCmpBmi = (TextView)v.findViewById(R.id.CmpBmi);
        hPickFat = (ImageButton)v.findViewById(R.id.pickFat);
        hPickFat2 = (ImageButton)v.findViewById(R.id.pickFat2);
        hPickWaist = (ImageButton)v.findViewById(R.id.pickWaist);
        hFatDisplay = (TextView)v.findViewById(R.id.fatDisplayAM);
        hFatDisplay2 = (TextView)v.findViewById(R.id.fatDisplayPM);
        hDateDisplay = (TextView)v.findViewById(R.id.dateDisplay);
        hYoubiDisplay = (TextView)v.findViewById(R.id.youbiDisplay);
        hWaistDisplay = (TextView)v.findViewById(R.id.waistDisplay);
        hFatWDisplay = (TextView)v.findViewById(R.id.fatwDisplay);
        hUnitWa = (TextView)v.findViewById(R.id.unitWa);
        hCmpFAM = (TextView)v.findViewById(R.id.CmpFatAm);
        hCmpFPM = (TextView)v.findViewById(R.id.CmpFatPm);
        hCmpWaist = (TextView)v.findViewById(R.id.CmpWaist);
        hCmpFatW = (TextView)v.findViewById(R.id.CmpFatW);
        hTitleMemo = (TextView)v.findViewById(R.id.titleMemo);
        hLayoutMemo = (LinearLayout)v.findViewById(R.id.LayoutMemo);
        hTitleFat = (TextView)v.findViewById(R.id.titleFat);
        // TableLayoutFat is also fetched into hTableF below, so the fat visibility toggle and the
        // frame color act on the same view.
        hLayoutFat = (TableLayout)v.findViewById(R.id.TableLayoutFat);
        hTitleIcon = (TextView)v.findViewById(R.id.titleIcon);
        // LayoutExcuses, LayoutMemo and LayoutWaist are also fetched again as the frame views
        // below, one view under two fields.
        hLayoutIcon = (LinearLayout)v.findViewById(R.id.LayoutExcuses);
        hTitleWaistLayout = (LinearLayout)v.findViewById(R.id.titleWaistLayout);
        hLayoutWaist = (LinearLayout)v.findViewById(R.id.LayoutWaist);

        // The row and frame handles from here on are used only by setTableColor.
        hRowWAM = (TableRow)v.findViewById(R.id.RowWAM);
        hRowWPM = (TableRow)v.findViewById(R.id.RowWPM);
        hRowBMI = (TableRow)v.findViewById(R.id.RowBMI);
        hRowFAM = (TableRow)v.findViewById(R.id.RowFAM);
        hRowFPM = (TableRow)v.findViewById(R.id.RowFPM);
        hRowFW = (TableRow)v.findViewById(R.id.RowFW);
        hRowEX = (LinearLayout)v.findViewById(R.id.RowEX);
        hRowMemo = (LinearLayout)v.findViewById(R.id.RowMemo);
        hRowWaist = (LinearLayout)v.findViewById(R.id.RowWaist);
        hTableW = (TableLayout)v.findViewById(R.id.TableLayoutW);
        hTableF = (TableLayout)v.findViewById(R.id.TableLayoutFat);
        hRowEXFrame = (LinearLayout)v.findViewById(R.id.LayoutExcuses);
        hRowMemoFrame = (LinearLayout)v.findViewById(R.id.LayoutMemo);
        hRowWaistFrame = (LinearLayout)v.findViewById(R.id.LayoutWaist);
    }

    /**
     * Handles for UI objects of record_fragment
     */
    protected static ImageButton
    hPickDateL,
    hPickDateR,
    hPickDate,
    hPickMorning,
    hPickNight,
    hPickExcuse,
    hPickMemo,
    hTweet,
    hPickFat,
    hPickFat2,
    hPickWaist;
    /**
     * Value displays, comparison cells, unit labels and section titles, all tied to the latest
     * inflated view.
     */
    protected static TextView
    hNightDisplay,
    hDateDisplay,
    hYoubiDisplay,
    hMorningDisplay,
    hMemo,
    hBmiDisplay,
    hUnitW,
    hCmpWAM,
    hCmpWPM,
    hCmpBmi,
    hFatDisplay,
    hFatDisplay2,
    hWaistDisplay,
    hFatWDisplay,
    hUnitWa,
    hCmpFAM,
    hCmpFPM,
    hCmpWaist,
    hCmpFatW,
    hTitleMemo,
    hTitleFat,
    hTitleIcon;
    /**
     * Section containers that setVisibilityForFunctions shows or hides.
     */
    protected static LinearLayout
    hButtomButtons,
    hLayoutMemo,
    hLayoutIcon,
    hTitleWaistLayout,
    hLayoutWaist;
    /**
     * Rows that get alternating background colors from setTableColor.
     */
    private static TableRow
    hRowWAM,
    hRowWPM,
    hRowBMI,
    hRowFAM,
    hRowFPM,
    hRowFW;
    private static LinearLayout
    hRowEX,
    hRowMemo,
    hRowWaist,
    hRowEXFrame,
    hRowMemoFrame,
    hRowWaistFrame;
    protected static TableLayout
    hLayoutFat;
    private static TableLayout
    hTableW,
    hTableF;
    /**
     * One icon view per excuse type, sized to WeightData.NUM_EXTYPE in getHandles.
     */
    private static ImageView[] hExcuse;

    /**
     * Update display
     * @param cont Application context
     */
    protected static void updateDisplay(Context cont) {

        /**
         * Update the date information
         */
        int[] ymdEach = new int[3];
        // Splits the yyyymmdd date into year, month and day in ymdEach.
        EtcData.getEachYMD(nowYYYYMMDD, ymdEach);
        // The month from getEachYMD is zero-based, hence the +1: month index 0 is shown as 1, in
        // year/month/day order.
        hDateDisplay.setText(ymdEach[0] +"/"+ (ymdEach[1]+1) +"/"+ ymdEach[2]);
        // The weekday name is taken from the same split date.
        hYoubiDisplay.setText(EtcData.getDayName(cont, ymdEach));

        /**
         * Update the Morning Display
         */
        String str;
        // Values are kept as integers with a "100" suffix. The second argument differs per field
        // (two decimals for weight, one for BMI and fat, ft-in or one decimal for waist).
        str = EtcData.convert100toStringAndAdjust(nowWeightData.sMorning100, EtcData.ADJUST_DECI2);
        // A stored zero passes through the same formatter; what it prints is decided there.
        hMorningDisplay.setText(str);

        /**
         * Update the Night Display
         */
        str = EtcData.convert100toStringAndAdjust(nowWeightData.sNight100, EtcData.ADJUST_DECI2);
        hNightDisplay.setText(str);

        /**
         * Update the excuses
         */
        // Method 1: Check the drawable name
        int count = 0;
        int i;
        // Named icons keep their own slot: a name at index i shows in slot i, and an empty or null
        // name clears that slot. getIdentifier returns 0 when no drawable has that name.
        for (i = 0; i < WeightData.NUM_EXTYPE; i++) {
            if (nowWeightData.sExcuseDrawableName[i] != null && nowWeightData.sExcuseDrawableName[i].length() != 0) {
                // Get the drawable number
                int resID = cont.getResources().getIdentifier(
                        nowWeightData.sExcuseDrawableName[i] , "drawable", cont.getPackageName()
                );

                hExcuse[i].setImageResource(resID);
                count++;    // Count the number of icons equipped with a valid drawable name
            }
            else {
                hExcuse[i].setImageDrawable(null);
            }
        }

        // Used only when no slot had a name; then each set flag maps to a built-in icon.
        if (count == 0) {
            // Method 2: Check the drawble number

            // Check all flags
            for (i = 0; i < WeightData.NUM_EXTYPE; i++) {
                // Slot i is cleared before slot count is written, and count never exceeds i, so a
                // slot written earlier is never cleared later.
                hExcuse[i].setImageDrawable(null);
                if (nowWeightData.sExcuseFlags[i]) {
                    // Flag index i maps to the drawable named "icon" plus i+1, and icons pack to
                    // the front: flags at indices 1 and 3 show icon2 in slot 0 and icon4 in slot
                    // 1.
                    int resID = cont.getResources().getIdentifier("icon"+ (i+1) , "drawable", cont.getPackageName());
                    hExcuse[count].setImageResource(resID);
                    count++;
                }
            }
        }

        /**
         * Update the memo
         */
        if (EtcData.isNULL(nowWeightData.sMemo))
            hMemo.setText("");
        else
            hMemo.setText(nowWeightData.sMemo);

        /**
         * Update BMI Display
         */
        str = EtcData.convert100toStringAndAdjust(nowWeightData.sBmi100, EtcData.ADJUST_DECI1);
        // BMI is shown with one decimal place.
        hBmiDisplay.setText(str);

        /**
         * Set unit
         */
        if (basePref.getString("unitw", "0").equals("1"))   // pound
            hUnitW.setText("(lbs)");
        else
            hUnitW.setText("(Kg)");

        /**
         * Update comparison table for weight
         */
        int tmpPrev, tmpNow;

        // Weight for AM
        tmpPrev = prevWeightData.sMorning100;
        // Each comparison passes the previous value, then the current one, both in hundredths,
        // plus the same rounding mode the display uses.
        tmpNow = nowWeightData.sMorning100;
        RecordActivity.setCmpViewColAndText(
                hCmpWAM, tmpPrev, tmpNow, EtcData.ADJUST_DECI2
        );


        // Weight for PM
        tmpPrev = prevWeightData.sNight100;
        tmpNow = nowWeightData.sNight100;
        RecordActivity.setCmpViewColAndText(
                hCmpWPM, tmpPrev, tmpNow, EtcData.ADJUST_DECI2
        );

        // BMI
        tmpPrev = prevWeightData.sBmi100;
        tmpNow = nowWeightData.sBmi100;
        RecordActivity.setCmpViewColAndText(
                hCmpBmi, tmpPrev, tmpNow, EtcData.ADJUST_DECI1
        );

        /**
         * Update Fat Displays
         */
        str = EtcData.convert100toStringAndAdjust(nowWeightData.sFatMorning100, EtcData.ADJUST_DECI1);
        // Morning, night and fat-mass values all use one decimal place.
        hFatDisplay.setText(str);
        str = EtcData.convert100toStringAndAdjust(nowWeightData.sFatNight100, EtcData.ADJUST_DECI1);
        hFatDisplay2.setText(str);
        str = EtcData.convert100toStringAndAdjust(nowWeightData.sFatW100, EtcData.ADJUST_DECI1);

        if (basePref.getString("unitw", "0").equals("1"))   // pound
            hFatWDisplay.setText(str +".lbs");
        else
            hFatWDisplay.setText(str +".Kg");

        hFatWDisplay.setText(str);

        /**
         * Update Waist Display
         */
        if (basePref.getString("unith", "0").equals("1")) { // inch
            // In inch mode the stored value is formatted with ADJUST_FEET and labelled in inches.
            str = EtcData.convert100toStringAndAdjust(nowWeightData.sWaist100, EtcData.ADJUST_FEET);
            hWaistDisplay.setText(str);
            hUnitWa.setText("(inch)");
        }
        else {
            // Otherwise the waist shows as centimetres with one decimal place.
            str = EtcData.convert100toStringAndAdjust(nowWeightData.sWaist100, EtcData.ADJUST_DECI1);
            hWaistDisplay.setText(str);
            hUnitWa.setText("(cm)");
        }

        /**
         * Update comparison table for fat rate
         */
        // Fat ratio for AM
        tmpPrev = prevWeightData.sFatMorning100;
        tmpNow = nowWeightData.sFatMorning100;
        RecordActivity.setCmpViewColAndText(
                hCmpFAM, tmpPrev, tmpNow, EtcData.ADJUST_DECI1
        );

        // Fat ratio for PM
        tmpPrev = prevWeightData.sFatNight100;
        tmpNow = nowWeightData.sFatNight100;
        RecordActivity.setCmpViewColAndText(
                hCmpFPM, tmpPrev, tmpNow, EtcData.ADJUST_DECI1
        );

        // Fat mass for fat watcher
        tmpPrev = prevWeightData.sFatW100;
        tmpNow = nowWeightData.sFatW100;
        RecordActivity.setCmpViewColAndText(
                hCmpFatW, tmpPrev, tmpNow, EtcData.ADJUST_DECI1
        );

        // Waist. In inch mode the stored feet x 100 + inches are compared as inches x 100.
        tmpPrev = prevWeightData.sWaist100;
        tmpNow = nowWeightData.sWaist100;
        if (basePref.getString("unith", "0").equals("1")) { // inch
            // For example, a stored 210 means 2 ft 10 in: (2 * 12 + 10) * 100 = 3400, that is
            // 34.00 inches, so the previous and current values are compared on one linear scale.
            tmpPrev = (tmpPrev / 100 * 12 + tmpPrev % 100) * 100;
            tmpNow = (tmpNow / 100 * 12 + tmpNow % 100) * 100;
        }
        // Both modes compare with one decimal, so an inch difference shows as decimal inches.
        RecordActivity.setCmpViewColAndText(
                hCmpWaist, tmpPrev, tmpNow, EtcData.ADJUST_DECI1
        );
    }

    /**
     * Send a tweet on a background thread
     * @param mess The message
     */
    public static void sendTweet(final String mess) {
        // The send runs off the UI thread. Success reaches mUpdateTwitterNotification, a failure
        // mTwitterFailureNotification.
        Thread t = new Thread() {
            // Runs on a new thread, so the send does not block the UI thread.
            public void run() {
                try {
                    // Any exception from the send, checked or unchecked, is caught below and
                    // reported as a failure.
                    PrepareRequestTokenActivity.sendTweet(basePref, mess);
                    // Posting is the only way back from this worker thread; the result toast runs
                    // on the Handler's thread.
                    mTwitterHandler.post(mUpdateTwitterNotification);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    mTwitterHandler.post(mTwitterFailureNotification);
                }
            }
        };
        t.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, and
     * both result runnables run there.
     */
    private static final Handler mTwitterHandler = new Handler();

    /**
     * Uses the static cont, so the toast appears with the context from the last onCreateView.
     */
    final static Runnable mUpdateTwitterNotification = new Runnable() {
        @Override
        public void run() {
            // The text is fixed English, not a string resource.
            Toast.makeText(cont, "Tweet sent !", Toast.LENGTH_LONG).show();
        }
    };

    final static Runnable mTwitterFailureNotification = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(cont, "Tweet failed !", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Get the message to be sent
     * @param cont Application context
     * @return Message to be sent
     */
    private static String getTweetString(Context cont) {
        // Reached only through TweetFragmentDialog; it may show a warning toast as a side effect
        // while it builds the text.
        Resources res = cont.getResources();
        String str;

        // Difference of days
        int days = EtcData.getNumberOfDays(nowPplData.sStartYyyymmdd, nowYYYYMMDD);

        // Difference between "Average of weight" and "Initial weight"
        int nowAveW100 = EtcData.getAveFromTwoNumbers(nowWeightData.sMorning100, nowWeightData.sNight100);
        // Difference in hundredths, negative for a gain. A 60.00 average with a 61.50 start gives 150.
        int difInit = nowPplData.sStartW100 - nowAveW100;

        // Difference between "Average of weight" and "Target weight"
        int difTarget = EtcData.getAveFromTwoNumbers(nowWeightData.sMorning100, nowWeightData.sNight100) - nowPplData.sTargetW100;

        // Start tweeting =)
        if ((nowYYYYMMDD>= nowPplData.sStartYyyymmdd) && nowPplData.sStartW100!=0 && nowPplData.sTargetW100!=0) {
            // A zero average counts as no weight for the day: an error toast and the no-data text
            // are produced instead.
            if (nowAveW100 == 0) {
                // Except for a specific case
                Toast.makeText(cont, res.getString(R.string.err_no_data), Toast.LENGTH_LONG).show();
                str = res.getString(R.string.tweet_nodata);
            }
            else if (difInit < 0) {
                // GAIN
                if (basePref.getString("unitw", "0").equals("1")) {   // pound
                    // Pound mode passes both hundredth values through getKgFromKg100; difInit is
                    // negative here and is passed as is.
                    String ini = EtcData.getKgFromKg100(difInit);
                    String target = EtcData.getKgFromKg100(difTarget);
                    str = days +res.getString(R.string.tweet_days)+ ini +res.getString(R.string.tweet_gain_us)+ target +res.getString(R.string.tweet_target_us);
                }
                else {  // gram/kg
                    // A target gap under 1.00 either way is shown in grams: hundredths times 10,
                    // so 45 becomes 450. The gain is always shown in grams as -difInit * 10, so a
                    // difInit of -150 gives 1500.
                    if (difTarget < 100 && difTarget > -100) {
                        // gram
                        str = days +res.getString(R.string.tweet_days)+ -difInit * 10 +res.getString(R.string.tweet_gain)+ difTarget * 10 +res.getString(R.string.tweet_target_g);
                    }
                    else {
                        // kg
                        String kg = EtcData.getKgFromKg100(difTarget);
                        str = days +res.getString(R.string.tweet_days)+ -difInit * 10 +res.getString(R.string.tweet_gain)+ kg +res.getString(R.string.tweet_target_kg);
                    }
                }
            }
            else if (difInit > 0) {
                // Reduce
                if (basePref.getString("unitw", "0").equals("1")) {   // pound
                    String ini = EtcData.getKgFromKg100(difInit);
                    String target = EtcData.getKgFromKg100(difTarget);
                    str = days +res.getString(R.string.tweet_days)+ ini +res.getString(R.string.tweet_reduce_us)+ target +res.getString(R.string.tweet_target_us);
                }
                else {  // gram/kg
                    // Same rule for a loss, without the sign flip: a difInit of 150 gives 1500,
                    // and a target gap of -80 gives -800.
                    if (difTarget < 100 && difTarget > -100) {
                        // gram
                        str = days +res.getString(R.string.tweet_days)+ difInit * 10 +res.getString(R.string.tweet_reduce)+ difTarget * 10 +res.getString(R.string.tweet_target_g);
                    }
                    else {
                        // kg
                        String kg = EtcData.getKgFromKg100(difTarget);
                        str = days +res.getString(R.string.tweet_days)+ difInit * 10 +res.getString(R.string.tweet_reduce)+ kg +res.getString(R.string.tweet_target_kg);
                    }
                }
            }
            else {
                // No change
                if (basePref.getString("unitw", "0").equals("1")) {   // pound
                    String target = EtcData.getKgFromKg100(difTarget);
                    str = res.getString(R.string.tweet_nochange) + target +res.getString(R.string.tweet_target_us);
                }
                else {  // gram/kg
                    // No change from the start weight, so only the distance to the target is
                    // reported.
                    if (difTarget < 100 && difTarget > -100) {
                        // gram
                        str = res.getString(R.string.tweet_nochange) + difTarget * 10 +res.getString(R.string.tweet_target_g);
                    }
                    else {
                        // kg
                        String kg = EtcData.getKgFromKg100(difTarget);
                        str = res.getString(R.string.tweet_nochange) + kg +res.getString(R.string.tweet_target_kg);
                    }
                }
            }
        }
        else {
            // Data is not enough
            Toast.makeText(cont, res.getString(R.string.tweetwarning), Toast.LENGTH_LONG).show();
            // Reached when the shown date is before the start date or the start or target weight
            // is zero.
            str = res.getString(R.string.tweet_nodata);
        }

        // Every branch assigns str, so the dialog always gets some text.
        return str;
    }

    /**
     * Set background
     * @param v View object of this fragment
     */
    protected static void setBackground(Context cont, View v) {
        // cont is null when the fragment is detached, since callers pass getActivity().
        if (cont == null)
            return;

        // Each skin check is separate and at most one value matches; a skin value outside "0" to
        // "6" leaves the theme, background and table colors unchanged. The theme is set on both
        // the application context and the activity.
        if (basePref.getString("skin", "0").equals("0")) {
            // Orange
            cont.getApplicationContext().setTheme(R.style.OrangeTheme);
            cont.setTheme(R.style.OrangeTheme);
            v.setBackgroundResource(R.drawable.shape_waku_orange);
            setTableColor(
                    cont.getResources().getColor(R.color.orange),
                    cont.getResources().getColor(R.color.ltorange1),
                    cont.getResources().getColor(R.color.ltorange2)
            );
        }

        if (basePref.getString("skin", "0").equals("1")) {
            // Brown
            cont.getApplicationContext().setTheme(R.style.BrownTheme);
            cont.setTheme(R.style.BrownTheme);
            // A resource id of 0 removes any background the view had.
            v.setBackgroundResource(0);
            setTableColor(
                    cont.getResources().getColor(R.color.brown),
                    cont.getResources().getColor(R.color.ltbrown1),
                    cont.getResources().getColor(R.color.ltbrown2)
            );
        }

        if (basePref.getString("skin", "0").equals("2")) {
            // Pink
            cont.getApplicationContext().setTheme(R.style.PinkTheme);
            cont.setTheme(R.style.PinkTheme);
            v.setBackgroundResource(R.drawable.p_back_weight);
            setTableColor(
                    cont.getResources().getColor(R.color.pink),
                    cont.getResources().getColor(R.color.ltpink1),
                    cont.getResources().getColor(R.color.ltpink2)
            );
        }

        if (basePref.getString("skin", "0").equals("3")) {
            // Gray
            cont.getApplicationContext().setTheme(R.style.GrayTheme);
            cont.setTheme(R.style.GrayTheme);
            v.setBackgroundResource(0);
            setTableColor(
                    cont.getResources().getColor(R.color.gray),
                    cont.getResources().getColor(R.color.ltgray1),
                    cont.getResources().getColor(R.color.ltgray2)
            );
        }

        if (basePref.getString("skin", "0").equals("4")) {
            // Green
            cont.getApplicationContext().setTheme(R.style.GreenTheme);
            cont.setTheme(R.style.GreenTheme);
            // This skin uses a plain color instead of a drawable.
            v.setBackgroundColor(cont.getResources().getColor(R.color.mintcream));
            setTableColor(
                    cont.getResources().getColor(R.color.green),
                    cont.getResources().getColor(R.color.ltgreen1),
                    cont.getResources().getColor(R.color.ltgreen2)
            );
        }

        // Brown2
        if (basePref.getString("skin", "0").equals("5")) {
            // Brown
            cont.getApplicationContext().setTheme(R.style.BrownTheme);
            cont.setTheme(R.style.BrownTheme);
            // Skin "5" uses the same theme and table colors as "1" but adds a background drawable.
            v.setBackgroundResource(R.drawable.back_weight);
            setTableColor(
                    cont.getResources().getColor(R.color.brown),
                    cont.getResources().getColor(R.color.ltbrown1),
                    cont.getResources().getColor(R.color.ltbrown2)
            );
        }

        if (basePref.getString("skin", "0").equals("6")) {
            // Orange2
            cont.getApplicationContext().setTheme(R.style.OrangeTheme);
            cont.setTheme(R.style.OrangeTheme);
            // Skin "6" uses the orange colors of "0" with a plain ivory background.
            v.setBackgroundColor(cont.getResources().getColor(R.color.ivory));
            setTableColor(
                    cont.getResources().getColor(R.color.orange),
                    cont.getResources().getColor(R.color.ltorange1),
                    cont.getResources().getColor(R.color.ltorange2)
            );
        }
    }

    /**
     * Set table color
     * @param colWaku Color for line of the frame
     * @param colRow1 Color for row1
     * @param colRow2 Color for row2
     * Values of row3 and row4 will be set as in row1
     */
    private static void setTableColor(int colWaku, int colRow1, int colRow2) {
        // Rows alternate within each table: the first and third rows take colRow1, the middle row
        // colRow2; excuse, memo and waist rows all take colRow1.
        hRowWAM.setBackgroundColor(colRow1);
        hRowWPM.setBackgroundColor(colRow2);
        hRowBMI.setBackgroundColor(colRow1);
        hRowFAM.setBackgroundColor(colRow1);
        hRowFPM.setBackgroundColor(colRow2);
        hRowFW.setBackgroundColor(colRow1);
        hRowEX.setBackgroundColor(colRow1);
        hRowMemo.setBackgroundColor(colRow1);
        hRowWaist.setBackgroundColor(colRow1);
        // The tables and section frames take colWaku behind their rows.
        hTableW.setBackgroundColor(colWaku);
        hTableF.setBackgroundColor(colWaku);
        hRowEXFrame.setBackgroundColor(colWaku);
        hRowMemoFrame.setBackgroundColor(colWaku);
        hRowWaistFrame.setBackgroundColor(colWaku);
    }

    /**
     * Show the fragment of tweet confirmation
     */
    public static class TweetFragmentDialog extends DialogFragment {
        /**
         * Create an object of AlertDialog and show a fragment with an edit box
         * and two buttons
         * @param savedInstanceState Dialog's last state Bundle
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get inflater
            View view = getActivity().getLayoutInflater().inflate(R.layout.tweet_fragment, null, false);
            // The text is prefilled but editable, so the user can change it before sending.
            final EditText tweetEdit = (EditText)view.findViewById(R.id.tweetText);
            // getTweetString may toast a warning while the dialog is being built.
            tweetEdit.setText(getTweetString(getActivity()));

            // Create builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tweet);
            builder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sends whatever the edit box holds when OK is pressed, not the
                            // prefilled text.
                            sendTweet(tweetEdit.getText().toString());
                        }
                    }
            );
            // A null listener leaves Cancel with AlertDialog's default dismiss and nothing sent.
            builder.setNegativeButton(android.R.string.cancel, null);
            // The custom view goes under the title and above the two buttons.
            builder.setView(view);

            // Create object of Dialog
            return builder.create();
        }
    }
}
