/*
 * Robolectric tests drive a GameHost from app start to the title menu, then through the settings
 * panel, the donation panel and the help panel, and check the rules behind them. They tap widgets
 * at their centres and read private fields by reflection. Every test first calls startToTitle,
 * which builds the host; the shared fields `h` and `title` are replaced on each start or restart.
 * A language change restarts the game and changes the JVM's default locale, which is why stop
 * restores the locale captured when the test instance was built.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import app.game.editor.TitleScene;
import app.jump.PenpenConstants;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import jp.ne.valrevex.android.game.penpen_slider.BitmapSurfaceViewShadow;
import jp.ne.valrevex.android.game.penpen_slider.GameHost;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Widget;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, donation, help from the start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class ScreensTest {
  /**
   * JUnit builds a new instance for each test, so this holds the locale from before that test ran.
   */
  private final Locale startLocale = Locale.getDefault();
  /**
   * Set by startToTitle, which every test calls first, so stop can rely on it.
   */
  private GameHost h;
  /**
   * The title scene currently on top; toNewTitle replaces it after each restart, so stale
   * references are never tapped.
   */
  private TitleScene title;

  @After
  public void stop() {
    h.stop();
    Locale.setDefault(startLocale); // a language change sets the JVM's default
  }

  /**
   * The cast to T is unchecked, so a field of the wrong type fails only where the caller uses the
   * value.
   */
  private static <T> T field(Object o, String name) {
    return ReflectionHelpers.getField(o, name);
  }

  private void tap(Widget w) {
    // Taps the widget's centre; for example, a widget at x 100 with width 40 is tapped at x 120.
    int x = w.getX() + w.getWidth() / 2, y = w.getY() + w.getHeight() / 2;
    // Only the upper bounds are checked, so a widget laid out past the right or bottom edge fails
    // here instead of tapping nothing.
    assertTrue("off the screen", x < GameHost.WIDTH && y < GameHost.HEIGHT);
    h.tap(x, y);
  }

  /** Starts the app and waits for the title menu. */
  private void startToTitle() {
    ReflectionHelpers.setStaticField(TitleScene.class, "currentTab", 0); // static: an earlier test may have left tab 1
    h = new GameHost();
    // Clearing the field lets toNewTitle accept the first title scene, since any scene differs
    // from null.
    title = null;
    toNewTitle();
  }

  /** Waits for a new title scene (after a start or a restart of the game) and skips its splash. */
  private void toNewTitle() {
    // Requiring a different object matters after a restart: the old title scene would otherwise
    // satisfy the wait at once.
    assertTrue(h.runUntil(() -> top() instanceof TitleScene && top() != title));
    title = (TitleScene) top();
    h.tap(400, 250);
    // A layerId of 1 is the menu after the splash; buttons tapped before it is shown would miss.
    assertTrue(h.runUntil(() -> (int) field(title, "layerId") == 1));
  }

  private Scene top() {
    return ((SceneStack) field(h.game, "eventManager")).currentScene();
  }

  private String lang() {
    return AppContext.getCommonText().getRawString("lang");
  }

  private BaseSettingsScene openSettings() {
    tap(field(title, "settingsButton"));
    BaseSettingsScene panel = field(title, "settingsPanel");
    // Waiting for the sound toggle to be visible as well as stageId 2 makes sure the panel's
    // widgets are in place before they are tapped.
    assertTrue(h.runUntil(() -> (int) field(title, "stageId") == 2 && panel.soundToggle.isVisible()));
    return panel;
  }

  private void backToTitle() {
    tap(field(title, "backButton"));
  }

  @Test
  public void settingsScreen() {
    startToTitle();
    BaseSettingsScene panel = openSettings();
    // Each of these taps turns a default-on setting off, as the assertions below check.
    tap(panel.soundToggle);
    tap(panel.bgmToggle);
    tap(field(panel, "tutorialCheckbox"));
    assertFalse(AppContext.getSoundPlayer().isEnabled());
    assertFalse(AppContext.getBgmPlayer().isEnabled());
    // The default passed is true, so false proves the stored value.
    assertFalse(h.game.getBoolSetting("tutorial_again", true));
    tap(panel.languageButtons[0]); // Japanese
    backToTitle();
    toNewTitle(); // the game restarts in the new locale
    assertEquals("ja", lang());
    assertEquals("ja", h.game.getStringSetting("lang", null));

    openSettings();
    tap(field(title, "nextTabButton"));
    Widget reset = field(field(title, "dataPanel"), "resetButton");
    assertTrue(h.runUntil(reset::isVisible));
    // Stored and flushed before the reset, so the reset's effect on the account can be checked
    // afterwards.
    h.game.setStringSetting("user_id", "newuser");
    h.game.flushSettings();
    tap(reset);
    assertTrue(h.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
    // Confirming the dialog performs the reset, which restarts the game, so a new title scene
    // follows.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    toNewTitle();
    assertTrue(h.game.getBoolSetting("tutorial_again", true));
    // After the reset the language setting is gone and the tutorial flag is back to its default.
    assertEquals(null, h.game.getStringSetting("lang", null));
    assertEquals("newuser", h.game.getStringSetting("user_id", null)); // the account stays
  }

  @Test
  public void settingsKeptAcrossRestart() {
    startToTitle();
    BaseSettingsScene panel = openSettings();
    tap(panel.soundToggle);
    tap(panel.languageButtons[8]); // Chinese (Taiwan)
    backToTitle();
    // Waits for the new language to take effect before stopping, so the host is not torn down
    // before the change has been applied.
    assertTrue(h.runUntil(() -> "zh_TW".equals(lang())));
    h.stop();

    // The fresh host must read the sound and language choices from the stored settings.
    startToTitle();
    assertFalse(AppContext.getSoundPlayer().isEnabled());
    // Music was never toggled, so it stays enabled.
    assertTrue(AppContext.getBgmPlayer().isEnabled());
    assertEquals("zh_TW", lang());
    panel = openSettings();
    assertFalse(panel.soundToggle.isChecked());
    assertTrue(panel.languageButtons[8].isActive());
    backToTitle(); // the same language: straight back to the menu, no restart
    assertTrue(h.runUntil(() -> (int) field(title, "stageId") == 1));
    assertEquals(title, top());
  }

  private PurchaseScreen openDonation() {
    tap(field(title, "donationButton"));
    PurchaseScreen p = field(title, "donationPanel");
    // Six rows match the six donation keys checked in donationScreen.
    assertTrue(h.runUntil(() -> (int) field(p, "layerId") == 1 && ((ObjectList) field(p, "rows")).size() == 6));
    return p;
  }

  @Test
  public void donationScreen() {
    startToTitle();
    PurchaseScreen p = openDonation();
    for (int i = 0; i < 6; i++) {
      assertEquals(PenpenConstants.sliderDonationKeys[i], ((ProductDetails) ((ObjectList) field(p, "productDetails")).get(i)).getProductId());
    }
    // A thread-safe list, so the listener can append while runUntil's condition reads it.
    List<Integer> answers = new CopyOnWriteArrayList<>();
    // The wrapper records each response code and then forwards the result, so the panel still
    // handles it as usual.
    AppContext.getTimer().setPurchaseUpdateListener((result, purchases) -> {
      answers.add(result.getResponseCode());
      p.onPurchasesUpdated(result, purchases);
    });
    Widget coin = field(((ObjectList) field(p, "rows")).get(0), "closeButton"); // the first row's coin
    tap(coin);
    // Waiting for purchasing to clear as well ensures the panel has finished handling the cancel
    // before its layer is checked.
    assertTrue(h.runUntil(() -> answers.size() == 1 && !(boolean) field(p, "purchasing")));
    assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, (int) answers.get(0));
    assertEquals(1, (int) field(p, "layerId")); // not paid: the list again, nothing bought
    assertFalse(field(p, "bought"));

    // Makes the next billing flow succeed instead of cancelling.
    BillingClient.buyOnNextFlowForTest();
    tap(coin);
    assertTrue(h.runUntil(() -> (int) field(p, "layerId") == 3)); // acknowledged, then consumed
    assertEquals(AppContext.getCommonText().getRawString("thank_you"), p.statusMessage);
    assertTrue(field(p, "bought"));
  }

  @Test
  public void purchaseAnswers() {
    startToTitle();
    PurchaseScreen p = openDonation();
    // An unlisted code 6 takes the error path, which shows layer 4 with the code and message in
    // its text.
    p.onPurchasesUpdated(new BillingResult(6, "store error"), null);
    assertEquals(4, (int) field(p, "layerId"));
    assertTrue(p.statusMessage.contains("Error code: 6, error message: store error"));
    h.tap(400, 250); // a tap closes the message
    assertTrue(h.runUntil(() -> (int) field(p, "layerId") == 1));
    // Already owned gets its own layer, 5, with a fixed message instead of the error text.
    p.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
    assertEquals(5, (int) field(p, "layerId"));
    assertEquals(AppContext.getCommonText().getRawString("iap_already_bought"), p.statusMessage);
  }

  @Test
  public void helpScreen() throws Exception {
    startToTitle();
    tap(field(title, "helpButton"));
    HelpScene help = field(title, "helpPanel");
    assertTrue(h.runUntil(() -> (int) field(title, "stageId") == 4));
    // Each pair holds a button's field name and the URL its view intent must carry.
    String[][] links = {{"materialListButton", h.game.getMaterialListUrl()}, {"faqButton", h.game.getFaqUrl()},
        {"otherGamesButton", h.game.getGameListUrl()}, {"translationButton", h.game.getTranslationUrl()},
        {"privacyButton", h.game.getPrivacyPolicyUrl()}};
    for (String[] link : links) {
      // The count before the tap, so only the intent this tap sends is checked.
      int sent = h.sent.size();
      tap(field(help, link[0]));
      assertTrue(link[0], h.runUntil(() -> h.sent.size() > sent));
      assertEquals(Intent.ACTION_VIEW, h.sent.get(sent).getAction());
      assertEquals(link[1], h.sent.get(sent).getDataString());
    }
    assertTrue("the support button is drawn", ((ObjectList) field(help, "objects")).contains(field(help, "supportButton")));
    Widget report = field(help, "errorReportButton");
    // With no error log file present, the report button starts disabled.
    assertFalse(report.isEnabled());
    assertTrue(new File(h.activity.getFilesDir(), "example_dev_error_log.txt").createNewFile());
    // The button becomes enabled on a later frame after the log file appears, hence the wait.
    assertTrue(h.runUntil(report::isEnabled));
  }
}
