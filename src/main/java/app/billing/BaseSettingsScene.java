/*
 * Builds a settings screen with checkboxes for sound, background music and seasonal effects, save
 * and load buttons, and a grid of language toggles. createObjects creates every widget hidden and
 * seeds it from the current game state. setActive and the first update frame reveal the widgets,
 * with the seasonal and save/load controls gated by seasonalEnabled and saveLoadEnabled. onRefresh
 * computes all positions from the language grid, and onPress turns taps into setting changes.
 * After a load dialog is started, onUpdate polls each frame for loaded data, then applies it and
 * resets the game.
 */
package app.billing;

import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.ImageToggle;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.SkmGameView;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.game.MenuButton;
import jp.ne.valrevex.util.andr_applet.game.SaveLoadLauncher;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.ToggleGroup;
import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.StringResources;

public abstract class BaseSettingsScene extends Scene {

    protected boolean saveLoadEnabled;

    /**
     * Gates the seasonal-effect checkbox; it starts false, so that checkbox stays hidden and
     * unplaced unless something sets it.
     */
    protected boolean seasonalEnabled;

    /**
     * Language tag chosen here, in hyphen form such as "pt-BR"; it starts as the current locale
     * and changes only when a language toggle is tapped.
     */
    protected String language;

    //セーブ
    protected MenuButton saveButton;
    //ロード
    protected MenuButton loadButton;

    protected CheckBox soundToggle;

    protected CheckBox bgmToggle;

    protected CheckBox seasonalToggle;

    /**
     * One toggle per supported language, in getSupportedLangs order, each tagged with its language
     * code.
     */
    protected ImageToggle[] languageButtons;

    /**
     * Null until the load button is first tapped; from then on onUpdate polls every frame for
     * loaded data.
     */
    protected SaveLoadLauncher loadDialog;

    protected final RgbColor grayColor = new RgbColor(230, 230, 230);

    protected boolean compactLayout;

    public BaseSettingsScene() {
        this(false);
    }

    public BaseSettingsScene(boolean isCompact) {
        compactLayout = isCompact;
        initialize();
    }

    /**
     * Swaps underscores for hyphens in the "lang" text, so "pt_BR" becomes "pt-BR", the form
     * compared against the supported language codes.
     */
    private String getLocaleTag() {
        return AppContext.getCommonText().getRawString("lang").replace("_", "-");
    }

    /**
     * Screen size is captured only on activation, before the base class runs. Deactivation hides
     * the language, seasonal, save and load widgets; activation shows them per their flags and
     * lays everything out via refresh.
     */
    @Override
    public void setActive(boolean b) {
        if (b) {
            screenWidth = AppContext.getGame().getBaseDrawWidth();
            screenHeight = AppContext.getGame().getBaseDrawHeight();
        }
        super.setActive(b);
        for (int j = languageButtons.length - 1; j >= 0; j--) {
            languageButtons[j].setVisible(b);
        }
        seasonalToggle.setVisible(b && seasonalEnabled);
        saveButton.setVisible(b && saveLoadEnabled);
        loadButton.setVisible(b && saveLoadEnabled);
        // When save/load is off, both buttons are also removed from activeObjects, in addition to
        // being hidden.
        if (!saveLoadEnabled) {
            activeObjects.remove(saveButton);
            activeObjects.remove(loadButton);
        }
        if (b) {
            refresh();
        }
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Only changes visibility; onRefresh places these buttons only while the flag is true, so
     * enabling it later needs a refresh before they are positioned.
     */
    public void setSaveLoadEnabled(boolean pSaveLoadEnabled) {
        saveLoadEnabled = pSaveLoadEnabled;
        saveButton.setVisible(pSaveLoadEnabled);
        loadButton.setVisible(pSaveLoadEnabled);
    }

    /**
     * Hit tests run in a fixed order and only the first match is handled; returns true when a
     * control took the tap, false when inactive or nothing was hit.
     */
    @Override
    public boolean onPress(double x, double y, int id) {
        if (!isActive()) {
            return false;
        }
        SkmGameView game = AppContext.getGame();
        if (soundToggle.contains(x, y)) {
            // The box's state goes both to the player and to the stored "isSoundEnabled" setting;
            // turning sound off also clears the game's queues.
            AppContext.getSoundPlayer().setEnabled(soundToggle.isChecked());
            AppContext.getGame().setBoolSetting("isSoundEnabled", soundToggle.isChecked());
            if (!soundToggle.isChecked()) {
                game.clearQueues();
            }
        } else if (bgmToggle.contains(x, y)) {
            AppContext.getBgmPlayer().setEnabled(bgmToggle.isChecked());
            AppContext.getGame().setBoolSetting("isBgmEnabled", bgmToggle.isChecked());
            if (bgmToggle.isChecked()) {
                AppContext.getBgmPlayer().resume();
            } else {
                AppContext.getBgmPlayer().pause();
            }
        } else if (seasonalToggle.contains(x, y)) {
            // A checked box means seasonal effects are disabled, matching the
            // "disable_seasonal_effect" label.
            this.game.setSeasonalEffectDisabled(seasonalToggle.isChecked());
        } else if (saveButton.contains(x, y)) {
            SaveLoadLauncher d = new SaveLoadLauncher(true, game.getRegisterUserUrl());
            d.saveOrCancel(true);
        } else if (loadButton.contains(x, y)) {
            // The load dialog is kept in a field because onUpdate polls for its result only while
            // loadDialog is non-null.
            loadDialog = new SaveLoadLauncher(false, game.getRegisterUserUrl());
            loadDialog.startSaveLoadDialog(AppContext.getGame().getActivity());
        } else {
            // A language hit only records the tag in language, which getLanguage exposes; nothing
            // is applied here.
            for (int i = 0; i < languageButtons.length; i++) {
                if (languageButtons[i].contains(x, y)) {
                    language = languageButtons[i].getTag();
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    protected void createObjects() {
        saveLoadEnabled = true;
        language = getLocaleTag();
        AppContext.getLocalText();
        StringResources commonText = AppContext.getCommonText();
        {
            FontSpec fontSpec = new FontSpec(14);
            //セーブ
            saveButton = new MenuButton(commonText.getRawString("save"), fontSpec);
            saveButton.setVisible(false);
            addObject(saveButton);
            //ロード
            loadButton = new MenuButton(commonText.getRawString("load"), fontSpec);
            loadButton.setVisible(false);
            addObject(loadButton);
        }
        {
            FontSpec fontSpec = new FontSpec(14);
            SkmImage whiteClip = new SkmImage(jp.ne.valrevex.util.andr_applet.ViewIds.resourceIdH);
            SkmImage blackClip = new SkmImage(jp.ne.valrevex.util.andr_applet.ViewIds.resourceIdG);
            //サウンド
            soundToggle = new CheckBox(commonText.getRawString("sound"), 0, 0, false, fontSpec);
            soundToggle.setVisible(false);
            soundToggle.setPressedTextColor(RgbColor.WHITE);
            soundToggle.setImages(whiteClip, blackClip);
            // Each checkbox starts from the live player or game state, so it reflects settings
            // changed elsewhere.
            soundToggle.setChecked(AppContext.getGame().getSoundPlayer().isEnabled());
            //BGM
            bgmToggle = new CheckBox(commonText.getRawString("bgm"), 0, 0, false, fontSpec);
            bgmToggle.setVisible(false);
            bgmToggle.setPressedTextColor(RgbColor.WHITE);
            bgmToggle.setImages(whiteClip, blackClip);
            bgmToggle.setChecked(AppContext.getGame().getBgmPlayer().isEnabled());
            //季節エフェクト無効
            seasonalToggle = new CheckBox(commonText.getRawString("disable_seasonal_effect"), 0, 0, false, fontSpec);
            seasonalToggle.setVisible(false);
            seasonalToggle.setPressedTextColor(RgbColor.WHITE);
            seasonalToggle.setImages(whiteClip, blackClip);
            seasonalToggle.setChecked(AppContext.getGame().isSeasonalEffectDisabled());
        }
        addObject(soundToggle);
        addObject(bgmToggle);
        addObject(seasonalToggle);
        ToggleGroup tg = new ToggleGroup();
        String[] langs = AppContext.getGame().getSupportedLangs();
        languageButtons = new ImageToggle[langs.length];
        {
            FontSpec fontSpec = new FontSpec(18);
            String currentLang = getLocaleTag();
            for (int i = 0; i < langs.length; i++) {
                languageButtons[i] = new ImageToggle(commonText.getRawString("lang_" + langs[i]), 0, 0, false, fontSpec);
                languageButtons[i].setVisible(false);
                // Only the toggle whose code equals the current locale tag starts active.
                languageButtons[i].setActive(currentLang.equals(langs[i]));
                languageButtons[i].setTag(langs[i]);
                languageButtons[i].setColors(RgbColor.WHITE, RgbColor.GRAY);
                tg.add(languageButtons[i]);
                addObject(languageButtons[i]);
            }
            // Equal widths let onRefresh derive the whole grid from the first button's width.
            TextButton.unifyWidths(0, languageButtons);
        }
    }

    @Override
    protected void onUpdate() {
        // On the first frame after activation every object is shown, then the seasonal and
        // save/load controls are hidden again if their flags are off.
        if (active && frameCount == 1) {
            for (int i = objects.size() - 1; i >= 0; i--) {
                ((Widget) objects.get(i)).setVisible(true);
            }
            seasonalToggle.setVisible(seasonalEnabled);
            saveButton.setVisible(saveLoadEnabled);
            loadButton.setVisible(saveLoadEnabled);
        }
        if (loadDialog != null) {
            String jsonString = AppContext.localize("loadedData");
            if (jsonString != null) {
                AppContext.getBgmPlayer().stop();
                // Clearing the key right after reading it stops the same data from being applied
                // again on the next frame.
                AppContext.putString("loadedData", null);
                AppContext.getGame().loadSettings(jsonString);
                AppContext.getGame().resetGame();
            }
        }
    }

    /**
     * With 3 columns, 80-wide language buttons and a base width of 800, buttonWidth is 100 and
     * leftPos is 400 - 4*100/2 = 200, so button 0 sits at (300, 90) and button 4 at (400, 130);
     * the slot at leftPos stays empty.
     */
    @Override
    protected void onRefresh() {
        GraphicsContext g = AppContext.getGraphics();
        int columns;
        if (compactLayout) {
            columns = 2;
        } else {
            columns = 3;
        }
        int interval = 20;
        // Assumes at least one supported language, since the cell width comes from the first
        // button.
        int buttonWidth = languageButtons[0].getWidth() + interval;
        int leftPos = AppContext.getGame().getBaseDrawWidth() / 2 - (columns + 1) * buttonWidth / 2;
        for (int i = 0; i < languageButtons.length; i++) {
            languageButtons[i].setPosition(leftPos + buttonWidth * (1 + i % columns), 90 + 40 * MathUtil.toInt(i / columns));
        }
        FontSpec titleFontSpec = new FontSpec(FontSpec.DEFAULT_STYLE, 20);
        String title = AppContext.getCommonText().getRawString("language");
        g.setTextStyle(titleFontSpec);
        // The language title's width pushes the checkbox column left of the grid, but never past x
        // = 70.
        int titleRightX = leftPos - g.measureTextWidth(title) - 50;
        if (titleRightX < 70) {
            titleRightX = 70;
        }
        // Index of the last grid row; 5 languages in 3 columns give 1, so y0 = 90 + 40 * 3 = 210,
        // one row below the grid.
        int row = MathUtil.toInt((languageButtons.length - 1) / columns);
        int y0 = 90 + 40 * (row + 2);
        soundToggle.setPosition(titleRightX, y0);
        int x0 = titleRightX + soundToggle.getWidth() + interval * 2;
        bgmToggle.setPosition(x0, y0);
        // Each optional control shifts y0 down, so save/load sits 110 below the sound row, or 165
        // when the seasonal checkbox is shown.
        if (seasonalEnabled) {
            y0 += 55;
            seasonalToggle.setPosition(titleRightX, y0);
        }
        if (saveLoadEnabled) {
            y0 += 110;
            int saveX = titleRightX + interval;
            saveButton.setPosition(saveX, y0);
            loadButton.setPosition(saveX + saveButton.getWidth() + 30, saveButton.getY());
        }
    }

}
