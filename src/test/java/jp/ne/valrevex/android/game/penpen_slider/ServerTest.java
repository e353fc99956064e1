/*
 * Tests the game's server features through GameHost, checking the game's state by reflection and
 * the server's state by sending requests directly with ask. Static helpers chain: title reaches
 * the title menu, account stores login settings, press taps a widget reached through a field path,
 * and alert and opened wait for a dialog or an opened activity. Every wait goes through until,
 * which gives a condition two ten-second tries and logs the phase and scene on failure. Tests that
 * stop GameServer start it again in a finally block, so later tests and the host's stop still find
 * it running.
 */
package jp.ne.valrevex.android.game.penpen_slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import app.billing.Scene;
import app.billing.SceneStack;
import app.game.editor.StageEditorScene;
import app.game.editor.StageSelectScene;
import app.game.editor.TitleScene;
import java.util.function.BooleanSupplier;
import jp.ne.valrevex.util.andr_applet.Downloader;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.ObjectMap;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.LoginInfoDialogActivity;
import jp.ne.valrevex.util.andr_applet.game.SaveLoadDialogActivity;
import jp.ne.valrevex.util.andr_applet.game.SaveLoadLauncher;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.GameServer;

/**
 * The parts that talk to the game's server (stubs/server/GameServer, started by GameHost), run from MainActivity:
 * posting from the editor, posted stages, the account, save/load of all data, the connection test and error
 * report, and the error paths the code checks (refused connection, no reply, rejected login).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class ServerTest {
  /**
   * One ground block spanning the 800-wide stage, with no items; seed posts it as stage data.
   */
  static final String STAGE = "{\"stage_number\":0,\"bgm\":\"bgm1\",\"blocks\":[{\"left_x\":0,\"left_y\":0,"
      + "\"right_x\":800,\"right_y\":200,\"ground\":true,\"go_down\":false}],\"items\":[]}";

  static Scene scene(GameHost h) {
    return ((SceneStack) ReflectionHelpers.getField(h.game, "eventManager")).currentScene();
  }

  static int stageId(GameHost h) {
    Scene s = scene(h);
    // -1 when no scene is on the stack, so waits and the failure log never read a field of null.
    return s == null ? -1 : (int) ReflectionHelpers.getField(s, "stageId");
  }

  /** Waits at most 20 s. */
  static boolean until(GameHost h, BooleanSupplier condition) {
    // The second runUntil runs only if the first one timed out; false goes back to the caller,
    // which asserts on it.
    boolean ok = h.runUntil(condition) || h.runUntil(condition);
    if (!ok) System.out.println("ServerTest: waited in phase " + h.phase() + ", scene " + scene(h) + " " + stageId(h));
    return ok;
  }

  /** Starts the game, skips the opening with a tap and waits for the title menu. */
  static GameHost title() {
    GameHost h = new GameHost();
    // The title scene is up before the opening is skipped; the menu counts as shown once
    // startPostedButton is visible.
    assertTrue(until(h, () -> scene(h) instanceof TitleScene));
    h.tap(400, 150);
    assertTrue(until(h, () -> scene(h) instanceof TitleScene
        && ((Widget) ReflectionHelpers.getField(scene(h), "startPostedButton")).isVisible()));
    return h;
  }

  /** Taps the widget at owner's field (a path of fields, e.g. "settingsPanel.logoutButton") at its centre. */
  static void press(GameHost h, Object owner, String path) {
    Object w = owner;
    // split takes a regex, hence the escaped dot; each part is a field of the object found so far,
    // e.g. "dataPanel.saveButton" reads dataPanel, then its saveButton.
    for (String field : path.split("\\.")) w = ReflectionHelpers.getField(w, field);
    press(h, (Widget) w);
  }

  static void press(GameHost h, Widget w) {
    assertTrue(until(h, w::isVisible));
    // Widget x and y are relative to its origin, so the tap adds it: origin 100, x 20 and width 60
    // give 100 + 20 + 30 = 150.
    int ox = ReflectionHelpers.getField(w, "originX"), oy = ReflectionHelpers.getField(w, "originY");
    h.tap(ox + w.getX() + w.getWidth() / 2f, oy + w.getY() + w.getHeight() / 2f);
  }

  /** From the title: settings, then the tab with save / load (the title keeps the last tab). */
  static void saveLoadTab(GameHost h) {
    press(h, scene(h), "settingsButton");
    // The settings panel shows as stageId 2.
    assertTrue(until(h, () -> stageId(h) == 2));
    // The tab is kept between visits, so it may start on any tab; at most three presses to reach
    // tab 1, then the assert confirms it.
    for (int i = 0; i < 3 && (int) ReflectionHelpers.getField(scene(h), "currentTab") != 1; i++) {
      press(h, scene(h), "nextTabButton");
    }
    assertEquals(1, (int) ReflectionHelpers.getField(scene(h), "currentTab"));
  }

  static void account(GameHost h, String uid, String pwd) {
    h.game.setStringSetting("user_id", uid);
    // The password is stored encoded, in the same form the login dialog stores (checked in
    // accountLoginCancelRegisterLogout); flushSettings writes the settings out.
    h.game.setStringSetting("password", PasswordCipher.encode(pwd));
    h.game.flushSettings();
  }

  /** A request to post_manager.php as the game sends it; the reply's JSON. */
  static JSONObject ask(String uid, String pwd, String... fields) throws Exception {
    // Started here too, since seed calls ask before any GameHost exists.
    GameServer.start(443);
    ObjectMap form = new ObjectMap();
    form.put("uid", uid);
    form.put("pwd", pwd);
    // Extra fields come as name/value pairs, e.g. "com", "ready_post" sets com to ready_post; an
    // odd count runs past the array's end.
    for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
    Downloader d = new Downloader();
    d.setUrl("https://server.example/soft/game/penpen_slider/post_manager.php");
    // A reply that is not JSON throws JSONException here.
    return new JSONObject(d.post(form));
  }

  /** Posts STAGE as uid, as the editor's post does; the new stage number. */
  static int seed(String uid) throws Exception {
    // Two ready_post requests, n 1 then n 2, come before post_data, in the order the editor sends
    // them.
    ask(uid, "pw", "com", "ready_post", "n", "1");
    ask(uid, "pw", "com", "ready_post", "n", "2");
    // The new stage's number is read from the first entry of the reply's post_data array.
    return ask(uid, "pw", "com", "post_data", "data_index", "0", "stage_data", STAGE)
        .getJSONArray("post_data").getJSONObject(0).getInt("stage_number");
  }

  static JSONObject postedEntry(String uid, int number) throws Exception {
    // Looks for the stage in the viewer's new_data list; null if it is not listed.
    JSONArray list = ask(uid, "pw", "com", "get_posted_data").getJSONArray("new_data");
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).getInt("stage_number") == number) return list.getJSONObject(i);
    }
    return null;
  }

  static AlertDialog alert(GameHost h) {
    assertTrue(until(h, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
    // The latest alert of the run, which may be an earlier one; connectionTestAndErrorReport
    // resets the shadow before waiting for a new one.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static String text(AlertDialog d) {
    return shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
  }

  static String text(GameHost h, int title, int message) {
    // The same "title / message" form as text(AlertDialog), built from the app's string resources
    // so the two compare directly.
    return h.activity.getString(title) + " / " + h.activity.getString(message);
  }

  /** The dialog activity the game started, which the host opened from its intent. */
  static <T extends Activity> T opened(GameHost h, Class<T> type) {
    // The host's front activity, waited for until it is of the requested type.
    assertTrue(until(h, () -> type.isInstance(h.opened())));
    return type.cast(h.opened());
  }

  static void click(Activity a, String button) {
    ((Button) ReflectionHelpers.getField(a, button)).performClick();
  }

  @Test
  public void postStageFromEditor() throws Exception {
    GameHost h = title();
    account(h, "poster", "pw");
    press(h, scene(h), "editButton");
    assertTrue(until(h, () -> scene(h) instanceof StageEditorScene));
    StageEditorScene editor = (StageEditorScene) scene(h);
    press(h, editor, "postButton"); // get_all_my_data, then the slot panels
    assertTrue(until(h, () -> stageId(h) == 2));
    ObjectList panels = ReflectionHelpers.getField(editor, "postItems");
    press(h, panels.get(0), "postButton"); // slot 1
    alert(h).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // post rule
    assertTrue(until(h, () -> h.phase() == 3)); // trial for post played to the end, no pens: perfect
    press(h, h.game, "postButton");
    // After posting, the game is back in the same editor (phase 102) with stageId 3.
    assertTrue(until(h, () -> h.phase() == 102 && scene(h) == editor && stageId(h) == 3));

    // The server's first entry for this account is slot 0, holds the data saved in original_data0,
    // and carries the stage number the panel shows.
    JSONObject mine = ask("poster", "pw", "com", "get_all_my_data").getJSONArray("post_data").getJSONObject(0);
    assertEquals(0, mine.getInt("index"));
    assertEquals(h.game.getStringSetting("original_data0", null), mine.getString("data"));
    assertEquals(mine.getInt("stage_number"), (int) ReflectionHelpers.callInstanceMethod(panels.get(0), "getStageNumber"));
    h.stop();
  }

  @Test
  public void deleteRejectedKeepsThePost() throws Exception {
    int number = seed("deleter");
    GameHost h = title();
    account(h, "deleter", "pw");
    press(h, scene(h), "editButton");
    assertTrue(until(h, () -> scene(h) instanceof StageEditorScene));
    press(h, scene(h), "postButton");
    assertTrue(until(h, () -> stageId(h) == 2));
    Object panel = ((ObjectList) ReflectionHelpers.getField(scene(h), "postItems")).get(0);
    ask("deleter", "pw", "com", "delete_posted_data", "stage_number", "" + number); // gone already: -98 next
    press(h, panel, "deleteButton");
    alert(h).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waits until the scene leaves stageId 100, then expects the panel view (2) back.
    assertTrue(until(h, () -> stageId(h) != 100));
    assertEquals(2, stageId(h));
    // The rejected delete leaves the panel showing the same stage number.
    assertEquals(number, (int) ReflectionHelpers.callInstanceMethod(panel, "getStageNumber"));
    h.stop();
  }

  @Test
  public void postedStagesPlayVoteReport() throws Exception {
    int number = seed("author");
    GameHost h = title();
    // Seeded by one account and viewed by another.
    account(h, "viewer", "pw");
    press(h, scene(h), "startPostedButton"); // get_posted_data
    assertTrue(until(h, () -> scene(h) instanceof StageSelectScene && stageId(h) == 2));
    press(h, (Widget) ((ObjectList) ReflectionHelpers.getField(scene(h), "mPostedButtons")).get(0)); // the newest stage
    assertTrue(until(h, () -> h.phase() == 1));
    // The preview is of the seeded stage.
    assertEquals(number, (int) ReflectionHelpers.getField(h.game, "stage_index"));

    Widget good = ReflectionHelpers.getField(h.game, "goodButton");
    press(h, good);
    // A vote disables the button, and the server then lists the stage as voted good for the
    // viewer.
    assertTrue(until(h, () -> !good.isEnabled()));
    assertTrue(postedEntry("viewer", number).getBoolean("voted_good"));

    press(h, h.game, "reportButton");
    Scene report = ReflectionHelpers.getField(h.game, "reportDialog");
    press(h, report, "sendButton"); // reason: unfair
    assertTrue(until(h, () -> (int) ReflectionHelpers.getField(report, "stageId") == 2)); // "reported"
    assertTrue(postedEntry("viewer", number).getBoolean("reported"));

    press(h, h.game, "startButton");
    // Playing the reported stage still reaches the result (phase 3).
    assertTrue(until(h, () -> h.phase() == 3));
    assertTrue(h.game.isReported(-number)); // hidden from the list from now on
    h.stop();
  }

  @Test
  public void accountLoginCancelRegisterLogout() throws Exception {
    GameHost h = title();
    press(h, scene(h), "startPostedButton"); // without a login: the login dialog
    click(opened(h, LoginInfoDialogActivity.class), "closeButton");
    // Closing the login dialog returns to the title (phase 100).
    assertTrue(until(h, () -> h.phase() == 100));

    press(h, scene(h), "startPostedButton");
    LoginInfoDialogActivity login = opened(h, LoginInfoDialogActivity.class);
    click(login, "registerButton");
    // The register link is started from the login activity, so its intent is read from that
    // activity's shadow.
    Intent register = shadowOf(login).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, register.getAction());
    assertEquals(h.game.getRegisterUserUrl(), register.getDataString());
    h.type(1, "loginuser"); // the host's steps on the dialog in front
    h.type(2, "secret");
    click(login, "loginButton");
    // Login finishes the dialog and stores the user id as typed and the password encoded.
    assertTrue(login.isFinishing());
    assertEquals("loginuser", h.game.getStringSetting("user_id", null));
    assertEquals(PasswordCipher.encode("secret"), h.game.getStringSetting("password", null));
    assertTrue(until(h, () -> scene(h) instanceof StageSelectScene && stageId(h) == 2)); // the game goes on

    press(h, scene(h), "mBackBtn"); // to the title, then settings: logout
    assertTrue(until(h, () -> h.phase() == 100 && scene(h) instanceof TitleScene));
    ReflectionHelpers.setStaticField(TitleScene.class, "currentTab", 0); // static: an earlier test may have left another tab
    press(h, scene(h), "settingsButton");
    press(h, scene(h), "settingsPanel.logoutButton");
    // Logout removes both the user id and the password.
    assertTrue(until(h, () -> h.game.getStringSetting("user_id", null) == null));
    assertNull(h.game.getStringSetting("password", null));
    h.stop();
  }

  @Test
  public void saveAndLoadAllData() throws Exception {
    GameHost h = title();
    account(h, "saver", "pw");
    // A marker setting that later shows whether load restored the saved data.
    h.game.setStringSetting("marker", "saved");
    h.game.flushSettings();
    saveLoadTab(h);
    press(h, scene(h), "dataPanel.saveButton");
    SaveLoadDialogActivity save = opened(h, SaveLoadDialogActivity.class);
    click(save, "loginButton");
    assertTrue(until(h, save::isFinishing));
    // A successful save finishes the dialog and then shows a toast.
    assertTrue(until(h, () -> ShadowToast.getLatestToast() != null));

    h.game.setStringSetting("marker", "changed");
    h.game.flushSettings();
    Scene before = scene(h);
    press(h, before, "dataPanel.loadButton");
    SaveLoadDialogActivity load = opened(h, SaveLoadDialogActivity.class);
    click(load, "loginButton");
    // Load brings back the saved marker, restarts the title with a new scene at stageId 0, and
    // keeps the logged-in user.
    assertTrue(until(h, () -> "saved".equals(h.game.getStringSetting("marker", null))));
    assertTrue(until(h, () -> scene(h) instanceof TitleScene && scene(h) != before && stageId(h) == 0)); // restarted
    assertEquals("saver", h.game.getStringSetting("user_id", null));
    h.stop();
  }

  @Test
  public void connectionTestAndErrorReport() throws Exception {
    GameHost h = title();
    // Puts an entry in the error log so the report has something to send.
    h.game.logError(new Exception("test"));
    Scene title = scene(h);
    press(h, title, "helpButton");
    press(h, title, "helpPanel.faqButton"); // the connection test passes, the link opens
    assertTrue(until(h, () -> !h.sent.isEmpty()));
    // The first intent the game sent is the FAQ page.
    assertEquals(h.game.getFaqUrl(), h.sent.get(0).getDataString());
    press(h, title, "helpPanel.errorReportButton"); // sent, thanked, log deleted
    alert(h);
    assertFalse(h.game.hasErrorLog());
    // The report, read back from the receiver, holds the logged exception's text.
    assertTrue(new Downloader().download("https://games.example/cgi-bin/tool/error_report_receiver.cgi")
        .contains("java.lang.Exception: test"));

    h.game.logError(new Exception("test"));
    GameServer.stop();
    try {
      // Clears the earlier thank-you alert, so alert(h) waits for the new one.
      ShadowAlertDialog.reset();
      press(h, title, "helpPanel.errorReportButton"); // refused: the connection test's message, the log kept
      assertEquals(text(h, R.string.TITLE_ERROR_INTERNET_CONNECTION, R.string.ERROR_INTERNET_CONNECTION), text(alert(h)));
      assertTrue(h.game.hasErrorLog());
    } finally {
      GameServer.start(443);
    }
    h.stop();
  }

  @Test
  public void rejectedLoginIsDropped() throws Exception {
    seed("rejected"); // registers rejected with "pw"
    GameHost h = title();
    // The wrong password for the seeded account.
    account(h, "rejected", "wrong");
    press(h, scene(h), "startPostedButton"); // get_posted_data answers -4
    assertEquals(text(h, R.string.TITLE_ERROR_4, R.string.ERROR_4), text(alert(h)));
    assertTrue(until(h, () -> h.phase() == 100));
    // The rejected login is dropped: back at the title with no user id stored.
    assertNull(h.game.getStringSetting("user_id", null));

    account(h, "rejected", "wrong");
    press(h, scene(h), "editButton"); // editor: get_all_my_data answers -4, the next post asks for a login
    assertTrue(until(h, () -> scene(h) instanceof StageEditorScene));
    press(h, scene(h), "postButton");
    assertTrue(until(h, () -> h.game.getStringSetting("user_id", null) == null));
    assertTrue(until(h, () -> stageId(h) == 0));
    // With the account gone, posting opens the login dialog.
    press(h, scene(h), "postButton");
    opened(h, LoginInfoDialogActivity.class);
    h.stop();
  }

  @Test
  public void saveWhileServerUnreachable() throws Exception {
    GameHost h = title();
    account(h, "unreachable", "pw");
    saveLoadTab(h);
    press(h, scene(h), "dataPanel.saveButton");
    SaveLoadDialogActivity save = opened(h, SaveLoadDialogActivity.class);
    // Stopped only after the dialog is open, so only the save request goes unanswered.
    GameServer.stop();
    try {
      click(save, "loginButton"); // no reply: -3 in the dialog, which stays open
      TextView message = ReflectionHelpers.getField(save, "messageView");
      assertTrue(until(h, () -> h.activity.getString(R.string.ERROR_3).equals(message.getText().toString())));
      // The dialog shows error 3's title and message and stays open.
      assertEquals(h.activity.getString(R.string.TITLE_ERROR_3), save.getTitle().toString());
      assertFalse(save.isFinishing());
    } finally {
      GameServer.start(443);
    }
    h.stop();
  }

  @Test
  public void saveAnsweredWithAnErrorPage() throws Exception {
    GameHost h = new GameHost();
    account(h, "errorpage", "pw");
    // Opens the save dialog directly, without going through the title.
    new SaveLoadLauncher(true, null).startSaveLoadDialog(h.activity);
    SaveLoadDialogActivity save = opened(h, SaveLoadDialogActivity.class);
    // The dialog's downloader is swapped for one whose reply is plain text rather than JSON.
    ReflectionHelpers.setField(save, "downloader", new Downloader() {
      @Override
      public String request(String body) {
        return "Service Unavailable";
      }
    });
    click(save, "loginButton"); // neither a status nor data: the other-error message, the controls back
    TextView message = ReflectionHelpers.getField(save, "messageView");
    // The other-error message (98) is shown, and the login button is enabled again.
    assertTrue(until(h, () -> h.activity.getString(R.string.ERROR_98).equals(message.getText().toString())));
    assertTrue(until(h, () -> ((Button) ReflectionHelpers.getField(save, "loginButton")).isEnabled()));
    h.stop();
  }
}
