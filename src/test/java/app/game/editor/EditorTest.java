/*
 * Robolectric tests open the stage editor from the title menu before each test and drive it by
 * tapping screen points. The view maps world (0,0) to screen (210,135) at 10 units a pixel; for
 * example, the tap at (295,165) places a block at world (850,300). The tests check placement of
 * blocks, the penguin, items and jump markers; saving to and loading from the "original_data<n>"
 * settings slots; the stage JSON as the game reads it back; the stage select's handling of failed
 * area updates; and the merge of the posted-stage list. Slot 0 is the auto-save. In both
 * selectors, index 0 is a prompt, and index 2 and up are slots 1 and up.
 */
package app.game.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.billing.Scene;
import app.billing.SceneStack;
import app.jump.Enemy;
import app.jump.Slope;
import app.jump.StageScene;
import items.OptionItem;
import items.RocketItem;
import items.ShoeItem;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.ne.valrevex.android.game.penpen_slider.BitmapSurfaceViewShadow;
import jp.ne.valrevex.android.game.penpen_slider.GameHost;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.TextInputWidget;
import jp.ne.valrevex.util.andr_applet.ViewObject;
import jp.ne.valrevex.util.andr_applet.Widget;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The stage editor from the start, and the rules it rests on: placement limits, slots, the stage JSON, the posted list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceViewShadow.class)
public class EditorTest {
  // The editor's widgets; the view shows world (0,0) at (210,135), 10 units a pixel.
  static final String BLOCK = "blockButton", PEN = "penButton", SHOE = "shoeButton", ROCKET = "dashButton",
      OPTION = "optionButton", JUMP = "jumpButton", DELETE = "deleteButton", CLEAR = "clearButton",
      SIMULATION = "simulationButton", TRIAL = "trialButton", SAVE = "saveButton", LOAD = "loadButton", FINISH = "finishButton";
  /**
   * Rebuilt for each test by openEditor and stopped by stop.
   */
  private GameHost h;
  /**
   * The editor scene found on top once phase 102 is reached; later checks compare the top scene to
   * this same object.
   */
  private StageEditorScene ed;

  @Before
  public void openEditor() {
    h = new GameHost();
    // The first scene appears only after the host has started running, so the splash tap waits for
    // it.
    h.runUntil(() -> top() != null);
    h.tap(400, 250); // skips the splash
    // The menu is on layer 1; tapping the Stage edit point before then would hit the splash.
    h.runUntil(() -> (int) ReflectionHelpers.getField(top(), "layerId") == 1);
    h.tap(510, 360); // Stage edit
    // Phase 102 with an editor scene on top is the state every test starts from.
    assertTrue(h.runUntil(() -> h.phase() == 102 && top() instanceof StageEditorScene));
    ed = (StageEditorScene) top();
  }

  @After
  public void stop() {
    h.stop();
  }

  private Scene top() {
    return ((SceneStack) ReflectionHelpers.getField(h.game, "eventManager")).currentScene();
  }

  private <T> T field(String name) {
    return ReflectionHelpers.getField(ed, name);
  }

  /**
   * Taps the named editor widget at its centre and fails if that point lies past the screen's
   * right or bottom edge.
   */
  private void tap(String widget) {
    Widget w = field(widget);
    int x = w.getX() + w.getWidth() / 2, y = w.getY() + w.getHeight() / 2;
    assertTrue(widget + " is off the screen", x < GameHost.WIDTH && y < GameHost.HEIGHT);
    h.tap(x, y);
  }

  /**
   * Selects a tool and then taps the screen point; the editor turns it into world coordinates, for
   * example screen x 240 becomes world (240 - 210) * 10 = 300.
   */
  private void place(String tool, int x, int y) {
    tap(tool);
    h.tap(x, y);
  }

  /**
   * Sets the spinner directly instead of tapping it, then runs the host so the editor takes up the
   * new selection before the next step.
   */
  private void choose(String selector, int index) {
    ((ViewObject) field(selector)).getSpinner().setSelection(index);
    h.run(50);
  }

  private ObjectList blocks() {
    return h.game.getMap().getObjects();
  }

  /**
   * Jump markers placed on the simulated path.
   */
  private int jumps() {
    return ((ObjectList) field("jumpList")).size();
  }

  /**
   * Classes of the game's enemy list in order; the penguin appears as Enemy and items as their own
   * classes.
   */
  private List<Class<?>> items() {
    List<Class<?>> l = new ArrayList<>();
    for (int i = 0; i < h.game.getEnemies().size(); i++) l.add(h.game.getEnemies().get(i).getClass());
    return l;
  }

  /**
   * Returns null for an empty slot.
   */
  private String slot(int n) {
    return h.game.getStringSetting("original_data" + n, null);
  }

  @Test
  public void editorScreen() {
    // Screen (295,165) is world (850,300).
    place(BLOCK, 295, 165);
    // The block just placed is the selected one; it is kept to check the drag below.
    Slope block = field("selectedBlock");
    place(PEN, 240, 110);
    place(SHOE, 270, 110);
    place(ROCKET, 300, 100);
    place(OPTION, 330, 100);
    // A jump marker needs a simulated path, as placementLimits shows.
    tap(SIMULATION);
    place(JUMP, 250, 146);
    // The stage's default block plus the new one.
    assertEquals(2, blocks().size());
    assertEquals(Arrays.asList(Enemy.class, ShoeItem.class, RocketItem.class, OptionItem.class), items());
    assertEquals(1, jumps());
    h.drag(325, 170, 325, 200); // moves the new block 30 px = 300 down
    // Start y was (165 - 135) * 10 = 300, and the 300-unit drag brings it to 600.
    assertEquals(600, block.getStartY(), 1);
    h.tap(240, 110); // selects the penguin
    tap(DELETE);
    // After the delete and the clear, both the penguin and the jump marker are gone.
    tap(CLEAR);
    assertEquals(Arrays.asList(ShoeItem.class, RocketItem.class, OptionItem.class), items());
    assertEquals(0, jumps());

    choose("dataIndexSelector", 1); // "new"
    tap(SAVE);
    // Slot 1 holds the saved stage, including the rocket item.
    assertTrue(slot(1).contains("\"rocket\""));
    // Selects the new block at the point where the drag left it.
    h.tap(325, 200);
    tap(DELETE);
    assertEquals(1, blocks().size());
    choose("autoSaveSelector", 2); // slot 1
    tap(LOAD);
    // Loading slot 1 brings back the deleted block and all three items.
    assertEquals(2, blocks().size());
    assertEquals(3, items().size());

    tap(TRIAL);
    assertTrue(h.runUntil(() -> h.phase() == 2));
    // A trial plays the editor's stage under the code for base 1000, number 0.
    assertEquals(h.game.toStageCode(1000, 0), h.game.getStage());
    assertEquals(2, blocks().size());
    Widget back = ReflectionHelpers.getField(h.game, "postBackButton"); // the result's "back" returns to the editor
    assertTrue(h.runUntil(() -> h.phase() == 3 && back.isVisible()));
    h.tap(back.getX() + back.getWidth() / 2, back.getY() + back.getHeight() / 2);
    // Returning must reach this same editor scene, not a new one, so the edited stage survives the
    // trial.
    assertTrue(h.runUntil(() -> h.phase() == 102 && top() == ed));
    tap(FINISH);
    // Finish leaves the editor for phase 100 with the title scene on top.
    assertTrue(h.runUntil(() -> h.phase() == 100 && top() instanceof TitleScene));
  }

  @Test
  public void placementLimits() throws Exception {
    place(JUMP, 250, 146); // no simulated path yet
    assertEquals(0, jumps());
    tap(SIMULATION);
    h.tap(450, 146); // beyond the path's end
    assertEquals(0, jumps());
    h.tap(250, 146);
    assertEquals(1, jumps());
    PointerMarker mark = (PointerMarker) ((ObjectList) field("jumpList")).get(0);
    // Screen x 250 maps to world (250 - 210) * 10 = 400.
    assertEquals(400, mark.getX());
    // The marker's y is taken from the path, not from the tapped y, and lands between 0 and 200.
    assertTrue(mark.getY() > 0 && mark.getY() < 200); // put onto the path over the default block

    place(PEN, 240, 110);
    h.tap(100, 380); // nothing selected: the perfect score box shows
    tap("perfectScoreCheck"); // off: the typed count applies
    ((TextInputWidget) field("perfectScoreField")).setText("12");
    h.run(50);
    choose("dataIndexSelector", 1);
    tap(SAVE);
    assertEquals(1, new JSONObject(slot(1)).getInt("perfect_pen_num")); // capped at the pen count
    tap("perfectScoreCheck"); // on again: slot 2 gets no count
    choose("dataIndexSelector", 1);
    tap(SAVE);
    // Autosave index 2 is slot 1, saved with the check off; index 3 below is slot 2, saved with it
    // on.
    choose("autoSaveSelector", 2);
    tap(LOAD);
    choose("autoSaveSelector", 3);
    tap(LOAD); // the box follows the loaded stage
    // The check box shows the state from the stage loaded last.
    assertTrue(((LabelButton) field("perfectScoreCheck")).isSelected());

    // Screen (270,150), world (600,150), lies on the stage's default block.
    h.tap(270, 150); // the only block
    tap(DELETE);
    choose("dataIndexSelector", 1);
    tap(SAVE);
    assertNull(slot(3)); // a stage without blocks is not saved
  }

  @Test
  public void slotsAndStageJson() throws Exception {
    place(BLOCK, 295, 165);
    tap("groundCheck"); // ground off: the block can be landed on
    place(SHOE, 270, 110);
    place(PEN, 240, 110);
    choose("dataIndexSelector", 0); // the prompt
    tap(SAVE);
    // With the prompt selected, saving writes nothing.
    assertNull(slot(1));
    choose("dataIndexSelector", 1);
    tap(SAVE); // first "new" save fills slot 1 and the auto-save slot 0
    assertTrue(slot(0) != null && slot(1) != null);
    choose("dataIndexSelector", 1);
    // A second "new" save takes the next free slot, 2.
    tap(SAVE);
    assertTrue(slot(2) != null);
    // Both selectors list one entry for each filled slot after their two fixed entries.
    assertEquals(Arrays.asList("Data index", "New data index", "1", "2"), entries("dataIndexSelector"));
    assertEquals(Arrays.asList("Data index", "Auto saved data", "1", "2"), entries("autoSaveSelector"));
    place(OPTION, 330, 100);
    choose("dataIndexSelector", 2); // "1" overwrites slot 1
    tap(SAVE);
    // Overwriting changes only slot 1.
    assertTrue(slot(1).contains("option_item") && !slot(2).contains("option_item"));

    JSONObject saved = new JSONObject(slot(1));
    JSONArray savedBlocks = saved.getJSONArray("blocks");
    StageScene map = (StageScene) h.game.getMap();
    // Reloads the stage through the game's own loading path, so the check covers reading the stage
    // as well as writing it.
    map.onStageChanged(h.game.toStageCode(1000, 1)); // as a trial or post reads it
    assertEquals(2, savedBlocks.length());
    assertEquals(2, blocks().size());
    // Saved blocks are matched to loaded slopes by left x, so the check does not depend on the
    // order of either list.
    for (int i = 0; i < 2; i++) {
      JSONObject b = savedBlocks.getJSONObject(i);
      Slope s = null;
      for (int j = 0; j < 2; j++) {
        Slope c = (Slope) blocks().get(j);
        if (c.getStartX() == b.getInt("left_x")) s = c;
      }
      assertEquals(b.getInt("right_y"), s.getEndY(), 0);
      assertEquals(b.getBoolean("ground"), s.isGround());
      assertEquals(b.getBoolean("go_down"), s.canGoDown());
    }
    // The second saved block carries the ground-off choice: it is not ground and has go_down set.
    assertTrue(!savedBlocks.getJSONObject(1).getBoolean("ground") && savedBlocks.getJSONObject(1).getBoolean("go_down"));
    // Items load in placement order: shoe, penguin, option.
    assertEquals(Arrays.asList(ShoeItem.class, Enemy.class, OptionItem.class), items());
    assertEquals(saved.getJSONArray("items").getJSONObject(0).getInt("x"), ((ShoeItem) h.game.getEnemies().get(0)).getX());
  }

  @Test
  public void areaUpdateFailuresGiveTheListBack() throws Exception {
    tap(FINISH);
    // The start button's visibility shows the title menu is ready to take the tap.
    assertTrue(h.runUntil(() -> top() instanceof TitleScene && ((Widget) ReflectionHelpers.getField(top(), "startOfficialButton")).isVisible()));
    Widget start = ReflectionHelpers.getField(top(), "startOfficialButton");
    h.tap(start.getX() + start.getWidth() / 2, start.getY() + start.getHeight() / 2);
    // Waits until the stage select has finished its first update, so the update button can be
    // tested from an idle state.
    assertTrue(h.runUntil(() -> top() instanceof StageSelectScene && !(boolean) ReflectionHelpers.getField(top(), "mUpdating")));
    StageSelectScene select = (StageSelectScene) top();
    Widget update = ReflectionHelpers.getField(select, "mUpdateBtn");
    File data = Files.createTempDirectory("stages").toFile();
    // The update reads its replies from this directory through the system property, so each round
    // can change the files.
    System.setProperty("server.data", data.getPath());
    try {
      // Three replies, each expected to fail: no list file, a list entry without a date, and a
      // dated entry whose area file cannot be parsed.
      String[] replies = {null, "{last_update:'9',stage_bases:[{stage_base:1}]}", "{last_update:'9',stage_bases:[{stage_base:1,last_update:'9'}]}"};
      for (String list : replies) { // no list; a list lacking a date; an unreadable area file
        // A null reply leaves the list file from earlier rounds untouched; in the first round,
        // there is none.
        if (list != null) Files.write(new File(data, "stage_list.json").toPath(), list.getBytes());
        // Written for every round: a lone brace that is not valid JSON.
        Files.write(new File(data, "stage1.json").toPath(), "{".getBytes());
        assertTrue(h.runUntil(update::isVisible));
        // Clears the previous round's dialog, so the wait below sees only this round's.
        ShadowAlertDialog.reset();
        h.tap(update.getX() + update.getWidth() / 2, update.getY() + update.getHeight() / 2);
        // Each failure must show a dialog, clear the updating flag and show the update button
        // again.
        assertTrue(list, h.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && !(boolean) ReflectionHelpers.getField(select, "mUpdating") && update.isVisible()));
      }
    } finally {
      // In a finally block, so a failed round does not leave the property set.
      System.clearProperty("server.data");
    }
  }

  private List<String> entries(String selector) {
    // Lists the spinner's entries as strings, prompt entries included.
    android.widget.Spinner s = ((ViewObject) field(selector)).getSpinner();
    List<String> l = new ArrayList<>();
    for (int i = 0; i < s.getCount(); i++) l.add((String) s.getItemAtPosition(i));
    return l;
  }

  @Test
  public void postedListMerge() throws Exception {
    StageSelectScene select = new StageSelectScene(false);
    // Stored and flushed so the test can check whether the merge keeps or drops this stage's
    // reported flag.
    h.game.setBoolSetting("reported-7", true);
    h.game.flushSettings();
    merge(select, "{new_data:[{stage_number:5},{stage_number:7}],old_data:[{stage_number:3}],new_date:'b',old_date:'a'}");
    // New entries come before old ones.
    assertEquals("[5,7,3]", numbers());
    merge(select, "{update_data:[" + update(5, 4) + "," + update(3, 1) + "],new_data:[{stage_number:9}],old_data:[{stage_number:1}],"
        + "new_date:'c',old_date:'a0'}");
    JSONObject saved = h.game.readJsonFile(h.game.getPostedDataPath());
    // Stage 9 goes in front and stage 1 at the end.
    assertEquals("[9,5,7,3,1]", numbers());
    assertEquals(4, saved.getJSONArray("stage_numbers").getJSONObject(1).getInt("good_num"));
    // Stage 7 is left out of update_data and comes back marked is_deleted.
    assertTrue(saved.getJSONArray("stage_numbers").getJSONObject(2).getBoolean("is_deleted"));
    assertEquals("c", saved.getString("new_date"));
    assertEquals("a0", saved.getString("old_date"));
    // The reported flag survives while the deleted stage is still listed.
    assertTrue(h.game.getBoolSetting("reported-7", false));
    merge(select, "{update_data:[],new_date:'d',old_date:'a0'}"); // the next merge drops the deleted stage
    assertEquals("[9,5,3,1]", numbers());
    // Dropping the stage also removes its reported flag.
    assertFalse(h.game.getBoolSetting("reported-7", false));
  }

  /**
   * Builds one update_data entry whose only varying fields are the stage number and good_num.
   */
  private static String update(int n, int good) {
    return "{stage_number:" + n + ",author_name:'x',trial_num:1,perfect_num:0,good_num:" + good + ",voted_good:false,reported:false}";
  }

  private void merge(StageSelectScene select, String json) throws Exception {
    // applyPostedData is private, so it is called by reflection with the reply object as its only
    // argument.
    ReflectionHelpers.callInstanceMethod(select, "applyPostedData", ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject(json)));
  }

  /**
   * Lists the stored stage numbers in order; for example, the list after the second merge gives
   * "[9,5,7,3,1]".
   */
  private String numbers() throws Exception {
    JSONArray a = h.game.readJsonFile(h.game.getPostedDataPath()).getJSONArray("stage_numbers");
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < a.length(); i++) b.append(i == 0 ? "[" : ",").append(a.getJSONObject(i).getInt("stage_number"));
    return b.append("]").toString();
  }
}
