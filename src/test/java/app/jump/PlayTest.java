/*
 * Plays the game end to end through GameHost by tapping at widget centres and reading private
 * fields of the game and its scenes by reflection. The helpers build on each other: toSelect
 * creates the host and reaches stage select (phase 101), toArea1 opens area 1's stage list,
 * openStage reaches a stage's preview (phase 1) and startPlay reaches play (phase 2). Every wait
 * goes through waitFor, so a state that never comes fails as an assertion. tearDown clears the
 * server data property and stops whatever host the test made.
 */
package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.billing.Scene;
import app.billing.SceneStack;
import app.game.editor.StageSelectScene;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import jp.ne.valrevex.android.game.penpen_slider.BitmapSurfaceViewShadow;
import jp.ne.valrevex.android.game.penpen_slider.GameHost;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Widget;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Stage select, preview and tutorial, play, result, run from MainActivity with taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class PlayTest {
  /**
   * Set by toSelect, so it stays null in a test that fails before creating a host; tearDown stops
   * it.
   */
  private GameHost host;

  @After
  public void tearDown() {
    // Only stageSelect sets this, and clearing it keeps its temporary data out of the tests that
    // follow.
    System.clearProperty("server.data");
    if (host != null) host.stop();
  }

  private static <T> T field(Object o, String name) {
    return ReflectionHelpers.getField(o, name);
  }

  private void waitFor(BooleanSupplier condition) {
    // Each runUntil waits up to ten seconds, so this allows about forty seconds; the final assert
    // turns a timeout into a test failure instead of a silent return.
    for (int i = 0; i < 4 && !host.runUntil(condition); i++) {}
    assertTrue(condition.getAsBoolean());
  }

  private void tap(Widget w) {
    // Taps the widget's centre, e.g. x 100 and width 200 give 200; the widget's coordinates are
    // passed straight to GameHost.tap as base coordinates.
    host.tap(w.getX() + w.getWidth() / 2f, w.getY() + w.getHeight() / 2f);
  }

  private void tap(String gameButton) {
    // The name is a field of the game object; the tap waits until that widget shows, so a tap
    // never lands before the button appears.
    Widget w = field(host.game, gameButton);
    waitFor(w::isVisible);
    tap(w);
  }

  private Scene scene() {
    // The scene on top of the game's SceneStack.
    return ((SceneStack) field(host.game, "eventManager")).currentScene();
  }

  private ObjectList cards(StageSelectScene s, String list, int size) {
    // The scene's stageId tells which list it shows: 1 for the area cards (mButtons), 2 for a
    // stage list (mPostedButtons); the wait also needs the first card visible before any card is
    // returned.
    int stageId = list.equals("mButtons") ? 1 : 2;
    waitFor(() -> (int) field(s, "stageId") == stageId && ((ObjectList) field(s, list)).size() == size
        && ((Widget) ((ObjectList) field(s, list)).get(0)).isVisible());
    return field(s, list);
  }

  /** From the splash through the title's "start official data" to stage select. */
  private StageSelectScene toSelect() {
    host = new GameHost();
    // A tap at the centre of the 800x500 base size moves on from the splash.
    host.tap(400, 250);
    // The title menu is reached when the scene shows stageId 1 and layerId 1.
    waitFor(() -> (int) field(scene(), "stageId") == 1 && (int) field(scene(), "layerId") == 1);
    tap((Widget) field(scene(), "startOfficialButton"));
    waitFor(() -> host.phase() == 101);
    return (StageSelectScene) scene();
  }

  /** From stage select to area 1's stage list. */
  private void toArea1() {
    StageSelectScene s = toSelect();
    // Area 1 is the first of the seven area cards in the default data.
    tap((Widget) cards(s, "mButtons", 7).get(0));
  }

  /** Opens stage 1-k from the shown stage list, up to its preview (phase 1). */
  private void openStage(int k) {
    // Cards are zero-based, so stage k is card k-1; its stage id is 1000+k, e.g. k = 3 gives 1003.
    tap((Widget) cards((StageSelectScene) scene(), "mPostedButtons", 3).get(k - 1));
    waitFor(() -> host.phase() == 1);
    assertEquals(1000 + k, host.game.getStage());
  }

  private JumpPlayer startPlay() {
    tap("startButton");
    waitFor(() -> host.phase() == 2);
    return (JumpPlayer) host.game.getMine();
  }

  /** 1-3 from its preview: a hop at the start finds no slope below, so the player sinks short (phase 5). */
  private void sinkShort() {
    startPlay();
    // A tap in the upper half (y 100 of 500) is a hop.
    host.tap(400, 100);
    waitFor(() -> host.phase() == 5);
    assertEquals(3, (int) field(host.game, "resultRank"));
    // A centre tap on the result, as result() does after the clear, before the result's buttons
    // are used.
    host.tap(400, 250);
  }

  private static void write(File dir, String name, String text) throws Exception {
    Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static String stageList(int areas, int newArea) {
    String list = "{\"last_update\":\"2030/01/01 00:00:00\",\"stage_bases\":[";
    // A comma goes before every entry but the first; the area equal to newArea gets a later
    // last_update than the rest, and newArea 0 marks none.
    for (int b = 1; b <= areas; b++) list += (b > 1 ? "," : "") + "{\"stage_base\":" + b + ",\"last_update\":\"" + (b == newArea ? 2030 : 2020) + "/01/01 00:00:00\"}";
    return list + "]}";
  }

  @Test
  public void stageSelect() throws Exception {
    // The server's list holds 17 areas: two pages of cards.
    File dir = Files.createTempDirectory("server").toFile();
    write(dir, "stage_list.json", stageList(17, 0));
    // Set before toSelect creates the host; tearDown clears it again.
    System.setProperty("server.data", dir.getPath());
    StageSelectScene s = toSelect();
    ObjectList areas = cards(s, "mButtons", 17);
    Widget last = (Widget) areas.get(16);
    // With 17 cards the last is on the second page, hidden until mRight pages over.
    assertFalse(last.isVisible());
    tap((Widget) field(s, "mRight"));
    assertTrue(last.isVisible());
    assertFalse(((Widget) areas.get(0)).isVisible());
    tap((Widget) field(s, "mLeft"));
    assertTrue(((Widget) areas.get(0)).isVisible());

    // "Update data": stage 1-2 changed on the server; its area and its card are marked.
    write(dir, "stage_list.json", stageList(7, 1));
    // The bundled stage 1 data is copied with only stage 2's last_update moved later; if that text
    // were missing, replace would change nothing and the wait for 1002 would time out.
    String stage1 = new String(Files.readAllBytes(Paths.get("src/main/res/raw/stage1.json")), StandardCharsets.UTF_8);
    write(dir, "stage1.json", stage1.replace("{\"stage_number\":2,\"last_update\":\"2020", "{\"stage_number\":2,\"last_update\":\"2030"));
    tap((Widget) field(s, "mUpdateBtn"));
    waitFor(() -> host.game.isUpdated(1002));
    areas = cards(s, "mButtons", 7);
    // Only the area holding the changed stage is marked.
    assertTrue((boolean) field(areas.get(0), "updated"));
    assertFalse((boolean) field(areas.get(1), "updated"));
    tap((Widget) areas.get(0));
    ObjectList stages = cards(s, "mPostedButtons", 3);
    assertFalse((boolean) field(stages.get(0), "updated"));
    assertTrue((boolean) field(stages.get(1), "updated"));
    // The first back leaves the stage list for the area list, the second leaves stage select for
    // the title (phase 100).
    tap((Widget) field(s, "mBackBtn"));
    cards(s, "mButtons", 7);
    tap((Widget) field(s, "mBackBtn"));
    waitFor(() -> host.phase() == 100);
  }

  @Test
  public void previewAndTutorial() {
    toArea1();
    openStage(1);
    assertNotNull(field(host.game, "tutorialScene"));
    // Opening stage 1 the first time shows the tutorial, and the stage already counts as having
    // finished it.
    assertTrue(host.game.isTutorialFinished(1001));
    tap("backButton");
    waitFor(() -> host.phase() == 101);
    // Seen once, with "tutorial again" off: the map hint instead.
    host.game.setBoolSetting("tutorial_again", false);
    openStage(1);
    assertNull(field(host.game, "tutorialScene"));
    assertNotNull(field(host.game, "mapHint"));
    startPlay();
    assertNull(field(host.game, "mapHint"));
  }

  @Test
  public void play() {
    toArea1();
    openStage(3);
    JumpPlayer p = startPlay();
    // The jump is given only after the player passes x 310.
    waitFor(() -> p.getPosX() > 310);
    // Lower half: a jump, given back on landing.
    host.tap(400, 400);
    waitFor(() -> p.getJumpsLeft() == 1);
    waitFor(() -> p.getJumpsLeft() == 2);
    // Pause stops the world; the paused row's retry starts the stage again.
    tap("pauseButton");
    waitFor(host.game::isPaused);
    double x = p.getPosX();
    host.run(300);
    // A delta of 0: while paused, 300 ms of running may not move the player at all.
    assertEquals(x, p.getPosX(), 0);
    tap("retryPostedButton");
    waitFor(() -> host.phase() == 1);
    // The penguin at x 640 is looked up in the fresh preview, before play starts; if none is
    // found, lowPen stays null and the hit points check fails with an exception.
    Enemy lowPen = null;
    for (int i = 0; i < host.game.getEnemies().size(); i++) {
      if (((Enemy) host.game.getEnemies().get(i)).getPosX() == 640) lowPen = (Enemy) host.game.getEnemies().get(i);
    }
    JumpPlayer q = startPlay();
    // Upper half over the "go_down" slope: a hop down to the slope below and its penguin.
    waitFor(() -> q.getPosX() > 480);
    host.tap(400, 100);
    waitFor(() -> q.getPosX() > 800);
    // The map's second object is the lower slope the hop reaches.
    Slope lower = (Slope) host.game.getMap().getObjects().get(1);
    // The player's y must be above the lower slope's y at the same x minus 30, i.e. on or near
    // that slope.
    assertTrue(q.getPosY() > lower.getYAtX(q.getPosX()) - 30);
    assertEquals(0, lowPen.getHitPoints());
    tap("pauseButton");
    tap("selectPostedButton");
    waitFor(() -> host.phase() == 101);
  }

  @Test
  public void result() {
    toArea1();
    openStage(1);
    startPlay();
    // Stage 1 with no input ends in a clear (phase 3) with rank 2.
    waitFor(() -> host.phase() == 3);
    assertEquals(2, (int) field(host.game, "resultRank"));
    assertTrue(host.game.isStageCleared(1001));
    host.tap(400, 250);
    tap("nextButton");
    // Next goes straight to stage 1-2's preview.
    waitFor(() -> host.phase() == 1 && host.game.getStage() == 1002);
    tap("backButton");
    waitFor(() -> host.phase() == 101);
    ObjectList stages = cards((StageSelectScene) scene(), "mPostedButtons", 3);
    // After going back, the first stage card is highlighted and the second is not.
    assertTrue((boolean) field(stages.get(0), "highlighted"));
    assertFalse((boolean) field(stages.get(1), "highlighted"));
    openStage(3);
    sinkShort();
    // After sinking short there is no next button; the three runs of 1-3 then use retry, select
    // and title in turn.
    assertFalse(((Widget) field(host.game, "nextButton")).isVisible());
    tap("retryButton");
    waitFor(() -> host.phase() == 1);
    sinkShort();
    tap("toSelectButton");
    waitFor(() -> host.phase() == 101);
    openStage(3);
    sinkShort();
    tap("toTitleButton");
    waitFor(() -> host.phase() == 0);
    // Going to the title leaves no pending action behind.
    assertEquals(0, (int) field(host.game, "pendingAction"));
  }
}
