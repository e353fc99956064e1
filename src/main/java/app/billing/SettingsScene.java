/*
 * Settings screen offering save, load and reset-all-data buttons. The constructor runs initialize,
 * so the buttons exist before setActive or onRefresh use them. Pressing save or load first calls
 * the game's connection check with a callback that builds the save or load launcher; reset opens a
 * confirmation dialog whose confirm path clears, flushes and resets the game's settings. After a
 * load launcher has been created, onUpdate checks for loaded data each frame and, once it appears,
 * applies it and restarts the game.
 */
package app.billing;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ConfirmDialog;
import jp.ne.valrevex.util.andr_applet.ConfirmListener;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.AbstractGameView;
import jp.ne.valrevex.util.andr_applet.game.MenuButton;
import jp.ne.valrevex.util.andr_applet.game.SaveLoadLauncher;

public class SettingsScene extends Scene {
    
    protected MenuButton saveButton;
    protected MenuButton loadButton;
    protected MenuButton resetButton;
    protected SaveLoadLauncher loadDialog;
    protected final RgbColor backgroundColor = new RgbColor(230, 230, 230);
    protected boolean saveLoadEnabled;
    protected boolean standalone;
    /**
     * プラットフォームが制限されているか
     */
    protected boolean platformLimited;
    /**
     * コンストラクタ
     */
    public SettingsScene() {
        this(false);
    }

    /**
     * コンストラクタ
     *
     * @param standalone スタンドアロンアプリかどうか
     */
    public SettingsScene(boolean standalone) {
        this.standalone = standalone;
        initialize();
    }

    @Override
    public void setActive(boolean b) {
        if (b) {
            // Reactivation always uses the base draw size, whatever Scene.setUseBaseSize says.
            screenWidth = AppContext.getGame().getBaseDrawWidth();
            screenHeight = AppContext.getGame().getBaseDrawHeight();
        }
        super.setActive(b);
        // Runs even when super.setActive returned early, so button visibility is reapplied on
        // every call.
        saveButton.setVisible(b && saveLoadEnabled);
        loadButton.setVisible(b && saveLoadEnabled);
        resetButton.setVisible(b);
        if (!saveLoadEnabled) {
            // Keeps the save and load buttons out of the set Scene.setActive restores, so
            // reactivation does not show them when save/load is off; the reset button then moves
            // up to y 110.
            activeObjects.remove(saveButton);
            activeObjects.remove(loadButton);
            resetButton.setY(110);
        }
    }

    @Override
    public boolean onPress(double x, double y, int id) {
        if (!isActive()) {
            return false;
        }
        final AbstractGameView game = AppContext.getGame();
        StringListener listener = null;
        // Save and load do nothing at press time: the launcher is only built inside the callback
        // handed to checkConnection.
        if (saveButton.contains(x, y)) {
            listener = new StringListener() {
                @Override
                public void onText(String token) {
                    SaveLoadLauncher dialog = new SaveLoadLauncher(true, game.getRegisterUserUrl());
                    dialog.setPlatformLimited(platformLimited);
                    dialog.saveOrCancel(true);
                }
            };
        } else if (loadButton.contains(x, y)) {
            listener = new StringListener() {
                @Override
                public void onText(String token) {
                    // Storing the load popup in loadDialog is what makes onUpdate start
                    // checking for loaded data.
                    loadDialog = new SaveLoadLauncher(false, game.getRegisterUserUrl());
                    loadDialog.setPlatformLimited(platformLimited);
                    loadDialog.saveOrCancel(true);
                }
            };
        } else if (resetButton.contains(x, y)) {
            StringResources resources = AppContext.getCommonText();
            ConfirmDialog dialog = new ConfirmDialog("confirm_reset_all_data", resources.getRawString("reset_all_data"),
                    resources.getRawString("confirm_reset_all_data"));
            ConfirmListener confirmListener = new ConfirmListener() {
                @Override
                public void onConfirm() {
                    AppContext.getGame().clearSettings();
                    AppContext.getGame().flushSettings();
                    AppContext.getGame().requestReset();
                }

                @Override
                public void onCancel() {
                }
            };
            dialog.setListener(confirmListener);
            dialog.setVisible(true);
            return true;
        } else {
            // Any press while active counts as handled, even outside the three buttons.
            return true;
        }
        game.checkConnection(listener);
        return true;
    }

    @Override
    protected void createObjects() {
        // Always true here, so the branches that hide save and load only apply when a subclass
        // clears it.
        saveLoadEnabled = true;
        StringResources resources = AppContext.getCommonText();
        final FontSpec font = new FontSpec(14);
        saveButton = new MenuButton(resources.getRawString("save"), font);
        // Buttons start hidden and only appear through setActive or the second update after
        // activation.
        saveButton.setVisible(false);
        addObject(saveButton);
        loadButton = new MenuButton(resources.getRawString("load"), font);
        loadButton.setVisible(false);
        addObject(loadButton);
        resetButton = new MenuButton(resources.getRawString("reset_all_data"), font);
        resetButton.setVisible(false);
        addObject(resetButton);
    }

    @Override
    protected void paintContent(GraphicsContext g) {
        StringResources resources = AppContext.getCommonText();

        // グラフィックをクリア
        g.setSolidColor(RgbColor.BLACK);
        g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);

        FontSpec style = new FontSpec(FontSpec.DEFAULT_STYLE, 28);
        g.setTextStyle(style);
        g.setSolidColor(backgroundColor);
        g.drawTextAtCenter(resources.getRawString("settings"), screenWidth / 2, 40);
        style = new FontSpec(FontSpec.DEFAULT_STYLE, 20);
        g.setSolidColor(RgbColor.WHITE);
        g.setTextStyle(style);
        // Explanation text is anchored to the save button: 20 left of its X and 70 below its Y,
        // with the platform note 30 lower still.
        int x = saveButton.getX() - 20;
        if (saveLoadEnabled) {
            g.setTextStyle(new FontSpec(14));
            g.drawTextAt(resources.getRawString("explanation_save_load"), x, saveButton.getY() + 70);
        }
        if (platformLimited) {
            // Drawn in the last text style set: size 14 when save/load is on, otherwise the
            // size-20 style.
            g.drawTextAt(resources.getRawString("platform_limited_save_load"), x, saveButton.getY() + 100);
        }
    }

    @Override
    protected void onUpdate() {
        // アクティブになった直後にウィジェットを再表示
        if (active && frameCount == 1) {
            for (int i = objects.size() - 1; i >= 0; i--) {
                ((Widget) objects.get(i)).setVisible(true);
            }
            saveButton.setVisible(saveLoadEnabled);
            loadButton.setVisible(saveLoadEnabled);
        }
        if (loadDialog != null) {
            // ロードされたデータがあれば設定に反映
            String data = AppContext.localize("loadedData");
            // Loading only happens once a non-null value is found; until then the check repeats on
            // every update.
            if (data != null) {
                AppContext.putString("loadedData", null);
                AppContext.getGame().loadSettings(data);
                // リスタート
                AppContext.getGame().resetGame();
            }
        }
    }

    @Override
    protected void onRefresh() {
        AppContext.getGraphics().setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 20));
        saveButton.setPosition(90, 70);
        // The load button sits beside the save button: its X is the save width plus 120, e.g. 200
        // for an 80-wide button, on the same Y.
        loadButton.setPosition(saveButton.getWidth() + 120, saveButton.getY());
        // Reset goes to y 210 here; setActive moves it to 110 when save/load is off.
        resetButton.setPosition(90, 210);
    }

}
