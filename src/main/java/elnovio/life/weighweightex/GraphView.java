/*
 * Draws one person's records as a chart of 30 day columns that can be dragged and pinch-zoomed:
 * morning and night weight, their average, BMI, body fat, fat weight, waist, flat start and target
 * weight lines, weekend shading and per-day icons. prepareGraph loads the static graphWData array
 * and the value ranges, setColors reads the per-person colour and label preferences, and onDraw
 * applies the shared matrix and then draws each layer in a fixed order in unscaled cell units.
 * onSizeChanged fits and right-aligns the chart, and it must run before any drag, since it sets
 * dispW, dispH, cellH, matrix and nowRect. onTouch moves or scales the matrix, and on release a
 * chart pulled more than 100 pixels past either edge loads the neighbouring span of dates. Most
 * chart state is static, so every instance and every caller of prepareGraph share one data set,
 * one matrix and one set of ranges.
 */
package elnovio.life.weighweightex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

//******************************************************************************************************************************
//*****GraphView
//******************************************************************************************************************************
public class GraphView extends View implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Number of day columns. graphWData is allocated with this length and the draw loops run over
     * it; the grid needs one more vertical line (31) to close the last column.
     */
    protected final static int POINTNUM = 30;
    
    /**
     * Row height in drawing units while icons are shown. 18 rows of 40 give 720, the same total as
     * 12 rows of CELLH_EX_OFF (60), so the fitted scale depends only on the view height.
     */
    private final int CELLH_EX_ON = 40;
    private final int CELLH_EX_OFF = 60;
    /**
     * Column unit. The drawing is 68 of these wide (1360 units), and day i covers units 4+2i to
     * 6+2i.
     */
    private final int CELLW = 20;
    
    /**
     * Shared by all instances and read by the static setColors, so init must assign it before
     * prepareGraph can take its success path.
     */
    private static SharedPreferences basePref;
    
    /**
     * Whether the icon band below the dates is shown. It is re-read from the current person's
     * "showex" preference in onSizeChanged and onDraw and selects the 18-row or the 12-row layout.
     */
    private boolean showEx;
    
    // タッチ用------------------------------------------------------------------------------------------------------------------
    // These matrices will be used to scale points of the image
    Matrix savedMatrix;
    // The 3 states (events) which the user is trying to perform
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Current gesture: DRAG after the first finger goes down, ZOOM after a second finger goes
     * down, and NONE after ACTION_POINTER_UP or ACTION_UP.
     */
    private int mode = NONE;
    // these PointF objects are used to record the point(s) the user is touching
    private PointF startP = new PointF();
    /**
     * Pinch pivot in screen pixels, fixed when the second finger goes down and kept for the whole
     * pinch.
     */
    private PointF midP = new PointF();
    /**
     * Finger spacing at the start of a pinch. Each move scales the saved matrix by the current
     * spacing divided by this value.
     */
    private float oldDist = 1f;
    /**
     * Id of the pointer whose movement drives the drag. ACTION_DOWN sets it to the first finger,
     * and ACTION_POINTER_UP hands it to the other finger if this one lifts.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;
    
    /**
     * Scratch path shared by the grid and every series. Each user calls rewind after drawPath, so
     * the segments of one series never reach the next.
     */
    private Path path;
    
    /**
     * Days moved per page turn, also passed to the loader. Weekend shading is drawn only while
     * this equals GSPAN_30.
     */
    protected static int   gSpan;
    /**
     * Newest date of the loaded span as a yyyymmdd int. Page turns offset it by gSpan, and a turn
     * that would move it past today is undone.
     */
    protected static int   newestYMDInGraph;
    /**
     * Result of the last prepareGraph. When it is false, onDraw stops after the weekends, grid,
     * axis labels, dates and legend.
     */
    protected static boolean flgDataExist;
    
    /**
     * A colour of 0 hides a series: each draw method returns early, and drawFootNote leaves out
     * its legend entry.
     */
    protected static final int GCOL_HIDE = 0;
    protected static final int GCOL_BLUE     = 1;
    protected static final int GCOL_CYAN     = 2;
    protected static final int GCOL_GREEN    = 3;
    protected static final int GCOL_RED      = 4;
    protected static final int GCOL_MAGENTA  = 5;
    protected static final int GCOL_OLIVE    = 6;
    protected static final int GCOL_BLACK    = 7;
    protected static final int GCOL_DARKGRAY = 8;
    protected static final int GCOL_GRAY     = 9;
    protected static final int GCOL_LIGHTGRAY = 10;
    protected static final int GCOL_YELLOW = 11;
   
    protected static final int GSPAN_30 = 30;
    protected static final int GSPAN_90 = 90;
    protected static final int GSPAN_180 = 180;
    protected static final int GSPAN_360 = 360;
    
    /**
     * Series colour codes, read from preferences by setColors and passed through
     * EtcData.getColorCode to the paints when drawing.
     */
    protected static int colAmPm;
    protected static int colAm;
    protected static int colPm;
    protected static int colAve;
    protected static int colBmi;
    protected static int colFat;
    protected static int colFatW;
    protected static int colWa;
    protected static int colST;
    /**
     * Whether each series prints its values next to its points.
     */
    private static boolean numAmPm;
    private static boolean numAm;
    private static boolean numPm;
    private static boolean numAve;
    private static boolean numBmi;
    private static boolean numFat;
    private static boolean numFatW;
    private static boolean numWa;
    private static boolean numST;
    
    /**
     * Highest [0] and lowest [1] weight of the loaded points in hundredths, as filled by
     * WeightData.getMaxMin100.
     */
    protected static int[] maxMinW = new int[2];    //100倍値
    protected static int[] maxMinBMI = new int[2];  //100倍値
    protected static int[] maxMinFat = new int[2];  //100倍値
    protected static int[] maxMinFatW = new int[2];  //100倍値
    protected static int[] maxMinWaist = new int[2];  //100倍値
    
    /**
     * Chart top [0] and bottom [1] in hundredths, after setTopBottom rounds outward. Every series
     * maps its values to rows against these.
     */
    protected static float[]       topBottomW = new float[2];
    protected static float[]       topBottomBMI = new float[2];
    protected static float[]       topBottomFat = new float[2];
    protected static float[]       topBottomFatW = new float[2];
    protected static float[]       topBottomWaist = new float[2];

    /**
     * Loaded points in column order, replaced wholesale by prepareGraph. A zero date or a zero
     * value means nothing was recorded, and the draw methods skip such entries.
     */
    protected static WeightData[] graphWData;
    
    /**
     * Row height in drawing units: 40 or 60 depending on showEx.
     */
    private int cellH;
    private int cellW;
    /**
     * View size in pixels from onSizeChanged; it stays 0 until the first layout.
     */
    private int dispH;
    private int dispW;
    /**
     * Top offset of the chart in screen pixels: 20, or -10 when icons are hidden.
     */
    private int initialGapT;
    /**
     * Extra downward shift in drawing units added to every y coordinate: 100 in portrait and 140
     * in landscape below API level 11, otherwise 0.
     */
    private int topAdjustment;
    /**
     * Count of pages moved back from the start. Left page turns add one and kept right page turns
     * subtract one, and its parity picks the weekend paint.
     */
    private int nowPage;
    /**
     * Screen-pixel bounds of the whole 68-column drawing under the current matrix, refreshed after
     * each move. ACTION_UP tests its edges to turn pages, and ACTION_MOVE tests its height to lock
     * vertical drag.
     */
    private RectF nowRect;
    /**
     * Fit scale set by onSizeChanged; during a pinch it is overwritten by the ratio of finger
     * spacings.
     */
    protected static float nowScale;
    /**
     * Pan and zoom applied to the canvas in onDraw. It is static, so all instances share it.
     */
    protected static Matrix matrix;
    
    /**
     * Only its width and height are used, to size every icon that drawExcuse draws.
     */
    private Bitmap icon1 ;
    
    //var for paint object
    private Paint paintGridL;
    private Paint paintGridS;
    private Paint paintGLine;
    private Paint paintGPoint;
    private Paint paintWeekend1;
    private Paint paintWeekend2;
    private Paint paintCharM;
    private Paint paintCharS;
    
    //--------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------
    private void init(Context context){
        // Assigned first because prepareGraph, called at the end of init, reads preferences
        // through setColors.
        basePref = PreferenceManager.getDefaultSharedPreferences(context);
        
        // onTouch returns false, so the View's own touch handling still runs and produces the long
        // click that shows the zoom control.
        setOnTouchListener(this);
        setOnLongClickListener(this);
        
        nowPage = 0;
        icon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon1);

        //paint init
        paintGridL = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGridL.setStyle(Paint.Style.STROKE);
        paintGridL.setColor(Color.BLACK);
        paintGridL.setStrokeWidth(1*2);
        paintGridS = new Paint(paintGridL);
        paintGridS.setStrokeWidth(0*2); //実機では0でも2dotになる・・・・
        
        paintGLine = new Paint(paintGridL);
        paintGLine.setStyle(Paint.Style.STROKE);
        // Copies the black, anti-aliased grid paint and widens the stroke to 3 for series lines
        // and the flat weight lines.
        paintGLine.setStrokeWidth(3*1);
        
        paintGPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGPoint.setStyle(Paint.Style.FILL);
        paintGPoint.setColor(Color.BLACK);
        
        // Label paint. drawMemori and drawDate set it back to black, and each series and legend
        // entry recolours it before use, so its colour is whatever the last user set.
        paintCharM = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCharM.setColor(Color.BLACK);
        paintCharM.setTextSize(10*2);
        
        paintCharS = new Paint(paintCharM);
        paintCharS.setTextSize(15);
        
        paintWeekend1 = new Paint();
        paintWeekend1.setColor(getResources().getColor(R.color.weekendpink ));
        paintWeekend1.setStyle(Paint.Style.FILL);
        
        paintWeekend2 = new Paint(paintWeekend1);
        paintWeekend1.setColor(getResources().getColor(R.color.weekendblue ));
        
        //graph
        nowScale = 1;
        // Path, matrices and rect are created here, but the matrix only gets its real placement in
        // onSizeChanged.
        path = new Path();
        matrix = new Matrix();
        savedMatrix = new Matrix();
        nowRect = new RectF();
        
        //nakami
        gSpan = GSPAN_30;
        // The first page ends today.
        newestYMDInGraph = EtcData.getTodayYYYYMMDD();
        
        //当該人の記録が一個もないときの条件をチェック
        if (WeightData.checkDataExistAll(context, RecordActivity.nowPplNo) == false){
            flgDataExist = false;
        }
        // prepareGraph allocates graphWData and loads the span ending today; its result is what
        // flgDataExist holds when init returns.
        flgDataExist = prepareGraph(context, newestYMDInGraph, RecordActivity.nowPplNo, gSpan);
        
    }
    
    //オリエンテーション変更などの画面サイズ変更時に呼ばれる
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        //hがとれなくなるので、やはりここでやる
        GraphFragment.hZoomControll.setVisibility(View.INVISIBLE);
        // Runs on first layout and on rotation. The layout is recomputed from scratch, so any
        // earlier pan or zoom is discarded.
        dispH = h;
        dispW = w;
        
        // Both orientations start the chart 20 pixels down. Portrait also shows a centred toast,
        // but only when records exist.
        switch (this.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            initialGapT = 20;
            if (Build.VERSION.SDK_INT < 11){
                topAdjustment = 100; //縦画面での位置調整
            }else{
                topAdjustment = 0;
            }
            if (flgDataExist == true){
                Toast t = Toast.makeText(this.getContext(), this.getResources().getString(R.string.toast_port), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            initialGapT = 20;
            if (Build.VERSION.SDK_INT < 11){
                topAdjustment = 140; //横画面での位置調整
            }else{
                topAdjustment = 0;
            }
            break;
        }
        
        cellH = CELLH_EX_ON;
        cellW = CELLW;
        
        // Starting from identity makes the translate and scale below set an absolute placement
        // instead of adding to the previous one.
        matrix.reset();
        
        //表情

        String showexName = "showex" + RecordActivity.nowPplNo;
        showEx = basePref.getBoolean(showexName, true);
        if (showEx){
            //余白
            cellH = CELLH_EX_ON;
            // Fits 18 rows of 40 (720 units) into the view height: a 1080-pixel view gives
            // 1080/720 = 1.5.
            nowScale = (float) dispH/(cellH*18);//縦と横と縦を優先
        }else{
            // Without the icon band the chart starts 10 pixels above the top of the view (20 -
            // 30).
            initialGapT = initialGapT - 30 ;
            cellH = CELLH_EX_OFF;
            // Fits 12 rows of 60, also 720 units, so for the same height the scale matches the
            // icon layout.
            nowScale = (float) dispH/(cellH*12);//縦と横と縦を優先
        }
        // Places the 1360-unit-wide drawing so that its right edge sits on dispW; with dispW 1080
        // the x offset is -280.
        matrix.postTranslate(-cellW*2*34+dispW, initialGapT);         //右寄せにする
        // Scaling about (dispW, initialGapT) keeps the right edge and the top fixed. At scale 1.5
        // the left edge lands at 1080 - 1360*1.5 = -960.
        matrix.postScale(nowScale, nowScale, dispW, initialGapT); //matrixを全体に適用
        
        //init時もセットしないと早すぎるドラグで挙動に異常が発生
        float[] values = new float[9];
        // values[2] and values[5] are the x and y translation, and values[0] and values[4] are the
        // scales. The rect is therefore the translated origin plus the scaled 1360 by 720 drawing,
        // which holds because only translate and scale are ever applied.
        matrix.getValues(values);
        if (showEx){
            nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*18);
        }else{
            nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*12);
        }
    }
    
    //--------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------
    //orrientation change時のdraw
    //grapupdateでもinvalidate
    @Override
    public void onDraw(Canvas canvas){
        // onTouch calls invalidate after every event, so this redraws on each move and after each
        // page turn.
        super.onDraw(canvas);
        // canvas.setMatrix applies the pan and zoom, so everything drawn below uses unscaled cell
        // coordinates. The state saved here is restored on each way out.
        canvas.save();
        canvas.setMatrix(matrix);
        
        //表情

        String showexName = "showex" + RecordActivity.nowPplNo;
        // Re-read on every draw so that a changed icon setting shows on the next redraw; the fit
        // scale does not change until the next onSizeChanged.
        showEx = basePref.getBoolean(showexName, true);
        if (showEx){
            //余白
            cellH = CELLH_EX_ON;
        }else{
            cellH = CELLH_EX_OFF;
        }
        
        // With no array yet, or an empty first entry, nothing is drawn; the restore pairs with the
        // save above.
        if (graphWData == null ||
                graphWData[0] == null){ //graphWDataが生成できていない
            canvas.restore();
            return;
        }
        
        if (gSpan == GSPAN_30){ //30日表示のときだけ週末を塗る
            drawWeekend(canvas);
        }
        // Weekend shading goes first so the grid and series draw over it. Grid, axis labels, dates
        // and legend are drawn even without records, using the fallback weight range set by
        // prepareGraph.
        drawGrid(canvas);
        drawMemori(canvas);
        drawDate(canvas);
        drawFootNote(canvas);
        
        // Without records, no series and no icons are drawn.
        if (flgDataExist == false){
            canvas.restore();
            return;
        }
        
        // Series draw in this order, with later ones painting over earlier ones. Each sets the
        // shared paints' colour itself and skips itself when its colour is GCOL_HIDE.
        drawAmPm(canvas, colAmPm, numAmPm);
        drawAm (canvas,  colAm, numAm);
        drawPm (canvas,  colPm, numPm);
        drawAve(canvas,  colAve, numAve);
        drawBmi(canvas,  colBmi, numBmi);
        drawFat(canvas,  colFat, numFat);
        // The start and target weight lines share one colour and one label switch.
        drawFlatWeight(0, canvas, RecordActivity.nowPplData.sStartW100 , colST, numST);
        drawFlatWeight(1, canvas, RecordActivity.nowPplData.sTargetW100 , colST, numST);
        drawFatW(canvas, colFatW, numFatW);
        drawWaist(canvas, colWa, numWa);
        
        // Icons are drawn last so they sit above the series.
        drawExcuse(canvas);
        canvas.restore();
    }
    

    /**
     * Every constructor reaches init through the three-argument one.
     */
    public GraphView(Context context){
        this(context, null, 0);
    }
    
    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        
    }
    
    
    @Override
    public boolean onLongClick(View v) {
        // Shows the zoom control with a fade-in, and returning true consumes the long click. In
        // onTouch, a lifted finger or a cancel hides the control again.
        if (GraphFragment.hZoomControll.getVisibility() == View.INVISIBLE){
            GraphFragment.hZoomControll.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in));
            GraphFragment.hZoomControll.setVisibility(View.VISIBLE);
        }
        
        return true;
        
    }
    //Default: return false
    @Override
    public boolean onTouch(View v, MotionEvent ev){// Handle touch events here...
        float dx, dy;
        final int action = ev.getAction();
        float[] values;
        // For multi-touch events the action also carries the pointer index; masking with
        // ACTION_MASK leaves only the action.
        switch (action & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_DOWN:  //First finger down only
            mode = DRAG;
            // Drag offsets are measured from this start point and the matrix saved below. Each
            // move rebuilds the matrix from that snapshot instead of adding small steps.
            startP.set(ev.getX(), ev.getY());
            
            savedMatrix.set(matrix);
            // The first finger's id drives the drag even while other fingers come and go.
            mActivePointerId = ev.getPointerId(0);
            break;
        case MotionEvent.ACTION_POINTER_DOWN: //Second and subsequent finger down
        // when two fingers down, determine the mode DRAG or ZOOMe
            mode = ZOOM;
            // The zoom starts from the matrix as the drag left it.
            savedMatrix.set(matrix);
            // For example, fingers 200 pixels apart here and 300 pixels apart on a later move give
            // a 1.5 times zoom of the saved matrix.
            oldDist = culcDistance(ev);
            // The pinch pivots about this midpoint until a finger lifts.
            culcMidP(midP, ev);
            break;
            
        case MotionEvent.ACTION_MOVE:
            
            if (mode == DRAG) { // move
                matrix.set(savedMatrix); //set values to this matrix from  savedMatrix
                // The finger's current position is looked up by id because its index can change
                // when other fingers lift.
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                dx = ev.getX(pointerIndex) - startP.x;
                dy = ev.getY(pointerIndex) - startP.y;
                // Vertical drag is locked while the chart's top and bottom are each within 10
                // pixels of the fitted position. With dispH 1080 and initialGapT 20, that means a
                // top between 10 and 30 and a bottom between 1090 and 1110.
                if (nowRect.bottom > dispH+initialGapT-10 &&
                        nowRect.bottom < dispH+initialGapT+10 &&
                        nowRect.top > initialGapT-10 &&
                        nowRect.top  <  initialGapT+10){
                    dy = 0; //全体表示で高さが収まっているときはy方向のムーブはなし
                }
                
                // nowRect is refreshed after each move so that ACTION_UP tests where the chart
                // finally lies.
                values = new float[9];
                matrix.postTranslate(dx, dy);
                matrix.getValues(values);
                if (showEx){
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*18);
                }else{
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*12);
                }
                
            }else if (mode == ZOOM) { // pinch zooming二本の指がDownしている
                float newDist = culcDistance(ev);
                // nowScale becomes a ratio relative to the saved matrix, not an absolute scale.
                nowScale = newDist / oldDist;
                matrix.set(savedMatrix); //set values to this matrix from  savedMatrix
                matrix.postScale(nowScale, nowScale, midP.x, midP.y); //and then postScaleをかける
                values = new float[9];
                matrix.getValues(values);
                if (showEx){
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*18);
                }else{
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*12);
                }
            }
            break;
            
        case MotionEvent.ACTION_POINTER_UP: //Second and subsequent finger up
            // Lifting any finger ends the gesture; the remaining finger does not drag until a new
            // ACTION_DOWN.
            mode = NONE;
            // The index of the lifted pointer sits in the bits under ACTION_POINTER_INDEX_MASK and
            // is shifted down to a plain index.
            int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == mActivePointerId){
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                startP.x = ev.getX(newPointerIndex);
                startP.y = ev.getY(newPointerIndex);
                mActivePointerId = ev.getPointerId(newPointerIndex);
            }
            if (GraphFragment.hZoomControll.getVisibility() == View.VISIBLE){
                GraphFragment.hZoomControll.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out));
                GraphFragment.hZoomControll.setVisibility(View.INVISIBLE);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            mActivePointerId = INVALID_POINTER_ID;
            if (GraphFragment.hZoomControll.getVisibility() == View.VISIBLE){
                GraphFragment.hZoomControll.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out));
                GraphFragment.hZoomControll.setVisibility(View.INVISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
            mode = NONE;
            mActivePointerId = INVALID_POINTER_ID;
            
            if (GraphFragment.hZoomControll.getVisibility() == View.VISIBLE){
                GraphFragment.hZoomControll.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out));
                GraphFragment.hZoomControll.setVisibility(View.INVISIBLE);
            }
            
            //左
            if (nowRect.left > 100){ //100ピクセル以上動いたらデータ取りなおし
                
                //表示データの配列の初期化
                for (int i=0; i < POINTNUM; i++){
                    graphWData[i] = new WeightData();
                }
                newestYMDInGraph = EtcData.offsetDateYMD(newestYMDInGraph, (-gSpan));
                flgDataExist = prepareGraph(this.getContext(), newestYMDInGraph, RecordActivity.nowPplNo, gSpan);
                
                // Right-aligns the new page by moving its right edge to dispW, as in the default
                // view.
                matrix.postTranslate(-nowRect.right+dispW, 0);
                // Changes the parity that picks the weekend paint.
                nowPage++;
                
                values = new float[9];
                matrix.getValues(values);
                if (showEx){
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*18);
                }else{
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*12);
                }
                savedMatrix.set(matrix);
            }
            
            
            //右
            if (nowRect.right < dispW-100 ){
                
                //表示データの配列の初期化
                for (int i=0; i < POINTNUM; i++){
                    graphWData[i] = new WeightData();
                }
                newestYMDInGraph = EtcData.offsetDateYMD(newestYMDInGraph, gSpan);
                
                flgDataExist = prepareGraph(this.getContext(), newestYMDInGraph, RecordActivity.nowPplNo, gSpan);
                
                //もどる対応
                if(newestYMDInGraph <= EtcData.getTodayYYYYMMDD()){
                    matrix.postTranslate(-nowRect.left, 0);
                    nowPage--;
                }else{
                    //今日より先には進まない
                    newestYMDInGraph = EtcData.offsetDateYMD(newestYMDInGraph, (-gSpan));
                    flgDataExist = prepareGraph(this.getContext(), newestYMDInGraph, RecordActivity.nowPplNo, gSpan);
                    matrix.postTranslate(dispW-nowRect.right, 0);
                }
                
                values = new float[9];
                matrix.getValues(values);
                if (showEx){
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*18);
                }else{
                    nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*12);
                }
                savedMatrix.set(matrix);
            }
           
            break;
            
        }
        // Redraws after every event, including page turns.
        invalidate();
        // Returning false lets View.onTouchEvent run. Because the view is long-clickable, that
        // handler takes the down event, so later move and up events still arrive here and long
        // clicks are detected.
        return false; // Indicate if this has consumed all touch events
    }
    
    //右寄せでdefault表示にする
    protected void scrollToRight() {
        // Right-aligns the chart at its current scale and vertical position without reloading
        // data. It moves by dispW minus nowRect.right, so nowRect must be current.
        float[] values = new float[9];
        matrix.postTranslate(dispW-nowRect.right, 0);
        matrix.getValues(values);
        if (showEx){
            nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*18);
        }else{
            nowRect.set(values[2], values[5], values[2]+values[0]*cellW*68, values[5]+values[4]*cellH*12);
        }

        savedMatrix.set(matrix);

    }
    
    //--------------------------------------------------------------------------------------------------------------------------
    //Determine the space between the first two fingers
    private float culcDistance(MotionEvent ev){
        // Distance between pointers 0 and 1, e.g. points (0,0) and (30,40) are 50 apart. The event
        // must carry at least two pointers.
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return FloatMath.sqrt(x*x+y*y);
    }
    //--------------------------------------------------------------------------------------------------------------------------
    //Calculate the mid point of the first two fingers
    private void culcMidP(PointF midPoint, MotionEvent ev){
        // The midpoint is stored in the midP field, e.g. (100,200) and (300,400) give (200,300).
        float x = ev.getX(0) + ev.getX(1);
        float y = ev.getY(0) + ev.getY(1);
        midP.set(x/2, y/2);
    }
    
    //--------------------------------------------------------------------------------------------------------------------------
    protected static boolean prepareGraph(Context context, int newestymd, int pplno, int gspan){
        
        // Static. It always replaces graphWData with a fresh array of POINTNUM empty entries
        // before loading, so every instance sees the new span.
        boolean rc = false;
        //表示データの配列の初期化
        graphWData = new WeightData[POINTNUM];
        for (int i=0; i < POINTNUM; i++){
            graphWData[i] = new WeightData();
        }
        
        // getDBArray30Points fills the array for the span ending at newestymd and reports whether
        // anything was found. The colours and ranges are recomputed only when it succeeds.
        if (WeightData.getDBArray30Points(context, graphWData, newestymd, pplno, gspan)){
            // getMaxMin100 reads colST, so the colours are set first.
            setColors();
            WeightData.getMaxMin100(graphWData, maxMinW, maxMinFat, maxMinWaist, maxMinBMI, maxMinFatW);
            setTopBottom();
            rc =  true;
        }else{
            //データがないときのグラフのMaxMin値のセット
            maxMinW[0] = (int)(64.0f*100); maxMinW[1] = (int)(57.0f*100);
            topBottomW[0] = 65.0f*100;  topBottomW[1] = 55.0f*100;
            rc =  false;
        }
        
        return rc;
    }
    
    /**
     * Series N reads its colour from the string preference "gcolN" plus the person number, parsed
     * as an int, and its label switch from the boolean "gnumN". N runs: 1 morning and night
     * combined, 2 morning, 3 night, 4 average, 5 BMI, 6 fat, 7 start and target, 8 fat weight, 9
     * waist.
     */
    private static void setColors(){
        //色のデフォルト設定
        
        //色の設定ターゲット表示
        String colName = "gcol1" + RecordActivity.nowPplNo;
        // Defaults: combined weight in red, fat in blue and start/target in green, all with
        // labels; waist in olive without labels; every other series hidden.
        String numName = "gnum1" + RecordActivity.nowPplNo;
        // Integer.parseInt throws NumberFormatException if a stored colour is not an integer
        // string.
        colAmPm = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_RED)));
        numAmPm = basePref.getBoolean(numName, true);
        colName = "gcol2" + RecordActivity.nowPplNo;
        numName = "gnum2" + RecordActivity.nowPplNo;
        colAm = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_HIDE)));
        numAm = basePref.getBoolean(numName, false);
        colName = "gcol3" + RecordActivity.nowPplNo;
        numName = "gnum3" + RecordActivity.nowPplNo;
        colPm = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_HIDE)));
        numPm = basePref.getBoolean(numName, false);
        colName = "gcol4" + RecordActivity.nowPplNo;
        numName = "gnum4" + RecordActivity.nowPplNo;
        colAve = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_HIDE)));
        numAve = basePref.getBoolean(numName, false);
        colName = "gcol5" + RecordActivity.nowPplNo;
        numName = "gnum5" + RecordActivity.nowPplNo;
        colBmi = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_HIDE)));
        numBmi = basePref.getBoolean(numName, false);
        colName = "gcol6" + RecordActivity.nowPplNo;
        numName = "gnum6" + RecordActivity.nowPplNo;
        colFat = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_BLUE)));
        numFat = basePref.getBoolean(numName, true);
        colName = "gcol7" + RecordActivity.nowPplNo;
        numName = "gnum7" + RecordActivity.nowPplNo;
        colST = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_GREEN)));
        numST = basePref.getBoolean(numName, true);
        colName = "gcol8" + RecordActivity.nowPplNo;
        numName = "gnum8" + RecordActivity.nowPplNo;
        colFatW = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_HIDE)));
        numFatW = basePref.getBoolean(numName, false);
        colName = "gcol9" + RecordActivity.nowPplNo;
        numName = "gnum9" + RecordActivity.nowPplNo;
        colWa = Integer.parseInt(basePref.getString(colName, String.valueOf(GCOL_OLIVE)));
        numWa = basePref.getBoolean(numName, false);
    }
    
    /**
     * Rounds each maximum up and each minimum down to a whole unit, then stores both as hundredths
     * again. For example, a weight maximum of 6234 and minimum of 5981 give 63 and 59, stored as
     * 6300 and 5900.
     */
    private static void setTopBottom(){
        //グラフの上端・下端値のセット
        topBottomW[0] = FloatMath.ceil(maxMinW[0]/100f);
        topBottomW[1] = FloatMath.floor(maxMinW[1]/100f);
        // If every value is the same whole number, rounding leaves a zero range and the draw
        // methods' per-row step would be zero. The band is therefore built around the value
        // instead: weight 6050 gives 61.5 and 59.5, that is 6150 and 5950.
        if (maxMinW[0] == maxMinW[1]){ //全部同じ数値の時
            topBottomW[0] = (maxMinW[0]/100f)+1;
            topBottomW[1] = topBottomW[0]-2;
        }
        topBottomW[0] = topBottomW[0]*100;
        topBottomW[1] = topBottomW[1]*100;
        
        topBottomBMI[0] = FloatMath.ceil(maxMinBMI[0]/100f);
        topBottomBMI[1] = FloatMath.floor(maxMinBMI[1]/100f);
        // The other measures get a wider band of plus or minus 5 around a constant value, e.g. a
        // constant BMI of 2200 gives 2700 and 1700.
        if (maxMinBMI[0] == maxMinBMI[1]){ //全部同じ数値の時
            topBottomBMI[0] = (maxMinBMI[0]/100f)+5;
            topBottomBMI[1] = topBottomBMI[0]-10;
        }
        topBottomBMI[0] = topBottomBMI[0]*100;
        topBottomBMI[1] = topBottomBMI[1]*100;
        
        topBottomFat[0] = FloatMath.ceil(maxMinFat[0]/100f);
        topBottomFat[1] = FloatMath.floor(maxMinFat[1]/100f);
        if (maxMinFat[0] == maxMinFat[1]){ //全部同じ数値の時
            topBottomFat[0] = (maxMinFat[0]/100f)+5;
            topBottomFat[1] = topBottomFat[0]-10;
        }
        topBottomFat[0] = topBottomFat[0]*100;
        topBottomFat[1] = topBottomFat[1]*100;
        
        topBottomFatW[0] = FloatMath.ceil(maxMinFatW[0]/100f);
        topBottomFatW[1] = FloatMath.floor(maxMinFatW[1]/100f);
        if (maxMinFatW[0] == maxMinFatW[1]){ //全部同じ数値の時
            topBottomFatW[0] = (maxMinFatW[0]/100f)+5;
            topBottomFatW[1] = topBottomFatW[0]-10;
        }
        topBottomFatW[0] = topBottomFatW[0]*100;
        topBottomFatW[1] = topBottomFatW[1]*100;
        
        topBottomWaist[0] = FloatMath.ceil(maxMinWaist[0]/100f);
        topBottomWaist[1] = FloatMath.floor(maxMinWaist[1]/100f);
        if (maxMinWaist[0] == maxMinWaist[1]){ //全部同じ数値の時
            topBottomWaist[0] = (maxMinWaist[0]/100f)+5;
            topBottomWaist[1] = topBottomWaist[0]-10;
        }
        topBottomWaist[0] = topBottomWaist[0]*100;
        topBottomWaist[1] = topBottomWaist[1]*100;
    }
    
    
    //格子描画
    private void drawGrid(Canvas canvas){
        int sx, sy, ex, ey;
        
        sx = cellW*4;
        sy = cellH*1+topAdjustment;
        ex = sx;
        if (showEx){
            ey = cellH*17+topAdjustment;
        }else{
            ey = cellH*12+topAdjustment;
        }
        path.moveTo(sx, sy);
        // Each lineTo draws one line and the following moveTo jumps to the next top, so the path
        // holds separate segments rather than a zigzag.
        for (int i=0; i < 31; i++) {
            path.lineTo(ex, ey);
            ex = ex+cellW*2;
            path.moveTo(ex, sy);
        }
        
        // Six horizontal lines at rows 1, 3, 5, 7, 9 and 11 line up with the six weight labels
        // that drawMemori prints.
        ex = cellW*4+cellW*2*30;
        ey = cellH*1+topAdjustment;
        path.moveTo(sx, sy);
        for (int i=0; i < 6; i++) {
            path.lineTo(ex, ey);
            ey = ey+cellH*2;
            path.moveTo(sx, ey);
        }
        
        // Row 12 closes the date band and, when icons are shown, row 17 closes the icon band.
        ey = cellH*12+topAdjustment;
        path.moveTo(sx, ey);
        path.lineTo(ex, ey);
        if (showEx){
            ey = cellH*17+topAdjustment;
            path.moveTo(sx, ey);
            path.lineTo(ex, ey);
        }
        canvas.drawPath(path, paintGridL);
        path.rewind();
        
        //細い線で日ごとの中間線
        sx = cellW*4;
        // Thin lines at the middle of each column from row 1 to row 11 fall between a day's
        // morning points (x 4.5+2i columns) and night points (5.5+2i).
        sy = cellH*1+topAdjustment;
        ex = sx;
        ey = cellH*11+topAdjustment;
        path.moveTo(sx+cellW*1, sy);
        for (int i=0; i < POINTNUM; i++) {
            path.lineTo(sx+cellW*1, ey);
            sx = sx+cellW*2;
            path.moveTo(sx+cellW*1, sy);
        }
        
        canvas.drawPath(path, paintGridS);
        path.rewind();
        
    }
    
    //週末の背景を塗る
    private void drawWeekend(Canvas canvas){
        int sx, sy, ex, ey;
        int[] ymd = new int[3]; //YYYMMDDをyear month dayに入れる。
        
        // Column i spans x 4+2i to 6+2i columns over the full grid height. A day counts as a
        // weekend when its localised day name equals the Saturday or Sunday string resource.
        sx = cellW*4;
        ex = cellW*6;
        sy = cellH*1+topAdjustment;
        if (showEx){
            ey = cellH*17+topAdjustment;
        }else{
            ey = cellH*12+topAdjustment;
        }
        
        String dayName;
        
        for (int i=0; i < POINTNUM; i++) {
            EtcData.getEachYMD(graphWData[i].sYYYYMMDD, ymd );
            dayName = EtcData.getDayName(this.getContext(),  ymd);
            
            if (dayName.equals(this.getResources().getString(R.string.Saturday))){
                // The paint alternates with the parity of nowPage, so adjacent pages shade their
                // weekends differently.
                if ((nowPage % 2) == 0){
                    canvas.drawRect(sx, sy, ex, ey, paintWeekend1);
                }else{
                    canvas.drawRect(sx, sy, ex, ey, paintWeekend2);
                }
            }
            if (dayName.equals(this.getResources().getString(R.string.Sunday))){
                if ((nowPage % 2) == 0){
                    canvas.drawRect(sx, sy, ex, ey, paintWeekend1);
                }else{
                    canvas.drawRect(sx, sy, ex, ey, paintWeekend2);
                }
            }
            sx = sx+cellW*2;
            ex = ex+cellW*2;
            
        }
    }
    
    
    //左側のメモリの表示 縦軸の数字の印刷のみ
    private void drawMemori(Canvas canvas){
        float pntX, pntY;
        
        String ww = "";
        pntX = cellW*1.5f;
        int[] wIntDeci = new int[3];
        paintCharM.setColor(Color.BLACK);
        // Six labels run from the bottom value at row 11 up to the top value at row 1, one every
        // two rows. The step is a fifth of the range, e.g. 5900 to 6300 gives 80: 5900, 5980, 6060
        // and so on.
        float weightOffest = (topBottomW[0] - topBottomW[1])/5; //一行がどれほど変化すれば良し
        for (int i=0; i < 6 ; i++){
            // Adding 0.1 of a row puts each baseline just below its grid line.
            pntY = cellH*(11-(i*2)+0.1f) + topAdjustment;
            EtcData.getHundredToIntDeci((int)(topBottomW[1] + i*weightOffest), wIntDeci);
            ww = wIntDeci[0] +  "." + wIntDeci[1];
            canvas.drawText(ww, pntX, pntY, paintCharM);
            //右にも
            canvas.drawText(ww, pntX + cellW*(60+3), pntY, paintCharM);
        }
    }
    
    
    //下側日付表示
    private void drawDate(Canvas canvas){
        float pntX, pntY;
        // The increment comes first in the loop, so day i's label sits at x 4.5+2i columns. Labels
        // are at row 11.9, inside the band between the grid and row 12.
        pntX = cellW*2.5f;
        
        String ww;
        int[] ymd = new int[3]; //YYYMMDDをyear month dayに入れる。
        int[] ymdYesterday = new int[3]; //YYYMMDDをyear month dayに入れる。
        
        paintCharM.setColor(Color.BLACK);
        
        pntY = cellH*11.9f + topAdjustment;
        
        for (int i=0; i < POINTNUM; i++) {
            
            pntX = pntX+cellW*2;
            
            //データが存在するときだけ表示する
            if (graphWData[i].sYYYYMMDD != 0){
                EtcData.getEachYMD(graphWData[i].sYYYYMMDD, ymd );
                // A month label is printed, raised above the day, for the first column and
                // wherever the day number drops from the column before, e.g. 31 then 1.
                if (i == 0){
                    // The month is printed as ymd[1]+1, with a leading space below 10 so it lines
                    // up with two-digit months.
                    if ((ymd[1]+1) >= 10){
                        ww = (ymd[1]+1) +  "/";
                    }else{
                        ww = (" " + (ymd[1] + 1)) +  "/";
                        
                    }
                    canvas.drawText(ww , pntX-cellW/5, pntY-cellH/2.3f, paintCharM);
                }else{
                    
                    EtcData.getEachYMD(graphWData[i-1].sYYYYMMDD, ymdYesterday );
                    if (ymdYesterday[2] > ymd[2]){ //月をまたいだ
                        if ((ymd[1]+1) >= 10){
                            ww = (ymd[1]+1) +  "/";
                        }else{
                            ww = " " + (ymd[1] + 1) +  "/";
                            
                        }
                        canvas.drawText( ww , pntX-cellW/5, pntY-cellH/2.3f, paintCharM);
                    }
                }
                
                // Days get one leading space, or two below 10, so the digits line up on the right.
                if (ymd[2] >= 10){
                    ww = " " +  ymd[2];
                }else{
                    ww = "  " +  ymd[2];
                }
                canvas.drawText(ww, pntX, pntY, paintCharM);
            }
        }
    }
    
    
    //表情の描画
    private void drawExcuse(Canvas canvas){
        float pntX, pntY;
        
        if (showEx){
            // Icons for day i start at x 4.4+2i columns and at y row 11.2 plus 1.7 columns, below
            // the dates. Each further icon of the same day is drawn 1.6 columns lower.
            pntX = cellW*2.4f;
            
            for (int i=0; i < POINTNUM; i++) {
                
                pntX = pntX+cellW*2;
                pntY = cellH*11.2f + cellW*1.7f + topAdjustment;
                boolean isExistNewEx = false;
                // A first pass only checks whether the day has any icon name, so days without one
                // create no rects.
                for (int j=0; j < WeightData.NUM_EXTYPE; j++) {
                    if (EtcData.isNULL(graphWData[i].sExcuseDrawableName[j]) == false){
                        isExistNewEx = true;
                        break;
                    }
                }
                
                //excuseが1個も存在しない
                if (isExistNewEx == false){
                    continue;
                }
                
                Rect src = new Rect();
                Rect dst = new Rect();
                for (int j=0; j < WeightData.NUM_EXTYPE; j++) {
                    if (EtcData.isNULL(graphWData[i].sExcuseDrawableName[j]) == false){
                        int w = icon1.getWidth();
                        int h = icon1.getHeight();
                        src.set(0, 0, w, h);
                        // Each icon is drawn at 60% of icon1's size, with the corners truncated to
                        // ints; a 48-unit icon1 gives about 28 units.
                        dst.set((int) pntX, (int) pntY, (int) (pntX + (w * 0.6)), (int) (pntY + (h * 0.6)));
                        // The drawable is looked up by its stored resource name and decoded again
                        // on every draw.
                        int res = getResources().getIdentifier(graphWData[i].sExcuseDrawableName[j] , "drawable", this.getContext().getPackageName());
                        Bitmap iconbmap = BitmapFactory.decodeResource(getResources(), res);
                        canvas.drawBitmap(iconbmap, src, dst, paintGPoint);
                        pntY = (float) (pntY + cellW*1.6);
                    }
                }
            }
        }
        return;
    }
    
    //平らな線を引く
    private void drawFlatWeight(int stOrTw, Canvas canvas, int weight, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        // Skipped when the series is hidden or when no positive weight is set.
        if (col == GCOL_HIDE || weight <= 0){
            return;
        }
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        pntX = cellW*4;
        int num = POINTNUM;
        // cellWH is hundredths per row, so ten rows cover the range. y is row 11 minus (weight -
        // bottom)/cellWH rows; e.g. a 5900 to 6300 range gives 40 per row, and 6100 lands 5 rows
        // up, at row 6.
        cellWH =  (topBottomW[0]-topBottomW[1])/10;
        
        pntY = cellH*11- (cellH*(weight-topBottomW[1])/cellWH) + topAdjustment;
        
        // The line spans all 30 columns, from x 4 to 64 columns.
        canvas.drawLine(pntX, pntY, pntX+2*cellW*num, pntY, paintGLine);
        
        //数値の表示
        if (dispNum == false ){
            //
        }else{
            int[] wIntDeci = new int[3];
            EtcData.getHundredToIntDeci(weight, wIntDeci);
            String ww;
            // wIntDeci[2] is appended only when it is nonzero.
            if (wIntDeci[2] == 0){
                ww = wIntDeci[0] +  "." + wIntDeci[1];
            }else{
                ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
            }
            // The label sits just above the line, at the start of the last column.
            canvas.drawText(ww, pntX + 2*cellW*29, pntY - 2, paintCharM);
            
        }
        
    }
    
    private void drawAmPm(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        
        boolean flag = false;
        boolean afterPeak = false;
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        pntX = cellW*3.5f;
        
        // Morning and night values are interleaved into 60 half-column points, so day i's morning
        // sits at x 4.5+2i columns and its night at 5.5+2i.
        int[] data = new int[POINTNUM*2];
        for (int i=0; i < POINTNUM; i++){
            data[i*2] = graphWData[i].sMorning100;
            data[i*2+1] = graphWData[i].sNight100;
        }
        
        for (int i=0; i < POINTNUM*2; i++) {
            pntX = pntX+cellW;
            // The same mapping as the flat lines: ten rows per range, counted up from row 11.
            cellWH =  (topBottomW[0]-topBottomW[1])/10;
            pntY = cellH*11- (cellH*(data[i]-topBottomW[1])/cellWH) + topAdjustment;
            
            // A zero means no record and gets no point and no label. flag is false only before the
            // first point, so later points still connect across a gap.
            if (data[i] == 0){ // dataがない場合はとばす
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else{
                    path.lineTo(pntX, pntY);
                    // When a value is below the previous entry, its label goes 15 below the point
                    // instead of 5 above, keeping it off the falling line. A previous zero never
                    // counts as higher, so in that case the label stays above.
                    if(data[i] < data[i-1]){ //前数字が下がった
                        afterPeak = true;
                    }else{
                        afterPeak = false;
                    }
                }
                
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                //数値の表示
                if (dispNum == false ){
                    //no disp 
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(data[i], wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
                
            }
            
        }
        // Each series makes one drawPath after all its points are added, then rewinds the shared
        // path.
        canvas.drawPath(path, paintGLine);
        path.rewind();
        
        return;
    }
    
    private void drawAm(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        boolean flag = false;
        boolean afterPeak = false;
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        // Mornings only, at x 4.5+2i columns, the same spot where the combined series draws
        // mornings.
        pntX = cellW*2.5f;
        cellWH =  (topBottomW[0]-topBottomW[1])/10;

        for (int i=0; i < POINTNUM; i++) {
            pntX = pntX+cellW*2;
            pntY = cellH*11- (cellH*(graphWData[i].sMorning100-topBottomW[1])/cellWH) +topAdjustment;
            
            if (graphWData[i].sMorning100 == 0){
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else {
                    path.lineTo(pntX, pntY);
                    if(graphWData[i].sMorning100 < graphWData[i-1].sMorning100 ){ //前数字が下がった
                        afterPeak = true; 
                    }else{
                        afterPeak = false;
                    }
                }
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(graphWData[i].sMorning100, wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
    }
    
    private void drawPm(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        boolean flag = false;
        boolean afterPeak = false;
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        // Nights only, at x 5.5+2i columns.
        pntX = cellW*3.5f;
        for (int i=0; i < POINTNUM; i++) {
            pntX = pntX+cellW*2;
            cellWH =  (topBottomW[0]-topBottomW[1])/10;
            pntY = cellH*11- (cellH*(graphWData[i].sNight100-topBottomW[1])/cellWH) +topAdjustment;
            if (graphWData[i].sNight100 == 0){
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else {
                    path.lineTo(pntX, pntY);
                    if(graphWData[i].sNight100 < graphWData[i-1].sNight100 ){ //前数字が下がった
                        afterPeak = true; 
                    }else{
                        afterPeak = false;
                    }
                }
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(graphWData[i].sNight100, wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
    }

    
    private void drawAve(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        
        boolean flag = false;
        boolean afterPeak = false;
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        // Average of morning and night from EtcData.getAveFromTwoNumbers, drawn at the middle of
        // the day, x 5+2i columns. A zero average is skipped, and the falling test compares it
        // with the previous day's average.
        pntX = cellW*3f;
        for (int i=0; i < POINTNUM; i++) {
            pntX = pntX+cellW*2;
            cellWH =  (topBottomW[0]-topBottomW[1])/10;
            int ave =  EtcData.getAveFromTwoNumbers(graphWData[i].sMorning100, graphWData[i].sNight100);
            pntY = cellH*11- (cellH*(ave-topBottomW[1])/cellWH) + topAdjustment;
            if (ave == 0){
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else {
                    path.lineTo(pntX, pntY);
                    int avePrev =  EtcData.getAveFromTwoNumbers(graphWData[i-1].sMorning100, graphWData[i-1].sNight100);
                    if(ave < avePrev ){ //前数字が下がった
                        afterPeak = true; 
                    }else{
                        afterPeak = false;
                    }
                }
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(ave, wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
    }
    
    private void drawBmi(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        boolean flag = false; //起動かどうか
        boolean afterPeak = false; //数値の表示位置を調整するのに使う。
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        // Same loop as the morning series at x 5+2i columns, but rows are counted up from row 9
        // and use the BMI range.
        pntX = cellW*3;
        cellWH =  (topBottomBMI[0]-topBottomBMI[1])/10;
        // Doubling the per-row step squeezes the BMI range into 5 rows, from row 9 up to row 4.
        // For example, 2000 to 2500 gives 100 per row, so 2500 sits at row 4.
        cellWH = cellWH * 2; //２倍してみる
        for (int i=0; i < POINTNUM; i++) {
            pntX = pntX+cellW*2;
            pntY = cellH*9- (cellH*(graphWData[i].sBmi100-topBottomBMI[1])/cellWH) +topAdjustment;
            if (graphWData[i].sBmi100 == 0){
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else {
                    path.lineTo(pntX, pntY);
                    if(graphWData[i].sBmi100 < graphWData[i-1].sBmi100 ){ //前数字が下がった
                        afterPeak = true; 
                    }else{
                        afterPeak = false;
                    }
                }
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(graphWData[i].sBmi100, wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
    }

    
    //fatWeightの分の表示
    private void drawFatW(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        boolean flag = false; //起動かどうか
        boolean afterPeak = false; //数値の表示位置を調整するのに使う。
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        pntX = cellW*3;
        cellWH =  (topBottomFatW[0]-topBottomFatW[1])/10;
        // Multiplying the step by 1.5 fits the fat weight range into about 6.7 rows, from row 9 up
        // to about row 2.3.
        cellWH = cellWH * 1.5f; //1.5倍してみる
        for (int i=0; i < POINTNUM; i++) {
            pntX = pntX+cellW*2;
            pntY = cellH*9- (cellH*(graphWData[i].sFatW100-topBottomFatW[1])/cellWH) +topAdjustment;
            if (graphWData[i].sFatW100 == 0){
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else {
                    path.lineTo(pntX, pntY);
                    if(graphWData[i].sFatW100 < graphWData[i-1].sFatW100 ){ //前数字が下がった
                        afterPeak = true; 
                    }else{
                        afterPeak = false;
                    }
                }
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(graphWData[i].sFatW100, wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
    }

    //Fat表示
    private void drawFat(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        
        boolean flag = false;
        boolean afterPeak = false;
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        pntX = cellW*3.5f;
        
        cellWH =  (topBottomFat[0]-topBottomFat[1])/10;
        // Multiplying the step by 2.5 fits fat into 4 rows, from row 9 up to row 5. Values are
        // interleaved morning and night like the combined weight, at 4.5+2i and 5.5+2i columns.
        cellWH = cellWH * 2.5f; //2.5倍してみる
        int[] data = new int[POINTNUM*2];
        for (int i=0; i < POINTNUM; i++){
            data[i*2] = graphWData[i].sFatMorning100;
            data[i*2+1] = graphWData[i].sFatNight100;
        }
        
        for (int i=0; i < POINTNUM*2; i++) {
            pntX = pntX+cellW;
            pntY = cellH*9- (cellH*(data[i]-topBottomFat[1])/cellWH) + topAdjustment;
            if (data[i] == 0){ // dataがない場合はとばす
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else{
                    path.lineTo(pntX, pntY);
                    if(data[i] < data[i-1]){ //前数字が下がった
                        afterPeak = true;
                    }else{
                        afterPeak = false;
                    }
                }
                
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(data[i], wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
        
    }
    

    //ウエストの表示
    private void drawWaist(Canvas canvas, int col, boolean dispNum){
        float pntX, pntY;
        float cellWH;
        if (col == GCOL_HIDE){
            return;
        }
        boolean flag = false; //起動かどうか
        boolean afterPeak = false; //数値の表示位置を調整するのに使う。
        
        //色の設定ターゲット表示
        paintGLine.setColor(EtcData.getColorCode(col));
        paintGPoint.setColor(EtcData.getColorCode(col));
        paintCharM.setColor(EtcData.getColorCode(col));
        
        pntX = cellW*3;
        cellWH =  (topBottomWaist[0]-topBottomWaist[1])/10;
        // Doubling the step puts the waist range into 5 rows, from row 9 up to row 4, the same
        // band as BMI.
        cellWH = cellWH * 2; //２倍してみる
        for (int i=0; i < POINTNUM; i++) {
            pntX = pntX+cellW*2;
            pntY = cellH*9- (cellH*(graphWData[i].sWaist100-topBottomWaist[1])/cellWH) +topAdjustment;
            if (graphWData[i].sWaist100 == 0){
                //no line
            }else{
                if (i == 0){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else if (flag == false){
                    flag = true;
                    path.moveTo(pntX, pntY);
                }else {
                    path.lineTo(pntX, pntY);
                    if(graphWData[i].sWaist100 < graphWData[i-1].sWaist100 ){ //前数字が下がった
                        afterPeak = true; 
                    }else{
                        afterPeak = false;
                    }
                }
                //点の表示
                canvas.drawCircle (pntX, pntY, 3, paintGPoint);
                
                //数値の表示
                if (dispNum == false ){
                }else{
                    int[] wIntDeci = new int[3];
                    EtcData.getHundredToIntDeci(graphWData[i].sWaist100, wIntDeci);
                    String ww;
                    if (wIntDeci[2] == 0){
                        ww = wIntDeci[0] +  "." + wIntDeci[1];
                    }else{
                        ww = wIntDeci[0] +  "." + wIntDeci[1] + wIntDeci[2];
                    }
                    float txtX = pntX-15;
                    float txtY = pntY-5;
                    if (afterPeak == true){
                        txtY = pntY+15;
                    }
                    canvas.drawText(ww, txtX, txtY, paintCharM);
                }
            }
        }
        canvas.drawPath(path, paintGLine);
        path.rewind();
    }
    
    //上部の凡例　色と見本の線
    private void drawFootNote(Canvas canvas){
        // The legend runs along the top half-row. Each shown series gets a 3-column sample line
        // and its label, then x advances by a fixed width for that entry. Order: start/target,
        // combined, morning, night, average, BMI, fat, waist, fat weight.
        float x = cellW*2.5f;
        float y = cellH/2.0f +topAdjustment;
        String ww;
        // A hidden series (colour 0) takes no space, so the entries after it shift left.
        if (colST != 0){
            paintGLine.setColor(EtcData.getColorCode(colST));
            paintCharM.setColor(EtcData.getColorCode(colST));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_swtw).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*3 + cellW*10;
        }
        
        if (colAmPm != 0){
            paintGLine.setColor(EtcData.getColorCode(colAmPm));
            paintCharM.setColor(EtcData.getColorCode(colAmPm));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_morningnight).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*3 + cellW*7;
        }
        if (colAm != 0){
            paintGLine.setColor(EtcData.getColorCode(colAm));
            paintCharM.setColor(EtcData.getColorCode(colAm));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_morning).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*2 + cellW*4;
        }
        if (colPm != 0){
            paintGLine.setColor(EtcData.getColorCode(colPm));
            paintCharM.setColor(EtcData.getColorCode(colPm));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_night).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*2 + cellW*4;
        }
        if (colAve != 0){
            paintGLine.setColor(EtcData.getColorCode(colAve));
            paintCharM.setColor(EtcData.getColorCode(colAve));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_ave).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*4 + cellW*6;
        }
        if (colBmi != 0){
            paintGLine.setColor(EtcData.getColorCode(colBmi));
            paintCharM.setColor(EtcData.getColorCode(colBmi));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_bmi).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*3 + cellW*6;
        }
        if (colFat != 0){
            paintGLine.setColor(EtcData.getColorCode(colFat));
            paintCharM.setColor(EtcData.getColorCode(colFat));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_fat).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*2 + cellW*6;
        }
        if (colWa != 0){
            paintGLine.setColor(EtcData.getColorCode(colWa));
            paintCharM.setColor(EtcData.getColorCode(colWa));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_w).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
            x = x+cellW*2 + cellW*6;
        }
        if (colFatW != 0){
            paintGLine.setColor(EtcData.getColorCode(colFatW));
            paintCharM.setColor(EtcData.getColorCode(colFatW));
            canvas.drawLine(x, y, x+cellW*3, y, paintGLine);
            ww = this.getResources().getString(R.string.graph_fw).toString();
            canvas.drawText(ww, x+cellW*3.5f, y+6, paintCharM);
        }
    }   
    
}
