/*
 * Abstract game surface that runs its own loop thread, started in surfaceCreated and stopped in
 * surfaceDestroyed or stopThread. Each loop pass handles pending reset and pause requests, calls
 * the subclass's updateScene, applies queued widget additions and removals on the UI thread,
 * flushes sound queues, and draws through drawFrame with fixed-period pacing. Touch and mouse
 * handlers run on the UI thread and share flags and a synchronized point list with the loop.
 * applyLayout fits a base drawing size into the surface with one uniform scale and centered
 * margins, and screenToWorldX and screenToWorldY map back. setAppId must precede any settings
 * call, and initAll must run before the loop starts because it creates the timer.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import jp.ne.valrevex.util.andr_applet.game.Camera;
import app.billing.Scene;
import sound.BgmPlayer;
import sound.SoundPlayer;

abstract public class SkmGameView extends SurfaceView implements SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	protected int viewVersion;
	public final void setResetKey(int key) {
		resetKey = key;
	}

	public final void setPauseKey(int key) {
		pauseKey = key;
	}

	protected boolean removeAllUisInInitI18N;

	public void setRemoveAllUisInInitI18N(boolean b) {
		removeAllUisInInitI18N = b;
	}


	public final void setViewScalingKey(int key) {
		viewScalingKey = key;
	}

	protected int hotKeys[] = {73, 75, 74, 76, 90, 88};
	protected int pauseKey = 80;
	protected int resetKey = 82;
	protected int viewScalingKey = 0;
	/**
	 * Flipped only by togglePause on the loop thread; other threads set pauseRequested instead.
	 */
	private boolean paused;
	protected boolean pauseRequested;
	/**
	 * Set by onAppPause; while true the loop skips updates but still calls postDraw and draws.
	 */
	private boolean suspended;
	private boolean bgmWasPlaying;
	private Thread gameThread;
	protected Handler handler;
	private Paint paint;
	/**
	 * Volatile because the UI thread clears it while the loop thread reads it each pass.
	 */
	private volatile boolean running;
	protected float touchX;
	protected float touchY;
	protected float downX;       // 押した時の座標
	protected float downY;
	protected float releaseX;    // 離した時の座標
	protected float releaseY;
	/**
	 * Pinch values, recomputed from pointers 0 and 1 on each move while multiTouch is on.
	 */
	protected float centerDistance;
	protected float pinchDistance;
	protected float rotationDelta;
	protected float pinchAngle;
	protected float pinchDelta;
	protected PointF center;
	protected PointF prevCenter;
	protected PointF panDelta;
	protected int pointerId;
	protected int pointerCount;
	protected SoundPlayer soundPlayer;
	protected BgmPlayer bgmPlayer;
	/**
	 * Counts only frames that are neither paused nor suspended; resetGame sets it back to 0.
	 */
	protected int frameCount;
	/**
	 * Synchronized list of PointF, filled by the pointer handlers on the UI thread and read on the
	 * loop thread through getTouchPoints.
	 */
	protected List touchPoints;
	/**
	 * In list mode every point is removed. Otherwise nothing is removed: the list is walked from
	 * its end and a point is kept only if no earlier entry has the same coordinates, so the first
	 * copy of each position survives and the result runs newest first. Example: [A, B, A] gives
	 * [B, A].
	 */
	protected List<PointF> getTouchPoints(){
		List<PointF> tmp=new ArrayList<>();
		if(touchListMode){
			// Every point is drained, first added first.
			while(touchPoints.size() != 0) {
				// A remove that fails, e.g. because the list was emptied after the size check, is
				// ignored and the size is checked again.
				try {
					tmp.add((PointF)touchPoints.remove(0));
				} catch (Exception eEx) { }
			}
		}else {
			for(int i=touchPoints.size()-1; i>=0; i--) {
				PointF p1 = (PointF)touchPoints.get(i);
				for(int j=0; j<i; j++) {
					PointF p2 = (PointF)touchPoints.get(j);
					try {
						if(p1.x == p2.x && p1.y == p2.y) {
							p1 = null;
							break;
						}
					} catch (Exception eEx) { }
				}
				if(p1 != null) {
					tmp.add(p1);
				}
			}

		}
		return tmp;
	}
	protected boolean touchListMode;
	private GestureDetector gestureDetector;
	protected boolean primaryUp;
	protected boolean secondaryUp;
	protected boolean tertiaryUp;
	protected boolean primaryDown;
	protected boolean secondaryDown;
	protected boolean tertiaryDown;
	protected boolean touched;
	protected boolean moved;
	protected boolean released;
	protected boolean pointerChanged;
	protected boolean multiTouch;
	private Stopwatch timer;
	/**
	 * Target milliseconds per frame, about 33.3 at the default 30 fps.
	 */
	private double runMspf = 1000 / 30D;
	protected boolean mouseMode;
	protected RandomGenerator random;
	protected boolean resetRequested;
	protected boolean doubleTapped;
	/**
	 * viewScale maps base units to surface pixels and inverseScale is its reciprocal; both are set
	 * by applyLayout. drawScale is 1.0 here and divides the base size in getDrawWidth and
	 * getDrawHeight.
	 */
	protected float viewScale;
	protected float inverseScale;
	protected double drawScale;
	protected Camera viewCamera;
	/**
	 * Pixel offsets that center the scaled base area in the surface.
	 */
	protected float viewMarginX;
	protected float viewMarginY;
	protected int baseDrawWidth;
	protected int baseDrawHeight;
	protected int initialBaseWidth;
	protected int initialBaseHeight;
	/**
	 * 0 keeps the base size with margins; 1 widens the base size on the spare axis and drops the
	 * margin.
	 */
	protected int viewType;
	protected int viewWidth;
	protected int viewHeight;
	private SettingsStore settings;
	public void removeSetting(String name) {
		if(settings != null && settings.isLoaded()) {
			settings.remove(name);
		}
	}
	protected String[] supportedLangs;
	/**
	 * Raw lists of resource names, flushed once per updated frame by playPendingSounds and emptied
	 * by clearQueues and resetGame.
	 */
	private ArrayList queuedSounds;
	private ArrayList queuedSoundStops;
	private ArrayList queuedBgm;
	private ArrayList queuedBgmStops;
	private ArrayList queuedBgmUnloads;
	private HashMap valueCache;
	private int marginColor;
	protected boolean soundQueueing;
	protected String language;
	protected Locale locale;
	protected ViewGroup layout;
	protected boolean hardwareAcceleration;
	protected List components;
	protected List uiObjects;


	private GraphicsContext skmGraphics;
	protected Activity activity;
	/**
	 * When true, margins are painted after the scene and components, covering anything drawn
	 * outside the base area.
	 */
	private boolean drawMarginAfter;
	/**
	 * Filled by removeObject and addObject from any thread, then drained by the loop and applied
	 * on the UI thread.
	 */
	protected ObjectList removals;
	protected ObjectList additions;
	/**
	 * A single extra sleep after the next frame; the loop sets it back to 0 once used.
	 */
	protected int minFrameTime;
	protected String appId;
	protected String appGroup;
	protected void setUseHardwareAcceleration(boolean b){
		hardwareAcceleration=b;
	}

	abstract protected void updatePaused();

	abstract protected void loadAssets();

	abstract protected void preDraw(GraphicsContext canvas, int x, int y, int width, int height);
	abstract protected void onLayoutChanged();
	abstract protected void updateScene();
	abstract protected void drawScene(GraphicsContext cgc_canvas);
	abstract protected boolean onWheel(int iRotation);
	abstract public void removeAllUis();
	abstract protected void postDraw();
	protected void onSetup() {}
	protected void onInitGame() {}
	/**
	 * The Handler binds to the calling thread's looper, so the constructor must run on a looper
	 * thread. The timer is not created here but in initAll, and settings stay null until setAppId.
	 */
	public SkmGameView(Activity a, int iWidth, int iHeight) {
		super(a.getApplicationContext());
		baseDrawWidth=iWidth;
		initialBaseWidth=iWidth;
		baseDrawHeight=iHeight;
		initialBaseHeight=iHeight;
		appGroup="game";

		activity=a;
		handler=new Handler();

		paint=new Paint();

		Context context=a.getApplicationContext();

		getHolder().addCallback(this);

		bgmPlayer=new BgmPlayer(context);
		soundPlayer=new SoundPlayer(context);

		touchPoints=Collections.synchronizedList(new ArrayList());

		gestureDetector=new GestureDetector(context, this);

		random=new RandomGenerator();

		BitmapCache.init(getResources());

		components=new ArrayList();
		uiObjects=new ArrayList();

		queuedSounds=new ArrayList();
		queuedSoundStops=new ArrayList();
		queuedBgm=new ArrayList();
		queuedBgmStops=new ArrayList();
		queuedBgmUnloads=new ArrayList();
		valueCache=new HashMap();
		marginColor=Color.BLACK;
		hardwareAcceleration=true;
		drawMarginAfter=true;
		soundQueueing=true;
		viewScale=1.0f;
		inverseScale=1.0f;
		drawScale=1.0;
		AppInitializer.setActivity(a);
		skmGraphics=new GraphicsContext(this);
		removals=new ObjectList();
		additions=new ObjectList();

	}
	/**
	 * Resuming empties touchPoints so points pressed during the pause aren't read as new input.
	 */
	protected void togglePause(){
		paused=!paused;
		pauseRequested=false;
		if(isPaused()) {
			soundPlayer.stopAll();
			bgmPlayer.pause();
		}else{
			touchPoints.clear();
			bgmPlayer.resume();
		}
	}

	protected void onPreUpdate(){

	}

	public void requestPause(){
		pauseRequested=true;
	}

	/**
	 * Checks the same file that logError writes and ErrorReporter reads.
	 */
	public boolean hasErrorLog(){
		File f=new File(activity.getFilesDir(), "example_dev_error_log.txt");
		return f.exists();
	}

	protected void setupInput(){
		onSetupViews();
		setOnGenericMotionListener((v, event) -> handleGenericMotion(v, event));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		gestureDetector.onTouchEvent(event);

		if(mouseMode) {
			if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				onPointerMove(event);
			}
			return true;
		}

		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onSecondPointerDown(event);
				break;
			case MotionEvent.ACTION_UP:
				onPointerUp(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondPointerUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onPointerMove(event);
				break;
			default:
		}
		return true;
	}

	/**
	 * Only pointer-class sources are handled. The scroll axis is cast to int, so a value between
	 * -1 and 1 becomes 0. Returns true for any pointer-class event, even actions it ignores.
	 */
	private boolean handleGenericMotion(View v, MotionEvent event){
		if(event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_BUTTON_PRESS:
					onPointerDown(event);
					break;
				case MotionEvent.ACTION_BUTTON_RELEASE:
					onPointerUp(event);
					break;

				case MotionEvent.ACTION_SCROLL:
					onWheel((int)event.getAxisValue(MotionEvent.AXIS_VSCROLL));
					break;
			}
			return true;
		}
		return false;
	}
	/**
	 * downX and downY record the press position, and touchX and touchY start at the same place.
	 * In mouse mode pointerId holds the button constant instead of a pointer id.
	 */
	public void onPointerDown(MotionEvent event){	// マウスを押すか、最初に画面を押す
		int i;
		i=event.getActionIndex();
		downX = touchX = event.getX(i);
		downY = touchY = event.getY(i);
		if(mouseMode) {
			i = event.getActionButton();
			pointerId=i;
			if(i == MotionEvent.BUTTON_PRIMARY) {
				primaryDown=true;
			}else if(i == MotionEvent.BUTTON_SECONDARY) {
				secondaryDown=true;
			}else if(i == MotionEvent.BUTTON_TERTIARY) {
				tertiaryDown=true;
			}
		}else {
			pointerId=event.getPointerId(i);
		}
		// If adding fails, touched and pointerCount stay as they were.
		try {
			touchPoints.add(new PointF(touchX, touchY));
			touched = true;
			pointerCount++;
		}catch(Exception eEx){

		}
	}
	public boolean isPaused(){
		return paused;
	}
	/**
	 * Clears every button's pressed state first. In touch mode every release counts as primaryUp;
	 * in mouse mode only the released button's flags change.
	 */
	public void onPointerUp(MotionEvent event){	// マウスを離すか、全ての指をはなす
		deactivateComponents();
		touched=false;
		moved=false;
		int i;
		i=event.getActionIndex();
		releaseX=event.getX(i);
		releaseY=event.getY(i);
		if(mouseMode) {
			i=event.getActionButton();
			pointerId=i;
			if(i == MotionEvent.BUTTON_PRIMARY) {
				primaryDown=false;
				primaryUp=true;
			}else if(i == MotionEvent.BUTTON_SECONDARY) {
				secondaryDown=false;
				secondaryUp=true;
			}else if(i == MotionEvent.BUTTON_TERTIARY) {
				tertiaryDown=false;
				tertiaryUp=true;
			}
		}else {
			pointerId=event.getPointerId(i);
			primaryUp=true;
		}
		multiTouch=false;
		released=true;

		// Never drops below 0; an up with no recorded down leaves it at 0.
		pointerCount--;
		if(pointerCount<0) {
			pointerCount=0;
		}
	}

	public boolean onDown(MotionEvent motionEvent) {
		return true;
	}

	public void onShowPress(MotionEvent motionEvent) {

	}

	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return true;
	}
	/**
	 * Returns false while the common text is not loaded yet.
	 */
	public boolean usesCjkLanguage(){
		boolean bUsesCjkLanguage=false;
		StringResources commonText = AppContext.getCommonText();
		if(commonText == null){
			return bUsesCjkLanguage;
		}
		String sLang=commonText.getRawString("lang");
		if(sLang.equals("ja") || sLang.equals("zh") || sLang.equals("zh_TW")){
			// 日本語か、中国語なら
			bUsesCjkLanguage=true;
		}
		return bUsesCjkLanguage;
	}
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		return true;
	}

	public void onLongPress(MotionEvent motionEvent) {

	}

	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		return true;
	}
	public void requestReset(){
		resetRequested=true;
	}

	public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		return true;
	}
	/**
	 * A tag like "zh-TW" is split into language and country. The resources are rebuilt from a
	 * context with that locale, and the same set is used for both common and local text.
	 */
	public void applyLocale(){
		Locale locale;
		if(language.contains("-")) {
			String elements[]=language.split("-");
			locale = new Locale(elements[0], elements[1]);
		}else{
			locale = new Locale(language);
		}
		this.locale = locale;
		// This changes the process-wide default, so later Locale.getDefault() calls in
		// initLanguage and loadSettings return this language instead of the device's.
		Locale.setDefault(locale);
		Context context = activity.getBaseContext();
		Configuration config=context.getResources().getConfiguration();

		config.setLocale(locale);
		// Only the StringResources built from this new context use the locale; the activity's own
		// resources keep theirs.
		context = context.createConfigurationContext(config);
		StringResources cr = new StringResources(context.getResources());
		AppContext.setCommonText(cr);
		StringResources localText=AppContext.getCommonText();

		AppContext.setLocalText(localText);
	}
	/**
	 * With a supported list, anything not in it exactly becomes "en". The choice is saved and
	 * committed at once through flushSettings. setSupportedLangs turns "_" into "-", so "zh_TW"
	 * only matches if passed as "zh-TW".
	 */
	public void changeLanguage(String sLang){
		if(supportedLangs != null) {
			// サポート言語に言語を限定する場合
			int i = supportedLangs.length - 1;
			for(; i >= 0; i--) {
				if(supportedLangs[i].equals(sLang)) {
					break;
				}
			}
			if(i == -1) {
				sLang = "en";
			}
		}
		language=sLang;
		applyLocale();
		setStringSetting("lang", language);
		flushSettings();
	}
	/**
	 * Japanese is sent to the English page; $a and $l are replaced by the app id and the language.
	 */
	public String buildTranslationUrl(String sAppId){
		String sLang=AppContext.getCommonText().getRawString("lang");
		if(sLang.equals("ja")){
			sLang="en";
		}
		return"https://games.example/soft/translation/$a/translation_$l.html".replace("$a", sAppId).replace("$l",sLang);
	}
	public String getTranslationUrl(){
		return buildTranslationUrl(getAppId());
	}
	public String buildPrivacyUrl(String sAppId){
		return"https://games.example/soft/$group/$a/privacy_policy.html?lang=$l".replace("$group", appGroup).replace("$a", sAppId).replace("$l",AppContext.getCommonText().getRawString("lang"));
	}
	public String getPrivacyPolicyUrl(){
		return buildPrivacyUrl(getAppId());
	}
	/**
	 * Locale.getDefault().getLanguage() has only the language part, e.g. "zh" without a country. A
	 * saved "lang" setting wins, since the device language is only the default passed to
	 * getStringSetting.
	 */
	public void initLanguage(){
		if(removeAllUisInInitI18N){
			removeAllUis();
		}
		String lang=Locale.getDefault().getLanguage();
		if(supportedLangs != null) {
			// サポート言語に言語を限定する場合
			int i = supportedLangs.length - 1;
			for(; i >= 0; i--) {
				if(supportedLangs[i].equals(lang)) {
					break;
				}
			}
			if(i == -1) {
				lang = "en";
			}
		}
		changeLanguage(getStringSetting("lang",lang));
	}
	public String getRankingUrl(){
		return buildRankingUrl(getAppId());
	}
	public String buildRankingUrl(String sAppId){
		return"https://games.example/soft/game/$a/print_score.cgi?lang=$l".replace("$a", sAppId).replace("$l",AppContext.getCommonText().getRawString("lang"));
	}
	public String getRegisterScoreUrl(){
		return buildRegisterScoreUrl(getAppId());
	}
	public String buildRegisterScoreUrl(String sAppId){
		return"https://games.example/soft/game/$a/register_score.cgi".replace("$a", sAppId);
	}
	public String getRegisterUserUrl(){
		return "https://games.example/cgi-bin/tool/admin_user.html?lang=$l".replace("$l", AppContext.getCommonText().getRawString("lang"));
	}

	public String getFaqUrl(){
		return "https://games.example/soft/game/faq_app.html?lang=$l".replace("$l", AppContext.getCommonText().getRawString("lang"));
	}
	public void showAlert(String sTitle, String sMessage){
		(new MessageDialog("alert",sTitle,sMessage)).setShown(true);
	}
	protected void onReset(){

	}

	/**
	 * Saves settings, which also drops the store, then busy-waits on the calling thread until the
	 * loop thread ends.
	 */
	public void stopThread(){
		saveSettings();
		running=false;
		if(gameThread != null) {
			while(gameThread.isAlive()) {
				// アプリ終了時にスレッドが実行中の場合、ここで待つ
			}
		}
		gameThread=null;
	}
	/**
	 * With viewVersion above 2 the single-pointer handler is used. Otherwise every active pointer
	 * is added to touchPoints, the new pointer becomes the touch position, and pointerCount takes
	 * the event's count, which includes the new pointer. Pinch values are cleared so the first
	 * move only seeds the center.
	 */
	public boolean onSecondPointerDown(MotionEvent event){
		if(2 < viewVersion) {
			return onSinglePointerDown(event);
		}
		// 全ポインタ座標取得
		for(int i = event.getPointerCount() - 1; i >= 0; i--) {
			int i2 = event.getPointerId(i);
			i2 = event.findPointerIndex(i2);
			if(-1 != i2) {
				touchPoints.add(new PointF(event.getX(i2), event.getY(i2)));
			}
		}
		int iPointer = event.getActionIndex();
		touchX = event.getX(iPointer);
		touchY = event.getY(iPointer);
		pointerId=event.getPointerId(iPointer);
		touched=true;
		center=null;					// 2つ以上の入力ポイントの座標はonPointerMove()で設定
		prevCenter=null;
		panDelta=null;
		multiTouch=true;
		pinchDelta=0;
		rotationDelta=0;

		pointerCount=event.getPointerCount();
		return true;
	}
	/**
	 * Changes neither touchPoints nor pointerCount; the return value is ignored by
	 * dispatchTouchEvent.
	 */
	public boolean onSinglePointerDown(MotionEvent event){
		int iPointer = event.getActionIndex();
		touchX=event.getX(iPointer);
		touchY=event.getY(iPointer);
		pointerId=event.getPointerId(iPointer);

		touched=true;
		center=null;
		prevCenter=null;
		panDelta=null;
		multiTouch=true;
		pinchDelta=0;
		rotationDelta=0;
		return false;
	}
	/**
	 * Example: two fingers down (pointerCount 2), one lifts: count becomes 1 and multiTouch turns
	 * off while touched stays true. If the count reaches 0, onPointerUp runs and decrements again,
	 * clamped at 0.
	 */
	public boolean onSecondPointerUp(MotionEvent event){
		if(2 < viewVersion) {
			return onSinglePointerUp(event);
		}

		pointerChanged=true;
		pointerCount--;
		if(pointerCount <= 0) {
			onPointerUp(event);		// すべての指を離す
		}
		if(pointerCount < 2) {
			multiTouch = false;	// pinchを解除
			if(pointerCount == 0) {
				touched = false;
			}
		}

		return true;
	}
	/**
	 * Leaves pointerCount and touched unchanged; they are settled when the final ACTION_UP calls
	 * onPointerUp.
	 */
	public boolean onSinglePointerUp(MotionEvent event){
		pointerChanged = true;
		int iPointer=event.getActionIndex();
		releaseX=event.getX(iPointer);
		releaseY=event.getY(iPointer);
		pointerId=event.getPointerId(iPointer);
		// The lifted pointer is still counted in this event, so pinch mode ends when one finger
		// remains.
		if(event.getPointerCount() <= 2) {
			multiTouch = false;
		}
		return false;
	}
	/**
	 * The trace goes to standard error and into a string. FileWriter without append truncates the
	 * file, so only the latest error is kept, under lines for the date, package, version and
	 * language. Any failure while writing is ignored.
	 */
	public void logError(Exception eEx){
		String sError=null;
		StringWriter swError=new StringWriter();
		eEx.printStackTrace();
		eEx.printStackTrace(new PrintWriter(swError));
		sError=swError.toString();
		if(sError != null && 0 != sError.length()) {
			PrintWriter pwText = null;
			try {
				String sVersionName=getVersionName();
					File f = new File(activity.getFilesDir(), "example_dev_error_log.txt");
					pwText = new PrintWriter(new BufferedWriter(new FileWriter(f)), true);
					pwText.println(new Date());
					pwText.println(activity.getApplicationContext().getPackageName());
					pwText.println("app version: " + sVersionName);
					pwText.println("lang: " + AppContext.getCommonText().getRawString("lang"));
					pwText.println(sError);
					pwText.println("----");
					pwText.close();
			} catch(Exception eEx2) {
				if(pwText != null) {
					pwText.close();
				}
			}
		}
	}
	/**
	 * Remembers whether music was playing so onAppResume restarts it only in that case; queued
	 * sounds are dropped.
	 */
	public void onAppPause(){
		suspended=true;
		bgmWasPlaying=bgmPlayer.isPlaying();
		if(bgmWasPlaying){
			bgmPlayer.pause();
		}
		clearQueues();
	}
	/**
	 * Music resumes only if the game itself isn't paused. applyLocale runs on every resume, so
	 * language must already be set by changeLanguage.
	 */
	public void onAppResume(){
		if(suspended) {
			suspended = false;
			if(bgmWasPlaying && !isPaused()){
				bgmPlayer.resume();
			}

		}
		applyLocale();
	}


	/**
	 * Moves are ignored while paused. In pinch mode only pointers 0 and 1 are used.
	 */
	public boolean onPointerMove(MotionEvent event){
		if(isPaused()) {
			return true;
		}
		if(multiTouch){
			// The event's coordinates are already local to this view, as in single-touch mode.
			PointF f1=new PointF(event.getX(0),event.getY(0));
			PointF f2=new PointF(event.getX(1),event.getY(1));

			touchPoints.add(f1);
			touchPoints.add(f2);

			float lastPinchDistance=pinchDistance;
			// Distance between the two pointers; pinchDelta is its change since the last move.
			pinchDistance=distance(f1,f2);

			float lastPinchAngle=pinchAngle;
			// Angle of the pointer pair in radians, in the range -π to π.
			pinchAngle=(float)Math.atan2(f1.y-f2.y,f1.x-f2.x);

			prevCenter=center;
			center=new PointF((f1.x+f2.x)/2.0f ,(f1.y+f2.y)/2.0f);
			pointerId=event.getPointerId(event.getActionIndex());
			// The first move after a pinch starts only records the center; deltas need a previous
			// one.
			if(prevCenter != null) {
				centerDistance = distance(center, prevCenter);
				pinchDelta = pinchDistance - lastPinchDistance;

				panDelta = new PointF(center.x - prevCenter.x, center.y - prevCenter.y);
				// Changes of 0.1 rad or more are skipped, e.g. a jump from 3.1 to -3.1 across ±π
				// (6.2 rad); rotationDelta then keeps its previous value.
				if(Math.abs(pinchAngle - lastPinchAngle) < 0.1) {
					rotationDelta = pinchAngle - lastPinchAngle;
				}
			}

		}else {
			// In single-touch mode, downX and downY become the previous move position, not the
			// press position.
			downX=touchX;
			downY=touchY;
			int iPointer=0;
			if(mouseMode) {
				touchX=event.getX();
				touchY=event.getY();
				iPointer=event.getActionButton();
			}else {
				iPointer=event.getActionIndex();
				touchX=event.getX(iPointer);
				touchY=event.getY(iPointer);
				iPointer=event.getPointerId(iPointer);
			}
			pointerId=iPointer;
			touchPoints.add(new PointF(touchX,touchY));
		}
		moved=true;
		return true;
	}
	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public float distance(PointF p1, PointF p2){
		float fX=p1.x-p2.x;
		float fY=p1.y-p2.y;
		return (float)Math.sqrt((fX*fX+fY*fY));
	}
	/**
	 * The transform is built in order: translate by the margins, call preDraw in pixel units, then
	 * scale so the scene, pause overlay and components draw in base units. drawMargins reverses
	 * both steps itself. A locked canvas is always posted back in the finally block, even after an
	 * exception.
	 */
	public void drawFrame(){
		Canvas canvas = null;
		SurfaceHolder holder = null;
		try{
			holder = getHolder();
			if(Build.VERSION.SDK_INT >= 26 && hardwareAcceleration) {
				canvas = holder.lockHardwareCanvas();
			}else {
				canvas = holder.lockCanvas();
			}
			if(canvas != null) {
				synchronized(holder) {
					skmGraphics.setCanvas(canvas);
					skmGraphics.setPaint(paint);
					canvas.translate(viewMarginX, viewMarginY);

					preDraw(skmGraphics, (int)viewMarginX, (int)viewMarginY, viewWidth, viewHeight);
					canvas.scale(viewScale, viewScale);
					if(!drawMarginAfter){
						drawMargins(canvas);
					}
					drawScene(skmGraphics);
					if(paused) {
						drawPauseOverlay(skmGraphics);
					}
					drawComponents(skmGraphics);
					if(drawMarginAfter){
						drawMargins(canvas);
					}
				}
			}
		}catch(Exception eEx){
			eEx.printStackTrace();
		}finally{
			if(canvas != null) {
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch(Exception eEx) {

				}
			}
		}
	}
	/**
	 * The dots cycle every 120 frames: phase 0 to 29 shows none, 30 to 59 one, 60 to 89 two, 90 to
	 * 119 three; count 75 gives "..". They sit right after the centered message on its baseline.
	 */
	public void drawConnecting(GraphicsContext g, int count, RgbColor textColor, RgbColor backColor){
		int iWidth=getBaseDrawWidth();
		int iHeight=getBaseDrawHeight();
		if(backColor != null){
			g.setColor(backColor);
			g.fillRect(0, 0, iWidth, iHeight);
		}
		if(textColor != null){
			g.setColor(textColor);
		}
		g.setFont(new FontSpec(20));
		String sMsg=AppContext.getCommonText().getRawString("connecting2");
		int iHalfMsgWidth=g.getStringWidth(sMsg)/2;
		int iCenterX=iWidth/2;
		int iCenterY=iHeight/2;
		g.drawCenteredString(sMsg, iCenterX, iCenterY);
		int iPhase=count%120;
		if(iPhase < 30){
			return;
		}
		// 30フレームごとに点を1つずつ増やす
		g.drawString(iPhase < 60 ? "." : iPhase < 90 ? ".." : "...", iCenterX+iHalfMsgWidth, iCenterY+g.getFontHeight()/2-g.getFontDescent());
	}
	/**
	 * Skipped while a toggle is pending. The word is drawn three times, black offset to (7,82),
	 * white at (4,79), then orange at (5,80) on top, in base units.
	 */
	protected void drawPauseOverlay(GraphicsContext g){
		if(pauseRequested){
			return;
		}
		g.setFont(new FontSpec(FontSpec.SERIF_ID, FontSpec.DEFAULT_STYLE, 32));
		g.setColor(RgbColor.BLACK);
		g.drawString("Pause", 7, 82);
		g.setColor(RgbColor.WHITE);
		g.drawString("Pause", 4, 79);
		g.setColor(new RgbColor(255, 140, 0));
		g.drawString("Pause", 5, 80);
	}
	/**
	 * Undoing the scale and the translation puts the bars in surface pixels. Bars are drawn only
	 * for a margin of at least one pixel; a uniform scale leaves spare room mostly on one axis, so
	 * usually only one pair appears.
	 */
	protected void drawMargins(Canvas canvas){
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(marginColor);
		int saveCount=canvas.save();
		canvas.scale(inverseScale, inverseScale);
		float fOffsetX = -viewMarginX;
		float fOffsetY = -viewMarginY;
		canvas.translate(fOffsetX, fOffsetY);
		if(1f <= viewMarginX) {

			canvas.drawRect(0f, viewMarginY, viewMarginX, viewHeight - viewMarginY, fillPaint);	// left
			canvas.drawRect(viewWidth - viewMarginX, viewMarginY,viewWidth, viewHeight - viewMarginY, fillPaint);	// right
		}
		if(1f <= viewMarginY) {

			canvas.drawRect(viewMarginX, 0f, viewWidth - viewMarginX, viewMarginY, fillPaint);	// top
			canvas.drawRect(viewMarginX, viewHeight - viewMarginY, viewWidth - viewMarginX, viewHeight, fillPaint);	// bottom
		}
		canvas.restoreToCount(saveCount);

	}
	/**
	 * Needs the timer from initAll. If the game is paused, a toggle is requested so the next loop
	 * pass unpauses it. Mouse mode is detected again on each reset.
	 */
	public void resetGame(){
		frameCount=0;
		moved=false;
		touched=false;
		released=false;
		primaryDown=false;
		secondaryDown=false;
		tertiaryDown=false;
		primaryUp=false;
		secondaryUp=false;
		tertiaryUp=false;
		doubleTapped=false;
		soundQueueing=true;
		mouseMode=PlatformInfo.isMouseDevice();
		touchPoints.clear();
		queuedSounds.clear();
		queuedSoundStops.clear();
		queuedBgm.clear();
		queuedBgmStops.clear();
		queuedBgmUnloads.clear();
		valueCache.clear();
		soundPlayer.stopAll();
		bgmPlayer.stop();
		timer.stop();
		timer.reset();
		if(paused){
			pauseRequested=true;
		}
		onReset();
	}
	public void clearQueues(){
		queuedSounds.clear();
		queuedSoundStops.clear();
		queuedBgm.clear();
		queuedBgmStops.clear();
		queuedBgmUnloads.clear();
		soundPlayer.stopAll();
	}
	/**
	 * The smaller axis ratio wins. Example: base 480x800 on a 1080x1920 surface gives ratios 2.25
	 * and 2.4, so scale 2.25, marginX 0 and marginY (1920 - 1800) / 2 = 60.
	 */
	private void applyLayout(int width, int height){
		float fScaleX = ((float)width) / ((float)baseDrawWidth);
		float fScaleY = ((float)height) / ((float)baseDrawHeight);
		if(fScaleX < fScaleY) {
			viewScale = fScaleX;
		}else {
			viewScale = fScaleY;
		}
		inverseScale = 1f / viewScale;
		viewMarginX = (width - baseDrawWidth*viewScale) / 2f;
		viewMarginY = (height - baseDrawHeight*viewScale) / 2f;
		viewWidth = width + 1;
		viewHeight = height + 1;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(viewType == 0) {
			applyLayout(width, height);
		}else if(viewType == 1){
			baseDrawWidth=initialBaseWidth;
			baseDrawHeight=initialBaseHeight;
			applyLayout(width, height);

			if(viewMarginX != 0){
				baseDrawWidth = (int)(width / viewScale) + 2;
				viewMarginX=0;
			}
			if(viewMarginY != 0){
				baseDrawHeight = (int)(height / viewScale) + 2;
				viewMarginY=0;
			}
		}
		onLayoutChanged();
		AppContext.getSceneStack().resize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running=true;
		gameThread=new Thread(this);
		gameThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running=false;
		// The loop is waited for, so a surface created again right away never runs beside it.
		if(gameThread != null) {
			try {
				gameThread.join();
			} catch(InterruptedException e) {
			}
		}
	}

	public boolean onDoubleTap(MotionEvent motionEvent) {
		doubleTapped=true;
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent motionEvent) {
		doubleTapped=true;
		return true;
	}

	/**
	 * TextButtons leave the component list at once; other widgets wait for the loop to remove
	 * their views on the UI thread.
	 */
	public void removeObject(Widget obj){
		if(obj == null) {
			return;
		}
		if(obj instanceof TextButton){
			removeComponent((TextButton)obj);
		}else {
			removals.add(obj);
		}
	}
	public void addObject(Widget obj){
		if(obj == null) {
			return;
		}
		if(obj instanceof TextButton){
			addComponent((TextButton)obj);
		}else {
			additions.add(obj);
		}
	}
	/**
	 * Sound and music default to enabled. The language default is Locale.getDefault(), which
	 * applyLocale may already have replaced.
	 */
	public void loadSettings(){
		soundPlayer.setEnabled(getBoolSetting("isSoundEnabled", true));

		bgmPlayer.setEnabled(getBoolSetting("isBgmEnabled", true));
		changeLanguage(getStringSetting("lang",Locale.getDefault().getLanguage()));
	}
	/**
	 * Commits and then drops the store, so later get and set calls fall back to defaults or do
	 * nothing until setAppId runs again.
	 */
	public void saveSettings(){
		setBoolSetting("isSoundEnabled", soundPlayer.isEnabled());

		setBoolSetting("isBgmEnabled", bgmPlayer.isEnabled());

		if(settings != null && settings.isLoaded()){
			settings.commit();
			settings=null;
		}
	}
	public void flushSettings(){
		if(settings != null && settings.isLoaded()){
			settings.commit();
		}
	}
	/**
	 * Every setting getter and setter needs this first; before it they return the given default or
	 * do nothing.
	 */
	public void setAppId(String appId){
		this.appId=appId;
		settings=new SettingsStore(getContext(), appId);
		settings.load();
	}
	/**
	 * Changes the caller's array in place, e.g. "zh_TW" becomes "zh-TW".
	 */
	public void setSupportedLangs(String[] supportedLangs){
		for(int i = supportedLangs.length-1; 0 <= i; i--) {
			if(supportedLangs[i].contains("_")) {
				supportedLangs[i] = supportedLangs[i].replace("_", "-");
			}
		}
		this.supportedLangs=supportedLangs;
	}
	public String[] getSupportedLangs(){
		return supportedLangs;
	}
	public void setDrawMarginAfter(boolean b){
		drawMarginAfter=b;
	}
	public boolean getBoolSetting(String p, boolean bDefault){
		boolean ret=bDefault;
		if(settings != null && settings.isLoaded()){
			ret=settings.getBoolean(p, bDefault);
		}
		return ret;
	}
	public int getIntSetting(String p, int iDefault){
		int ret=iDefault;
		if(settings != null && settings.isLoaded()){
			ret=settings.getInt(p, iDefault);
		}
		return ret;
	}
	public void setIntSetting(String p, int i){
		if(settings != null && settings.isLoaded()){
			settings.setInt(p, i);
		}
	}
	public long getLongSetting(String p, long iDefault){
		long ret=iDefault;
		if(settings != null && settings.isLoaded()){
			ret=settings.getLong(p, iDefault);
		}
		return ret;
	}
	public void setLongSetting(String p, long i){
		if(settings != null && settings.isLoaded()){
			settings.setLong(p, i);
		}
	}
	public SettingsStore getSettings(){
		return settings;
	}
	public void setDoubleSetting(String p, double l){
		if(settings != null && settings.isLoaded()){
			settings.setDouble(p, l);
		}
	}
	public String getStringSetting(String p, String sDefault){
		String ret=sDefault;
		if(settings != null && settings.isLoaded()){
			ret=settings.getString(p, sDefault);

		}
		return ret;
	}
	public void setStringSetting(String p, String s){
		if(settings != null && settings.isLoaded()){
			settings.setString(p, s);
		}
	}
	public void setBoolSetting(String p, boolean b){
		if(settings != null && settings.isLoaded()){
			settings.setBoolean(p, b);
		}
	}
	public double getRunMspf(){
		return runMspf;
	}
	/**
	 * Example: 60 fps gives about 16.67 ms per frame.
	 */
	public void setRunFps(int fps){
		runMspf=1000D / fps;
	}
	/**
	 * The largest pending lag wins until the loop uses it, e.g. 50 then 30 keeps 50; 0 clears it.
	 */
	public void setTimeLag(int ms){
		if(ms == 0 || minFrameTime < ms){
			minFrameTime=ms;
		}
	}
	public String getDownloadUrl(){
		return"https://play.google.com/store/apps/details?id=jp.ne.example_dev.android.game.$a&lang=$l".replace("$a", getAppId()).replace("$l", AppContext.getCommonText().getRawString("lang"));
	}
	public void setButtonMouseOverEnabled(boolean b){

	}

	/**
	 * Any exception ends the rest of the pass without notice.
	 */
	protected void updateComponents(){
		try {
			for(int i = components.size() - 1; i >= 0; i--) {
				TextButton b = (TextButton)components.get(i);
				if(b != null) {
					b.update();
				}
			}
		}catch(Exception eEx){

		}
	}
	/**
	 * Steps run in a fixed order, and each is wrapped on its own, so a failure is logged and
	 * reported and the next step still runs; several failures send several reports. The timer is
	 * made first because resetGame uses it.
	 */
	public void initAll(){
		timer=new Stopwatch();
		try {
			loadAssets();
		}catch(Exception eEx){
			eEx.printStackTrace();
			logError(eEx);
			reportError();
		}
		try {
			onSetup();
		}catch(Exception eEx){
			eEx.printStackTrace();
			logError(eEx);
			reportError();
		}
		try {
			onInitGame();
		}catch(Exception eEx){
			eEx.printStackTrace();
			logError(eEx);
			reportError();
		}
		try {
			setupInput();
		}catch(Exception eEx){
			eEx.printStackTrace();
			logError(eEx);
			reportError();
		}
		try {
			loadSettings();
		}catch(Exception eEx){
			eEx.printStackTrace();
			logError(eEx);
			reportError();
		}
		try {
			resetGame();
		}catch(Exception eEx){
			eEx.printStackTrace();
			logError(eEx);
			reportError();
		}
	}
	/**
	 * Fractions are dropped, e.g. 33.3 sleeps 33 ms.
	 */
	private void sleepMillis(double ms){
		if(ms != 0){
			try{
				Thread.sleep((int)ms);
			} catch(InterruptedException e){
			}
		}
	}
	@Override
	public void run() {
		long now, sleep=0;        // now: 現在の時刻、sleep: 待ち時間
		while(running) {
			now=System.currentTimeMillis();    // 処理前の時刻取得
			if(resetRequested){
				resetRequested=false;
				try {
					resetGame();
				}catch(Exception eEx){
					logError(eEx);
				}
				// A reset pass skips the update, drawing and pacing.
				continue;
			}
			if(pauseRequested){
				togglePause();
			}
			if(!suspended){
				if(paused) {
					updatePaused();
					timer.start();
				} else {
					frameCount++;
					onPreUpdate();
					updateComponents();
					try {
						updateScene();
						// Both lists are copied out before queuing the UI work. An object both
						// added and removed in the same frame is dropped from the additions, and
						// removals are applied before additions.
						if(removals.size() != 0 || additions.size() != 0){
							final ObjectList removing=new ObjectList();
							while(removals.size() != 0){
								removing.add(removals.removeAt(0));
							}
							final ObjectList adding=new ObjectList();
							while(additions.size() != 0){
								adding.add(additions.removeAt(0));
							}
							for(int i=removing.size()-1;i>=0;i--){
								adding.remove(removing.get(i));
							}
							// ビューの追加と削除はUIスレッドで行う
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(removing.size() != 0) {
										removeViews(removing);
									}
									if(adding.size() != 0) {
										layoutObjects(adding);
									}
								}
							});

						}
					}catch(Exception eEx){
						logError(eEx);
					}
					timer.accumulate();
					playPendingSounds();
				}
			}
			// Runs on every pass, even when suspended or paused.
			postDraw();

			long now2 = System.currentTimeMillis();
			if(0 < sleep){
				long rest = sleep - (now2 - now);		//　updateとdrawも経過時間に含める
				if(rest > 0) {
					if(runMspf <= rest) {
						sleep = (long)(rest - runMspf);
						sleepMillis(runMspf);
						continue;
					}
					sleep = 0;
					sleepMillis(runMspf);
					continue;
				}
				sleep = 0;
			}
			if(now2-now < runMspf) {
				try{
					drawFrame();
				}catch(Exception eEx){
					logError(eEx);
				}
				double passed = System.currentTimeMillis() - now;		// ここまでの合計実行時間(描写処理も含む)
				if(passed <= runMspf) {
					sleepMillis(runMspf - passed);    // 次のループを開始するまで待つ
					sleep = 0;
				}else {
					sleep = (long)(passed - runMspf);
				}
			}

			if(0 != minFrameTime){
				sleepMillis(minFrameTime);
				minFrameTime = 0;
			}
		}
	}
	/**
	 * Removing first avoids duplicates and moves the button to the end of the list; drawComponents
	 * walks from the end, so it is then drawn first, under the others.
	 */
	public boolean addComponent(TextButton button){
		if(button == null) {
			return false;
		}
		removeComponent(button);
		components.add(button);
		return true;
	}
	/**
	 * Runs on the UI thread. Each view is taken out and added again, so a repeated addition only
	 * moves it. Example: x 100 and width 200 at scale 2.25 with marginX 0 give leftMargin 225 and
	 * width 450.
	 */
	private void layoutObjects(ObjectList adding) {
		for(int i = adding.size()-1;i>=0;i--) {
			Widget obj = (Widget)adding.get(i);
			if(obj == null) {
				continue;
			}
			View v=obj.getView();
			if(v != null) {
				getLayout().removeView(v);
				uiObjects.remove(obj);
				if(obj instanceof ViewObject) {
					((ViewObject)obj).getSpinner().setPadding(0, 0, 0, 0);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(obj.getWidth()*viewScale), (int)(obj.getHeight()*viewScale));
				params.leftMargin = (int)(viewMarginX + obj.getX()*viewScale);
				params.topMargin = (int)(viewMarginY + obj.getY()*viewScale);
				getLayout().addView(v, params);
				uiObjects.add(obj);
			}
		}
	}
	private void removeViews(ObjectList removals){
		for(int i=removals.size()-1;i>=0;i--){
			Widget obj=(Widget)removals.get(i);
			if(obj != null){
				uiObjects.remove(obj);
				View v=obj.getView();
				if(v != null) {
					getLayout().removeView(v);
				}
			}
		}
	}
	public void removeComponent(TextButton button){
		components.remove(button);
	}
	protected void drawComponents(GraphicsContext canvas) {
		try {
			for(int i = components.size() - 1; i >= 0; i--) {
				TextButton b = (TextButton) components.get(i);
				if(b != null) {
					b.draw(skmGraphics);
				}
			}
		}catch(Exception eEx){
			//
		}
	}
	protected void setViewType(int i){
		viewType=i;
	}
	public void setShowFocusLost(boolean b){
		//
	}
	public void setLayout(ViewGroup layout){
		this.layout=layout;
	}
	public void setMarginColor(int i){
		marginColor=i;
	}
	public Activity getActivity(){
		return activity;
	}
	public Locale getLocale(){
		if(locale == null) {
			return Locale.getDefault();
		}
		return locale;
	}
	public int getBaseDrawWidth(){
		return baseDrawWidth;
	}
	public int getBaseDrawHeight(){
		return baseDrawHeight;
	}
	public int getDrawWidth(){
		return (int)(baseDrawWidth/drawScale);
	}
	public int getDrawHeight(){
		return (int)(baseDrawHeight/drawScale);
	}
	/**
	 * Example: scale 2.25 and marginX 0 turn screen x 450 into 200 base units; with a camera at x
	 * 500 and a draw width of 480, the result is 500 - 240 + 200 = 460. The half width uses
	 * integer division.
	 */
	public double screenToWorldX(double screenX,Camera camera){
		double worldX=(screenX-viewMarginX)/viewScale;
		if(camera == null){
			return worldX;
		}
		return (float)(camera.getX()-getDrawWidth()/2+worldX/drawScale);
	}
	public double screenToWorldY(double screenY,Camera camera){
		double worldY=(screenY-viewMarginY)/viewScale;
		if(camera == null){
			return worldY;
		}
		return (float)(camera.getY()-getDrawHeight()/2+worldY/drawScale);
	}
	public void setViewCamera(Camera camera){
		viewCamera=camera;
	}
	public void shareText(String sText){
		share(sText,null,null,null);
	}
	/**
	 * Text, URL and tag are each followed by a space, e.g. "Hi URL #tag ". A path without "://" is
	 * attached as a file URI. If no activity can take the intent, a dialog is shown.
	 */
	public void share(String sText,String sPath,String sType,String sTag){
		final Intent cirSend = new Intent(Intent.ACTION_SEND);

		cirSend.setType(sType == null ? "text/plain": sType);

		StringResources cr=AppContext.getLocalText();
		String sUrl=cr.getRawString("url");
		if(sTag==null){
			sTag=cr.getRawString("tweet_tag");
		}
		StringBuilder sb=new StringBuilder();
		if(sText != null){
			sb.append(sText);
			sb.append(' ');
		}
		if(sUrl != null && !sUrl.equals("")){
			sb.append(sUrl);
			sb.append(' ');
		}
		if(sTag != null && !sTag.equals("")){
			sb.append(sTag);
			sb.append(' ');
		}
		if(sb.length() != 0) {
			cirSend.putExtra(Intent.EXTRA_TEXT, sb.toString());
		}

		if(sPath != null && -1 == sPath.indexOf("://")){
			cirSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+sPath));
		}

		try {
			activity.startActivity(cirSend);

		} catch(ActivityNotFoundException ex) {
			String sMsg=AppContext.getCommonText().getRawString("error_start_activity_for_send");
			(new MessageDialog("error_start_activity_for_send","",sMsg)).setShown(true);
		}

	}
	public void deactivateComponents(){
		try {
			for(int i = components.size() - 1; i >= 0; i--) {		// 全コンポーネントの押下状態を解除
				TextButton b = (TextButton) components.get(i);
				b.setPressed(false);
			}
		}catch(Exception eEx){
			//
		}
	}
	public Stopwatch getTimer(){
		return timer;
	}
	public BgmPlayer getBgmPlayer(){
		return bgmPlayer;
	}
	public SoundPlayer getSoundPlayer(){
		return soundPlayer;
	}
	/**
	 * Stop and unload queues are flushed each frame after update, last queued first. The stop
	 * queues go through the same play calls as the play queues.
	 */
	private void playPendingSounds(){
		// The play queue is also played last queued first. Each call has its own try, so one
		// failure doesn't stop the rest, and every queue is emptied.
		int i=queuedSounds.size()-1;
		for(;i>=0;i--) {
			try {
				soundPlayer.play((String)queuedSounds.get(i));
			}catch(Exception eEx){
				//
			}
		}
		queuedSounds.clear();
		for(i=queuedSoundStops.size()-1; i>=0; i--) {
			try {
				soundPlayer.play((String)queuedSoundStops.get(i));
			} catch(Exception eEx){
				//
			}
		}
		queuedSoundStops.clear();
		for(i=queuedBgm.size()-1; i>=0; i--) {
			try {
				soundPlayer.play((String)queuedBgm.get(i), true);
			}catch(Exception eEx){
				//
			}
		}
		queuedBgm.clear();
		for(i=queuedBgmStops.size()-1; i>=0; i--) {
			try {
				soundPlayer.play((String)queuedBgmStops.get(i), true);
			}catch(Exception eEx){
				//
			}
		}
		queuedBgmStops.clear();
		for(i=queuedBgmUnloads.size()-1; i>=0; i--) {
			try {
				soundPlayer.unload((String)queuedBgmUnloads.get(i));
			}catch(Exception eEx){
				//
			}
		}
		queuedBgmUnloads.clear();
	}
	/**
	 * A name already queued this frame is ignored; with soundQueueing off the sound is dropped,
	 * not played.
	 */
	public void queueSound(String sResource){
		if(soundQueueing && !queuedSounds.contains(sResource)) {
			queuedSounds.add(sResource);
		}
	}
	/**
	 * Returns null for a missing file or any read or parse error, which is logged. The file is
	 * read in 8192-byte chunks until read returns 0 or less, then decoded as UTF-8.
	 */
	public JSONObject readJsonFile(String sPath) {
		File f = new File(sPath);
		if(!f.exists()){
			return null;
		}
		BufferedInputStream abais = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			byte[] ayTmpBuf = new byte[8192];
			abais = new BufferedInputStream(new FileInputStream(sPath), 8192); // 第２引数は入力ストリームの読み込みに使用する内部バッファのバイト数。
			int iReadLength;
			while(true) {
				iReadLength = abais.read(ayTmpBuf, 0, 8192);
				if(iReadLength > 0) {
					baos.write(ayTmpBuf, 0, iReadLength);
				}else{
					break;
				}
			}
			String s=baos.toString("UTF-8");
			JSONObject jo = new JSONObject(s);
			return jo;
		} catch(Exception eEx) {
			logError(eEx);
		} finally {
			if(abais != null) {
				try {
					abais.close();
				} catch(Exception e) {
					//
				}
			}
		}
		return null;
	}
	public String getGameListUrl(){
		return"https://play.google.com/store/apps/developer?id=example_dev&hl=$l".replace("$l", AppContext.getCommonText().getRawString("lang"));
	}
	public String getSupportMeUrl(){
		return"https://www.patreon.com/example_dev";
	}
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public String getVersionName(){
		String sVersionName="";
		try {
			sVersionName = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException nnfEx){
			//
		}
		return sVersionName;
	}
	public String getAppGroup(){
		return appGroup;
	}

	public void setAppGroup(String appGroup){
		this.appGroup = appGroup;
	}
	public String buildMaterialUrl(String sAppId){
		return "https://games.example/soft/$group/$a/material.html?lang=$l".replace("$group", appGroup).replace("$a", sAppId).replace("$l",AppContext.getCommonText().getRawString("lang"));
	}
	public String getMaterialListUrl(){
		return buildMaterialUrl(getAppId());
	}

	public void reportError(){
		// A new single-thread executor is made for each report.
		ExecutorService executor=Executors.newSingleThreadExecutor();
		executor.submit(new ErrorReporter(this));
		// Its worker thread ends once the report is sent.
		executor.shutdown();
	}
	abstract protected void onSetupViews();

	public ViewGroup getLayout() {
		return layout;
	}
	/**
	 * Replaces the file's contents; returns false if opening or writing fails.
	 */
	public boolean writeJson(String sPath, JSONObject json){
		boolean b=false;
		try(
			Writer w=new FileWriter(new File(sPath));
		){
			w.write(json.toString());
			b=true;
		}catch(Exception eEx){
			logError(eEx);
		}
		return b;
	}
	public String getAppId(){
		return appId;
	}
	public void setPurchase(String sObj){
		//
	}
	public GraphicsContext getSKMGraphics() {
		return skmGraphics;
	}
	public Camera getViewCamera() {
		return viewCamera;
	}
	public int getViewVersion(){
		return viewVersion;
	}
	/**
	 * Values above 1 turn on the legacy button and scene modes and remove all UIs in initLanguage.
	 * Values above 2 turn that removal back off, and the pointer handlers switch to the
	 * single-pointer versions. Example: 2 removes UIs on a language change; 3 keeps them.
	 */
	public void setViewVersion(int i){
		viewVersion=i;
		if(1 < i) {
			setRemoveAllUisInInitI18N(true);
			TextButton.setLegacyMode(true);
			Scene.setRedrawOnStage(  true);
			Scene.setUseBaseSize(true);
		}
		if(2 < i) {
			setRemoveAllUisInInitI18N(false);
		}
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public float getViewScale() {
		return viewScale;
	}

	public float getViewMarginX() {
		return viewMarginX;
	}

	public float getViewMarginY() {
		return viewMarginY;
	}

	public double getDrawScale() {
		return drawScale;
	}

}
