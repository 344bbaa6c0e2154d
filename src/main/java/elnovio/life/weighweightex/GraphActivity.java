/*
 * Hosts a GraphFragment under an action bar with a custom view that shows the name of the
 * currently selected person from RecordActivity.nowPplData. Its options menu closes the screen,
 * opens the people dialog or launches the settings screen.
 */
package elnovio.life.weighweightex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class GraphActivity extends SherlockFragmentActivity
{
	private SharedPreferences basePref;
	
	/**
	 * Static, so the title text view can be reached from outside this instance.
	 */
	protected static TextView actionBarName;
	
	private View actionBarView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		basePref =
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		EtcData.setAppTheme(GraphActivity.this, basePref);
		
		RecordActivity.isPassOK = true;
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		
		actionBarName = (TextView) actionBarView.findViewById(R.id.actiontext);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setLogo(R.drawable.logo);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// The name stays unset when no person data is loaded.
		if (RecordActivity.nowPplData != null)
		{
			if (EtcData.isNULL(RecordActivity.nowPplData.sName))
				actionBarName.setText("");
			else
				actionBarName.setText(RecordActivity.nowPplData.sName);
		}
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// On recreation the fragment manager restores the existing GraphFragment, so one is added
		// only on a fresh start to avoid stacking a duplicate.
		if (savedInstanceState == null)
		{
			GraphFragment gfragment = new GraphFragment();
			
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, gfragment).commit();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_g, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		FragmentManager fm;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			
			case R.id.menu_people:			
				fm = getSupportFragmentManager();
				
				PeopleDialogFragment df = new PeopleDialogFragment();
				
				df.show(fm, "people");
				break;
			
			case R.id.menu_settings:
				Intent i = new Intent(GraphActivity.this, SettingsPrefActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack once
				// the user leaves it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
				break;
			
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
}
