/*
 * Base class for a game screen: it keeps the widgets it registers with the game, reacts to touch
 * and key input, and runs a per-frame update that applies pending stage or layer changes before
 * calling the subclass hook. The constructor reads the screen size. Then initialize must run so
 * that pendingStage and pendingLayer become -1 and createObjects builds the widgets; before that
 * both start at 0, which update would take as a pending change. Sub-scenes in subScenes are
 * resized, refreshed and disposed along with their parent, and setActive hides the widgets while
 * the scene is covered and restores them when it returns to the front.
 */
package app.billing;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ImageToggle;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.ObjectMap;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.AbstractGameView;

/**
 * シーン
 */
public abstract class Scene {

    protected AbstractGameView game;
    protected boolean disposed;
    protected boolean needsInit;
    protected boolean active = true;
    /**
     * Every widget this scene has added to the game; removeObject and removeAllObjects keep it in
     * step with the game's own list.
     */
    protected ObjectList objects = new ObjectList();
    /**
     * Widgets that were visible when the scene was deactivated, so that reactivation shows only
     * those again.
     */
    protected ObjectList activeObjects = new ObjectList();
    protected ObjectMap subScenes = new ObjectMap();
    protected int frameCount;
    protected int stageId;
    protected int pendingStage;
    protected int layerId;
    protected int pendingLayer;
    protected int screenWidth;
    protected int screenHeight;
    protected int pointerId;
    protected int keyCode;
    protected double touchX;
    protected double touchY;
    protected double prevTouchX;
    protected double prevTouchY;
    protected double downX;
    protected double downY;
    /**
     * Starts false, so the press, drag and release handlers only record coordinates until a
     * subclass turns it on.
     */
    protected boolean touchEnabled;
    protected boolean pressed;
    protected boolean released;
    protected boolean dragged;
    /**
     * Shared by every scene: whether changeStage also calls refresh; useBaseSize below chooses the
     * base draw size over the current one.
     */
    private static boolean redrawOnStage;
    private static boolean useBaseSize;

    /**
     * コンストラクタ
     */
    public Scene() {
        game = AppContext.getGame();
        if (useBaseSize) {
            screenWidth = game.getBaseDrawWidth();
            screenHeight = game.getBaseDrawHeight();
        } else {
            screenWidth = game.getDrawWidth();
            screenHeight = game.getDrawHeight();
        }
    }

    public static void setUseBaseSize(boolean b) {
        useBaseSize = b;
    }

    /**
     * ステージ変更時に再描画するかを設定
     */
    public static void setRedrawOnStage(boolean b) {
        redrawOnStage = b;
    }

    /**
     * オブジェクトをゲームから削除
     */
    public void removeObject(Widget object) {
        game.removeObject(object);
        objects.remove(object);
    }

    /**
     * 画面を再設定するとき
     */
    public void resize(int width, int height) {
        // Only the game's draw size sets this scene's size; the width and height arguments are
        // just passed on to the sub-scenes.
        if (useBaseSize) {
            screenWidth = game.getBaseDrawWidth();
            screenHeight = game.getBaseDrawHeight();
        } else {
            screenWidth = game.getDrawWidth();
            screenHeight = game.getDrawHeight();
        }
        Object[] keys = subScenes.keys();
        for (int i = keys.length - 1; i >= 0; i--) {
            Scene s = (Scene) subScenes.get(keys[i]);
            s.resize(width, height);
        }
        // Refresh runs after the sub-scenes are resized, and refresh reaches them again, so each
        // sub-scene's onRefresh runs twice here.
        refresh();
    }

    /**
     * 画面の情報をアップデート
     */
    public void update() {
        // A requested reinit disposes the scene and skips the rest of the frame, including the
        // frame counter; SceneStack.removeDisposedScenes then drops disposed scenes.
        if (needsInit) {
            needsInit = false;
            dispose();
            return;
        }
        // Pending changes are applied before onUpdate, so the hook sees the new stage or layer in
        // the same frame the change takes effect.
        if (pendingStage != -1) {
            changeStage(pendingStage);
            pendingStage = -1;
        }
        if (pendingLayer != -1) {
            changeLayer(pendingLayer);
            pendingLayer = -1;
        }
        onUpdate();
        // Counts updates since the last activation or stage or layer change; the first onUpdate
        // after a reset sees 0.
        frameCount++;
    }

    /**
     * 動作中かどうかを切り替え
     */
    public void setActive(boolean active) {
        // Repeated calls with the same value do nothing, so a second deactivation cannot overwrite
        // the recorded set of visible widgets.
        if (this.active == active) {
            return;
        }
        int i;
        if (active) {
            // 動作中に変更
            for (i = objects.size() - 1; i >= 0; i--) {
                Widget object = (Widget) objects.get(i);
                // Example: with three widgets of which two were visible at deactivation, only
                // those two are shown again and the third stays hidden.
                if (activeObjects.contains(object)) {
                    object.setVisible(true);
                }
            }
            activeObjects.clear();
            frameCount = 0;
        } else {
            // 非動作中に変更
            activeObjects.clear();
            for (i = objects.size() - 1; i >= 0; i--) {
                Widget object = (Widget) objects.get(i);
                if (object.isVisible()) {
                    activeObjects.add(object);
                }
                object.setVisible(false);
            }
        }
        this.active = active;
    }

    /**
     * 引数のステージを待機中にする
     */
    protected void setPendingStage(int stage) {
        pendingStage = stage;
    }

    /**
     * 引数のステージに移動
     */
    public void changeStage(int stage) {
        // The hook runs before stageId changes, so it can compare the old stageId field with the
        // new stage argument.
        onStageChanged(stage);
        frameCount = 0;
        // A new stage always starts at layer 0 and drops any pending stage or layer request.
        layerId = 0;
        pendingStage = -1;
        pendingLayer = -1;
        stageId = stage;

        if (redrawOnStage) {
            refresh();
        }
    }

    /**
     * 引数のレイヤーに移動
     */
    public void changeLayer(int layer) {
        // As with stages, the hook still sees the old layerId; unlike a stage change, a layer
        // change always refreshes.
        onLayerChanged(layer);
        frameCount = 0;
        layerId = layer;
        pendingLayer = -1;
        refresh();
    }

    public void refresh() {
        onRefresh();
        Object[] keys = subScenes.keys();
        for (int i = keys.length - 1; i >= 0; i--) {
            Scene s = (Scene) subScenes.get(keys[i]);
            s.refresh();
        }
    }

    /**
     * ゲームにオブジェクトを追加
     */
    public void addObject(Widget object) {
        game.addObject(object);
        objects.add(object);
    }

    public void dispose() {
        // Widgets leave the game first, then sub-scenes are disposed and cleared, and only then is
        // the scene flagged and the finalize hook called.
        removeAllObjects();
        disposeSubScenes();

        disposed = true;
        finalize();
    }

    public void initialize() {
        pendingStage = -1;
        pendingLayer = -1;
        createObjects();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * 解放時に呼ばれる。サブクラスでオーバーライドできる。
     */
    @Override
    public void finalize() {

    }

    /**
     * ボタンが押されているかどうかを返す
     */
    protected boolean pressButton(double px, double py) {
        int i;
        for (i = objects.size() - 1; i >= 0; i--) {
            Widget object = (Widget) objects.get(i);
            if (object instanceof CheckBox) {
                if (((CheckBox) object).contains(px, py)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * アイテムが押されているかどうかを返す
     */
    protected boolean pressItem(double px, double py) {
        int i;
        for (i = objects.size() - 1; i >= 0; i--) {
            Widget object = (Widget) objects.get(i);
            if (object instanceof ImageToggle) {
                if (((ImageToggle) object).contains(px, py)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * その他が押されているかどうかを返す
     */
    protected boolean pressOther(double px, double py) {
        int i;
        for (i = objects.size() - 1; i >= 0; i--) {
            Widget object = (Widget) objects.get(i);
        }
        return false;
    }

    /**
     * その他がドラッグされているかを返す
     */
    protected boolean dragOther(double px, double py) {
        int i;
        for (i = objects.size() - 1; i >= 0; i--) {
            Widget object = (Widget) objects.get(i);
        }
        return false;
    }

    /**
     * その他がリリースされたかどうかを返す
     */
    protected boolean releaseOther(double px, double py) {
        int i;
        for (i = objects.size() - 1; i >= 0; i--) {
            Widget object = (Widget) objects.get(i);
        }
        return false;
    }

    /**
     * ドラッグされたかどうかを返す
     */
    public boolean onDrag(double dx, double dy) {
        dragged = true;
        // Shifts the last point into prevTouch before storing the new one, so touch minus
        // prevTouch is the movement of this drag step.
        prevTouchX = touchX;
        prevTouchY = touchY;
        touchX = dx;
        touchY = dy;

        return touchEnabled && dragOther(dx, dy);
    }

    /**
     * ドラッグされているかどうかを返す
     */
    public boolean onDragButton(double dx, double dy, int id) {
        dragged = true;
        prevTouchX = touchX;
        prevTouchY = touchY;
        touchX = dx;
        touchY = dy;
        pointerId = id;

        return touchEnabled && dragOther(dx, dy);
    }

    /**
     * プッシュされているかどうかを返す
     */
    public boolean onPress(double x, double y, int id) {
        pressed = true;
        // A press sets the start point and the previous point to the press location, so the first
        // drag after it measures movement from here.
        touchX = prevTouchX = downX = x;
        touchY = prevTouchY = downY = y;
        pointerId = id;
        if (!touchEnabled) {
            return false;
        }
        // CheckBox hits take precedence over ImageToggle hits, then pressOther; the first that
        // reports a hit ends the press with true.
        if (pressButton(x, y)) {
            return true;
        }
        if (pressItem(x, y)) {
            return true;
        }
        if (pressOther(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * リリースされているかを返す
     */
    public boolean onRelease(double x, double y, int id) {
        pressed = false;
        released = true;
        touchX = x;
        touchY = y;
        pointerId = id;
        // The release is recorded even with touch turned off, and the result is always false, so
        // callers never see a release as handled here.
        if (touchEnabled) {
            releaseOther(x, y);
        }
        return false;
    }

    /**
     * キー入力を受け取る。サブクラスでオーバーライドできる
     */
    public boolean onKey(int code) {
        keyCode = code;
        return false;
    }

    protected void onUpdate() {
    }

    protected void onStageChanged(int newStage) {
    }

    /**
     * レイヤー変更時に呼ばれる
     * @param layer 変更後のレイヤー
     */
    protected void onLayerChanged(int layer) {
    }

    /**
     * 再配置時に呼ばれる。オーバーライドして再構築してもいい
     */
    protected void onRefresh() {
    }

    /**
     * シーンを描画
     */
    public void paint(GraphicsContext g) {
        paintContent(g);
    }

    /**
     * 設定変更中の画面を描画
     */
    protected void paintLoading(GraphicsContext g) {
        // グラフィックをクリア
        g.setSolidColor(RgbColor.BLACK);
        // Fills one pixel beyond the screen size so the right and bottom edges are covered too.
        g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
        g.setSolidColor(RgbColor.WHITE);
        g.setTextStyle(new FontSpec(20));

        StringResources resources = AppContext.getCommonText();
        // The text is centred on the screen middle, e.g. (240, 400) on a 480 by 800 screen.
        g.drawTextAtCenter(resources.getRawString("changing_settings"), screenWidth / 2, screenHeight / 2);
    }

    /**
     * サブシーンを解放
     */
    public void disposeSubScenes() {
        Object[] keys = subScenes.keys();
        // Each sub-scene is disposed before the map is cleared, so its own widgets and sub-scenes
        // leave the game too.
        for (int i = keys.length - 1; i >= 0; i--) {
            Scene s = (Scene) subScenes.get(keys[i]);
            s.dispose();
        }
        subScenes.clear();
    }

    public void removeAllObjects() {
        // Walks backwards because removeObject deletes from objects; going forward would skip the
        // entry shifted into the removed slot.
        for (int i = objects.size() - 1; i >= 0; i--) {
            removeObject((Widget) objects.get(i));
        }
    }

    /**
     * オブジェクトの作成
     */
    protected abstract void createObjects();

    /**
     * シーンの中身を表示
     */
    protected abstract void paintContent(GraphicsContext g);

    // Names the game and the editor scenes use for the members above.

    public void add(Widget object) {
        addObject(object);
    }

    public void draw(GraphicsContext g) {
        paint(g);
    }

    public boolean onTouchDown(double x, double y, int id) {
        return onPress(x, y, id);
    }

    public boolean onTouchUp(double x, double y, int id) {
        return onRelease(x, y, id);
    }

    public void requestLayout() {
        refresh();
    }

    /**
     * init and initAll both call initialize, and each call runs createObjects again, adding
     * another set of widgets.
     */
    public void init() {
        initialize();
    }

    public void initAll() {
        initialize();
    }
}
