/*
 * Starts the game through GameHost, the way MainActivity starts it, and checks the start screen,
 * the title buttons and every interstitial outcome. It reads private fields by reflection to learn
 * which scene is on top of the scene stack, along with its stageId and layerId, and checks these
 * against host.phase(). The helpers are meant to chain: open waits for the title menu, taps a
 * named widget and waits for the scene it leads to, and back taps a widget and waits for the title
 * menu again. Each test gets a new host, and after each test the game is stopped and the default
 * locale put back.
 */
package jp.ne.valrevex.android.game.penpen_slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import app.billing.Scene;
import app.game.editor.StageEditorScene;
import app.game.editor.StageSelectScene;
import app.game.editor.TitleScene;
import app.jump.MiscIds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import java.util.Locale;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.Widget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start, title buttons, interstitial outcomes, each from MainActivity as its host starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class StartTest {
  /**
   * A new host is built before each test, so no test sees the scenes, settings or sent intents of
   * another.
   */
  private GameHost host;
  private Locale locale;

  @Before
  public void start() {
    // The default locale is saved before the game starts, so @After can restore it after a test
    // that saves the "ja" language setting.
    locale = Locale.getDefault();
    host = new GameHost();
  }

  @After
  public void stop() {
    // The host is stopped only while the game still holds a thread reference, because a test such
    // as the lifecycle one may already have stopped it.
    if (getField(host.game, "gameThread") != null) host.stop();
    Locale.setDefault(locale);
  }

  private Scene top() {
    // The top scene comes from the game's private eventManager field, which is cast to SceneStack.
    return ((app.billing.SceneStack) getField(host.game, "eventManager")).currentScene();
  }

  private int stageOf(Scene s) {
    // A missing scene gives -1, so a check for stage 0, 1 or any other real stage fails until a
    // scene exists.
    return s == null ? -1 : (int) getField(s, "stageId");
  }

  /** The title menu is up (a tap skips the opening). */
  private boolean onTitle() {
    // runUntil polls this method, so while stage 0 of TitleScene is on top, every poll taps once
    // more to skip the opening.
    Scene s = top();
    if (s instanceof TitleScene && stageOf(s) == 0) host.tap(10, 10);
    // The menu counts as up only on stage 1 with layer 1 showing, so a title stage such as
    // settings (2) or help (4) does not match.
    return s instanceof TitleScene && stageOf(s) == 1 && (int) getField(s, "layerId") == 1;
  }

  /** Taps the middle of the named widget of the top scene once it shows. */
  private void press(String button) {
    // The widget is looked up by its field name on the current top scene; the name also serves as
    // the assertion message.
    Widget w = getField(top(), button);
    assertTrue(button, host.runUntil(w::isVisible));
    // The tap goes to the widget's centre; for example x 100 and width 200 give 200.
    host.tap(w.getX() + w.getWidth() / 2f, w.getY() + w.getHeight() / 2f);
  }

  private void open(String button, Class<?> scene, int stage) {
    assertTrue(host.runUntil(this::onTitle));
    press(button);
    // Waits until the scene on top has both the expected class and the expected stage, since
    // settings, help and donation are all TitleScene and differ only by stage.
    assertTrue(button, host.runUntil(() -> scene.isInstance(top()) && stageOf(top()) == stage));
  }

  private void back(String button) {
    press(button);
    assertTrue(button, host.runUntil(this::onTitle));
  }

  @Test
  public void opensOnTitleWithBannerFollowsLifecycleAndSavedLanguage() {
    assertTrue(host.runUntil(() -> top() instanceof TitleScene));
    // Phase 0 goes with the title scene.
    assertEquals(0, host.phase());
    LinearLayout adPlace = host.activity.findViewById(MiscIds.adPlace);
    assertTrue(adPlace.getChildAt(0) instanceof AdView);
    // The layout holds the banner first and the game's container second.
    assertSame(host.game.getParent(), adPlace.getChildAt(1));

    host.game.setStringSetting("lang", "ja");
    host.game.flushSettings();
    host.controller.pause();
    // The game runs briefly after the pause, then frameCount is sampled; the next 300 ms must not
    // change it.
    host.run(200);
    int frame = getField(host.game, "frameCount");
    host.run(300);
    assertEquals(frame, (int) getField(host.game, "frameCount"));
    host.controller.resume();
    // After the resume the frame count must move again, and the language saved before the pause
    // must then be in effect.
    assertTrue(host.runUntil(() -> frame != (int) getField(host.game, "frameCount")));
    assertEquals("ja", AppContext.getCommonText().getRawString("lang"));
    assertEquals("ja", host.game.getLocale().getLanguage());

    // The thread is taken before stopping so that its end can be checked afterwards.
    Thread thread = getField(host.game, "gameThread");
    host.stop();
    assertFalse(thread.isAlive());
  }

  @Test
  public void titleButtonsOpenTheirScreensAndBackReturns() {
    open("startOfficialButton", StageSelectScene.class, 1);
    // The official stage list runs in phase 101 and the editor in phase 102.
    assertEquals(101, host.phase());
    back("mBackBtn");
    open("editButton", StageEditorScene.class, 0);
    assertEquals(102, host.phase());
    back("finishButton");
    open("settingsButton", TitleScene.class, 2);
    int tab = getStaticField(TitleScene.class, "currentTab");
    press("nextTabButton");
    // The tab index wraps around three tabs: tab 2 is followed by tab 0.
    assertEquals((tab + 1) % 3, (int) getStaticField(TitleScene.class, "currentTab"));
    back("backButton");
    open("helpButton", TitleScene.class, 4);
    back("backButton");
    open("donationButton", TitleScene.class, 5);
    back("backButton");
    press("tweetButton");
    // host.sent holds the intents the game sent; the last one must be the share for the tweet
    // button.
    Intent share = host.sent.get(host.sent.size() - 1);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AppContext.getLocalText().getRawString("app_name")));
  }

  /** An ad the stand-in never loads: shown, it reports showing and then its dismissal. */
  static class ShownAd extends AdManagerInterstitialAd {
    /**
     * Set by the activity when it shows the ad, and called back during show.
     */
    FullScreenContentCallback callback;

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
      this.callback = callback;
    }

    @Override
    public void show(Activity activity) {
      // Both calls happen inside show, so the dismissal and its pending action follow right away.
      callback.onAdShowedFullScreenContent();
      callback.onAdDismissedFullScreenContent();
    }
  }

  /** MainActivity's interstitial load callback (the stand-in answers it "no fill" at start). */
  private AdManagerInterstitialAdLoadCallback loadCallback() throws Exception {
    // Tries MainActivity$1, $2 and so on until one is an interstitial load callback; if none is,
    // Class.forName throws ClassNotFoundException, since the loop has no other exit.
    for (int i = 1; ; i++) {
      Class<?> c = Class.forName(MainActivity.class.getName() + "$" + i);
      if (AdManagerInterstitialAdLoadCallback.class.isAssignableFrom(c)) {
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructors()[0];
        k.setAccessible(true);
        // The inner class's constructor takes the activity as its enclosing instance.
        return (AdManagerInterstitialAdLoadCallback) k.newInstance(host.activity);
      }
    }
  }

  @Test
  public void everyInterstitialOutcomeRunsThePendingAction() throws Exception {
    assertTrue(host.runUntil(this::onTitle));
    // none loaded: "to select" runs at once
    host.game.requestAction(4);
    assertTrue(host.runUntil(() -> host.phase() == 101));
    // dismissed: "retry" (back to the stage's phase 1) runs when the shown ad closes
    AdManagerInterstitialAdLoadCallback load = loadCallback();
    // The new callback hands the activity an ad that reports being shown and then dismissed as
    // soon as it is shown.
    load.onAdLoaded(new ShownAd());
    host.game.setStage(host.game.toStageCode(1, 1));
    host.game.requestAction(3);
    assertTrue(host.runUntil(() -> host.phase() == 1));
    // Once shown, the ad is dropped from the activity.
    assertNull(getField(host.activity, "interstitialAd"));
    // failed to load: a pending "to title" runs
    setField(host.game, "pendingAction", 2);
    load.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
    assertTrue(host.runUntil(() -> host.phase() == 0 && top() instanceof TitleScene));
    // After the action runs, pendingAction is reset to 0.
    assertEquals(0, (int) getField(host.game, "pendingAction"));
  }
}
