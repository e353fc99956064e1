/*
 * Checks game framework rules on stage 1-1: the pause button stops the player and shows the button
 * row, contact between sprites counts once, an effect counts its step before its update, and the
 * login dialog stores credentials. atStage starts a host, waits for phase 0, sets the stage and
 * then walks the phases one at a time, waiting for each to take hold. Because the game reads
 * touches on its own thread, press keeps the finger down until a given condition shows the touch
 * was taken. The login test opens LoginInfoDialogActivity from the intent that GameContext starts,
 * and checks both the dialog's result and the settings store.
 */
package jp.ne.valrevex.util.andr_applet.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import app.jump.Enemy;
import game.effects.Smoke;
import jp.ne.valrevex.android.game.penpen_slider.BitmapSurfaceViewShadow;
import jp.ne.valrevex.android.game.penpen_slider.GameHost;
import jp.ne.valrevex.android.game.penpen_slider.MainActivity;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.TextButton;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Rules of the game framework the jobs rest on: pause, sprite contact, effect steps, the login store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class GameFrameworkTest {
  /** The game on stage 1-1, in the given phase (1 preview, 2 play). */
  private static GameHost atStage(int phase) {
    GameHost host = new GameHost();
    // The stage is set only once the game has reached phase 0.
    assertTrue(host.runUntil(() -> host.phase() == 0));
    host.game.setStage(host.game.toStageCode(1, 1));
    for (int p = 1; p <= phase; p++) {
      host.game.setNextPhase(p);
      // A copy of p that the lambda can capture.
      int next = p;
      assertTrue(host.runUntil(() -> host.phase() == next));
    }
    return host;
  }

  private static boolean rowShown(AbstractGameView game, boolean shown) {
    for (int i = 0; i < game.buttons.size(); i++) {
      if (((TextButton) game.buttons.get(i)).isVisible() != shown) return false;
    }
    // An empty row never counts, so the check fails both before any buttons exist and when they
    // all match.
    return game.buttons.size() != 0;
  }

  /** Holds a touch until the game has taken it (the paused game reads touches on its own thread). */
  private static void press(GameHost host, TextButton button, BooleanSupplier taken) {
    long t = SystemClock.uptimeMillis();
    host.game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button.getCenterX(), button.getCenterY(), 0));
    assertTrue(host.runUntil(taken));
    // The up event is sent 50 ms after the down, at the same point, once the game has taken the
    // down.
    host.game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, button.getCenterX(), button.getCenterY(), 0));
  }

  @Test
  public void pauseButtonStopsTheWorldShowsTheRowAndResumes() {
    GameHost host = atStage(2);
    PauseButton pause = host.game.pauseButton;
    assertTrue(pause.isVisible() && rowShown(host.game, false));
    press(host, pause, host.game::isPaused);
    assertTrue(rowShown(host.game, true));
    // The player's x is taken while paused; after 300 ms it must be exactly the same.
    double x = host.game.getMine().getPosX();
    host.run(300);
    assertEquals(x, host.game.getMine().getPosX(), 0); // the penguin stands still while paused
    press(host, pause, () -> !host.game.isPaused());
    assertTrue(rowShown(host.game, false));
    // After the resume the player must move again.
    assertTrue(host.runUntil(() -> host.game.getMine().getPosX() != x));
    host.stop();
  }

  @Test
  public void aPenCountsOnceAndOnlyOnOverlap() {
    GameHost host = atStage(1);
    GameSprite player = host.game.getMine();
    Enemy edge = new Enemy(0, player.getPosY());
    // The centres are half the sum of the hit widths apart, so the boxes touch; for example widths
    // 20 and 30 give 25.
    edge.setX(player.getPosX() + (player.hitWidth + edge.hitWidth) / 2.0);
    // A pen placed right on the player overlaps it.
    Enemy pen = new Enemy(player.getPosX(), player.getPosY());
    int score = host.game.getScore();
    assertFalse(edge.collidesWith(player)); // boxes that only touch do not overlap
    assertTrue(pen.collidesWith(player)); // as AbstractGameView.updateEnemies: test, then resolve
    // Resolving the hit adds one to the score and leaves the pen with no hit points.
    pen.handleCollision(player);
    assertFalse(pen.collidesWith(player)); // a hit pen has no hit points left
    assertEquals(score + 1, host.game.getScore());
    Mine all = new Mine(0, 0, 0);
    all.hitsAll = true; // it scans dead objects too, but a slot read while the list shrinks is null
    ObjectList slots = new ObjectList();
    slots.add(null);
    // A null slot gives -1 and not an exception.
    assertEquals(-1, all.checkCollisions(slots));
    host.stop();
  }

  @Test
  public void anEffectCountsItsStepBeforeItsUpdate() {
    Smoke smoke = new Smoke(0, 0); // finishes when its update sees count 40
    // After 39 steps the effect is not yet finished; the 40th step finishes it.
    for (int i = 0; i < 39; i++) smoke.step();
    assertFalse(smoke.isFinished());
    smoke.step();
    assertTrue(smoke.isFinished());
  }

  private static LoginInfoDialogActivity openLogin(GameHost host) {
    // Cleared so that the next started activity read below is the login dialog's.
    shadowOf(host.activity).clearNextStartedActivities();
    new GameContext().startLoginDialog(host.activity);
    Intent intent = shadowOf(host.activity).getNextStartedActivity();
    // The dialog is built from the intent that startLoginDialog sent, and run through setup.
    return Robolectric.buildActivity(LoginInfoDialogActivity.class, intent).setup().get();
  }

  private static void submit(LoginInfoDialogActivity dialog, String uid, String pwd) {
    ((EditText) ReflectionHelpers.getField(dialog, "userIdField")).setText(uid);
    ((EditText) ReflectionHelpers.getField(dialog, "passwordField")).setText(pwd);
    ((Button) ReflectionHelpers.getField(dialog, "loginButton")).performClick();
  }

  @Test
  public void loginStoresTheEncodedPasswordAndReadsItBackDecoded() {
    GameHost host = new GameHost();
    // This GameContext reads the same stored login that the dialog writes.
    GameContext login = new GameContext();
    boolean[] loggedIn = {false};
    login.setLoginListener(() -> loggedIn[0] = true);
    LoginInfoDialogActivity dialog = openLogin(host);
    submit(dialog, "hfw_login", "パスワード"); // multi-byte input is refused
    // After a refused input the dialog stays open and no user id is stored.
    assertFalse(dialog.isFinishing());
    assertNull(login.getUserId());
    submit(dialog, "hfw_login", "s3cret!");
    assertTrue(dialog.isFinishing() && loggedIn[0]);
    // A successful login finishes the dialog and starts MainActivity.
    assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    assertEquals("hfw_login", login.getUserId());
    // The stored password differs from the input, while getPassword gives the input back.
    assertNotEquals("s3cret!", host.game.getStringSetting("password", null));
    assertEquals("s3cret!", login.getPassword());
    // A dialog opened again fills in the stored password, decoded.
    assertEquals("s3cret!", ((EditText) ReflectionHelpers.getField(openLogin(host), "passwordField")).getText().toString());
    host.game.setIntSetting("hfw_after_login", 1); // the store still takes settings after the dialog
    host.game.flushSettings();
    assertEquals(1, host.game.getIntSetting("hfw_after_login", 0));
    // Loading text that is not JSON leaves the settings as they were.
    host.game.loadSettings("error page"); // an import that is not JSON keeps the settings
    assertEquals(1, host.game.getIntSetting("hfw_after_login", 0));
    // The listener is cleared before the host stops.
    login.setLoginListener(null);
    host.stop();
  }
}
