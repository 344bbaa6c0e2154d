/*
 * Shows a weight graph screen whose zoom controls, span buttons and Today button drive a shared
 * static GraphView. Zoom clicks change GraphView.matrix and GraphView.nowScale directly and redraw
 * at once. Span and Today clicks set GraphView state, then start a PrepareGraphAsync task. That
 * task rebuilds the graph data off the UI thread behind a progress dialog, and the view is
 * invalidated when it ends. setBackground reads the "skin" preference to pick the theme and the
 * frame background, and it depends on onCreateView having already filled basePref and graphFrame.
 */
package elnovio.life.weighweightex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.actionbarsherlock.app.SherlockFragment;

public class GraphFragment extends SherlockFragment{
	
	/**
	 * Step size per zoom click. In pulls the scale up by 1.04 and out pulls it down by 0.96.
	 */
	protected static final float RATE = 0.04f;
	private Button hSpanButton30;
	private Button hSpanButton90;
	private Button hSpanButton180;
	private Button hSpanButton360;
	private Button hTodayButton;
	/**
	 * These views are static and shared by every instance, so the most recent onCreateView decides
	 * which views setBackground and the zoom listeners touch.
	 */
	protected static GraphView graphView;
	private static SharedPreferences basePref;
	protected static FrameLayout graphFrame;

	protected static ZoomControls hZoomControll;
		
    /**
     * Holds only the most recently started task, because each span or Today click replaces it.
     */
    PrepareGraphAsync mThreadPrepareGraph;
	
	static GraphFragment getInstance(){
		return new GraphFragment();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
		View view = inflater.inflate(R.layout.graph_view, container, false);
		// Must run before any listener is attached, since every handle used below is filled here.
		getHandles(view);
		
		// Stored in a static field so that the static setBackground can read the skin setting.
		basePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		//Buttons linking
		hZoomControll.setZoomSpeed(2);
		// The limit is checked before scaling, so the scale can pass 4 slightly. For example, 3.99
		// × 1.04 ≈ 4.15, after which the next click only disables zoom-in.
		hZoomControll.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	hZoomControll.clearAnimation();
                hZoomControll.setVisibility(View.VISIBLE);
				if (GraphView.nowScale<4){
					hZoomControll.setIsZoomOutEnabled(true);
					// Scaling about the origin (0,0) keeps the top-left corner fixed. nowScale is
					// multiplied by the same factor so the limit checks follow the real matrix
					// scale.
					GraphView.matrix.postScale((1+RATE), (1+RATE), 0.0F, 0.0F );
					GraphView.nowScale *= (1+RATE); 
					graphView.invalidate();					
				}else{
					hZoomControll.setIsZoomInEnabled(false);
				}
			}
		});
		// Mirrors zoom-in with a lower bound of 0.5. Starting from 0.52, one click gives 0.52 ×
		// 0.96 ≈ 0.499, and the next click disables zoom-out.
		hZoomControll.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	hZoomControll.clearAnimation();
                hZoomControll.setVisibility(View.VISIBLE);
				if (GraphView.nowScale>0.5){
					hZoomControll.setIsZoomInEnabled(true);
					GraphView.matrix.postScale((1-RATE), (1-RATE), 0.0F, 0.0F );
					GraphView.nowScale *= (1-RATE); 
					graphView.invalidate();				
				}else{
					hZoomControll.setIsZoomOutEnabled(false);
				}
			}
		});
		
		// Exactly one span button is disabled at a time, marking the active span. The other span
		// listeners follow the same pattern.
		hSpanButton30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphView.gSpan = GraphView.GSPAN_30;
				hSpanButton30.setEnabled(false);
				hSpanButton90.setEnabled(true);
				hSpanButton180.setEnabled(true);
				hSpanButton360.setEnabled(true);
				// Every span change re-anchors the graph so its newest date is today.
				GraphView.newestYMDInGraph= EtcData.getTodayYYYYMMDD();
				// This subclass invalidates graphView once prepareGraph has finished, then calls
				// super so the progress dialog is dismissed.
				mThreadPrepareGraph =new PrepareGraphAsync(getActivity()){
					@Override
					protected void onPostExecute(String result){
		                graphView.invalidate();
						super.onPostExecute(result);
					}
				};
				mThreadPrepareGraph.execute();
				
			}
		});
		hSpanButton90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphView.gSpan = GraphView.GSPAN_90;
				hSpanButton30.setEnabled(true);
				hSpanButton90.setEnabled(false);
				hSpanButton180.setEnabled(true);
				hSpanButton360.setEnabled(true);
				GraphView.newestYMDInGraph= EtcData.getTodayYYYYMMDD();
				mThreadPrepareGraph =new PrepareGraphAsync(getActivity()){
					@Override
					protected void onPostExecute(String result){
		                graphView.invalidate();
						super.onPostExecute(result);
					}
				};
				mThreadPrepareGraph.execute();
				
			}
		});
		hSpanButton180.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphView.gSpan = GraphView.GSPAN_180;
				hSpanButton30.setEnabled(true);
				hSpanButton90.setEnabled(true);
				hSpanButton180.setEnabled(false);
				hSpanButton360.setEnabled(true);
				GraphView.newestYMDInGraph= EtcData.getTodayYYYYMMDD();
				mThreadPrepareGraph =new PrepareGraphAsync(getActivity()){
					@Override
					protected void onPostExecute(String result){
		                graphView.invalidate();
						super.onPostExecute(result);
					}
				};
				mThreadPrepareGraph.execute();
			}
		});
		hSpanButton360.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphView.gSpan = GraphView.GSPAN_360;
				hSpanButton30.setEnabled(true);
				hSpanButton90.setEnabled(true);
				hSpanButton180.setEnabled(true);
				hSpanButton360.setEnabled(false);
				GraphView.newestYMDInGraph= EtcData.getTodayYYYYMMDD();
				mThreadPrepareGraph =new PrepareGraphAsync(getActivity()){
					@Override
					protected void onPostExecute(String result){
		                graphView.invalidate();
						super.onPostExecute(result);
					}
				};
				mThreadPrepareGraph.execute();
			}
		});
		// Starting state: the 30-day button is marked as the active span.
		hSpanButton30.setEnabled(false);
		hSpanButton90.setEnabled(true);
		hSpanButton180.setEnabled(true);
		hSpanButton360.setEnabled(true);
		// Re-anchors to today and scrolls to the right edge, but leaves gSpan as it is, so the
		// current span is rebuilt ending today.
		hTodayButton.setOnClickListener( new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				GraphView.newestYMDInGraph= EtcData.getTodayYYYYMMDD();
				graphView.setBackgroundColor(Color.WHITE);
				graphView.scrollToRight();
				mThreadPrepareGraph =new PrepareGraphAsync(getActivity()){
					@Override
					protected void onPostExecute(String result){
		                graphView.invalidate();
						super.onPostExecute(result);
					}
				};
				mThreadPrepareGraph.execute();
			}
		});
		
		// Called after getHandles and the basePref assignment, because setBackground dereferences
		// both.
		setBackground( getActivity());
		
		return view;
		
    }
    
    @Override
    public void onPause(){
		super.onPause();
		// Only the dialog of the latest task is checked. The dialog may not exist yet, or may
		// already be closed, which is why both null and isShowing are tested.
		if ((mThreadPrepareGraph!= null ) && (mThreadPrepareGraph.mProgressDialog!= null ) && (mThreadPrepareGraph.mProgressDialog.isShowing())){
			mThreadPrepareGraph.mProgressDialog.dismiss();
		}
    	
    }
    
    private void getHandles(View v){
    	graphFrame = (FrameLayout)v.findViewById(R.id.frameGraph); 
    	graphView = (GraphView)v.findViewById(R.id.viewGraph); 
    	hZoomControll = (ZoomControls)v.findViewById(R.id.zoomControls);
    	hSpanButton30 = (Button)v.findViewById(R.id.buttonDay30);
    	hSpanButton90 = (Button)v.findViewById(R.id.buttonDay90);
    	hSpanButton180 = (Button)v.findViewById(R.id.buttonDay180);
    	hSpanButton360 = (Button)v.findViewById(R.id.buttonDay360);
    	hTodayButton = (Button)v.findViewById(R.id.buttonToday);
    }

	// Applies the theme and graph frame background for the selected skin
	protected static void setBackground(Activity cont){

    	// Each skin value is tested on its own. A value outside "0" to "6" matches no branch and
    	// leaves the theme and frame unchanged, and a missing key counts as "0". Both the
    	// application context and the activity get the theme.
    	if (basePref.getString("skin", "0").equals("0")){
    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.OrangeTheme);
    			cont.setTheme(R.style.OrangeTheme);
    		}

    		graphFrame.setBackgroundResource(R.drawable.shape_waku_blue);
    	}
    	if (basePref.getString("skin", "0").equals("1")){
    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.BrownTheme);
    			cont.setTheme(R.style.BrownTheme);
    		}
    		graphFrame.setBackgroundResource(0);
    	}
    	if (basePref.getString("skin", "0").equals("2")){
    		
    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.PinkTheme);
    			cont.setTheme(R.style.PinkTheme);

        		// For skins "2", "4" and "6", the frame colour is set only inside the null check,
        		// so a null activity leaves the frame background as it was.
        		graphFrame.setBackgroundColor(cont.getResources().getColor(R.color.ltpink1));

    		}
     	}
    	if (basePref.getString("skin", "0").equals("3")){
    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.GrayTheme);
        		cont.setTheme(R.style.GrayTheme);
    		}
    		graphFrame.setBackgroundResource(0);

    	}
    	if (basePref.getString("skin", "0").equals("4")){
    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.GreenTheme);
        		cont.setTheme(R.style.GreenTheme);
        		graphFrame.setBackgroundColor(cont.getResources().getColor(R.color.mintcream));

    		}
    		
    	}
    	if (basePref.getString("skin", "0").equals("5")){
    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.BrownTheme);
        		cont.setTheme(R.style.BrownTheme);
    		}
    		graphFrame.setBackgroundResource(R.drawable.back_graph);

    	}
    	if (basePref.getString("skin", "0").equals("6")){

    		if (cont!=null){
    			cont.getApplicationContext().setTheme(R.style.OrangeTheme);
    			cont.setTheme(R.style.OrangeTheme);

        		graphFrame.setBackgroundColor(cont.getResources().getColor(R.color.ivory));

    		}
    	}
    }
    
    /**
     * Non-static inner class, so each task is tied to the fragment that created it. The activity
     * passed in is used both for the dialog and for prepareGraph.
     */
    public class PrepareGraphAsync extends AsyncTask<Void, Void, String> {

    	private Activity mActivity;
    	public ProgressDialog mProgressDialog;
 
    	public PrepareGraphAsync(Activity activity){
    		mActivity= activity;
    	}
    	
    	@Override
    	protected void onPreExecute(){
    		// Runs on the UI thread before doInBackground, so the dialog is visible while the
    		// graph data is being prepared.
    		mProgressDialog = new ProgressDialog(mActivity);
    		mProgressDialog.setMessage("Wait for a munites...");
			mProgressDialog.show();
    	}
    	
    	@Override
    	protected String doInBackground(Void...nothing){
            // Runs on a worker thread. It reads the anchor date, the current
            // RecordActivity.nowPplNo and the span at that moment, and it stores prepareGraph's
            // result in GraphView.flgDataExist for the view to use.
            GraphView.flgDataExist =  GraphView.prepareGraph(mActivity, GraphView.newestYMDInGraph, RecordActivity.nowPplNo, GraphView.gSpan);
            return "Finished";
    	}
    	
		@Override
		protected void onPostExecute(String result){
			// Runs on the UI thread after doInBackground. The dialog may already be gone if
			// onPause dismissed it, so isShowing is checked first.
			if ((mProgressDialog!= null ) && (mProgressDialog.isShowing())){
					mProgressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
			// A cancelled task never reaches onPostExecute, so the dialog is closed here as well.
			if ((mProgressDialog!= null ) && (mProgressDialog.isShowing())){
					mProgressDialog.dismiss();
			}
		}
    }

    
}
