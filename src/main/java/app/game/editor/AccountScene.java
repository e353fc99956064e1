/*
 * Account page of the settings screen: besides the base settings controls it adds a tutorial-again
 * checkbox and a logout button, and onRefresh places these in a column left of the language button
 * grid. Logout deletes the saved login and moves the scene to the logged-out stage. In that stage
 * a dimmed notice covers the page and every press is swallowed until frameCount reaches 100, when
 * onUpdate returns to the menu stage. onStageChanged shows the parent button and activates the
 * scene only in the menu stage, then refreshes the layout.
 */
package app.game.editor;

import app.billing.BaseSettingsScene;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.game.MenuButton;

public class AccountScene extends BaseSettingsScene {

    private String userId;
    private MenuButton logoutButton;
    private CheckBox tutorialCheckbox;
    /**
     * Stage ids compared with stageId: MODE_MENU is the normal page and MODE_LOGGED_OUT shows the
     * notice overlay.
     */
    private final int MODE_MENU = 0;
    private final int MODE_LOGGED_OUT = 1;
    private MenuButton parentButton;

    public AccountScene(final MenuButton parent) {
        parentButton = parent;
    }

    @Override
    public boolean onPress(final double x0, final double y0, final int pointerId) {
        if (stageId == MODE_LOGGED_OUT) {
            // A tap between frames 31 and 97 of the notice jumps frameCount to 99, one short of
            // the 100 at which onUpdate goes back to the menu. Taps in the first 30 frames do
            // nothing.
            if ((30 < frameCount) && (frameCount < 98)) {
                frameCount = 99;
            }
        } else {
            if (!isActive()) {
                return false;
            }
            // The base class gets the press first, so its controls take priority over this scene's
            // own.
            if (super.onPress(x0, y0, pointerId)) { 
                return true;
            }
            if (tutorialCheckbox.contains(x0, y0)) {
                // Stores the state that isChecked reports after the press and commits it at once.
                game.putBoolean("tutorial_again", tutorialCheckbox.isChecked());
                game.commit();
                return true;
            }
            if (logoutButton.contains(x0, y0)) {
                // Removes the saved login, plays the "pen" sound and shows the logged-out notice;
                // the logout button stays disabled until the scene is built again.
                game.removeSetting("user_id");
                game.removeSetting("password");
                game.commit();
                // Clearing userId also stops paintContent from drawing the codename line.
                userId = null;
                logoutButton.setEnabled(false);
                setPendingStage(MODE_LOGGED_OUT);
                game.queueSound("pen");
                return true;
            }
        }
        return true;
    }
    
    @Override
    protected void createObjects() {
        super.createObjects();
        userId = game.getString("user_id", null);
        final StringResources str = AppContext.getCommonText();
        final FontSpec font = new FontSpec(14);
        logoutButton = new MenuButton(str.getRawString("logout_button"), font);
        logoutButton.setEnabled(userId != null);
        addObject(logoutButton);
        
        final FontSpec font2 = new FontSpec(14);
        final SkmImage checkedImage = new SkmImage("w_check_on.png");
        final SkmImage uncheckedImage = new SkmImage("w_check_off.png");
        final StringResources localText = AppContext.getLocalText();
        tutorialCheckbox = new CheckBox(localText.getRawString("check_tutorial_again"), 0, 0, false, font2);
        tutorialCheckbox.setPressedTextColor(RgbColor.WHITE);
        tutorialCheckbox.setImages(checkedImage, uncheckedImage);
        tutorialCheckbox.setChecked(AppContext.getGame().getBoolean("tutorial_again", true));
        addObject(tutorialCheckbox);
    }
    
    @Override
    protected void paintContent(final GraphicsContext g) {
        final StringResources str = AppContext.getCommonText();
        g.setSolidColor(RgbColor.BLACK);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 28));
        g.setSolidColor(grayColor);
        g.drawTextAtCenter(str.getRawString("settings"), screenWidth / 2, 40);
        final FontSpec subFont = new FontSpec(FontSpec.DEFAULT_STYLE, 20);
        g.setSolidColor(RgbColor.WHITE);
        g.setTextStyle(subFont);
        final String language = str.getRawString("language");
        final int langWidth = g.measureTextWidth(language);
        // langStart is the x of the first language button column set in onRefresh, and the label
        // ends 50 pixels left of it; with screenWidth 800 and an 80-pixel label, langStart is 290
        // and pos is 160.
        final int langStart = screenWidth / 2 - 110;
        final int pos = langStart - langWidth - 50;
        g.drawTextAt(language, pos, 100);

        if (saveLoadEnabled) {
            g.setTextStyle(new FontSpec(14));
            g.drawTextAt(str.getRawString("explanation_save_load"), pos, 350);
        }
        g.setTextStyle(subFont);
        if (userId != null) {
            final boolean japanese = "ja".equals(str.getRawString("lang"));
            // Japanese text takes a full-width colon, other languages an ASCII colon and a space;
            // the line is drawn 20 pixels right of the logout button, level with its middle.
            final String idStr = str.getRawString("codename") + (japanese ? "\uff1a" : ": ") + userId;
            g.drawTextAt(idStr, logoutButton.getX() + logoutButton.getWidth() + 20, logoutButton.getY() + logoutButton.getHeight() / 2 + 4);
        }
        if (stageId == MODE_LOGGED_OUT){
            g.setSolidColor(new RgbColor(0,0,0,160));
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setSolidColor(RgbColor.WHITE);
            g.setTextStyle(new FontSpec(24));
            g.drawTextAtCenter(AppContext.getCommonText().getRawString("logged_out"), screenWidth / 2, screenHeight / 2);
        }
    }
    
    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (stageId == MODE_LOGGED_OUT) {
            if (frameCount == 100) {
                changeStage(MODE_MENU);
            }
        }
    }
    
    @Override
    protected void onStageChanged(final int st) {
        // Only the menu stage shows the parent button and leaves the scene active; the logged-out
        // stage relies on the branch in onPress that runs before the isActive check.
        parentButton.setVisible(st == MODE_MENU);
        setActive(st == MODE_MENU);
        refresh();
    }
    
    @Override
    protected void onRefresh() {
        super.onRefresh();
        for (int i = 0; i < languageButtons.length; i++) {
            // Three columns 120 pixels apart and rows 40 pixels apart starting at y 80; button 4
            // lands in column 1, row 1, at (screenWidth / 2 + 10, 120).
            final int x = screenWidth / 2 - 110 + (i % 3) * 120;
            final int y = MathUtil.toInt(i / 3) * 40 + 80;
            languageButtons[i].setPosition(x, y);
        }
        
        // Repeats paintContent's measurement so this column x matches where the language label is
        // drawn; the two must change together.
        final GraphicsContext g = AppContext.getGraphics();
        final FontSpec subFont = new FontSpec(FontSpec.DEFAULT_STYLE, 20);
        final String language = AppContext.getCommonText().getRawString("language");
        g.setTextStyle(subFont);
        final int langWidth = g.measureTextWidth(language);
        final int langStart = screenWidth / 2 - 110;
        final int pos = langStart - langWidth - 50;
        // Left column: sound and bgm toggles share the row at y 220, then the checkbox is 50 below
        // and the logout button 110 below.
        soundToggle.setPosition(pos, 220);
        bgmToggle.setPosition(pos + 40 + soundToggle.getWidth(), 220);
        tutorialCheckbox.setPosition(pos, 220 + 50);
        logoutButton.setPosition(pos, 220 + 110);
    }
}
