/*
 * Checks rules of the framework core against a running GameHost: message markers, line wrapping in
 * English and Japanese, the settings store (key lookup, removal, export, import and clear), queued
 * sound, RgbColor equality, Stopwatch timing, re-creating the surface along with multi-touch, and
 * Downloader over HTTP. Most tests build their own host and stop it at the end. The Japanese test
 * writes "lang" into the "penpen_slider_pref" preferences before the host exists, so the game
 * starts in Japanese. The HTTP test starts GameServer on port 443 and waits for listener results
 * by idling the main looper.
 */
package jp.ne.valrevex.util.andr_applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import jp.ne.valrevex.android.game.penpen_slider.BitmapSurfaceViewShadow;
import jp.ne.valrevex.android.game.penpen_slider.GameHost;
import jp.ne.valrevex.util.andr_applet.game.AbstractGameView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import server.GameServer;

/** Rules of the framework core the jobs rest on: strings, line breaks, settings, sound, HTTP. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class FrameworkRulesTest {
  /**
   * Copies the ObjectList returned by TextWrapper into a List, so assertEquals can compare it with
   * Arrays.asList.
   */
  private static List<Object> wrap(String text, int width) {
    // A 20-size font is used with the given width.
    ObjectList lines = TextWrapper.wrapText(text, width, new FontSpec(20));
    Object[] a = new Object[lines.size()];
    for (int i = 0; i < a.length; i++) a[i] = lines.get(i);
    return Arrays.asList(a);
  }

  @Test
  public void stringsExpandAndEnglishBreaksAtSpaces() {
    // The host is started before the texts and the wrapper are used, and stopped at the end of the
    // test.
    GameHost host = new GameHost();
    StringResources s = AppContext.getCommonText();
    // markers expand to their values (hyphen read as underscore); an unknown key gives ""
    assertEquals("[OK] #penpen_slider |", StringResources.expandMessages("[$message(ok)] $message(tweet-tag)|$message(no_such_key)", s));
    // the test graphics measure one unit per character: lines break at the last space, a word is never split
    assertEquals(Arrays.asList("aaa bbb", "ccc"), wrap("aaa bbb ccc", 7));
    // "abcdefghij" is wider than 5, but since it has no space it stays whole on its own line.
    assertEquals(Arrays.asList("abcdefghij", "k"), wrap("abcdefghij k", 5));
    // A newline breaks the line even though "ab cd" would fit within 10.
    assertEquals(Arrays.asList("ab", "cd"), wrap("ab\ncd", 10));
    // With English rules, text without spaces has nowhere to break, so ten characters stay on one
    // line at width 5.
    assertEquals(Arrays.asList("あいうえおかきくけこ"), wrap("あいうえおかきくけこ", 5));
    host.stop();
  }

  @Test
  public void japaneseBreaksAnywhereButKeepsPunctuationOffTheLineStart() {
    // commit writes the preference synchronously, so it is stored before the new host reads its
    // settings.
    RuntimeEnvironment.getApplication().getSharedPreferences("penpen_slider_pref", Context.MODE_PRIVATE)
        .edit().putString("lang", "ja").commit();
    GameHost host = new GameHost();
    // "。" stays at the end of the first line, making it 6 characters at width 5, and "かき" ends at
    // the newline.
    assertEquals(Arrays.asList("あいうえお。", "かき", "くけ"), wrap("あいうえお。かき\nくけ", 5));
    // Both ellipsis characters follow "お" and do not start the next line.
    assertEquals(Arrays.asList("あいうえお……", "かき"), wrap("あいうえお……かき", 5));
    // After the newline, five characters fill a line and the remaining two go to the next.
    assertEquals(Arrays.asList("あい", "うえおかき", "くけ"), wrap("あい\nうえおかきくけ", 5));
    host.stop();
  }

  @Test
  public void settingsKeysRemovalAndExportImportKeepTheAccount() throws Exception {
    GameHost host = new GameHost();
    AbstractGameView g = host.game;
    g.setStringSetting("user_id", "hfw_settings");
    g.setStringSetting("password", PasswordCipher.encode("pw"));
    g.setLongSetting("updated_1001", 1L); // hidden (PenpenStageScene.isHiddenSetting)
    g.setIntSetting("hfw_int", 3);
    g.setBoolSetting("hfw_bool", true);
    g.setStringSetting("hfw_text", "a b");
    g.setIntSetting("hfw_gone", 1);
    g.flushSettings();
    // getKeys with the prefix "hfw_g" matches only hfw_gone, and not hfw_int, hfw_bool or
    // hfw_text.
    assertEquals(Arrays.asList("hfw_gone"), Arrays.asList(g.getSettings().getKeys("hfw_g")));
    assertEquals("3", g.getStringSetting("hfw_int", null)); // a stored int reads back as text too
    g.removeSetting("hfw_gone");
    g.flushSettings();
    // A removed key reads back as the default given.
    assertEquals(-1, g.getIntSetting("hfw_gone", -1));

    String json = g.getAllSettingDataString();
    JSONObject exported = new JSONObject(json);
    // The export leaves out the account keys, run_count and the hidden updated_ key.
    for (String k : new String[] {"user_id", "password", "run_count", "updated_1001"}) assertFalse(k, exported.has(k));
    assertEquals("a b", exported.getString("hfw_text"));

    g.setStringSetting("hfw_text", "changed");
    g.setIntSetting("hfw_extra", 9);
    g.flushSettings();
    // The import replaces the stored data with the exported JSON, taken before hfw_text changed
    // and hfw_extra was added.
    g.loadSettings(json);
    assertEquals("a b", g.getStringSetting("hfw_text", null));
    assertEquals(3, g.getIntSetting("hfw_int", 0)); // types come back, not text
    assertTrue(g.getBoolSetting("hfw_bool", false));
    assertEquals(-1, g.getIntSetting("hfw_extra", -1)); // what the data lacks is gone
    assertEquals("hfw_settings", g.getStringSetting("user_id", null)); // the account stays
    assertEquals("pw", PasswordCipher.decrypt(g.getStringSetting("password", null)));

    g.setLongSetting("updated_1001", 1L);
    // The hidden key is set again just before the clear, so its survival is tested here and not
    // carried over from the import.
    g.clearSettings(); // reset all data keeps the hidden keys only
    assertEquals(1L, g.getLongSetting("updated_1001", 0L));
    assertNull(g.getStringSetting("hfw_text", null));
    host.stop();
  }

  @Test
  public void queuedSoundPlaysUnlessSwitchedOff() {
    GameHost host = new GameHost();
    // The game's SoundPool is read from the player's private pool field; its shadow records which
    // resources were played.
    ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(host.game.getSoundPlayer(), "pool"));
    // The raw resource id of "jump", which is what the pool shadow records.
    int jump = host.activity.getResources().getIdentifier("jump", "raw", host.activity.getPackageName());
    host.game.queueSound("jump");
    assertTrue(host.runUntil(() -> pool.wasResourcePlayed(jump)));
    pool.clearPlayed();
    host.game.getSoundPlayer().setEnabled(false);
    host.game.queueSound("jump");
    // Waits until the game has taken the queued sound off its list, so the next assert runs after
    // the request was handled.
    assertTrue(host.runUntil(() -> ((List<?>) ReflectionHelpers.getField(host.game, "queuedSounds")).isEmpty()));
    assertFalse(pool.wasResourcePlayed(jump));
    host.stop();
  }

  @Test
  public void equalColorsAreOneHashKey() {
    // A colour without alpha equals the same colour with alpha 255, and hashes alike, so the set
    // finds it.
    assertTrue(new HashSet<>(Arrays.asList(new RgbColor(10, 20, 30))).contains(new RgbColor(10, 20, 30, 255)));
  }

  @Test
  public void stopwatchCountsFromItsStart() throws Exception {
    Stopwatch w = new Stopwatch();
    w.start();
    Thread.sleep(30);
    w.accumulate();
    // After at least 30 ms of sleep, accumulate must have added 30 ms or more to elapsedMillis.
    assertTrue((long) ReflectionHelpers.getField(w, "elapsedMillis") >= 30);
  }

  /** Fingers 0..count-1 with the action on the last one. */
  private static MotionEvent fingers(int action, int count) {
    MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      p[i] = new MotionEvent.PointerProperties();
      p[i].id = i;
      c[i] = new MotionEvent.PointerCoords();
      // Finger i sits at x = 100 + 50i, for example 100 and 150 for two fingers, all at y 100.
      c[i].x = 100 + 50 * i;
      c[i].y = 100;
    }
    // The pointer index goes into the action's index bits; with count 2 this is index 1, the
    // second finger.
    action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    return MotionEvent.obtain(0, 0, action, count, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void surfaceMadeAgainRunsOneLoopAndALiftedFingerEndsThePinch() {
    GameHost host = new GameHost();
    // The running thread is taken before the surface is destroyed, so its end can be checked after
    // the new surface is made.
    Thread old = ReflectionHelpers.getField(host.game, "gameThread");
    host.surface.destroy(); // as on rotation
    host.surface.create(GameHost.WIDTH, GameHost.HEIGHT);
    // The old loop has ended once the new surface exists, so only the new thread runs.
    assertFalse(old.isAlive());

    ReflectionHelpers.setField(host.game, "viewVersion", 3);
    host.game.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1));
    host.game.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 2));
    // A second finger going down starts the multi-touch state.
    assertTrue(ReflectionHelpers.<Boolean>getField(host.game, "multiTouch"));
    host.game.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 2));
    assertFalse(ReflectionHelpers.<Boolean>getField(host.game, "multiTouch")); // the next move has one pointer
    host.stop();
  }

  /** Calls with a listener deliver on the UI thread; waits for that delivery. */
  private static String delivered(Consumer<StringListener> call) throws InterruptedException {
    // "(none)" tells a delivery that never came apart from a delivered null; after 10 s of waiting
    // the sentinel itself is returned.
    String[] box = {"(none)"};
    call.accept(text -> box[0] = text);
    for (long end = System.currentTimeMillis() + 10000; "(none)".equals(box[0]) && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      // Idling the main looper runs the callbacks posted to the UI thread.
      shadowOf(Looper.getMainLooper()).idle();
    }
    return box[0];
  }

  @Test
  public void downloaderGetsPostsAndGivesNullOnFailure() throws Exception {
    // A local GameServer on port 443 answers every request in this test.
    GameServer.start(443);
    String receiver = "https://games.example/cgi-bin/tool/error_report_receiver.cgi";
    Downloader post = new Downloader();
    post.setUrl(receiver);
    ObjectMap form = new ObjectMap();
    // nanoTime makes the data unique, so the reports list can match this post and no earlier one.
    String data = "hfw a&b=c ü 日本 " + System.nanoTime(); // form encoding must keep & = and UTF-8
    form.put("app_name", "hfw");
    form.put("data", data);
    assertEquals("-99", delivered(l -> post.post(form, l)));
    // The report read back holds the data exactly, so &, =, ü and 日本 survived the form encoding.
    assertTrue(new JSONObject(new Downloader().download(receiver)).getJSONArray("reports").toString().contains(JSONObject.quote(data)));
    assertEquals("{\"ret\":-99}", delivered(l -> new Downloader().download("https://server.example/soft/game/common/connection_test.json", l)));
    // The synchronous download gives null for a 404 status.
    assertNull(new Downloader().download("https://server.example/soft/game/common/none.json")); // 404
    assertNull(delivered(l -> new Downloader().download("https://unknown.invalid/x", l))); // no host
  }
}
