/*
 * Shows a help screen of seven link buttons in a two-column grid, plus the app version and a
 * multi-line error-report explanation. Each tap builds a StringListener whose onText opens a URL
 * or sends an error report, and onPress passes it to the game's checkConnection instead of acting
 * directly. setActive hides the translation and support buttons for Japanese, and onUpdate
 * re-checks every 100 frames whether an error log exists, to enable the report button.
 */
package app.billing;

import jp.ne.valrevex.util.andr_applet.AppInitializer;
import jp.ne.valrevex.util.andr_applet.game.MenuButton;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.StringResources;

public class HelpScene extends Scene {

    /**
     * Set true in createObjects and never changed here, so only the language decides the
     * translation button's visibility.
     */
    private boolean translationEnabled;

    /**
     * App id, suffixed with "_" and the series number unless the series is 1, so series 2 gives
     * the id plus "_2"; passed to buildTranslationUrl.
     */
    private String appKey;

    //教材一覧
    private MenuButton materialListButton;

    //翻訳
    private MenuButton translationButton;

    //他のゲーム
    private MenuButton otherGamesButton;

    //よくある質問
    private MenuButton faqButton;

    //プライバシーポリシー
    private MenuButton privacyButton;

    //開発者を応援
    private MenuButton supportButton;

    //エラー報告
    private MenuButton errorReportButton;

    private final RgbColor textColor = new RgbColor(230, 230, 230);

    public HelpScene() {
        initialize();
    }

    /**
     * Sets active directly instead of calling the base setActive. A "ja" language hides
     * translation and support, and each activation refreshes whether the report button is enabled.
     */
    @Override
    public void setActive(boolean b) {
        boolean isJp = AppContext.getCommonText().getRawString("lang").equals("ja");
        materialListButton.setVisible(b);
        translationButton.setVisible(b && translationEnabled && !isJp);
        otherGamesButton.setVisible(b);
        faqButton.setVisible(b);
        privacyButton.setVisible(b);
        supportButton.setVisible(b && !isJp);
        errorReportButton.setVisible(b);
        if (b) {
            errorReportButton.setEnabled(AppContext.getGame().hasErrorLog());
        }
        active = b;
    }

    /**
     * Two columns sit symmetrically about the centre with a 20 gap: drawWidth 800 and width 200
     * give x = 190 and x2 = 410. Rows are at y 110, 170 and 230, and the report button alone at
     * 370 after an extra 80.
     */
    @Override
    public void refresh() {
        int drawWidth = AppContext.getGame().getDrawWidth();
        int wid = materialListButton.getWidth();
        int x = drawWidth / 2 - wid - 10;
        int x2 = x + wid + 20;
        int y = 110;
        int interval = 60;
        materialListButton.setPosition(x, y);
        faqButton.setPosition(x2, y);
        y += interval;
        otherGamesButton.setPosition(x, y);
        translationButton.setPosition(x2, y);
        y += interval;
        privacyButton.setPosition(x, y);
        supportButton.setPosition(x2, y);
        y += interval + 80;
        errorReportButton.setPosition(x, y);
    }

    /**
     * Only the first button hit yields an action; a miss returns false without calling
     * checkConnection.
     */
    @Override
    public boolean onPress(double x, double y, int id) {
        jp.ne.valrevex.util.andr_applet.game.AbstractGameView game = AppContext.getGame();
        StringListener sl;
        if (materialListButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    // Each listener captures the game view fetched at press time.
                    AppInitializer.openUrl(game.getMaterialListUrl());
                }
            };
        } else if (translationButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    AppInitializer.openUrl(game.buildTranslationUrl(appKey));
                }
            };
        } else if (otherGamesButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    AppInitializer.openUrl(game.getGameListUrl());
                }
            };
        } else if (faqButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    AppInitializer.openUrl(game.getFaqUrl());
                }
            };
        } else if (privacyButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    AppInitializer.openUrl(game.getPrivacyPolicyUrl());
                }
            };
        } else if (supportButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    AppInitializer.openUrl(game.getSupportMeUrl());
                }
            };
        } else if (errorReportButton.contains(x, y)) {
            sl = new StringListener() {
                @Override
                public void onText(String s) {
                    game.reportError();
                }
            };
        } else {
            return false;
        }
        // The chosen action runs only when checkConnection calls onText; the string it passes is
        // ignored.
        game.checkConnection(sl);
        return true;
    }

    @Override
    protected void createObjects() {
        translationEnabled = true;
        jp.ne.valrevex.util.andr_applet.game.AbstractGameView game = AppContext.getGame();
        StringResources commonText = AppContext.getCommonText();
        FontSpec f = new FontSpec(14);
        appKey = game.getAppId();
        int series = game.getSeries();
        if (series != 1) {
            appKey += "_" + series;
        }
        //教材一覧
        materialListButton = new MenuButton(commonText.getRawString("material_list"), f);
        //翻訳
        translationButton = new MenuButton(commonText.getRawString("translation_link_button"), f);
        //他のゲーム
        otherGamesButton = new MenuButton(commonText.getRawString("other_games"), f);
        //よくある質問
        faqButton = new MenuButton(commonText.getRawString("faq"), f);
        //プライバシーポリシー
        privacyButton = new MenuButton(commonText.getRawString("privacy_policy"), f);
        //開発者を応援
        supportButton = new MenuButton(commonText.getRawString("support_me"), f);
        //エラー報告
        errorReportButton = new MenuButton(commonText.getRawString("error_report"), f);
        // Widths are unified before layout because refresh spaces both columns by
        // materialListButton's width.
        TextButton.unifyWidths(0, materialListButton, translationButton, otherGamesButton, faqButton, privacyButton, supportButton, errorReportButton);
        addObject(materialListButton);
        addObject(translationButton);
        addObject(otherGamesButton);
        addObject(faqButton);
        addObject(privacyButton);
        addObject(supportButton);
        addObject(errorReportButton);
    }

    @Override
    protected void paintContent(GraphicsContext g) {
        int drawWidth = AppContext.getGame().getDrawWidth();
        int drawHeight = AppContext.getGame().getDrawHeight();

        StringResources commonText = AppContext.getCommonText();
        g.setSolidColor(RgbColor.BLACK);
        g.fillRect(0, 0, drawWidth + 1, drawHeight + 1);
        FontSpec f = new FontSpec(FontSpec.DEFAULT_STYLE, 28);
        g.setTextStyle(f);
        g.setSolidColor(textColor);
        g.drawTextAtCenter(commonText.getRawString("help"), drawWidth / 2, 40);
        g.setTextStyle(new FontSpec(14));
        // The version line is left-aligned with the first button column.
        g.drawTextAt(commonText.getRawString("version") + " " + AppContext.getGame().getVersionName(), materialListButton.getX(), 90);
        String errorReportExplanation = commonText.getRawString("error_report_exp");
        // Explanation lines stack upward so the last ends 18 above y 370, the report button's row:
        // three lines land at 316, 334 and 352.
        String strings[] = errorReportExplanation.split("\n");
        for (int i = 0; i < strings.length; i++) {
            g.drawTextAt(strings[i], errorReportButton.getX(), 90 + 280 - strings.length * 18 + i * 18);
        }
    }

    @Override
    protected void onUpdate() {
        // Polling every 100 frames lets the report button become enabled when a log appears while
        // the screen is open.
        if (frameCount % 100 == 0) {
            errorReportButton.setEnabled(AppContext.getGame().hasErrorLog());
        }
    }

}
