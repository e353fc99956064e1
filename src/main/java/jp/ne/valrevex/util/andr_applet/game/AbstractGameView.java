/*
 * Runs a phase-driven game on top of SkmGameView. updateScene applies any queued phase, runs the
 * current phase's hook, steps effects, particles and sprites, and advances the screen shake.
 * drawScene draws either the scenes of eventManager or the map layer and phase content, offset by
 * the shake. Touch, multi-pointer and wheel input is converted to world coordinates and offered to
 * the pause button, the direction pad and the scene stack. Game objects live in ObjectLists that
 * updateEnemies collides against the player's mine and the clear methods finalize. Settings can be
 * exported to JSON and imported from it.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Locale;

import particle.Particle;
import app.billing.SceneStack;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.Stopwatch;
import jp.ne.valrevex.util.andr_applet.Downloader;
import jp.ne.valrevex.util.andr_applet.Glyph;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.PlatformInfo;
import jp.ne.valrevex.util.andr_applet.RandomGenerator;
import jp.ne.valrevex.util.andr_applet.SettingsStore;
import jp.ne.valrevex.util.andr_applet.SkmGameView;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringIds;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.ViewIds;
import jp.ne.valrevex.util.andr_applet.Widget;

import org.json.JSONObject;

/**
 * Subclasses supply the update and draw hooks for phases 0, 1, 3, 5 and all other values; phase 2
 * runs the built-in object update here and phase 4 uses empty hooks unless overridden.
 */
public abstract class AbstractGameView extends SkmGameView {
	protected PauseButton pauseButton;
	/**
	 * Built by changeLanguage only when useResetOnPausingButton is set, and kept at index 0 of
	 * buttons; it stays null until the first language change.
	 */
	protected GradientButton resetButton;
	protected DirectionButton directionButton;
	/**
	 * Made in loadAssets and published through AppContext.setBgm, which is where initAll reads it
	 * back for the p_ck delay.
	 */
	protected RandomGenerator random;

	//スクリーンシェイク
	private boolean shakeActive;
	/**
	 * Offsets drawScene translates the whole scene by; updateScene flips their sign every second
	 * frame so the view jitters around its rest position.
	 */
	private int shakeOffsetX;
	private int shakeOffsetY;
	/**
	 * Shake amount for types 0 to 2, counted down by one every second frame; the shake stops when
	 * it reaches zero.
	 */
	private int shakeDuration;
	/**
	 * Number of even frames left before the shake stops; -1, as setShake and setScreenShake pass,
	 * or zero means this counter never ends it.
	 */
	private int shakeRepeat;
	/**
	 * 0 and 3 shake horizontally, 1 and 4 vertically, 2 and 5 along a diagonal table; only 0 to 2
	 * count the duration down.
	 */
	private int shakeType;

	//
	protected int phase;
	protected int subPhase;
	protected int stage; //ステージ
	protected int maxStage; //最大ステージ

	protected int nextPhase; //次のフェイズ (-9999 は未設定)
	/**
	 * Same -9999 convention as nextPhase, applied right after it in updateScene.
	 */
	protected int nextSubPhase;
	/**
	 * When true, postDraw clears touchPoints every frame even in touch list mode during phase 2.
	 */
	protected boolean keepMessages;
	//
	protected boolean leftPressed;
	protected boolean rightPressed;
	protected boolean downPressed;
	protected boolean upPressed;
	protected boolean tapPressed;
	protected boolean multiTouchPressed;
	protected boolean holdPressed;

	protected boolean paintEnemiesAfterMine; //敵をマインの上に描画する
	protected boolean seasonalEffectDisabled;
	private boolean specialOpeningDone;

	//
	protected StringResources localText;
	protected StringResources strings;

	/**
	 * Read by changeLanguage to decide whether to build or rebuild the reset button.
	 */
	protected boolean useResetOnPausingButton = true;
	/**
	 * When false, open scenes receive no presses or releases and drawScene draws the phase instead
	 * of them; drags still reach them.
	 */
	protected boolean eventsEnabled = true;
	protected int messageLimit = 10;
	/**
	 * Setting key read when a title phase starts; its value matters only when isDebugMode returns
	 * true.
	 */
	protected String nameSettingCheckKey = "ns_ch";
	protected SceneStack eventManager = new SceneStack();
	protected Mine mine = new Mine(0.0, 0.0, 4096);
	protected SceneLayer map = new SceneLayer(); //マップ
	/**
	 * Twenty fixed overlay slots, updated and drawn in index order after everything else and
	 * emptied on every phase change.
	 */
	protected Glyph[] sprites = new Glyph[20];
	protected ObjectList enemies = new ObjectList(); //敵
	protected ObjectList mineMembers = new ObjectList(); //マイン
	protected ObjectList groundObjects = new ObjectList();
	protected ObjectList frontObjects = new ObjectList();
	protected ObjectList effects = new ObjectList();
	protected ObjectList particles = new ObjectList();
	/**
	 * Row buttons shown while paused and laid out by arrangeButtons; togglePause casts every entry
	 * to TextButton.
	 */
	protected ObjectList buttons = new ObjectList();
	/**
	 * Defaults to using the pause button only on devices without a mouse.
	 */
	protected boolean usePauseButton = !PlatformInfo.isMouseDevice();
	protected int phaseAfterOpening = 1;
	protected String server = "https://server.example";
	/**
	 * Cached by refreshState; false until it has run.
	 */
	private boolean online;

	public AbstractGameView(Activity context, int width, int height) {
		super(context, width, height);
	}

	protected abstract void drawPhaseOne(GraphicsContext g);

	protected abstract void drawPhaseThree(GraphicsContext g);

	protected abstract void drawPhaseDefault(GraphicsContext g);

	protected abstract boolean isHiddenSetting(String key);

	protected abstract void updatePhaseOneAbstract();

	protected abstract void updatePhaseThreeAbstract();

	protected abstract void updatePhaseDefaultAbstract();

	protected abstract void updatePhaseZeroAbstract();

	protected abstract void drawWithCameraAbstract(GraphicsContext g, Camera cam);

	protected abstract void drawSpecialPhaseAbstract(GraphicsContext g);

	protected abstract void onPhaseStart(int p);

	protected abstract void updateStageHudAbstract();

	protected abstract void drawMineEffectsAbstract(GraphicsContext g);

	protected abstract void updatePhaseFiveAbstract();

	//Activityでイニシャライズし、FragmentにGiveする必要のあるもの。ライブラリなど。
	@Override
	protected void loadAssets() {
		// Created before initLibraries so AppContext is handed a non-null generator.
		random = new RandomGenerator();
		//
		initLibraries();
	}

	@Override
	public void changeLanguage(String language) {
		super.changeLanguage(language);
		// A Japanese language also records the jkc flag and writes it out at once; setAppId does
		// the same from the device locale.
		if (language.equals("ja")) {
			setBoolSetting("jkc", true);
			flushSettings();
		}
		//
		strings = AppContext.getCommonText();
		if (useResetOnPausingButton) {
			if (resetButton != null) { //一度も実行してない時は、まだない
				// The old button leaves both the component list and buttons before a new one with
				// translated text takes index 0.
				removeComponent(resetButton);
				buttons.remove(resetButton);
			}
			resetButton = new GradientButton(strings
					.getString(StringIds.resetButtonTextId), 0, 0);
			resetButton.setClickListener(new ClickListener() {
				@Override
				public void onClick() {
					requestReset();
				}
			});
			// Hidden until togglePause shows the row on pausing.
			resetButton.setVisible(false);
			addComponent(resetButton);
			buttons.insert(0, resetButton);
		}
	}

	/**
	 * Returns false here, so the external-strings switch in setPhase stays off unless a subclass
	 * overrides this.
	 */
	public boolean isDebugMode() {
		return false;
	}

	/**
	 * Replaces stored settings with those in json: a parse error is logged and leaves the store
	 * untouched; otherwise every key except the user_id, password, twitter_access_, jkc and p_ck
	 * ones is removed, each JSON entry is written with the narrowest type its text parses as, and
	 * the store is flushed and the cached fields reloaded.
	 */
	public void loadSettings(String json) {

		// Stored keys may carry the appId prefix, so the keep-list is checked against the key with
		// that prefix stripped.
		String prefixBranch = appId + "_";

		JSONObject jo;
		try {
			jo = new JSONObject(json);
		} catch (Exception e) {
			logError(e);
			return;
		}
		SettingsStore settings = getSettings();
		String keys[] = settings.getKeys(null);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String key2 = key;
			if (key.startsWith(prefixBranch)) {
				key2 = key.substring(prefixBranch.length());
			}
			if (key2.equals("user_id") || key2.equals("password")
					|| key2.startsWith("twitter_access_")
					|| key2.equals("jkc")
					|| key2.equals("p_ck")) {
				// Do not remove
			} else {
				// Removal uses the full stored key so the prefixed entry itself is deleted.
				settings.remove(key);
			}
		}

		try {
			Iterator<String> it = jo.keys();

			while (it.hasNext()) {
				String k = it.next();
				Object v = jo.get(k);
				try {
					// Each value is tried as int, then double, then boolean, then kept as text:
					// "12" becomes int 12, "2.5" double 2.5, "true" a boolean, "abc" a string;
					// "3000000000" overflows int and is stored as a double.
					int i = Integer.parseInt(v.toString());
					setIntSetting(k, i);
				} catch (Exception e) {
					try {
						double d = Double.parseDouble(v.toString());
						setDoubleSetting(k, d);
					} catch (Exception ee) {
						if ("true".equals(v.toString())) {
							setBoolSetting(k, true);
						} else if ("false".equals(v.toString())) {
							setBoolSetting(k, false);
						} else {
							setStringSetting(k, v.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			logError(e);
		}
		flushSettings();

		// Refreshes fields derived from settings, such as seasonalEffectDisabled.
		loadSettings();
	}

	@Override
	protected boolean onWheel(int x) {
		// Wheel input goes to the scene stack and is consumed only while a scene is open.
		if (eventManager.hasScenes()) {
			eventManager.dispatchKey(x);
			return true;
		}
		return false;
	}

	@Override
	protected void togglePause() {
		// isPaused() is read before super.togglePause flips it, so a paused view hides the row
		// buttons as it resumes and a running view arranges and shows them as it pauses.
		if (usePauseButton) {
			if (isPaused()) {
				for (int i = buttons.size() - 1; i >= 0; i--) {
					TextButton btn = (TextButton) buttons.get(i);
					btn.setVisible(false);

				}
			} else if (buttons.size() != 0) { //初期化済みなら
				arrangeButtons();
				for (int i = buttons.size() - 1; i >= 0; i--) {
					TextButton btn = (TextButton) buttons.get(i);
					btn.setVisible(true);
				}
			}
		}

		super.togglePause();
	}

	protected void updateDirection(double x, double y) {
		// All four flags are cleared first so lifting off a direction drops it; the pad's bits are
		// 1 left, 2 up, 4 right, 8 down, so flags 9 set left and down.
		leftPressed = false;
		rightPressed = false;
		downPressed = false;
		upPressed = false;
		if (directionButton.isPressed()) {
			int direction = directionButton.getDirectionFlagsAt(x, y);
			if ((direction & 1) != 0) {
				leftPressed = true;
			}
			if ((direction & 4) != 0) {
				rightPressed = true;
			}
			if ((direction & 8) != 0) {
				downPressed = true;
			}
			if ((direction & 2) != 0) {
				upPressed = true;
			}
		}
	}

	@Override
	public void initAll() {
		// Resets the shake, places the pause button, bumps run_count and, when a p_ck time is
		// recorded and old enough, switches to phase -10000.
		super.initAll();
		shakeOffsetY = 0;
		shakeOffsetX = 0;
		shakeDuration = 0;
		shakeRepeat = 0;
		shakeActive = false;

		pauseButton = getNewPauseButton();
		// Centering at half the size plus 5 puts the button's top-left corner at (5, 5).
		pauseButton.centerAt(pauseButton.getWidth() / 2 + 5, pauseButton
				.getHeight() / 2 + 5);
		pauseButton.setVisible(false);
		addComponent(pauseButton);

		//ｒｕｎｃｏｕｎｔを増やす
		int runCount = getIntSetting("run_count", 0);
		// Incremented and flushed on every initAll; getAllSettingDataString leaves it out of
		// exports.
		setIntSetting("run_count", ++runCount);
		flushSettings();

		//p_ck が記録されてから2～4日経過した場合
		long time = getLongSetting("p_ck", 0L);
		if (time != 0L) { // セットされている場合
			// The generator AppContext.getBgm returns is the one initLibraries stored from random.
			RandomGenerator rand = AppContext.getBgm();
			int n = rand.nextIntInRange(2, 4);
			Stopwatch clock = new Stopwatch();
			long now = clock.now();
			// n = 2 gives a threshold of 172800000 and n = 4 gives 345600000, both within int
			// range before the comparison with the long difference.
			if (n * 86400000 < (now - time)) {
				//
				setPhase(-10000);
			}
		}
	}

	@Override
	protected void updatePaused() {
		//ポーズ中のボタン処理だけができるように
		if (touchPoints.size() != 0) {
			// Touch points are cleared after the scan, so one batch triggers at most one button,
			// and an exception inside a click handler is swallowed rather than leaving the points
			// pending.
			try {
				boolean handled = false;
				// Only one button is handled per paused update: the pause button first, then the
				// row buttons from last to first. After a row button is clicked, togglePause runs once
				// so the row visibility follows the new pause state.
				for (int i = touchPoints.size() - 1; i >= 0 && !handled; i--) {
					PointF point = (PointF) touchPoints.get(i);
					// Touch points are in screen coordinates while buttons are tested in world
					// coordinates.
					double x = screenToWorldX(point.x, null);
					double y = screenToWorldY(point.y, null);
					if (pauseButton.contains(x, y)) {
						pauseButton.performClick();
						// This break leaves the outer loop, so a pause-button hit ends the scan.
						break;
					}
					//
					for (int j = buttons.size() - 1; j >= 0; j--) {
						if (buttons.get(j) instanceof TextButton) {
							TextButton button = (TextButton) buttons.get(j);
							if (button.containsAndUpdate(x, y, false)) {
								button.performClick();
								//再開のために一回だけ更新
								this.togglePause();
								handled = true;
								break;
							}
						}
					}
				}
			} catch (Exception e) { //
			}
			touchPoints.clear();
		}
	}

	@Override
	public void onPointerDown(MotionEvent event) {
		// The base handler stores the position in touchX and touchY, which are converted to world
		// coordinates here.
		super.onPointerDown(event);
		handleTouchDown(screenToWorldX(touchX, null), screenToWorldY(touchY, null), pointerId);
	}

	@Override
	public void onPointerUp(MotionEvent event) {
		super.onPointerUp(event);
		double x = screenToWorldX(releaseX, null);
		double y = screenToWorldY(releaseY, null);
		handleTouchUp(x, y, pointerId);
	}

	@Override
	public boolean onSinglePointerDown(MotionEvent event) {
		super.onSinglePointerDown(event);
		handleTouchDown(screenToWorldX(touchX, null), screenToWorldY(touchY, null), pointerId);
		// Returns false whatever handleTouchDown decided.
		return false;
	}

	@Override
	public boolean onSinglePointerUp(MotionEvent event) {
		super.onSinglePointerUp(event);
		handleTouchUp(screenToWorldX(releaseX, null), screenToWorldY(releaseY, null), pointerId);
		return false;
	}

	@Override
	public boolean onSecondPointerDown(MotionEvent event) {
		boolean result = super.onSecondPointerDown(event);
		// Collects every pointer's world position; entries whose index lookup gives -1 stay at
		// 0.0. touchX, touchY and pointerId are then set to the pointer that just went down, and
		// handleMultiTouch does nothing unless overridden.
		int pointerCount = event.getPointerCount();
		double[] xs = new double[pointerCount];
		double[] ys = new double[pointerCount];
		for (int i = pointerCount - 1; i >= 0; i--) {
			int index = event.findPointerIndex(event.getPointerId(i));
			if (index != -1) {
				xs[i] = screenToWorldX(event.getX(index), null);
				ys[i] = screenToWorldY(event.getY(index), null);
			}
		}
		int actionIndex = event.getActionIndex();
		touchX = event.getX(actionIndex);
		touchY = event.getY(actionIndex);
		handleMultiTouch(xs, ys, pointerId = event.getPointerId(actionIndex));
		return result;
	}

	protected boolean handlePress(double x, double y) {
		// With viewVersion above 2 drags go straight to handlePointer; otherwise a paused view
		// swallows them, the pad direction follows the finger and any open scene gets the drag.
		if (2 < viewVersion) {
			return handlePointer(x, y, pointerId);
		}
		if (isPaused())
			return true;
		updateDirection(x, y);
		if (eventManager.hasScenes()) {
			return eventManager.dispatchDrag(x, y);
		}
		return false;
	}

	@Override
	public boolean onPointerMove(MotionEvent event) {
		// Mouse mode records the action button as pointerId and leaves the move to the base class;
		// viewVersion above 2 reports every pointer, older versions only the one at the action
		// index.
		if (mouseMode) {
			pointerId = event.getActionButton();
			return super.onPointerMove(event);
		}
		if (2 < viewVersion) {
			return handleMultiPointer(event);
		}

		super.onPointerMove(event);

		int index = event.getActionIndex();
		pointerId = event.getPointerId(index);
		float x = event.getX(index);
		float y = event.getY(index);
		//
		return handlePress(screenToWorldX(x, null), screenToWorldY(y, null));
	}

	public boolean handleMultiPointer(MotionEvent e) {
		// Each pointer is passed with its own id so scenes can tell fingers apart; the return
		// value is always false.
		for (int i = 0; i < e.getPointerCount(); i++) {
			int id = e.getPointerId(i);
			int index = e.findPointerIndex(id);
			if (index != -1) {
				double x = screenToWorldX(e.getX(index), null);
				double y = screenToWorldY(e.getY(index), null);
				handlePointer(x, y, id);
			}
		}
		return false;
	}

	/**
	 * Hook for a further finger going down; receives all pointers' world positions and the new
	 * pointer's id.
	 */
	protected boolean handleMultiTouch(double[] xs, double[] ys, int id) {
		return false;
	}

	protected boolean handlePointer(double x, double y, int pointerId) {
		// A paused view consumes pointer input without acting on it.
		if (isPaused()) {
			return true;
		}
		if (eventManager.hasScenes()) {
			return eventManager.dispatchDragButton(x, y, pointerId);
		}
		return false;
	}

	protected boolean handleTouchUp(double x, double y, int pointerId) {
		// Returns false when the view is running and no enabled scene takes the release, leaving
		// primaryUp and the other release flags for the phase code; when paused or consumed, those
		// flags are cleared and true is returned.
		touchPoints.clear();

		if (!isPaused()) { //ボタン押してないこともある。
			leftPressed = false;
			rightPressed = false;
			downPressed = false;
			upPressed = false;
			// The pad is released on every touch up, not only on one that began over it.
			directionButton.setPressed(false);
			//イベントを通す
			if (!eventsEnabled || !eventManager.hasScenes()
					|| !eventManager.dispatchRelease(x, y, pointerId)) {
				return false;//イベントが使われない場合このまま
			}
		}
		//一度使ったらタッチ情報を消す

		primaryUp = false;
		secondaryUp = false;
		tertiaryUp = false;

		return true;
	}

	protected boolean handleTouchDown(double x, double y, int pointerId) {
		//ポーズ中の処理を行う場合
		if (isPaused()) {
			touched = false;//解除
			return true;
		}
		//押された座標が、directionButtonの半径の範囲にある場合
		if (directionButton.contains(x, y)) {
			leftPressed = false;
			rightPressed = false;
			downPressed = false;
			upPressed = false;
			// Unlike updateDirection this reads the pad's current flags instead of asking for the
			// flags at (x, y).
			int direction = directionButton.getDirectionFlags();
			if ((direction & 1) != 0) {
				leftPressed = true;
			}
			if ((direction & 4) != 0) {
				rightPressed = true;
			}
			if ((direction & 8) != 0) {
				downPressed = true;
			}
			if ((direction & 2) != 0) {
				upPressed = true;
			}
		}

		//pauseButton の処理をゲーム中に行う場合
		if (pauseButton.contains(x, y)) {
			pauseButton.performClick();
			// Dropping the points keeps this tap from being scanned again by updatePaused, which
			// would click the pause button a second time.
			touchPoints.clear();
			return true;
		} else if (eventsEnabled && eventManager.hasScenes()
				&& eventManager.dispatchPress(x, y, pointerId)) {
			// Clears touched, the same flag postDraw clears each frame, so a press taken by a
			// scene does not stay set for the phase code.
			touched = false;
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void updateScene() {
		// Queued phase and sub-phase changes take effect at the start of the frame, and both
		// setters reset frameCount. Then beforeUpdate, the phase hook, effects, particles and HUD
		// run, postDraw clears the frame's touch flags, the shake advances and sprites update
		// last.
		int next = nextPhase;
		if (next != -9999) {
			setPhase(next);
			nextPhase = -9999;
		}
		int nextSub = nextSubPhase;
		if (nextSub != -9999) {
			setSubPhase(nextSub);
			nextSubPhase = -9999;
		}
		beforeUpdate();
		switch (phase) {
			case 0:
				updatePhaseZeroAbstract();
				break;
			case 1:
				updatePhaseOneAbstract();
				break;
			case 2:
				updateEnemies();
				break;
			case 3:
				updatePhaseThreeAbstract();
				break;
			case 4:
				updatePhaseFour();
				break;
			case 5:
				updatePhaseFiveAbstract();
				break;
			default:
				updatePhaseDefaultAbstract();
				break;
		}
		updateEffects();
		updateParticles();
		updateStageHudAbstract();
		postDraw();
		//スクリーンシェイク
		if (shakeActive) {
			int count = frameCount;
			// The shake advances only on even frame counts; setPhase and setSubPhase reset
			// frameCount, which also restarts this timing.
			if (count % 2 == 0) {
				int type = shakeType;
				// Types 3 to 5 keep a fixed amount and end only through the repeat counter or
				// setShakeParams(false).
				if (type == 0 || type == 1 || type == 2) {
					shakeDuration--;
				}
				int amount = shakeDuration;
				if (amount == 0) {
					setScreenShake(false);
				} else {
					if (type == 3 || type == 0) {
						// The sign flips against the previous offset: with duration 15, frame 0
						// gives amount 14 and X = -14, frame 2 gives 13 and X = +13, until amount
						// 0 stops the shake.
						shakeOffsetX = (shakeOffsetX < 0 ? 1 : -1) * amount;
					} else if (type == 4 || type == 1) {
						shakeOffsetY = (shakeOffsetY < 0 ? 1 : -1) * amount;
					} else if (type == 2 || type == 5) {
						// count is even here, so count % 8 picks only entries 0, 2, 4 and 6; the
						// offset is the direction scaled by amount and truncated, so entry 6 with
						// amount 10 gives (0, 10).
						double[] dir = (new double[][]{{0.7, -0.7}, {1.0, 0.0}, {-0.7, 0.7}, {0.0, -1.0},
								{0.7, 0.7}, {-1.0, 0.0}, {0.0, 1.0}, {-0.7, -0.7}})[count % 8];
						shakeOffsetX = (int) (dir[0] * amount);
						shakeOffsetY = (int) (dir[1] * amount);
					}
				}
				int repeat = shakeRepeat;
				// repeat counts down only while positive; reaching zero stops the shake, so the -1
				// passed by setShake never ends it this way.
				if (repeat > 0 && (shakeRepeat = repeat - 1) == 0) {
					setScreenShake(false);
				}
			}
		}
		updateSprites();
	}

	//ボタンの列
	protected void arrangeButtons() {
		// Lays the row out left to right from just past the pause button with 20-unit gaps, on the
		// first button's vertical center: with a 40-wide pause button and buttons 100 and 60 wide,
		// centers fall at x = 110 and 210. Needs at least one button.
		TextButton button0 = (TextButton) buttons.get(0);
		int x = pauseButton.getWidth() + 20;
		int y = button0.getHeight() / 2 + 5;
		for (int i = 0; i < buttons.size(); i++) {
			TextButton button = (TextButton) buttons.get(i);
			int width = button.getWidth();
			button.centerAt(width / 2 + x, y);
			x += width + 20;
		}
	}

	public void drawFrontObjects(GraphicsContext g) {
		// Drawn from the last entry down, so earlier entries land on top; null entries are
		// skipped.
		for (int i = frontObjects.size() - 1; i >= 0; i--) {
			GameSprite object = (GameSprite) frontObjects.get(i);
			if (object != null) {
				object.draw(g);
			}
		}
	}

	public void drawGroundObjects(GraphicsContext g) {
		for (int i = groundObjects.size() - 1; i >= 0; i--) {
			GameSprite object = (GameSprite) groundObjects.get(i);
			if (object != null) {
				object.draw(g);
			}
		}
	}

	//フェイズ更新の前に毎回呼ばれる
	protected void beforeUpdate() {
	}

	protected void updatePhaseFour() {
	}

	protected void drawWithCameraOverlay(GraphicsContext g, Camera cam) {
	}

	protected void drawParticles(GraphicsContext g) {
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle element = (Particle) particles.get(i);
			if (element != null) {
				element.paint(g);
			}
		}
	}

	protected void drawSprites(GraphicsContext graphics) {
		// Index order, so higher slots draw over lower ones.
		int len = sprites.length;
		for (int i = 0; i < len; i++) {
			Glyph sprite = sprites[i];
			if (sprite != null) {
				sprite.draw(graphics);
			}
		}
	}

	@Override
	protected void postDraw() {
		// Called at the end of each update, not after drawing; touchPoints are kept only in touch
		// list mode during phase 2 without keepMessages, while every one-shot touch flag is
		// cleared each frame.
		if (!touchListMode || phase != 2 || keepMessages) {
			try {
				touchPoints.clear();
			} catch (Exception e) { //ここが起こる場合がある。clear中に、データが入ることがある
			}
		}
		//一度使ったらタッチ情報を消す
		touched = false;
		released = false;
		primaryUp = false;
		secondaryUp = false;
		tertiaryUp = false;

		pointerChanged = false;
		doubleTapped = false;
	}

	@Override
	public void onAppResume() {
		// Publishes this view's players, random and settings to AppContext again before the base
		// resume runs.
		initLibraries();
		super.onAppResume();
	}

	@Override
	public void removeAllUis() {
		// Keeps the pause button among the components; the uiObjects loop runs from the end so it
		// stays valid if removeObject takes entries out of that list.
		for (int i = components.size() - 1; i >= 0; i--) {
			if (components.get(i) != pauseButton) {
				components.remove(i);
			}
		}
		for (int i = uiObjects.size() - 1; i >= 0; i--) {
			removeObject((Widget) uiObjects.get(i));
		}
	}

	@Override
	protected void drawComponents(GraphicsContext g) {
		// The pad is painted after the base components so it appears over them; it needs setAppId
		// to have created it.
		super.drawComponents(g);
		directionButton.paint(g);
	}

	protected void drawPreMine(GraphicsContext g) {
	}

	protected void drawMapOverlay(GraphicsContext g) {
	}

	protected void drawBackground(GraphicsContext g) {
	}

	protected void drawPhaseTwo(GraphicsContext g) {
	}

	protected void drawPhaseFour(GraphicsContext g) {
	}

	public void addRowButton(TextButton button) {
		// Removing first keeps the button from appearing twice; it then goes to the end of the
		// row.
		removeRowButton(button);

		buttons.add(button);
	}

	/**
	 * @param buttonObject ObjectList から取り除くボタン
	 * @return 取り除いた場合 true
	 */
	public boolean removeRowButton(TextButton buttonObject) {
		return buttons.remove(buttonObject) != null;
	}

	public boolean addEffect(Particle particle) {
		// Always reports true; effects are stepped in updateEffects and drawn inside the camera
		// transform by drawMapLayer.
		effects.add(particle);
		return true;
	}

	protected void drawEffectsOnly(GraphicsContext g) {
		for (int i = effects.size() - 1; i >= 0; i--) {
			Particle element = (Particle) effects.get(i);
			if (element != null) {
				element.paint(g);
			}
		}
	}

	protected void drawEvents(GraphicsContext g) {
		eventManager.dispatchPaint(g);
	}

	public void drawEnemies(GraphicsContext g) {
		for (int i = enemies.size() - 1; i >= 0; i--) {
			GameSprite enemy = (GameSprite) enemies.get(i);
			if (enemy != null) {
				enemy.draw(g);
			}
		}
	}

	public void drawMineMembers(GraphicsContext g) {
		for (int i = mineMembers.size() - 1; i >= 0; i--) {
			GameSprite member = (GameSprite) mineMembers.get(i);
			if (member != null) {
				member.draw(g);
			}
		}
	}

	public boolean addEnemy(GameSprite enemy) {

		enemies.add(enemy);
		return true;
	}

	/**
	 * Hooks that let a subclass skip parts of updateEnemies; all default to enabled.
	 */
	protected boolean isMineUpdateEnabled() {
		return true;
	}

	protected boolean isGroundEnabled() {
		return true;
	}

	protected boolean isMapEnabled() {
		return true;
	}

	/**
	 * Advances the map, the player's mine and its members (finalizing and removing dead members),
	 * each enemy with collision checks, then ground and front objects, each update receiving the
	 * map's object list. Lists are walked from the end and re-synced by indexOf when an update
	 * changes their size.
	 */
	protected void updateEnemies() { //マインとエネミーの更新

		if (isMapEnabled()) map.update(stage, frameCount);
		// objects is fetched even when the map update is skipped, so updates still see the map's
		// existing objects.
		ObjectList objects = map.getObjects();

		if (isMineUpdateEnabled()) {
			//マインの更新
			mine.update(objects);
			//マインのメンバーの更新
			for (int i = mineMembers.size() - 1; i >= 0; i--) {
				GameSprite member = (GameSprite) mineMembers.get(i);
				member.update(objects);
				if (member.isDead()) {
					member.finalize();
					mineMembers.removeAt(i);
				}
			}

			//敵との衝突処理
			int eneSize = enemies.size();
			for (int i = eneSize - 1; i >= 0; i--) {
				GameSprite enemy = (GameSprite) enemies.get(i);
				if (enemy != null) {
					enemy.update(objects);
					//敵マルチスプライト.
					if (enemy instanceof Mine) {
						Mine group = (Mine) enemy;
						// A Mine enemy is a group: each child is tested against the player's mine
						// first and against mine members only when the mine misses.
						for (int j = group.children.size() - 1; j >= 0; j--) {
							GameSprite child = (GameSprite) group.children.get(j);
							if (child != null) {
								if (mine.collidesWith(child)) {
									mine.handleCollision(child);
								} else {
									for (int m = mineMembers.size() - 1; m >= 0; m--) {
										GameSprite mineMember = (GameSprite) mineMembers.get(m);
										if ((mineMember != null) && mineMember.collidesWith(child)) {
											mineMember.handleCollision(child);
										}
									}
								}
							}
						}
					}
					//マインのマルチスプライト.
					if (mine instanceof Mine) {
						for (int j = mine.children.size() - 1; j >= 0; j--) {
							GameSprite child = (GameSprite) mine.children.get(j);
							if (child != null && enemy.collidesWith(child)) {
								enemy.handleCollision(child);
							}
						}
					}

					// Grouped mine members expose their children to the same test against this
					// enemy.
					for (int m = mineMembers.size() - 1; m >= 0; m--) {
						GameSprite mineMember = (GameSprite) mineMembers.get(m);
						if (mineMember instanceof Mine) {
							Mine group = (Mine) mineMember;
							for (int j = group.children.size() - 1; j >= 0; j--) {
								GameSprite child = (GameSprite) group.children.get(j);
								if (child != null && enemy.collidesWith(child)) {
									enemy.handleCollision(child);
								}
							}
						}
					}

					if (enemy.isDead()) {
						enemy.finalize();
						// i moves to the dead enemy's current index before removal, so the loop's
						// decrement continues with the entry just below it even if earlier updates
						// shifted the list.
						i = enemies.indexOf(enemy);
						enemies.remove(enemy);
					} else {
						// Direct hits check the mine first; members are tested only when the mine
						// misses.
						if (enemy.collidesWith(mine)) {
							enemy.handleCollision(mine);
						} else {
							//もし、mineが、敵にヒットしなかった場合、他のメンバーがヒットするか。
							for (int m = mineMembers.size() - 1; m >= 0; m--) {
								GameSprite mineMember = (GameSprite) mineMembers.get(m);
								if (enemy.collidesWith(mineMember)) {
									enemy.handleCollision(mineMember);
								}
							}
						}
						//リストが変わった場合は位置を合わせる
						int size = enemies.size();
						if (eneSize != size) {
							i = enemies.indexOf(enemy);
							eneSize = size;
						}
					}
				}
			}
		}

		if (isGroundEnabled()) {
			int groundSize = groundObjects.size();
			for (int i = groundSize - 1; i >= 0; i--) {
				GameSprite object = (GameSprite) groundObjects.get(i);
				if (object != null) {
					object.update(objects);
					if (object.isDead()) {
						// Same removal and re-sync pattern as the enemy loop.
						i = groundObjects.indexOf(object);
						groundObjects.remove(object);
					} else {
						int size = groundObjects.size();
						if (groundSize != size) {
							i = groundObjects.indexOf(object);
							groundSize = size;
						}
					}
				}
			}

			int objectSize = frontObjects.size();
			for (int i = objectSize - 1; i >= 0; i--) {
				GameSprite object = (GameSprite) frontObjects.get(i);
				if (object != null) {
					object.update(objects);
					if (object.isDead()) {
						i = frontObjects.indexOf(object);
						frontObjects.remove(object);
					} else {
						int size = frontObjects.size();
						if (objectSize != size) {
							i = frontObjects.indexOf(object);
							objectSize = size;
						}
					}
				}
			}
		}
	}

	protected void updateParticles() { //パーティクル更新
		// Every particle steps once per frame and entries must be non-null here, unlike in
		// drawParticles; walking backward means removing the current entry never skips one still
		// to visit.
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle particle = (Particle) particles.get(i);
			particle.step();
			if (particle.isFinished()) {
				particles.remove(particle);
			}
		}
	}

	protected void updateEffects() { //エフェクト更新
		// Same pattern as updateParticles; addEffect is how entries arrive.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Particle effect = (Particle) effects.get(i);
			effect.step();
			if (effect.isFinished()) {
				effects.remove(effect);
			}
		}
	}

	protected void updateSprites() {
		int len = sprites.length;
		for (int i = 0; i < len; i++) {
			Glyph sprite = sprites[i];
			if (sprite != null) {
				sprite.update();
			}
		}
	}

	public final void setShakeParams(boolean active, int type, int repeat,
								  int duration) {
		//false の場合、リセットされる。
		if (!active) {
			shakeOffsetY = shakeOffsetX = 0;
			shakeRepeat = 0;
			shakeDuration = 0;
		} else {
			shakeRepeat = repeat;
			shakeDuration = duration;
		}
		shakeActive = active;
		shakeType = type;
	}

	public void clearSprites() {
		int len = sprites.length;
		// Called on every phase change and reset.
		for (int i = 0; i < len; i++) {
			sprites[i] = null;
		}
	}

	public void clearEnemies() {
		// Each non-null enemy is finalized before the list is cleared; the other clear methods
		// follow the same pattern.
		for (int i = enemies.size() - 1; i >= 0; i--) {
			GameSprite enemy = (GameSprite) enemies.get(i);
			if (enemy != null) {
				enemy.finalize();
			}
		}

		enemies.clear();
	}

	public void clearEffects() {
		for (int i = effects.size() - 1; i >= 0; i--) {
			Particle effect = (Particle) effects.get(i);
			if (effect != null) {
				effect.finalize();
			}
		}

		effects.clear();
	}

	public void clearParticles() {
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle particle = (Particle) particles.get(i);
			if (particle != null) {
				particle.finalize();
			}
		}

		particles.clear();
	}

	public void clearMineMembers() {
		for (int i = mineMembers.size() - 1; i >= 0; i--) {
			GameSprite member = (GameSprite) mineMembers.get(i);
			if (member != null) {
				member.finalize();
			}
		}

		mineMembers.clear();
	}

	public void clearGroundObjects() {
		for (int i = groundObjects.size() - 1; i >= 0; i--) {
			GameSprite object = (GameSprite) groundObjects.get(i);
			if (object != null) {
				object.finalize();
			}
		}

		groundObjects.clear();
	}

	public void clearFrontObjects() {
		for (int i = frontObjects.size() - 1; i >= 0; i--) {
			GameSprite object = (GameSprite) frontObjects.get(i);
			if (object != null) {
				object.finalize();
			}
		}

		frontObjects.clear();
	}

	@Override
	protected void drawScene(GraphicsContext g) {

		// No scene content is drawn while a phase change is queued, so the old phase is not shown
		// between setNextPhase and the next updateScene.
		if (nextPhase != -9999) {
			return;
		}
		g.pushMatrix();

		// Everything, scenes from eventManager included, is offset by the current shake.
		g.translate(shakeOffsetX, shakeOffsetY);

		if (eventsEnabled && eventManager.hasScenes()) { //イベントを優先して表示する
			drawEvents(g);
		} else {
			// Phase 0 draws no map layer, only drawBackground.
			if (phase != 0) {
				drawMapLayer(g);
			}
			//
			switch (phase) {
				case 0: {
					drawBackground(g);
					break;
				}
				case 1: {
					drawPhaseOne(g);
					break;
				}
				case 2: {
					drawPhaseTwo(g);
					break;
				}
				case 3: {
					drawPhaseThree(g);
					break;
				}
				case 4: {
					drawPhaseFour(g);
					break;
				}
				case 5:
					drawSpecialPhaseAbstract(g);
					break;
				default: {
					drawPhaseDefault(g);
					break;
				}
			}
			//
			drawPreMine(g);
			drawMineEffectsAbstract(g);
			drawParticles(g);
			drawSprites(g);
		}
		g.popMatrix();
	}

	protected void drawMapLayer(GraphicsContext g) {

		// Order is map background, map overlay under the camera, drawMapOverlay, then under a
		// second camera push the ground objects, enemies and mine (enemies first unless
		// paintEnemiesAfterMine), front objects, effects and map foreground. Pushes and pops
		// happen only when a camera exists, so a null camera draws everything without that step.
		map.drawBackground(g, frameCount);
		//
		Camera cam = getViewCamera();
		if (cam != null) {
			g.pushMatrix();
			drawWithCameraAbstract(g, cam);
		}
		map.drawOverlay(g, frameCount);
		if (cam != null) {
			drawWithCameraOverlay(g, cam);
			g.popMatrix();
		}

		drawMapOverlay(g);

		//地面にあるエネミーも描画
		if (cam != null) {
			g.pushMatrix();
			drawWithCameraAbstract(g, cam);
		}

		drawGroundObjects(g);
		if (!paintEnemiesAfterMine) {
			drawEnemies(g);
		}
		drawMineMembers(g);
		mine.draw(g);

		if (paintEnemiesAfterMine) {
			drawEnemies(g);
		}

		drawFrontObjects(g);

		drawEffectsOnly(g);
		//
		map.drawForeground(g, frameCount);
		//
		if (cam != null) {
			drawWithCameraOverlay(g, cam);
			g.popMatrix();
		}
	}

	public DirectionButton getDirectionButton() {
		return directionButton;
	}

	//左右のボタンの無効化
	protected void setDirectionButtonVisible(boolean b) {
		// Clearing the flags first stops a held direction from sticking once the pad is hidden.
		leftPressed = false;
		rightPressed = false;
		downPressed = false;
		upPressed = false;
		directionButton.setVisible(b);
	}

	protected PauseButton getNewPauseButton() {
		return new PauseButton(new SkmImage(ViewIds.resourceIdC), new SkmImage(ViewIds.resourceIdD));
	}

	public ObjectList getEnemies() {
		return enemies;
	}

	public SceneStack getEventManager() {
		return eventManager;
	}

	public void clearSettings() {

		// Removes every stored key except those isHiddenSetting accepts with or without the appId
		// prefix, then commits; unlike loadSettings(json) it spares the account and p_ck keys only
		// if the subclass marks them hidden.
		String prefix = appId + "_";
		SettingsStore settings = getSettings();
		String keys[] = settings.getKeys(null);
		for (int i = keys.length - 1; i >= 0; i--) {
			String key = keys[i];
			String key2 = key;
			if (key.startsWith(prefix)) {
				key2 = key.substring(prefix.length());
			}
			if (isHiddenSetting(key2)) {
				continue;
			}
			if (isHiddenSetting(key)) {
				continue;
			}
			settings.remove(key);
		}
		settings.commit();
	}

	@Override
	public void saveSettings() {
		// Finalizes and empties the object lists, sprites and map before the base class saves.
		this.clearEnemies();
		clearMineMembers();
		clearGroundObjects();
		clearFrontObjects();
		clearFrontObjects();
		clearSprites();
		map.finalize();

		super.saveSettings();
	}

	@Override
	public void loadSettings() {

		// Base settings load first so seasonalEffectDisabled reads the freshly loaded store.
		super.loadSettings();

		seasonalEffectDisabled = getBoolSetting("disable_seasonal_effect", false);
	}

	public String getAllSettingDataString() {
		// Exports a JSON object keyed by the stored, possibly prefixed key with each value as its
		// string form, skipping account, twitter_access_, jkc, p_ck, run_count and hidden keys;
		// loadSettings(json) takes this back and re-types the strings. A null store gives an empty
		// string.
		String prefix = appId + "_";
		SettingsStore settings = getSettings();
		if (settings == null) {
			return "";
		}
		String keys[] = settings.getKeys(null);
		JSONObject jo = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			String storedKey = keys[i];
			String k = storedKey;
			if (storedKey.startsWith(prefix)) {
				k = storedKey.substring(prefix.length());
			}
			//基本的に除外するもの
			if (k.equals("user_id") || k.equals("password")
					|| k.startsWith("twitter_access_")
					|| k.equals("jkc")
					|| k.equals("p_ck")
					|| k.equals("run_count")
					|| isHiddenSetting(k)) {
				continue;
			}
			// A value that cannot be read or added is logged with its key and skipped, so one bad
			// entry does not lose the rest.
			try {
				jo.put(storedKey, settings.getStringValue(storedKey));
			} catch (Exception e) {
				logError(e);
				try {
					logError(new Exception("key = " + storedKey));
				} catch (Exception e2) {
				}
				try {
					logError(new Exception("value = " + settings.getStringValue(storedKey)));
				} catch (Exception e2) {
				}
			}
		}

		return jo.toString();
	}

	public void setNameSettingCheckKey(String key) {
		nameSettingCheckKey = key;
	}

	public void checkConnection(final StringListener listener) {
		// Requests a fixed test file from getServer(); a null result beeps and shows the
		// connection error alert without calling listener, and any response calls
		// listener.onText(null), so the listener learns only that the request succeeded.
		Downloader downloader = new Downloader();
		downloader.setUrl(getServer() + "/soft/game/common/connection_test.json");
		downloader.download(null, new StringListener() {
			@Override
			public void onText(String text) {
				if (text == null) {
					StringResources strs = AppContext.getCommonText();
					queueSound("beep");

					showAlert(strs.getRawString("TITLE_ERROR_INTERNET_CONNECTION"), strs.getRawString("ERROR_INTERNET_CONNECTION"));
					return;
				}
				listener.onText(null);
			}
		});
	}

	public SceneLayer getMap() {
		return map;
	}

	public int getMaxStage() {
		return maxStage;
	}

	@Override
	public void share(String text, String optionalMessage, String streamShot, String tag) {
		if (tag == null) {
			AppContext.getLocalText().getRawString("tweet_tag");
		}
		super.share(text, optionalMessage, streamShot, tag);
	}

	public GameSprite getMine() {
		return mine;
	}

	public String getNameSettingCheckKey() {
		return nameSettingCheckKey;
	}

	public int getStage() {
		return stage;
	}

	protected void initLibraries() {
		// Runs from loadAssets and again on each resume so AppContext holds this view's players,
		// generators, scene stack, graphics and settings.
		AppContext.setSoundPlayer(this.getSoundPlayer());
		AppContext.setBgmPlayer(this.bgmPlayer);
		AppContext.setBgm(this.random);
		AppContext.setSe(new RandomGenerator());
		AppContext.setGame(this);
		AppContext.setSceneStack(this.eventManager);
		AppContext.setGraphics(this.getSKMGraphics());
		AppContext.setSettings(this.getSettings());
	}

	@Override
	public void setAppId(String id) {
		// Also creates the direction pad, so the input handlers and drawComponents depend on this
		// having run. The pad sits 10 from the left at 160 above the draw height with radius 150:
		// an 800-high view puts it at y 640. It starts hidden.
		super.setAppId(id);
		AppContext.setSettings(getSettings());
		int x = 10;
		int y = getDrawHeight() - 160;
		int r = 150;
		directionButton = new DirectionButton(x, y, r);
		directionButton.setVisible(false);

		// Like changeLanguage, a Japanese device locale records jkc and flushes it.
		String locale = Locale.getDefault().getLanguage();
		if (locale.equals("ja")) {
			setBoolSetting("jkc", true);
			flushSettings();
		}
	}

	protected void setUsePauseButton(boolean b) {
		usePauseButton = b;
	}

	protected boolean isPauseButtonPhase(int phase) {
		// Only phase 2 shows the pause button unless overridden.
		return phase == 2;
	}

	public double getScreenRightX() {
		// Screen edges in world units around the camera center: camera x 500 with draw width 800
		// gives left 100 and right 900; without a camera the view spans 0 to the draw size.
		if (this.viewCamera == null)
			return getDrawWidth();
		return this.viewCamera.getX() + getDrawWidth() / 2;
	}

	public double getScreenLeftX() {
		if (this.viewCamera == null)
			return 0.0;
		return this.viewCamera.getX() - getDrawWidth() / 2;
	}

	public double getScreenTopY() {
		if (viewCamera == null)
			return 0.0;
		return viewCamera.getY() - getDrawHeight() / 2;
	}

	public double getScreenBottomY() {
		if (viewCamera == null)
			return getDrawHeight();
		return viewCamera.getY() + getDrawHeight() / 2;
	}

	protected void setUseResetOnPausingButton(boolean b) {
		useResetOnPausingButton = b;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setMaxStage(int maxStage) {
		this.maxStage = maxStage;
	}

	public int getSeries() {
		// Stored setting with default 1; setSeries flushes at once.
		return getIntSetting("series", 1);
	}

	public void setSeries(int series) {
		setIntSetting("series", series);
		flushSettings();
	}

	public void setSubPhase(int p) {
		// onSubPhaseStart still sees the old value in subPhase; frameCount restarts at 0.
		onSubPhaseStart(p);
		subPhase = p;
		frameCount = 0;
	}

	protected boolean isTitlePhase(int p) {
		return p == 0;
	}

	public void setPhase(int p) {
		// Resets frameCount, closes every scene, empties sprites and sets pause button visibility
		// before onPhaseStart, which still sees the old value in phase; subPhase then returns to 0
		// without calling onSubPhaseStart.
		mouseMode = PlatformInfo.isMouseDevice();
		frameCount = 0;
		eventManager.disposeAll();
		clearSprites();
		if (pauseButton != null) {
			pauseButton.setVisible(usePauseButton && isPauseButtonPhase(p));
			pauseButton.invalidateLayout();
		}
		if (isTitlePhase(p)) {
			// External strings are enabled only when isDebugMode is true and the name check
			// setting is set.
			StringResources.setUseExternal(isDebugMode() && getBoolSetting(nameSettingCheckKey, false));
		}
		onPhaseStart(p);

		phase = p;
		subPhase = 0;
	}

	protected void onSubPhaseStart(int subPhase) {
	}

	public void setNextPhase(int p) {
		// Deferred: updateScene applies it at the start of the next frame and drawScene skips
		// drawing until then.
		nextPhase = p;
	}

	public void setNextSubPhase(int p) {
		nextSubPhase = p;
	}

	@Deprecated
	public void setTriggerToNextPhase(int p) {
		nextPhase = p;
	}

	public void setPaintEnemiesAfterMine(boolean b) {
		paintEnemiesAfterMine = b;
	}

	public final void setShake(boolean b, int type) {
		// Repeat -1 leaves the duration of 15 as the only end, and only for types 0 to 2.
		setShakeParams(b, type, -1, 15);
	}

	public final void setScreenShake(boolean b) {
		// Horizontal type-0 shake starting at 15 and ending on its fifteenth even frame; passing
		// false also resets the type to 0.
		setShakeParams(b, 0, -1, 15);
	}

	public boolean isSeasonalEffectDisabled() {
		return seasonalEffectDisabled;
	}

	public void setSeasonalEffectDisabled(boolean seasonalEffectDisabled) {
		// Saved and flushed at once; loadSettings() reads it back.
		this.seasonalEffectDisabled = seasonalEffectDisabled;
		setBoolSetting("disable_seasonal_effect", seasonalEffectDisabled);
		this.flushSettings();
	}

	public void setSpecialOpeningDone(boolean specialOpeningDone) {
		this.specialOpeningDone = specialOpeningDone;
	}

	public void setPhaseAfterOpening(int phaseAfterOpening) {
		this.phaseAfterOpening = phaseAfterOpening;
	}

	@Override
	public void resetGame() {
		// Clears input, shake, queued phase changes, scenes and every object list before the base
		// reset; afterwards, if p_ck is unset and the package name does not match the one built
		// from appGroup and appId, the current time is stored in p_ck for initAll to check.
		leftPressed = rightPressed = downPressed = upPressed = tapPressed = multiTouchPressed = holdPressed = false;
		shakeActive = false;
		eventsEnabled = true;
		shakeOffsetX = 0;
		shakeOffsetY = 0;
		nextPhase = -9999; //リセット時のみ初期化
		nextSubPhase = -9999;
		//すべてのモーダルを消す
		eventManager.disposeAll();
		if (mine != null) {
			mine.resetDrawn();
		}
		clearSprites();
		//
		this.clearEnemies();
		clearMineMembers();
		clearGroundObjects();
		clearFrontObjects();
		this.clearEffects();
		clearParticles();
		//
		super.resetGame();

		//正規のパッケージ名でない場合、現在時刻を p_ck に記録する
		if (getLongSetting("p_ck", 0L) == 0L) {
			String pkgName = activity.getApplicationContext().getPackageName();
			if (pkgName.endsWith("_android")) {
				// _android is 8 characters, so "a.b_android" becomes "a.b".
				pkgName = pkgName.substring(0, pkgName.length() - 8);
			}
			if (!pkgName.equals("jp.ne.valrevex.android."
					+ appGroup + "." + appId)
					&& !appId.contains("mijinko") && !appId.contains("osanpo")) {
				Stopwatch clock = new Stopwatch();
				long current = clock.now();
				setLongSetting("p_ck", current);
				flushSettings();
			}
		}
	}

	public ObjectList getMineMembers() {
		return mineMembers;
	}

	// Names the scenes, dialogs and effects use for the setting, sound and log members above.

	public String getString(String key, String defaultValue) {
		return getStringSetting(key, defaultValue);
	}

	public String loadString(String key, String defaultValue) {
		return getStringSetting(key, defaultValue);
	}

	public String getSetting(String key, String defaultValue) {
		return getStringSetting(key, defaultValue);
	}

	public void putSetting(String key, String value) {
		setStringSetting(key, value);
	}

	public void putString(String key, String value) {
		setStringSetting(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getBoolSetting(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		setBoolSetting(key, value);
	}

	public int getInt(String key, int defaultValue) {
		return getIntSetting(key, defaultValue);
	}

	public void putInt(String key, int value) {
		setIntSetting(key, value);
	}

	public void commit() {
		flushSettings();
	}

	public void playSound(String name) {
		queueSound(name);
	}

	public void logException(Exception e) {
		logError(e);
	}

	public void reportException(Exception e) {
		logError(e);
	}

	/**
	 * The network state as last read by refreshState().
	 */
	public boolean isOnline() {
		return online;
	}

	public void refreshState() {
		// online is true only when an active network exists and reports connected; no active
		// network gives false.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		online = info != null && info.isConnected();
	}
}
