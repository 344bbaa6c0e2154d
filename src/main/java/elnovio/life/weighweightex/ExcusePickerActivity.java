/*
 * Lets the user choose the excuse icons for the weight record currently open in
 * RecordActivity.nowWeightData. It builds three rows of image views: the picked icons
 * (WeightData.NUM_EXTYPE slots), seven recent icons kept in the default SharedPreferences, and a
 * grid of NUM_ICONS icons to choose from. Taps go through setNamePickedArray and
 * setNameRecentArray, which edit the static name arrays. setDrawableToPickedView and
 * setDrawableToRecentView then redraw the views from those arrays. Both name arrays stay packed at
 * the front, and the first empty entry marks the end. OK copies the picked names back into the
 * record and saves or deletes it, and Cancel discards them.
 */
package elnovio.life.weighweightex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ExcusePickerActivity extends SherlockFragmentActivity
{
	private SharedPreferences basePref;
	
	//all icons
	final static int NUM_ICONS = 154;
	
	//picked images
	private static ImageView[] pickedIconView;
	private static String[] pickedDrawableName;
	
	//recent picked images
	private static ImageView[] recentIconView;
	private static String[] recentDrawableName;
	
	//number to clear image
	private static int numberToClear;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		basePref =
				PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
		
		EtcData.setAppTheme(ExcusePickerActivity.this, basePref);
		
		setContentView(R.layout.excusepicker);
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.logo);
		
		// Sets the shared pass flag in RecordActivity before this screen shows.
		RecordActivity.isPassOK = true;
		
		int i;
		
		pickedIconView = new ImageView[WeightData.NUM_EXTYPE];
		recentIconView = new ImageView[7];
		pickedDrawableName = new String[WeightData.NUM_EXTYPE];
		recentDrawableName = new String[7];
		
		numberToClear = -1;
		
		for (i = 0; i < WeightData.NUM_EXTYPE; i++)
		{
			pickedIconView[i] = new ImageView(getApplicationContext());
			pickedDrawableName[i] = new String();
		}
		
		for (i = 0; i < 7; i++)
		{
			recentIconView[i] = new ImageView(getApplicationContext());
			recentDrawableName[i] = new String();
			
			String key = "recent" + String.valueOf(i + 1);
			
			// Recent names are stored under keys "recent1" to "recent7"; a missing key yields an
			// empty entry.
			recentDrawableName[i] = basePref.getString(key, "");
		}
		
		final Button btnClear = (Button) findViewById(R.id.buttonClear);
		btnClear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onButtonClear(v);
			}
		});
		
		int count = 0;
		for (i = 0; i < WeightData.NUM_EXTYPE; i++)
		{
			// Views are looked up by entry name, so the layout must define pickedIcon1 up to
			// pickedIconN for N equal to WeightData.NUM_EXTYPE.
			int resId = getResources().getIdentifier("pickedIcon" + String.valueOf(i + 1), "id",
					getPackageName());
			
			pickedIconView[i] = (ImageView) findViewById(resId);
			
			pickedIconView[i].setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					onClickPickedIcon(v);
				}
			});
		}
		
		for (i = 0; i < 7; i++)
		{
			int resId =
					getResources().getIdentifier("recentIcon" + String.valueOf(i + 1), "id",
							getApplicationContext().getPackageName());
			
			recentIconView[i] = (ImageView) findViewById(resId);
			
			recentIconView[i].setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					onClickRecentIcon(v);
				}
			});
		}
		
		// Each of allIcon1 to allIcon154 must exist in the layout, or the cast view is null and
		// setOnClickListener fails.
		for (i = 0; i < NUM_ICONS; i++)
		{
			int resId =
					getResources().getIdentifier("allIcon" + String.valueOf(i + 1), "id",
							getApplicationContext().getPackageName());
			
			ImageView tmpIcon = ((ImageView) findViewById(resId));
			
			tmpIcon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					onClickIcon(v);
				}
			});
		}
		
		for (i = 0; i < WeightData.NUM_EXTYPE; i++)
		{
			//copy the current drawable names
			if (EtcData.isNULL(RecordActivity.nowWeightData.sExcuseDrawableName[i]))
				pickedDrawableName[i] = "";
			else
			{
				pickedDrawableName[i] =
						new String(RecordActivity.nowWeightData.sExcuseDrawableName[i]);
				count++;
			}
		}
		
		//no names yet: convert the old flag style
		if (count == 0)
		{
			for (i = 0; i < WeightData.NUM_EXTYPE; i++)
			{
				if (RecordActivity.nowWeightData.sExcuseFlags[i] != false)
				{
					//no break: every set flag is converted
					RecordActivity.nowWeightData.sExcuseDrawableName[count] =
							"icon" + (i + 1);
					
					pickedDrawableName[count] =
							"icon" + (i + 1);
					
					count++;
				}
			}
		}
		
		setDrawableToRecentView();
		
		setDrawableToPickedView();
		
		findViewById(R.id.ButtonExCancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Nulling the static names stops them from carrying over after the screen closes.
				for (int i = 0; i < WeightData.NUM_EXTYPE; i++)
					pickedDrawableName[i] = null;
				
				finish();
			}
		});
		
		findViewById(R.id.ButtonExOK).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int i;
				
				final SharedPreferences.Editor editor = basePref.edit();
				
				//save recent icons
				for (i = 0; i < 7; i++)
				{
					String key = "recent" + String.valueOf(i + 1);
					
					editor.putString(key, recentDrawableName[i]);
					
					editor.commit();
				}
				
				for (i = 0; i < WeightData.NUM_EXTYPE; i++)
				{
					//store picked drawable names
					if (EtcData.isNULL(pickedDrawableName[i]))
					{
						RecordActivity.nowWeightData.sExcuseDrawableName[i] = "";
					}
					else
					{
						RecordActivity.nowWeightData.sExcuseDrawableName[i] =
								new String(pickedDrawableName[i]);
					}
				}
				
				// A record that WeightData.isExist rejects is removed from the database instead of
				// written.
				if (WeightData.isExist(RecordActivity.nowWeightData) == true)
				{
					WeightData.writeOneData(getApplicationContext(),
							RecordActivity.nowWeightData);
				}
				else
				{
					WeightData.deleteOneDB(getApplicationContext(),
							RecordActivity.nowYYYYMMDD, RecordActivity.nowPplNo);
				}
				
				RecordFragment.updateDisplay(getApplicationContext());
				
				for (i = 0; i < WeightData.NUM_EXTYPE; i++)
					pickedDrawableName[i] = null;
				
				// The graph is rebuilt only when a GraphFragment has created its view, so the new
				// excuses show up without a reload.
				if (GraphFragment.graphView != null)
				{
					GraphView.flgDataExist = GraphView.prepareGraph(
							getApplicationContext(),
							GraphView.newestYMDInGraph,
							RecordActivity.nowPplNo,
							GraphView.gSpan);
					
					GraphFragment.graphView.invalidate();
				}
				
				finish();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void onButtonClear(View v)
	{
		int i;
		
		// Does nothing until a picked slot has been highlighted by onClickPickedIcon.
		if (numberToClear == -1)
			return;
		
		int resId =
				getResources()
						.getIdentifier("pickedIcon" + String.valueOf(numberToClear + 1), "id",
								getApplicationContext().getPackageName());
		
		ImageView iv = (ImageView) findViewById(resId);
		
		if (iv != null)
		{
			iv.setBackgroundColor(getResources().getColor(R.color.pink));
			
			iv.setImageBitmap(null);
			
			//slide back
			for (i = numberToClear; i < pickedDrawableName.length - 1; i++)
			{
				if (EtcData.isNULL(pickedDrawableName[i + 1]))
					break;
				
				pickedDrawableName[i] = new String(pickedDrawableName[i + 1]);
			}
			
			pickedDrawableName[i] = "";
			
			numberToClear = -1;
			
			// The redraw also clears the view left behind by the removed tail entry.
			setDrawableToPickedView();
		}
	}
	
	public void onClickPickedIcon(View v)
	{
		if (v != null)
		{
			//reset the highlight of the previous selection
			if (numberToClear != -1)
			{
				int resId =
						getResources().getIdentifier(
								"pickedIcon" + String.valueOf(numberToClear + 1),
								"id", getApplicationContext().getPackageName());
				
				ImageView iv = (ImageView) findViewById(resId);
				
				if (iv != null)
					iv.setBackgroundColor(getResources().getColor(R.color.pink));
			}
			
			int viewId = v.getId();
			
			String viewName = new String(getResources().getResourceEntryName(viewId));
			
			if (EtcData.isNULL(viewName))
				return;
			
			String numberString = viewName.replace("pickedIcon", "");
			
			if (EtcData.isNULL(numberString))
				return;
			
			// The number is taken from the resource entry name, so "pickedIcon3" becomes index 2.
			int number = Integer.parseInt(numberString);
			
			if (number <= 0 || number > WeightData.NUM_EXTYPE)
				return;
			
			numberToClear = number - 1; //zero-based index
			
			v.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
	}
	
	public void onClickRecentIcon(View v)
	{
		if (v != null)
		{
			int viewId = v.getId();
			
			String viewName = new String(getResources().getResourceEntryName(viewId));
			
			if (EtcData.isNULL(viewName))
				return;
			
			String recentIconNumberString = viewName.replace("recentIcon", "");
			
			if (EtcData.isNULL(recentIconNumberString))
				return;
			
			int recentNumber = Integer.parseInt(recentIconNumberString);
			
			if (recentNumber <= 0 || recentNumber > 7)
				return;
			
			// A slot that holds no recent icon yet picks nothing.
			if (EtcData.isNULL(recentDrawableName[recentNumber - 1]))
				return;
			
			// A recent icon goes into the picked list only; the recent list keeps its order.
			setNamePickedArray(recentDrawableName[recentNumber - 1]);
			
			setDrawableToPickedView();
		}
	}
	
	public void onClickIcon(View v)
	{
		if (v != null)
		{
			int viewId = v.getId();
			
			String viewName = new String(getResources().getResourceEntryName(viewId));
			
			if (EtcData.isNULL(viewName))
				return;
			
			// Maps the view entry name to the drawable name, so that "allIcon12" becomes "icon12".
			String drawableName = viewName.replace("allIcon", "icon");
			
			if (EtcData.isNULL(drawableName))
				return;
			
			//set picked
			setNamePickedArray(drawableName);
			
			//set recent
			setNameRecentArray(drawableName);
			
			setDrawableToPickedView();
			setDrawableToRecentView();
		}
	}
	
	/**
	 * Adds the name at the front unless it is already picked; when the list is full, the oldest
	 * name at the end drops off.
	 */
	private void setNamePickedArray(String drawableName)
	{
		if (findSame(pickedDrawableName, drawableName) == null)
		{
			slideList(pickedDrawableName);
			
			pickedDrawableName[0] = new String(drawableName);
		}
	}
	
	private void setNameRecentArray(String drawableName)
	{
		if (findSame(recentDrawableName, drawableName) == null)
		{
			slideList(recentDrawableName);
			
			recentDrawableName[0] = new String(drawableName);
		}
	}
	
	/**
	 * Draws names in order and, at the first empty entry, clears that one view and stops; views
	 * past it are left untouched.
	 */
	private void setDrawableToPickedView()
	{
		for (int i = 0; i < pickedDrawableName.length; i++)
		{
			if (EtcData.isNULL(pickedDrawableName[i]))
			{
				pickedIconView[i].setImageBitmap(null);
				break;
			}
			
			int resId =
					getResources().getIdentifier(pickedDrawableName[i], "drawable",
							getApplicationContext().getPackageName());
			
			pickedIconView[i].setImageResource(resId);
		}
	}
	
	/**
	 * Stops at the first empty entry without clearing its view.
	 */
	private void setDrawableToRecentView()
	{
		for (int i = 0; i < recentDrawableName.length; i++)
		{
			if (EtcData.isNULL(recentDrawableName[i]))
				break;
			
			int resId =
					getResources().getIdentifier(recentDrawableName[i], "drawable",
							getApplicationContext().getPackageName());
			
			recentIconView[i].setImageResource(resId);
		}
	}
	
	/**
	 * Returns the name if it appears before the first empty entry, otherwise null; entries after a
	 * gap are never checked.
	 */
	private String findSame(String[] list, String name)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (EtcData.isNULL(list[i]))
			{
				return null;
			}
			
			if (list[i].equals(name))
				return name;
		}
		
		return null;
	}
	
	/**
	 * Moves each filled entry one place toward the end, starting from the back. For example,
	 * [a,b,empty] becomes [a,a,b] and slot 0 is then overwritten by the caller; a full [a,b,c]
	 * becomes [a,a,b], so c is lost.
	 */
	private void slideList(String[] list)
	{
		for (int i = list.length - 1; i > 0; i--)
		{
			if (EtcData.isNULL(list[i - 1]) == false)
				list[i] = new String(list[i - 1]);
		}
	}
}
