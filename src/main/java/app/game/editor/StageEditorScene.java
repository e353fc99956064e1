/*
 * Edits a stage of slopes, items and jump markers in a zoomable, pannable view and stores it as
 * JSON strings in the game screen's key-value store. onPress routes each press by stageId: editor,
 * rules, post list, result banner or spinner. onDrag moves the current selection, pans the camera
 * or zooms. onRelease ends the gesture. runSimulation steps the player over the blocks and records
 * a path, which jump placement and the align button then read. Saving always writes slot 0 before
 * a trial. Posting fetches the user's posts from a server into PostPanel rows.
 */
package app.game.editor;

import app.billing.Scene;
import app.jump.Enemy;
import app.jump.ImageIds;
import app.jump.JumpPlayer;
import app.jump.PenpenStageScene;
import app.jump.Slope;
import app.jump.SpriteActor;
import app.jump.StageScene;
import items.OptionItem;
import items.RocketItem;
import items.ShoeItem;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ChangeListener;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.ConfirmDialog;
import jp.ne.valrevex.util.andr_applet.ConfirmListener;
import jp.ne.valrevex.util.andr_applet.DateTimeText;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.ObjectMap;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;
import jp.ne.valrevex.util.andr_applet.PathPoint;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextInputWidget;
import jp.ne.valrevex.util.andr_applet.ViewObject;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.GameContext;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stage editor scene. stageId picks the screen: 0 is the editor, 1 the rules, 2 the post list, 3
 * the post result banner and 100 the loading spinner. When isPreview is set the scene is built as a
 * read-only map preview before play, and setActive(true) is ignored.
 */
public class StageEditorScene extends Scene {
  /**
   * Shown only on the rules and post-list screens (see onStageChanged); a press on it returns to
   * the editor screen.
   */
  private ShadowSprite backButton;
  
  private ShadowSprite applyButton;
  
  /**
   * Save-slot picker. Item 0 is a prompt, item 1 means a new slot, and item n ≥ 2 writes slot n-1.
   */
  private ViewObject dataIndexSelector;
  
  /**
   * Set when a press inside the view hits nothing, so onDrag pans the camera; onRelease clears it.
   */
  private boolean isDragging;
  
  /**
   * Load-slot picker. Item 0 is a prompt, and item n loads slot n-1, so item 1 loads slot 0, the
   * auto-saved stage.
   */
  private ViewObject autoSaveSelector;
  
  /**
   * True only between a press that selected something and the next release, so onDrag moves the
   * selection instead of panning.
   */
  private boolean hasSelection;
  
  private ViewObject bgmSelector;
  
  /**
   * minX, minY, maxX and maxY form the world bounding box of the player, block ends and items,
   * rebuilt by refreshPerfectCount; panning and the preview camera use it.
   */
  private int minX;
  
  private int minY;
  
  private int maxX;
  
  private int maxY;
  
  private LabelButton groundCheck;
  
  private LabelButton goDownCheck;
  
  private LabelButton perfectScoreCheck;
  
  private TextInputWidget leftXField;
  
  private TextInputWidget leftYField;
  
  private TextInputWidget rightXField;
  
  private TextInputWidget rightYField;
  
  private TextInputWidget xField;
  
  private TextInputWidget yField;
  
  private TextInputWidget perfectScoreField;
  
  private TextInputWidget offsetXField;
  
  private TextInputWidget offsetYField;
  
  /**
   * Chosen when a block is pressed: 1 drags its left point, 2 its right point, and 0 moves the
   * whole block.
   */
  private int dragMode;
  
  /**
   * Left edge of the side panel, 40 px right of the view; onRefresh lays out the tool widgets from
   * it.
   */
  private int panelX;
  
  /**
   * Copied from the game screen in refreshPerfectCount; it caps the stored perfect count and is
   * the denominator of the score label.
   */
  private int penNum;
  
  /**
   * Camera offset in world units, added after scaling, so world = screen * inverseScale - camera.
   */
  private double cameraX;
  
  private double cameraY;
  
  private SavedNotice savedNotice;
  
  /**
   * Last pointer position. onDrag resets it after every move, so each move applies only the delta
   * since the previous event.
   */
  private double dragStartX;
  
  private double dragStartY;
  
  private StageScene stageMap;
  
  private PenpenStageScene gameScreen;
  
  /**
   * Kept together with inverseScale by setViewScale; the slider bounds it to 0.1–1.0, which makes
   * the inverse range 1–10.
   */
  private double viewScale;
  
  private double inverseScale;
  
  /**
   * Number of post rows built by fetchPostData; createObjects sets it to 3.
   */
  private int postCount;
  
  /**
   * Row chosen for posting or deleting. The server callbacks and the banner text read it after the
   * dialog closes.
   */
  private int selectedPostIndex;
  
  /**
   * Resource key of the banner text on screen 3, set by onPostResult.
   */
  private String titleKey;
  
  /**
   * PostPanel rows. The list stays empty until the first fetch, and a later press of the post
   * button reuses the rows.
   */
  private ObjectList postItems;
  
  /**
   * Last stage JSON loaded from a slot; setupStage is handed it on reset, reload and release.
   */
  private JSONObject stageJson;
  
  /**
   * PathPoints recorded by runSimulation. Its size is 0 until a simulation has run.
   */
  private ObjectList simulationPath;
  
  /**
   * PointerMarkers in the order they were added; runSimulation sorts them by x before stepping.
   */
  private ObjectList jumpList;
  
  /**
   * Items captured by collectEnemies before a trial and put back by resetEnemyStates afterwards.
   */
  private ObjectList activeEnemies;
  
  /**
   * Widgets that were visible on screen 0 when another screen opened; they are shown again on
   * return.
   */
  private ObjectList hiddenButtons;
  
  private FontSpec textPaint;
  
  private SkmImage goodImage;
  
  private SkmImage tropicalImage;
  
  private Slope selectedBlock;
  
  private SpriteActor selectedEnemy;
  
  private PointerMarker selectedJump;
  
  private SliderBar zoomSlider;
  
  private HighlightPanel blockButton;
  
  private HighlightPanel penButton;
  
  private HighlightPanel shoeButton;
  
  private HighlightPanel dashButton;
  
  private HighlightPanel optionButton;
  
  private HighlightPanel jumpButton;
  
  private HighlightPanel jumpDownButton;
  
  private ShadowSprite deleteButton;
  
  private ShadowSprite alignButton;
  
  private ShadowSprite clearButton;
  
  private ShadowSprite saveButton;
  
  private ShadowSprite loadButton;
  
  private ShadowSprite simulationButton;
  
  private ShadowSprite trialButton;
  
  private ShadowSprite ruleButton;
  
  private ShadowSprite postButton;
  
  private ShadowSprite finishButton;
  
  private int originX;
  
  private int originY;
  
  private int viewWidth;
  
  private int viewHeight;
  
  /**
   * Read-only mode. Editing widgets, hit tests on objects and the inspector are skipped, and
   * setActive(true) is ignored.
   */
  private boolean isPreview;
  
  /**
   * Default view: origin (10, 10), 500 by 400 px, editable.
   */
  public StageEditorScene() {
    this(10, 10, 500, 400, false);
  }
  
  /**
   * Shows the post list under a translucent black layer, then the banner text with $n replaced by
   * the 1-based row, e.g. index 1 gives "2".
   */
  private void drawPostingScreen(GraphicsContext g) {
    drawPostList(g);
    g.setSolidColor(new RgbColor(0, 0, 0, 120));
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    g.setSolidColor(RgbColor.WHITE);
    g.setTextStyle(new FontSpec(24));
    g.drawTextAtCenter(AppContext.getLocalText().get(this.titleKey).replace("$n", "" + (this.selectedPostIndex + 1)), this.screenWidth / 2, this.screenHeight / 2);
  }
  
  /**
   * Lists localized rules from "rule1", "rule2", … until a key returns an empty string. Each rule
   * gets one bullet and may span several lines split on newlines.
   */
  private void drawRules(GraphicsContext gc) {
    StringResources res = AppContext.getLocalText();
    gc.setSolidColor(RgbColor.WHITE);
    gc.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 28));
    gc.drawTextAt(res.get("rule"), 20, 40);
    gc.setTextStyle(this.textPaint);
    String lang = AppContext.getCommonText().get("lang");
    String bullet;
    // ja and zh use a different bullet glyph. Text starts 30 px past the bullet width, so an 8 px
    // bullet puts text at x 38.
    if (lang.equals("ja") || lang.equals("zh")) {
      bullet = "\u30fb";
    } else {
      bullet = "- ";
    } 
    int offset = gc.measureTextWidth(bullet) + 20 + 10;
    int i = 1;
    int y = 80;
    while (true) {
      String rule = res.get("rule" + i);
      if ("".equals(rule))
        break; 
      String[] lines = rule.split("\n");
      gc.drawTextAt(bullet, 30, y);
      for (int j = 0; j < lines.length; j++) {
        gc.drawTextAt(lines[j], offset, y);
        // 24 px per line plus 12 px after each rule, so a two-line rule takes 60 px.
        y += 24;
      } 
      y += 12;
      i++;
    } 
  }
  
  /**
   * Serializes blocks and items as JSON under the data key plus index, e.g. key+"3" for slot 3. It
   * shows an alert and returns false when there are no blocks, and returns false on any exception.
   */
  private boolean saveStage(int index) {
    try {
      ObjectList blocks = this.stageMap.getObjects();
      if (blocks.size() == 0) {
        this.gameScreen.showAlert("error_save_no_block", "", true);
        return false;
      } 
      JSONObject stage = new JSONObject().put("stage_number", index).put("requred_version", "1.0.0").put("last_update", (new DateTimeText()).toDateTimeString());
      String bgm = this.bgmSelector.getSelectedItem();
      // Item 0 of the selector is its "bgm" label, so an unchosen music stores "bgm1".
      stage.put("bgm", (this.bgmSelector.getSelectedIndex() == 0) ? "bgm1" : bgm);
      // The perfect count is written only when the check is off. Unparsable text counts as 0, a
      // value above penNum is capped (field 12 with penNum 9 stores 9), and 0 leaves the key out.
      if (!this.perfectScoreCheck.isSelected()) {
        int perfectPen;
        try {
          perfectPen = Integer.parseInt(this.perfectScoreField.getText());
        } catch (Exception ex) {
          perfectPen = 0;
        } 
        if (this.penNum < perfectPen)
          perfectPen = this.penNum; 
        if (perfectPen != 0)
          stage.put("perfect_pen_num", perfectPen); 
      } 
      JSONArray blockArray = new JSONArray();
      for (int i = 0; i < blocks.size(); i++) {
        Slope slope = (Slope)blocks.get(i);
        if (slope != null) {
          // Called before reading the ends, so the stored left and right points are whatever
          // normalizeDirection leaves.
          slope.normalizeDirection();
          JSONObject jsonBlock = new JSONObject().put("left_x", MathUtil.round(slope.getStartX())).put("left_y", MathUtil.round(slope.getStartY())).put("right_x", MathUtil.round(slope.getEndX())).put("right_y", MathUtil.round(slope.getEndY())).put("ground", slope.isGround()).put("go_down", slope.canGoDown());
          blockArray.put(jsonBlock);
        } 
      } 
      stage.put("blocks", blockArray);
      JSONArray items = new JSONArray();
      ObjectList enemies = this.gameScreen.getEnemies();
      for (int i = 0; i < enemies.size(); i++) {
        GameSprite sprite = (GameSprite)enemies.get(i);
        if (sprite instanceof SpriteActor) {
          JSONObject item = new JSONObject().put("x", sprite.getX()).put("y", sprite.getY());
          // Shoe, rocket and option items get their own type; every other SpriteActor, such as a
          // placed Enemy, is stored as "penguin". Sprites that are not SpriteActors are skipped.
          String type = (sprite instanceof ShoeItem) ? "shoe" : ((sprite instanceof RocketItem) ? "rocket" : ((sprite instanceof OptionItem) ? "option_item" : "penguin"));
          item.put("type", type);
          items.put(item);
        } 
      } 
      stage.put("items", items);
      this.gameScreen.putString(this.gameScreen.getOriginalDataKey() + index, stage.toString());
      this.gameScreen.commit();
      // The slot lists are rebuilt after the commit so a new slot appears. The jump track goes
      // under the same index, and its result does not change the return value.
      updateSaveSlots();
      saveJumpTrack(index);
      return true;
    } catch (Exception ex) {
      return false;
    } 
  }
  
  /**
   * Writes the markers' x, y and direction under the track key plus the same index, which
   * loadJumpTrack reads back.
   */
  private boolean saveJumpTrack(int index) {
    try {
      JSONArray jumps = new JSONArray();
      int count = this.jumpList.size();
      for (int i = 0; i < count; i++) {
        PointerMarker marker = (PointerMarker)this.jumpList.get(i);
        JSONObject jump = new JSONObject()
          .put("x", marker.getX())
          .put("y", marker.getY())
          .put("is_to_down", marker.isToDown());
        jumps.put(jump);
      } 
      JSONObject saveJson = new JSONObject().put("jumps", jumps);
      this.gameScreen.putString(this.gameScreen.getOriginalTrackDataKey() + index, saveJson.toString());
      this.gameScreen.commit();
      return true;
    } catch (Exception ex) {
      return false;
    } 
  }
  
  /**
   * Selections are exclusive: selecting a block clears any item or marker. The block being left
   * gets normalizeDirection before the switch.
   */
  private void selectBlock(Slope slope) {
    if (this.selectedBlock != null && 
      slope != this.selectedBlock)
      this.selectedBlock.normalizeDirection(); 
    this.selectedBlock = slope;
    this.selectedEnemy = null;
    this.selectedJump = null;
    this.hasSelection = (slope != null);
    updateInspector();
  }
  
  private void selectEnemy(SpriteActor enemy) {
    this.selectedEnemy = enemy;
    this.selectedBlock = null;
    this.selectedJump = null;
    this.hasSelection = (enemy != null);
    updateInspector();
  }
  
  /**
   * A marker is flagged valid when it is selected, whatever the last simulation set.
   */
  private void selectJump(PointerMarker marker) {
    if (marker != null)
      marker.setValid(true); 
    this.selectedJump = marker;
    this.selectedBlock = null;
    this.selectedEnemy = null;
    this.hasSelection = (marker != null);
    updateInspector();
  }
  
  /**
   * Dividing by scale here means a scale of 0 gives an infinite inverse; the slider's minimum of
   * 0.1 keeps it finite.
   */
  private void setViewScale(double scale) {
    this.viewScale = scale;
    this.inverseScale = 1.0D / scale;
  }
  
  /**
   * refreshPerfectCount runs after loading so the bounds and penNum match the new stage.
   */
  private void applyStageData(JSONObject data) {
    this.stageMap.loadStageData(data);
    refreshPerfectCount();
  }
  
  /**
   * Saves to slot 0 first and does nothing if that fails, e.g. with no blocks. Items are then
   * captured for resetEnemyStates, and play starts with stage code (1000, 0).
   */
  private void startTrial(boolean forPost) {
    if (!saveStage(0))
      return; 
    collectEnemies();
    clearSelection();
    this.gameScreen.setStage(this.gameScreen.toStageCode(1000, 0));
    this.gameScreen.startTrialPlay(forPost);
  }
  
  private void clearSelection() {
    selectBlock(null);
    selectEnemy(null);
    selectJump(null);
  }
  
  /**
   * Turns off every one of the seven placement toggles except the one passed in, whose state the
   * widget itself keeps.
   */
  private void deselectButtonsExcept(HighlightPanel selected) {
    HighlightPanel[] toggles = { this.blockButton, this.penButton, this.shoeButton, this.dashButton, this.optionButton, this.jumpButton, this.jumpDownButton };
    int i = toggles.length - 1;
    while (true) {
      if (i < 0)
        return; 
      if (toggles[i] != selected)
        toggles[i].setSelected(false); 
      i--;
    } 
  }
  
  /**
   * Rebuilds both pickers and keeps the old selected indexes. Slot 0 gets no number: with keys 0,
   * 1 and 2 saved (count 3) the save list reads prompt, new, 1, 2.
   */
  private void updateSaveSlots() {
    int prevSaveIndex = this.dataIndexSelector.getSelectedIndex();
    this.dataIndexSelector.clearItems();
    int savedCount = countSavedData();
    StringResources res = AppContext.getLocalText();
    this.dataIndexSelector.addItem(res.get("data_index"));
    this.dataIndexSelector.addItem(res.get("new_data_index"));
    for (int i = 0; i < savedCount - 1; i++)
      this.dataIndexSelector.addItem("" + (i + 1)); 
    this.dataIndexSelector.setSelectedIndex(prevSaveIndex);
    int prevLoadIndex = this.autoSaveSelector.getSelectedIndex();
    this.autoSaveSelector.clearItems();
    this.autoSaveSelector.addItem(res.get("data_index"));
    this.autoSaveSelector.addItem(res.get("auto_saved_data"));
    // The load list has the same numbers after the auto-save entry, so load item n maps to slot
    // n-1.
    for (int j = 0; j < savedCount - 1; j++)
      this.autoSaveSelector.addItem("" + (j + 1)); 
    this.autoSaveSelector.setSelectedIndex(prevLoadIndex);
    // With no saved key the load picker and button are disabled.
    this.autoSaveSelector.setEnabled((savedCount != 0));
    this.loadButton.setEnabled((savedCount != 0));
  }
  
  /**
   * Starts the bounding box at the player's point. It widens the minimum from each block's start
   * and the maximum from its end, then from each item position. With no blocks or items the box is
   * just that point.
   */
  private void refreshPerfectCount() {
    ObjectList blocks = this.stageMap.getObjects();
    ObjectList enemies = this.gameScreen.getEnemies();
    GameSprite player = this.gameScreen.getMine();
    this.minX = this.maxX = player.getX();
    this.minY = this.maxY = player.getY();
    int i;
    for (i = blocks.size() - 1; i >= 0; i--) {
      Slope slope = (Slope)blocks.get(i);
      if (slope.getStartX() < this.minX)
        this.minX = MathUtil.round(slope.getStartX()); 
      if (slope.getStartY() < this.minY)
        this.minY = MathUtil.round(slope.getStartY()); 
      if (this.maxX < slope.getEndX())
        this.maxX = MathUtil.round(slope.getEndX()); 
      if (this.maxY < slope.getEndY())
        this.maxY = MathUtil.round(slope.getEndY()); 
    } 
    for (i = enemies.size() - 1; i >= 0; i--) {
      GameSprite enemy = (GameSprite)enemies.get(i);
      int x = enemy.getX();
      int y = enemy.getY();
      if (x < this.minX)
        this.minX = x; 
      if (y < this.minY)
        this.minY = y; 
      if (this.maxX < x)
        this.maxX = x; 
      if (this.maxY < y)
        this.maxY = y; 
    } 
    // Items are marked not taken so they can be picked up again in a later simulation or play.
    for (i = enemies.size() - 1; i >= 0; i--) {
      GameSprite enemy = (GameSprite)enemies.get(i);
      if (enemy instanceof SpriteActor)
        ((SpriteActor)enemy).setTaken(false); 
    } 
    this.penNum = this.gameScreen.getPenNum();
  }
  
  /**
   * Shows the inspector fields for the current selection. The stage-wide settings appear only on
   * screen 0 with nothing selected. Preview mode skips this because it has no editing panel.
   */
  private void updateInspector() {
    if (this.isPreview)
      return; 
    boolean hasAny = (this.selectedBlock != null || this.selectedEnemy != null || this.selectedJump != null);
    this.deleteButton.setEnabled(hasAny);
    this.offsetXField.setVisible(hasAny);
    this.offsetYField.setVisible(hasAny);
    this.applyButton.setVisible(hasAny);
    if (this.selectedBlock == null) {
      this.groundCheck.setVisible(false);
      this.goDownCheck.setVisible(false);
      this.leftXField.setVisible(false);
      this.leftYField.setVisible(false);
      this.rightXField.setVisible(false);
      this.rightYField.setVisible(false);
    } else {
      this.groundCheck.setVisible(true);
      this.groundCheck.setSelected(this.selectedBlock.isGround());
      this.goDownCheck.setVisible(true);
      this.goDownCheck.setSelected(this.selectedBlock.canGoDown());
      // A ground block cannot also be set to go down, so its check is disabled; the ground handler
      // in onPress keeps the two flags opposite.
      if (this.selectedBlock.isGround()) {
        this.goDownCheck.setEnabled(false);
      } else {
        this.goDownCheck.setEnabled(true);
      } 
      this.leftXField.setVisible(true);
      this.leftYField.setVisible(true);
      this.rightXField.setVisible(true);
      this.rightYField.setVisible(true);
      this.leftXField.setText("" + MathUtil.round(this.selectedBlock.getStartX()));
      this.leftYField.setText("" + MathUtil.round(this.selectedBlock.getStartY()));
      this.rightXField.setText("" + MathUtil.round(this.selectedBlock.getEndX()));
      this.rightYField.setText("" + MathUtil.round(this.selectedBlock.getEndY()));
    } 
    boolean hasEnemy = (this.selectedEnemy != null);
    this.xField.setVisible(hasEnemy);
    this.yField.setVisible(hasEnemy);
    if (hasEnemy) {
      this.xField.setText("" + this.selectedEnemy.getX());
      this.yField.setText("" + this.selectedEnemy.getY());
    } 
    boolean isMainScreen = (this.stageId == 0);
    this.perfectScoreCheck.setVisible((isMainScreen && !hasAny));
    this.perfectScoreField.setVisible((isMainScreen && !hasAny));
    this.bgmSelector.setVisible((isMainScreen && !hasAny));
  }
  
  /**
   * Runs the player from the start until it falls past the stage's maximum y, firing the jump
   * markers in x order. It leaves the path, the score and each marker's valid flag. Player and
   * items are then put back.
   */
  private void runSimulation() {
    this.simulationPath.clear();
    this.gameScreen.resetScore();
    // sort the jump markers by x
    boolean swapped = true;
    // Bubble sort by moving the right element in front of the left one. Each pass shrinks the
    // range by one: x [300, 100, 200] becomes [100, 200, 300] after one pass.
    int size = this.jumpList.size();
    while (swapped) {
      size--;
      swapped = false;
      for (int i = 0; i < size; i++) {
        PointerMarker jump1 = (PointerMarker)this.jumpList.get(i);
        PointerMarker jump2 = (PointerMarker)this.jumpList.get(i + 1);
        if (jump2.getX() < jump1.getX()) {
          this.jumpList.insert(i, (PointerMarker)this.jumpList.removeAt(i + 1));
          swapped = true;
        } 
      } 
    } 
    JumpPlayer player = (JumpPlayer)this.gameScreen.getMine();
    player.resetState();
    // Sound is muted only while the simulation steps and is turned back on after the loop.
    player.setSoundEnabled(false);
    int startX = player.getX();
    int startY = player.getY();
    double bottomY = this.stageMap.getMaxY();
    ObjectList blocks = this.stageMap.getObjects();
    ObjectList enemies = this.gameScreen.getEnemies();
    this.simulationPath.add(new PathPoint(startX, startY));
    // step the player until it falls below the goal line, recording its path
    for (int jumpIndex = 0; player.getY() < bottomY; ) {
      int j;
      player.update(blocks);
      for (j = enemies.size() - 1; j >= 0; j--) {
        GameSprite sprite = (GameSprite)enemies.get(j);
        // Items step and test collisions each frame like in play, so pickups such as a rocket can
        // change the path and the score.
        sprite.update(blocks);
        if (sprite.collidesWith(player)) sprite.handleCollision(player);
      } 
      this.simulationPath.add(new PathPoint(player.getX(), player.getY()));
      // Only the next unfired marker is checked. It fires once the player's x reaches it, and the
      // index then advances whether or not the jump succeeded, so each marker fires at most once
      // per run.
      if (jumpIndex < this.jumpList.size()) {
        PointerMarker jump = (PointerMarker)this.jumpList.get(jumpIndex);
        if (jump.getX() <= player.getX()) {
          if (jump.isToDown()) {
            // Success marks the marker valid and moves it to the player's current y, so it sits on
            // the path; failure marks it invalid and leaves it in place.
            if (player.requestHop()) {
              jump.setValid(true);
              jump.setPosition(jump.getX(), player.getY());
            } else {
              jump.setValid(false);
            } 
          } else if (player.requestJump()) {
            jump.setValid(true);
            jump.setPosition(jump.getX(), player.getY());
          } else {
            jump.setValid(false);
          } 
          jumpIndex++;
        } 
      } 
    } 
    player.setPosition(startX, startY);
    player.setSoundEnabled(true);
    for (int i = enemies.size() - 1; i >= 0; i--)
      ((GameSprite)enemies.get(i)).reset(); 
  }
  
  /**
   * Each panel's buttons are removed before the list is emptied.
   */
  private void clearPostItems() {
    for (int i = this.postItems.size() - 1; i >= 0; i--)
      ((PostPanel)this.postItems.get(i)).removeButtons(); 
    this.postItems.clear();
  }
  
  /**
   * Resets each SpriteActor and stores its getLinked() object, which resetEnemyStates later adds
   * back to the game. Other sprites are skipped.
   */
  private void collectEnemies() {
    this.activeEnemies.clear();
    ObjectList enemies = this.gameScreen.getEnemies();
    int size = enemies.size();
    for (int i = 0; i < size; i++) {
      GameSprite sprite = (GameSprite)enemies.get(i);
      if (sprite instanceof SpriteActor) {
        sprite.reset();
        SpriteActor actor = (SpriteActor)sprite;
        this.activeEnemies.add(actor.getLinked());
      } 
    } 
  }
  
  /**
   * Asks the server for the user's posts. On success it builds one row per slot and opens screen
   * 2; on a failure it returns to the editor.
   */
  private void fetchPostData(String userId, String password) {
    final StageEditorScene scene = this;
    this.gameScreen.sendPostRequest(userId, password, "get_all_my_data", null, new StringListener() {
          @Override
          public void onText(String response) {
            if (response == null) {
              StageEditorScene.this.gameScreen.showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION", true);
              StageEditorScene.this.setPendingStage(0);
              return;
            } 
            try {
              JSONObject json = new JSONObject(response);
              int ret = json.getInt("ret");
              // -99 means success. -4 also erases the stored user id and password, so the next
              // post press asks for a login again.
              if (ret != -99) {
                StageEditorScene.this.gameScreen.showError(ret, true);
                if (ret == -4) {
                  AppContext.getGame().removeSetting("user_id");
                  AppContext.getGame().removeSetting("password");
                  AppContext.getGame().flushSettings();
                } 
                StageEditorScene.this.setPendingStage(0);
                return;
              } 
              JSONArray posts = json.getJSONArray("post_data");
              StageEditorScene.this.clearPostItems();
              int x = StageEditorScene.this.originX + StageEditorScene.this.viewWidth + 20;
              // For each row j the posts are searched from the end for one whose "index" equals j;
              // a row with no match gets an empty panel.
              for (int j = 0; j < StageEditorScene.this.postCount; j++) {
                int idx = posts.length() - 1;
                while (true) {
                  if (idx < 0) {
                    StageEditorScene.this.postItems.add(new PostPanel(scene));
                    break;
                  } 
                  JSONObject postData = posts.getJSONObject(idx);
                  if (postData.getInt("index") != j) {
                    idx--;
                    continue;
                  } 
                  int stageNum = postData.getInt("stage_number");
                  String stageData = postData.getString("data");
                  String date = (new DateTimeText(postData.getLong("register_date"))).toDateString();
                  int trialNum = postData.getInt("trial_num");
                  int perfectNum = postData.getInt("perfect_num");
                  int goodNum = postData.getInt("good_num");
                  StageEditorScene.this.postItems.add(new PostPanel(stageNum, new JSONObject(stageData), trialNum, perfectNum, goodNum, date, scene));
                  break;
                } 
                ((PostPanel)StageEditorScene.this.postItems.get(StageEditorScene.this.postItems.size() - 1)).layout(x, j * 70 + 60);
              } 
              StageEditorScene.this.setPendingStage(2);
            } catch (Exception ex) {
              // A reply that cannot be parsed, or lacks a field, shows error -7 and returns to the
              // editor.
              StageEditorScene.this.gameScreen.showError(-7, true);
              StageEditorScene.this.setPendingStage(0);
            } 
          }
        });
  }
  
  /**
   * Counts which of keys 0 to 99 hold data. Gaps are not detected, so saving keys 0 and 5 gives 2.
   */
  private int countSavedData() {
    String key = this.gameScreen.getOriginalDataKey();
    int count = 0;
    for (int i = 0; i < 100; i++) {
      if (this.gameScreen.getString(key + i, null) != null)
        count++; 
    } 
    return count;
  }
  
  /**
   * Takes a coordinate relative to the view. With scale 0.5 (inverse 2) and cameraX 100, screen x
   * 150 maps to world 200.
   */
  private double toWorldX(double screenX) {
    return screenX * this.inverseScale - this.cameraX;
  }
  
  private double toWorldY(double screenY) {
    return screenY * this.inverseScale - this.cameraY;
  }
  
  /**
   * Starts a fresh stage with one ground slope from (0, 0) to (800, 200) and moves the camera in
   * by a quarter of the screen. With inverse 10 and an 800 px screen, cameraX is 2000.
   */
  private void resetView() {
    this.stageMap.getObjects().clear();
    this.stageMap.getObjects().add(new Slope(0.0D, 0.0D, 800.0D, 200.0D, true, false));
    refreshPerfectCount();
    this.stageMap.setupStage(this.stageJson);
    this.cameraX = MathUtil.round(this.inverseScale * this.screenWidth / 4.0D);
    this.cameraY = MathUtil.round(this.inverseScale * this.screenHeight / 4.0D);
    this.perfectScoreCheck.setSelected(true);
    this.perfectScoreField.setEnabled(false);
  }
  
  /**
   * Clears blocks and items first. If the slot is empty the method returns at once with an empty
   * stage, skipping the track and simulation. Parse errors are swallowed and loading goes on.
   */
  private void loadStage(int stageNumber) {
    this.stageMap.getObjects().clear();
    this.gameScreen.clearEnemies();
    this.penNum = 0;
    try {
      String key = this.gameScreen.getOriginalDataKey();
      String content = this.gameScreen.getString(key + stageNumber, null);
      if (content == null)
        return; 
      this.stageJson = new JSONObject(content);
      applyStageData(this.stageJson);
      // A stored perfect count unchecks the auto check and fills the field; without one the field
      // is disabled.
      if (!this.stageJson.isNull("perfect_pen_num")) {
        this.perfectScoreCheck.setSelected(false);
        this.perfectScoreField.setText("" + this.stageJson.getInt("perfect_pen_num"));
        this.perfectScoreField.setEnabled(true);
      } else {
        this.perfectScoreCheck.setSelected(true);
        this.perfectScoreField.setEnabled(false);
      } 
      this.bgmSelector.selectItem(this.stageJson.getString("bgm"));
    } catch (Exception ex) {}
    // The track is loaded after the stage so the simulation can place the markers on the new
    // blocks.
    loadJumpTrack(stageNumber);
    runSimulation();
    this.gameScreen.playSound("pen");
  }
  
  private void loadJumpTrack(int stageNumber) {
    this.jumpList.clear();
    String key = this.gameScreen.getOriginalTrackDataKey();
    String content = this.gameScreen.getString(key + stageNumber, null);
    if (content == null)
      return; 
    try {
      JSONObject data = new JSONObject(content);
      JSONArray jumps = data.getJSONArray("jumps");
      int count = jumps.length();
      for (int i = 0; i < count; i++) {
        JSONObject jump = jumps.getJSONObject(i);
        int x = jump.getInt("x");
        int y = jump.getInt("y");
        boolean isToDown = jump.getBoolean("is_to_down");
        this.jumpList.add(new PointerMarker(x, y, isToDown));
      } 
    } catch (Exception ex) {}
  }
  
  /**
   * Draws the stage, the score label, the frame around the tools, the inspector labels, the
   * perfect-score label and the saved notice.
   */
  private void drawMainScreen(GraphicsContext gc) {
    drawStage(gc);
    gc.setSolidColor(RgbColor.WHITE);
    gc.setTextStyle(this.textPaint);
    StringResources res = AppContext.getLocalText();
    // The score label appears only once a simulation has filled the path, and reads like "score 5
    // / 9".
    if (this.simulationPath.size() != 0) {
      String label = AppContext.getCommonText().get("score") + " " + this.gameScreen.getScore() + " / " + this.penNum;
      gc.drawTextAt(label, this.simulationButton.getX() + this.simulationButton.getWidth() + 20, this.simulationButton.getY() + this.simulationButton.getHeight() / 2 + 6);
    } 
    if (!this.isPreview) {
      gc.setSolidColor(RgbColor.WHITE);
      int bx = this.blockButton.getX();
      int by = this.blockButton.getY();
      int x1 = bx - 20;
      int y1 = by - 14;
      int x2 = this.screenWidth - 20;
      // The frame's bottom is three button rows below its top (button height plus 8 each) plus 30
      // px. Its top line leaves a gap where the "+" is drawn.
      int y2 = (this.blockButton.getHeight() + 8) * 3 + y1 + 30;
      gc.drawTextAt("+", bx - 8, by - 8);
      gc.drawLine(x1, y1, bx - 16, y1);
      gc.drawLine(bx + 10, y1, x2, y1);
      gc.drawLine(x1, y1, x1, y2);
      gc.drawLine(x1, y2, x2, y2);
      gc.drawLine(x2, y1, x2, y2);
    } 
    if (this.xField.isVisible()) {
      gc.drawTextAt("x", this.xField.getX() - 16, this.xField.getY() + 22);
      gc.drawTextAt("y", this.yField.getX() - 16, this.yField.getY() + 22);
    } 
    if (this.leftXField.isVisible()) {
      gc.drawTextAt(res.get("left_point"), this.leftXField.getX() - 60, this.leftXField.getY() + 22);
      gc.drawTextAt("x", this.leftXField.getX() - 16, this.leftXField.getY() + 22);
      gc.drawTextAt("y", this.leftYField.getX() - 16, this.leftYField.getY() + 22);
      gc.drawTextAt(res.get("right_point"), this.rightXField.getX() - 60, this.rightXField.getY() + 22);
      gc.drawTextAt("x", this.rightXField.getX() - 16, this.rightXField.getY() + 22);
      gc.drawTextAt("y", this.rightYField.getX() - 16, this.rightYField.getY() + 22);
    } 
    if (this.applyButton.isVisible()) {
      // The offset caption is split on newlines and stacked upward so its last line ends 10 px
      // above the offset field, 20 px per line.
      String[] lines = res.get("add_offset").split("\n");
      for (int i = 0; i < lines.length; i++)
        gc.drawTextAt(lines[i], this.offsetXField.getX() - 16, this.offsetXField.getY() - ((lines.length - 1) * 20 + 10) + i * 20); 
      gc.drawTextAt("x", this.offsetXField.getX() - 16, this.offsetXField.getY() + 22);
      gc.drawTextAt("y", this.offsetYField.getX() - 16, this.offsetYField.getY() + 22);
    } 
    if (this.perfectScoreCheck.isVisible()) {
      // The label is grayed when the auto check is on, matching the disabled field.
      if (this.perfectScoreCheck.isSelected())
        gc.setSolidColor(RgbColor.GRAY); 
      gc.drawTextAt(res.get("perfect_score"), this.panelX + 24, this.perfectScoreField.getY() + this.textPaint.getSize() + 6);
    } 
    if (this.savedNotice != null)
      this.savedNotice.draw(gc); 
  }
  
  /**
   * Reads postItems.get(0) for the column width, so it needs a filled list; it is reached only
   * after fetchPostData has built the rows.
   */
  private void drawPostList(GraphicsContext gc) {
    drawStage(gc);
    StringResources res = AppContext.getLocalText();
    gc.setSolidColor(RgbColor.WHITE);
    gc.setTextStyle(new FontSpec(18));
    int x = this.originX + this.viewWidth;
    gc.drawTextAt(res.get("post_management"), x + 20, 30);
    gc.setTextStyle(new FontSpec(14));
    boolean hasData = false;
    int col1 = ((PostPanel)this.postItems.get(0)).getPostButtonSpan() + 10;
    // Column positions come from the widths of sample strings, so they follow the current font.
    int col2 = col1 + gc.measureTextWidth("ID: 000000");
    int col3 = col1 + gc.measureTextWidth("00000/00000");
    int goodSum = 0;
    int y;
    int i = this.postItems.size() - 1;
    while (i >= 0) {
      PostPanel post = (PostPanel)this.postItems.get(i);
      y = post.getY();
      gc.drawTextAt("" + (i + 1), x + 6, y + 6);
      // Rows with stage number -1 have no post and show only their number.
      if (post.getStageNumber() != -1) {
        int good = post.getGoodCount();
        int perfect = post.getPerfectCount();
        String date = post.getDate();
        hasData = true;
        goodSum += good;
        gc.drawTextAt("ID: " + post.getStageNumber(), col1, y + 12);
        gc.drawTextAt(date, col2, y + 12);
        gc.drawSprite(this.goodImage, col3, y + 21);
        gc.drawTextAt("" + good, col3 + this.goodImage.getWidth() + 7, y + 40);
        gc.drawSprite(this.tropicalImage, col3 - 54, y + 20);
        gc.drawTextAt("" + perfect, col3 - 54 + this.tropicalImage.getWidth() + 7, y + 40);
      } 
      i--;
    } 
    if (hasData)
      gc.drawTextAt(res.get("total_good") + " : " + goodSum, this.originX + this.viewWidth + 20, this.postItems.size() * 70 + 80); 
  }
  
  /**
   * Draws the stage view clipped to the view rectangle in world coordinates. The start and goal
   * badges are scaled back by the inverse scale so they stay a fixed screen size. If there is no
   * goal it restores the canvas and returns early, and in that case the markers, items, path and
   * drag slider are all skipped.
   */
  public void drawStage(GraphicsContext gc) {
    // The view background is filled before clipping so it covers the whole view rectangle.
    gc.setSolidColor(new RgbColor(220, 220, 255));
    gc.fillRect(this.originX, this.originY, this.viewWidth, this.viewHeight);
    gc.save();
    // Order matters: move to the view origin, clip, scale, then add the camera in world units, so
    // object coordinates can be drawn directly.
    gc.translate(this.originX, this.originY);
    gc.clipRect(0, 0, this.viewWidth, this.viewHeight);
    gc.scale(this.viewScale);
    gc.translate(this.cameraX, this.cameraY);
    ObjectList blocks = this.stageMap.getObjects();
    int i;
    for (i = blocks.size() - 1; i >= 0; i--) {
      Slope slope = (Slope)blocks.get(i);
      if (slope != null)
        slope.drawSlope(gc, this.viewScale, (slope == this.selectedBlock)); 
    } 
    if (this.stageMap.getGoal() == null) {
      gc.restore();
      return; 
    } 
    gc.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 18));
    GameSprite player = this.gameScreen.getMine();
    int px = player.getX();
    int py = player.getY();
    // The goal is taken from the stage's maximum x and y; its pole is drawn 200 units left of that
    // x and 50 below that y.
    int goalX = MathUtil.round(this.stageMap.getMaxX());
    int poleX = goalX - 200;
    int goalY = MathUtil.round(this.stageMap.getMaxY());
    gc.save();
    gc.translate(px, py);
    // Scaling by the inverse here cancels the view scale, so the badge stays 28 px at any zoom.
    gc.scale(this.inverseScale);
    gc.setSolidColor(RgbColor.WHITE);
    gc.fillOval(-14, -14, 28, 28);
    gc.setSolidColor(RgbColor.BLUE);
    gc.drawTextAtCenter("S", 0, 0);
    gc.restore();
    gc.save();
    gc.setSolidColor(RgbColor.WHITE);
    int poleBottom = goalY + 50;
    gc.fillRect(goalX - 202, goalY, 4, poleBottom - goalY);
    gc.translate(poleX, poleBottom);
    gc.scale(this.inverseScale);
    gc.fillOval(-14, -14, 28, 28);
    gc.setSolidColor(RgbColor.BLUE);
    gc.drawTextAtCenter("G", 0, 0);
    gc.restore();
    int count = this.jumpList.size();
    for (i = 0; i < count; i++) {
      PointerMarker marker = (PointerMarker)this.jumpList.get(i);
      marker.draw(gc, this.viewScale, (marker == this.selectedJump));
    } 
    ObjectList enemies = this.gameScreen.getEnemies();
    count = enemies.size();
    for (i = 0; i < count; i++) {
      GameSprite sprite = (GameSprite)enemies.get(i);
      if (sprite instanceof SpriteActor) {
        SpriteActor actor = (SpriteActor)sprite;
        actor.drawSprite(gc, this.viewScale, (sprite == this.selectedEnemy));
      } 
    } 
    gc.setSolidColor(RgbColor.RED);
    gc.pushStrokeWidth();
    gc.setStrokeWidth(2.0F);
    try {
      // Path points are joined pairwise from the end; errors while drawing are ignored.
      for (i = this.simulationPath.size() - 1; i > 0; i--) {
        PathPoint p2 = (PathPoint)this.simulationPath.get(i);
        PathPoint p1 = (PathPoint)this.simulationPath.get(i - 1);
        gc.drawLine(MathUtil.round(p2.getX()), MathUtil.round(p2.getY()), MathUtil.round(p1.getX()), MathUtil.round(p1.getY()));
      } 
    } catch (Exception ex) {}
    gc.popStrokeWidth();
    gc.setSolidColor(RgbColor.BLUE);
    // toWorldX of 0 and viewWidth gives the world x at the view's edges, so the goal line spans
    // the visible width at any zoom.
    gc.drawLine(MathUtil.round(toWorldX(0.0D)), goalY, MathUtil.round(toWorldX(this.viewWidth)), goalY);
    gc.resetClip();
    gc.restore();
    // The x and y axis arrows are drawn in screen space at the view's top-left corner, outside the
    // camera transform.
    if (!this.isPreview) {
      gc.setSolidColor(RgbColor.BLACK);
      gc.drawLine(this.originX + 8, this.originY + 8, this.originX + 22, this.originY + 8);
      gc.drawLine(this.originX + 18, this.originY + 5, this.originX + 22, this.originY + 8);
      gc.drawLine(this.originX + 18, this.originY + 11, this.originX + 22, this.originY + 8);
      gc.drawLine(this.originX + 8, this.originY + 8, this.originX + 8, this.originY + 22);
      gc.drawLine(this.originX + 5, this.originY + 18, this.originX + 8, this.originY + 22);
      gc.drawLine(this.originX + 11, this.originY + 18, this.originX + 8, this.originY + 22);
      gc.setTextStyle(new FontSpec(14));
      gc.drawTextAt("x", this.originX + 26, this.originY + 12);
      gc.drawTextAt("y", this.originX + 5, this.originY + 32);
    } 
    this.zoomSlider.draw(gc);
  }
  
  @Override
  public void setActive(boolean active) {
    // A preview scene can be turned inactive but not active again.
    if (active && this.isPreview)
      return; 
    super.setActive(active);
  }
  
  /**
   * Updates one post row and opens the result banner. Stage number -1 is a deletion and selects
   * the delete text. Unparsable data returns without a banner or sound.
   */
  public void onPostResult(int index, int stageNumber, String data, long date, int trialNum, int perfectNum, int goodNum) {
    PostPanel post = (PostPanel)this.postItems.get(index);
    try {
      JSONObject jsonData = new JSONObject(data);
      String dateText = (new DateTimeText(date)).toDateString();
      post.update(stageNumber, jsonData, trialNum, perfectNum, goodNum, dateText);
    } catch (Exception ex) {
      return;
    } 
    this.gameScreen.playSound("pen");
    this.titleKey = (stageNumber == -1) ? "delete_posted_data_success" : "post_success";
    setPendingStage(3);
  }
  
  @Override
  public boolean onDrag(double newX, double newY) {
    // Drags count only on the editor and the post list.
    if (this.stageId != 0 && this.stageId != 2)
      return true; 
    if (this.zoomSlider.isPressed()) {
      this.zoomSlider.dragTo(newX, newY);
      // Zooming keeps the world point at the view's centre fixed. Centre 250 at inverse 10 and
      // camera 0 is world 2500; at scale 0.5 cameraX becomes 500 - 2500 = -2000, which maps 250
      // back to 2500.
      double oldWorldX = toWorldX((this.viewWidth / 2));
      double oldWorldY = toWorldY((this.viewHeight / 2));
      setViewScale(this.zoomSlider.getValue());
      this.cameraX = (this.viewWidth / 2) * this.inverseScale - oldWorldX;
      this.cameraY = (this.viewHeight / 2) * this.inverseScale - oldWorldY;
      return true;
    } 
    if (this.hasSelection) {
      double deltaX = newX - this.dragStartX;
      double deltaY = newY - this.dragStartY;
      // Screen deltas are turned into world units, so a 10 px move at inverse 10 moves the object
      // 100 units.
      double worldDX = deltaX * this.inverseScale;
      double worldDY = deltaY * this.inverseScale;
      if (this.selectedBlock != null) {
        if (this.dragMode == 1) {
          double nx = this.selectedBlock.getStartX() + worldDX;
          double ny = this.selectedBlock.getStartY() + worldDY;
          this.selectedBlock.setStartPoint(nx, ny);
        } else if (this.dragMode == 2) {
          double nx = this.selectedBlock.getEndX() + worldDX;
          double ny = this.selectedBlock.getEndY() + worldDY;
          this.selectedBlock.setEndPoint(nx, ny);
        } else {
          double nx = this.selectedBlock.getPosX() + worldDX;
          double ny = this.selectedBlock.getPosY() + worldDY;
          this.selectedBlock.setPosition(nx, ny);
        } 
        // The inspector fields follow the drag so they show the rounded ends.
        this.leftXField.setText("" + MathUtil.round(this.selectedBlock.getStartX()));
        this.leftYField.setText("" + MathUtil.round(this.selectedBlock.getStartY()));
        this.rightXField.setText("" + MathUtil.round(this.selectedBlock.getEndX()));
        this.rightYField.setText("" + MathUtil.round(this.selectedBlock.getEndY()));
      } else if (this.selectedEnemy != null) {
        double nx = this.selectedEnemy.getPosX() + worldDX;
        double ny = this.selectedEnemy.getPosY() + worldDY;
        this.selectedEnemy.setPosition(nx, ny);
        this.xField.setText("" + this.selectedEnemy.getX());
        this.yField.setText("" + this.selectedEnemy.getY());
      } else if (this.selectedJump != null) {
        this.selectedJump.setPosition(this.selectedJump.getX() + worldDX, this.selectedJump.getY() + worldDY);
      } 
    } else if (this.isDragging) {
      // Panning adds the scaled delta to the camera before clamping.
      double newCameraX = this.cameraX = this.cameraX + (newX - this.dragStartX) * this.inverseScale;
      double newCameraY = this.cameraY + (newY - this.dragStartY) * this.inverseScale;
      this.cameraY = newCameraY;
      // keep at least a 50px margin of the stage bounds inside the view
      double limitLeft = this.inverseScale * 50.0D - this.maxX;
      double limitRight = (this.viewWidth - 50) * this.inverseScale - this.minX;
      double limitTop = 50.0D * this.inverseScale - this.maxY;
      double limitBottom = (this.viewHeight - 50) * this.inverseScale - this.minY;
      if (newCameraX < limitLeft) {
        this.cameraX = limitLeft;
      } else if (limitRight < newCameraX) {
        this.cameraX = limitRight;
      } 
      if (newCameraY < limitTop) {
        this.cameraY = limitTop;
      } else if (limitBottom < newCameraY) {
        this.cameraY = limitBottom;
      } 
    } 
    this.dragStartX = newX;
    this.dragStartY = newY;
    return true;
  }
  
  /**
   * Replaces the game's items with the snapshot from collectEnemies, each marked not taken,
   * undoing pickups from a trial.
   */
  public void resetEnemyStates() {
    this.gameScreen.clearEnemies();
    int size = this.activeEnemies.size();
    for (int i = 0; i < size; i++) {
      GameSprite sprite = (GameSprite)this.activeEnemies.get(i);
      if (sprite instanceof SpriteActor)
        ((SpriteActor)sprite).setTaken(false); 
      this.gameScreen.addEnemy(sprite);
    } 
  }
  
  /**
   * Called when the editor comes back from a trial play. The items return to the snapshot taken
   * before the play and the player to the start. A screen set by onPostResult stays pending.
   */
  public void reload() {
    resetEnemyStates();
    this.stageMap.setupStage(this.stageJson);
    refreshPerfectCount();
  }
  
  @Override
  public boolean onPress(double x, double y, int pointerId) {
    // Load works on both the editor and the post list. Picker item 0 shows an alert, and item n
    // loads slot n-1.
    if ((this.stageId == 0 || this.stageId == 2) && this.loadButton.contains(x, y)) {
      int selected = this.autoSaveSelector.getSelectedIndex();
      if (selected == 0) {
        this.gameScreen.showAlert("error_load_index", "", true);
        return true;
      } 
      loadStage(selected - 1);
      return true;
    } 
    if (this.stageId == 0) {
      // Each placement toggle turns off the others and clears the selection; the next press inside
      // the view then places that kind of object.
      if (this.blockButton.contains(x, y)) {
        deselectButtonsExcept(this.blockButton);
        clearSelection();
        return true;
      } 
      if (this.penButton.contains(x, y)) {
        deselectButtonsExcept(this.penButton);
        clearSelection();
        return true;
      } 
      if (this.shoeButton.contains(x, y)) {
        deselectButtonsExcept(this.shoeButton);
        clearSelection();
        return true;
      } 
      if (this.dashButton.contains(x, y)) {
        deselectButtonsExcept(this.dashButton);
        clearSelection();
        return true;
      } 
      if (this.optionButton.contains(x, y)) {
        deselectButtonsExcept(this.optionButton);
        clearSelection();
        return true;
      } 
      if (this.jumpButton.contains(x, y)) {
        deselectButtonsExcept(this.jumpButton);
        clearSelection();
        return true;
      } 
      if (this.jumpDownButton.contains(x, y)) {
        deselectButtonsExcept(this.jumpDownButton);
        clearSelection();
        return true;
      } 
      // Deleting a block only refreshes the bounds. Deleting an item or marker also reruns the
      // simulation so the path matches.
      if (this.deleteButton.contains(x, y)) {
        if (this.selectedBlock != null) {
          this.stageMap.getObjects().remove(this.selectedBlock);
          refreshPerfectCount();
          selectBlock(null);
          this.gameScreen.playSound("landing");
          return true;
        } 
        if (this.selectedEnemy != null) {
          this.gameScreen.getEnemies().remove(this.selectedEnemy);
          refreshPerfectCount();
          runSimulation();
          selectEnemy(null);
          this.gameScreen.playSound("landing");
          return true;
        } 
        if (this.selectedJump != null) {
          this.jumpList.remove(this.selectedJump);
          selectJump(null);
          runSimulation();
          this.gameScreen.playSound("landing");
        } 
        return true;
      } 
      // Only items whose x falls inside a path segment, and whose y is within twice their radius
      // of the segment's start, move. With radius 10 an item at y 115 over a segment starting at y
      // 100 moves to 100. Later segments can move an item again.
      if (this.alignButton.contains(x, y)) {
        // snap items lying near the simulated path onto it
        ObjectList enemies = this.gameScreen.getEnemies();
        for (int i = enemies.size() - 1; i >= 0; i--) {
          Object sprite = enemies.get(i);
          if (sprite instanceof SpriteActor) {
            SpriteActor actor = (SpriteActor)enemies.get(i);
            int ax = actor.getX();
            int ay = actor.getY();
            int ar = actor.getRadius() * 2;
            for (int j = 0, size = this.simulationPath.size(); j < size - 1; j++) {
              PathPoint p1 = (PathPoint)this.simulationPath.get(j);
              PathPoint p2 = (PathPoint)this.simulationPath.get(j + 1);
              if (p1.getX() <= ax && ax < p2.getX() && p1
                .getY() - ar <= ay && ay <= p1
                .getY() + ar) {
                actor.setPosition(ax, p1.getY());
              } 
            } 
          } 
        } 
        return true;
      } 
      // Writes slot 0 before removing every jump marker, then simulates again with no jumps.
      if (this.clearButton.contains(x, y)) {
        saveStage(0);
        selectJump(null);
        this.jumpList.clear();
        runSimulation();
        this.gameScreen.playSound("landing");
        return true;
      } 
      // The ground check is made visible by updateInspector only while a block is selected.
      // Turning ground on turns go-down off and the reverse.
      if (this.groundCheck.contains(x, y)) {
        this.selectedBlock.setGround(this.groundCheck.isSelected());
        this.goDownCheck.setSelected(!this.selectedBlock.isGround());
        this.selectedBlock.setCanGoDown(!this.selectedBlock.isGround());
        return true;
      } 
      if (this.goDownCheck.contains(x, y)) {
        this.selectedBlock.setCanGoDown(this.goDownCheck.isSelected());
        return true;
      } 
      // Shifts every block, item and marker whose x is at or right of the selected object's x.
      // Unparsable fields count as 0. With a block at x 1200 and dx 100, everything from x 1200 on
      // moves 100 right.
      if (this.applyButton.contains(x, y)) {
        int dx = 0;
        try {
          dx = Integer.parseInt(this.offsetXField.getText());
        } catch (Exception ex) {}
        int dy = 0;
        try {
          dy = Integer.parseInt(this.offsetYField.getText());
        } catch (Exception ex) {}
        if (dx != 0 || dy != 0) {
          int threshold;
          if (this.selectedBlock != null) {
            threshold = MathUtil.round(this.selectedBlock.getStartX());
          } else if (this.selectedEnemy != null) {
            threshold = this.selectedEnemy.getX();
          } else if (this.selectedJump != null) {
            threshold = this.selectedJump.getX();
          } else {
            threshold = 0;
          } 
          ObjectList blocks = this.stageMap.getObjects();
          int i;
          for (i = blocks.size() - 1; i >= 0; i--) {
            Slope slope = (Slope)blocks.get(i);
            if (slope != null && threshold <= MathUtil.round(slope.getStartX()))
              slope.setPosition(slope.getPosX() + dx, slope.getPosY() + dy); 
          } 
          ObjectList enemies = this.gameScreen.getEnemies();
          for (i = enemies.size() - 1; i >= 0; i--) {
            // Every entry of the enemy list is cast to SpriteActor here.
            SpriteActor enemy = (SpriteActor)enemies.get(i);
            if (enemy != null && threshold <= enemy.getX())
              enemy.setPosition(enemy.getX() + dx, enemy.getY() + dy); 
          } 
          for (i = this.jumpList.size() - 1; i >= 0; i--) {
            PointerMarker marker = (PointerMarker)this.jumpList.get(i);
            if (threshold <= marker.getX())
              marker.setPosition(marker.getX() + dx, marker.getY() + dy); 
          } 
          refreshPerfectCount();
        } 
        return true;
      } 
      // There is no return after the perfect check, so the press still goes on to the view test
      // below.
      if (this.perfectScoreCheck.contains(x, y)) {
        this.perfectScoreField.setEnabled(!this.perfectScoreCheck.isSelected());
      } else {
        if (this.saveButton.contains(x, y)) {
          int selected = this.dataIndexSelector.getSelectedIndex();
          // New slot: with keys 0, 1 and 2 saved (count 3) it writes slot 3; with none saved it
          // writes slot 1. A count of 100 shows the full alert, since only keys 0 to 99 are
          // counted. Other items write slot n-1.
          if (selected == 0) {
            this.gameScreen.showAlert("error_save_index", "", true);
            return true;
          } 
          if (selected == 1) {
            int count = countSavedData();
            if (count == 0) {
              selected = 0;
            } else {
              selected = count - 1;
              if (selected == 99) {
                try {
                  this.gameScreen.showAlert("error_save_full", "", true);
                } catch (Exception ex) {}
                return true;
              } 
            } 
          } else {
            selected -= 2;
          } 
          // If this save left only one key, it was the first save, so slot 0 is written too and
          // the load list gets an auto-saved entry.
          if (saveStage(selected + 1)) {
            try {
              if (countSavedData() == 1)
                saveStage(0); 
            } catch (Exception ex) {}
            // The notice is centred in the view; onUpdate steps it and drops it when it finishes.
            this.savedNotice = new SavedNotice(this.originX + this.viewWidth / 2, this.originY + this.viewHeight / 2);
            this.gameScreen.playSound("pen");
          } 
          return true;
        } 
        if (this.zoomSlider.contains(x, y))
          return true; 
        if (this.simulationButton.contains(x, y)) {
          runSimulation();
          return true;
        } 
        if (this.trialButton.contains(x, y)) {
          startTrial(false);
          return true;
        } 
        if (this.ruleButton.contains(x, y)) {
          setPendingStage(1);
          this.gameScreen.playSound("decide");
          return true;
        } 
        if (this.postButton.contains(x, y)) {
          // The first press shows the spinner and fetches posts. Saved credentials are decrypted
          // and used; otherwise a login dialog opens, and cancel returns to the editor. Later
          // presses reuse the cached rows.
          if (this.postItems.size() == 0) {
            setPendingStage(100);
            String userId = this.gameScreen.getString("user_id", null);
            String password = this.gameScreen.getString("password", null);
            if (userId != null && password != null) {
              fetchPostData(userId, PasswordCipher.decrypt(password));
            } else {
              final GameContext context = new GameContext();
              context.setCancelListener(new ClickListener() {
                    @Override
                    public void onClick() {
                      StageEditorScene.this.setPendingStage(0);
                    }
                  });
              context.setLoginListener(new ClickListener() {
                    @Override
                    public void onClick() {
                      context.loginOrCancel(false);
                      StageEditorScene.this.fetchPostData(context.getUserId(), context.getPassword());
                    }
                  });
              context.loginOrCancel(true);
            } 
          } else {
            setPendingStage(2);
          } 
          this.gameScreen.playSound("decide");
          return true;
        } 
        if (this.finishButton.contains(x, y)) {
          // Finishing writes the stage to slot 0 before the scene is disposed.
          saveStage(0);
          dispose();
          return true;
        } 
      } 
      // Presses strictly inside the view rectangle: a placement toggle adds an object there,
      // otherwise the press selects an object or starts a pan.
      if (this.originX < x && x < this.originX + this.viewWidth && this.originY < y && y < this.originY + this.viewHeight) {
        this.dragStartX = x;
        this.dragStartY = y;
        int worldX = MathUtil.round(toWorldX(x - this.originX));
        int worldY = MathUtil.round(toWorldY(y - this.originY));
        selectBlock(null);
        selectEnemy(null);
        if (this.blockButton.isSelected()) {
          // A new block runs 600 units right and 100 down from the press point, starts as ground
          // and becomes the selection.
          Slope slope = new Slope(worldX, worldY, worldX + 600, worldY + 100, true, false);
          this.stageMap.getObjects().add(slope);
          refreshPerfectCount();
          selectBlock(slope);
          this.blockButton.setSelected(false);
          return true;
        } 
        if (this.penButton.isSelected()) {
          Enemy penguin = new Enemy(worldX, worldY);
          this.gameScreen.getEnemies().add(penguin);
          refreshPerfectCount();
          selectEnemy(penguin);
          this.penButton.setSelected(false);
          this.gameScreen.playSound("pen");
          return true;
        } 
        if (this.shoeButton.isSelected()) {
          SpriteActor item = new ShoeItem(worldX, worldY);
          this.gameScreen.getEnemies().add(item);
          refreshPerfectCount();
          selectEnemy(item);
          this.shoeButton.setSelected(false);
          this.gameScreen.playSound("get_item");
          return true;
        } 
        if (this.dashButton.isSelected()) {
          SpriteActor item = new RocketItem(worldX, worldY);
          this.gameScreen.getEnemies().add(item);
          refreshPerfectCount();
          runSimulation();
          selectEnemy(item);
          this.dashButton.setSelected(false);
          this.gameScreen.playSound("dash");
          return true;
        } 
        if (this.optionButton.isSelected()) {
          SpriteActor item = new OptionItem(worldX, worldY);
          this.gameScreen.getEnemies().add(item);
          refreshPerfectCount();
          selectEnemy(item);
          this.optionButton.setSelected(false);
          this.gameScreen.playSound("get_item");
          return true;
        } 
        // A marker must fall inside a simulated path segment, and its y is taken from that
        // segment's start. Without a path, or outside every segment, an alert is shown instead.
        if (this.jumpButton.isSelected() || this.jumpDownButton.isSelected()) {
          if (this.simulationPath.size() == 0) {
            this.gameScreen.showAlert("error_add_jump_no_sim", "title_add_jump", true);
            return true;
          } 
          for (int i = 0; i < this.simulationPath.size() - 1; i++) {
            PathPoint p1 = (PathPoint)this.simulationPath.get(i);
            PathPoint p2 = (PathPoint)this.simulationPath.get(i + 1);
            if (p1.getX() <= worldX && worldX < p2.getX()) {
              PointerMarker newMarker = new PointerMarker(worldX, p1.getY(), this.jumpDownButton.isSelected());
              this.jumpList.add(newMarker);
              runSimulation();
              selectJump(newMarker);
              this.jumpButton.setSelected(false);
              this.jumpDownButton.setSelected(false);
              this.gameScreen.playSound("jump");
              return true;
            } 
          } 
          this.gameScreen.showAlert("error_add_jump_range", "title_add_jump", true);
          return true;
        } 
        // Hit order is items, then markers, then blocks, so an item on top of a block is picked
        // first.
        if (!this.isPreview) {
          ObjectList enemies = this.gameScreen.getEnemies();
          // The hit box is ±15 by ±12 screen px turned into world units, so it keeps its on-screen
          // size at any zoom.
          double enemyW = 15.0D * this.inverseScale;
          double enemyH = this.inverseScale * 12.0D;
          int index;
          for (index = enemies.size() - 1; index >= 0; index--) {
            Object sprite = enemies.get(index);
            if (sprite instanceof SpriteActor) {
              SpriteActor actor = (SpriteActor)enemies.get(index);
              if (actor.getX() - enemyW < worldX && worldX < actor.getX() + enemyW && actor
                .getY() - enemyH < worldY && worldY < actor
                .getY() + enemyH) {
                selectEnemy(actor);
                return true;
              } 
            } 
          } 
          for (index = this.jumpList.size() - 1; index >= 0; index--) {
            PointerMarker marker = (PointerMarker)this.jumpList.get(index);
            if (marker.hitTest(worldX, worldY, this.inverseScale)) {
              selectJump(marker);
              return true;
            } 
          } 
          ObjectList blocks = this.stageMap.getObjects();
          // A block is hit within 10 screen px of its span and of its line; at inverse 10 that is
          // 100 units. The end zones pick dragMode: near the left end 1, near the right end 2,
          // else 0.
          double slopeW = this.inverseScale * 10.0D;
          for (int i = blocks.size() - 1; i >= 0; i--) {
            Slope slope = (Slope)blocks.get(i);
            if (!(worldX < slope.getStartX() - slopeW) && !(slope
              .getEndX() + slopeW < worldX) && !(slopeW < slope
              .verticalDistance(worldX, worldY))) {
              if (worldX < slope.getStartX() + slopeW) {
                this.dragMode = 1;
              } else {
                this.dragMode = (slope.getEndX() - slopeW < worldX) ? 2 : 0;
              } 
              selectBlock(slope);
              return true;
            } 
          } 
        } 
        // A press that hits nothing, or any press in preview mode, pans the view.
        this.isDragging = true;
        return true;
      } 
    } else if (this.stageId == 1) {
      if (this.backButton.contains(x, y)) {
        setPendingStage(0);
        this.gameScreen.playSound("decide");
        return true;
      } 
    } else if (this.stageId == 2) {
      // On the post list, each row is tested for its post, load and delete buttons in turn.
      if (this.zoomSlider.contains(x, y))
        return true; 
      if (this.backButton.contains(x, y)) {
        setPendingStage(0);
        this.gameScreen.playSound("decide");
        return true;
      } 
      for (int i = this.postItems.size() - 1; i >= 0; i--) {
        final PostPanel post = (PostPanel)this.postItems.get(i);
        if (post.hitPost(x, y)) {
          this.selectedPostIndex = i;
          ConfirmDialog dialog = new ConfirmDialog("confirm", "", AppContext.getLocalText().get("post_rule"));
          dialog.setListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                  ObjectMap data = new ObjectMap();
                  data.put("n", "1");
                  // The server must answer -99 to "ready_post" before the trial starts with
                  // forPost true. -4 also clears the stored credentials, and any failure returns
                  // to the post list.
                  StageEditorScene.this.gameScreen.sendPost("ready_post", data, new StringListener() {
                        @Override
                        public void onText(String response) {
                          if (response == null) {
                            StageEditorScene.this.gameScreen.showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION", true);
                            StageEditorScene.this.setPendingStage(2);
                            return;
                          } 
                          int ret;
                          try {
                            ret = new JSONObject(response).getInt("ret");
                          } catch (Exception ex) {
                            StageEditorScene.this.gameScreen.showError(-7, true);
                            StageEditorScene.this.setPendingStage(2);
                            return;
                          } 
                          if (ret != -99) {
                            StageEditorScene.this.gameScreen.showError(ret, true);
                            if (ret == -4) {
                              AppContext.getGame().removeSetting("user_id");
                              AppContext.getGame().removeSetting("password");
                              AppContext.getGame().flushSettings();
                            } 
                            StageEditorScene.this.setPendingStage(2);
                            return;
                          } 
                          StageEditorScene.this.startTrial(true);
                        }
                      });
                }

                @Override
                public void onCancel() {}
              });
          dialog.setVisible(true);
          return true;
        } 
        if (post.hitLoad(x, y)) {
          // Loading a post copies its data into slot 0 and loads that slot, overwriting the
          // auto-saved stage.
          this.gameScreen.putString(this.gameScreen.getOriginalDataKey() + "0", post.getData().toString());
          this.gameScreen.commit();
          loadStage(0);
          return true;
        } 
        if (post.hitDelete(x, y)) {
          this.selectedPostIndex = i;
          // The spinner shows while the confirm dialog is open; cancel returns to the post list.
          setPendingStage(100);
          ConfirmDialog dialog = new ConfirmDialog("confirm", AppContext.getCommonText().get("delete"), AppContext.getCommonText().get("confirm_delete"));
          dialog.setListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                  ObjectMap data = new ObjectMap();
                  data.put("stage_number", "" + post.getStageNumber());
                  StageEditorScene.this.gameScreen.sendPost("delete_posted_data", data, new StringListener() {
                        @Override
                        public void onText(String response) {
                          if (response == null) {
                            StageEditorScene.this.setPendingStage(2);
                            StageEditorScene.this.gameScreen.showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION", true);
                            return;
                          } 
                          // Only ret -99 is success; any other ret, or a reply without one, is
                          // shown as an error and the post stays.
                          int ret = -7;
                          try {
                            ret = new JSONObject(response).getInt("ret");
                          } catch (Exception ex) {}
                          if (ret != -99) {
                            StageEditorScene.this.gameScreen.showError(ret, true);
                            StageEditorScene.this.setPendingStage(2);
                            return;
                          } 
                          // On success the row is reset through onPostResult with stage -1 and
                          // empty data, which also shows the deletion banner.
                          StageEditorScene.this.onPostResult(StageEditorScene.this.selectedPostIndex, -1, "{}", 0L, 0, 0, 0);
                        }
                      });
                }

                @Override
                public void onCancel() {
                  StageEditorScene.this.setPendingStage(2);
                }
              });
          dialog.setVisible(true);
          return true;
        } 
      } 
      // On the post list a press inside the view can only pan.
      if (this.originX < x && x < this.originX + this.viewWidth && this.originY < y && y < this.originY + this.viewHeight) {
        this.dragStartX = x;
        this.dragStartY = y;
        this.isDragging = true;
        return true;
      } 
    } else if (this.stageId == 3 && 
      30 < this.frameCount && this.frameCount < 98) {
      setPendingStage(2);
      return true;
    } 
    return false;
  }
  
  @Override
  public boolean onRelease(double newX, double newY, int pointerId) {
    // Release ends zooming, panning and selection dragging, so the next drag starts fresh. Outside
    // preview, setupStage then runs again with the stored stage JSON.
    if (this.stageId == 0 || this.stageId == 2) {
      if (this.zoomSlider.isPressed())
        this.zoomSlider.setPressed(false); 
      this.isDragging = false;
      this.hasSelection = false;
      if (!this.isPreview)
        this.stageMap.setupStage(this.stageJson); 
    } 
    return false;
  }
  
  /**
   * Builds every widget and list. Preview mode keeps the game's items and centres the camera on
   * the player; otherwise the editor starts from resetView.
   */
  @Override
  protected void createObjects() {
    this.gameScreen = (PenpenStageScene)AppContext.getGame();
    this.penNum = 0;
    this.stageMap = (StageScene)this.gameScreen.getMap();
    this.panelX = this.originX + this.viewWidth + 40;
    // The start scale of 0.1 is the slider's minimum, so the editor opens fully zoomed out.
    setViewScale(0.1D);
    if (!this.isPreview)
      this.gameScreen.clearEnemies(); 
    this.simulationPath = new ObjectList();
    this.jumpList = new ObjectList();
    this.activeEnemies = new ObjectList();
    this.hiddenButtons = new ObjectList();
    this.textPaint = new FontSpec(14);
    add(this.zoomSlider = new SliderBar(0.1D, 1.0D, this.viewScale));
    StringResources textRes = AppContext.getLocalText();
    StringResources labelRes = AppContext.getCommonText();
    this.blockButton = new HighlightPanel();
    this.blockButton.setImage(new SkmImage(ImageIds.BLOCK));
    add(this.blockButton);
    this.penButton = new HighlightPanel();
    this.penButton.setImage(new SkmImage(ImageIds.PENGUIN));
    add(this.penButton);
    this.shoeButton = new HighlightPanel();
    this.shoeButton.setImage(new SkmImage(ImageIds.SHOE));
    add(this.shoeButton);
    this.dashButton = new HighlightPanel();
    this.dashButton.setImage(new SkmImage(ImageIds.ROCKET));
    this.dashButton.setPaddingX(10);
    add(this.dashButton);
    this.optionButton = new HighlightPanel();
    this.optionButton.setImage(new SkmImage(ImageIds.OPTION_ITEM));
    this.optionButton.setPaddingX(14);
    add(this.optionButton);
    this.jumpButton = new HighlightPanel();
    this.jumpButton.setImage(new SkmImage(ImageIds.JUMP));
    add(this.jumpButton);
    this.jumpDownButton = new HighlightPanel();
    this.jumpDownButton.setImage(new SkmImage(ImageIds.JUMP_DOWN));
    add(this.jumpDownButton);
    this.deleteButton = new ShadowSprite(new SkmImage(ImageIds.DELETE));
    this.deleteButton.setEnabled(false);
    add(this.deleteButton);
    this.alignButton = new ShadowSprite(new SkmImage(ImageIds.ALIGN));
    add(this.alignButton);
    this.clearButton = new ShadowSprite(new SkmImage(ImageIds.CLEAR));
    add(this.clearButton);
    this.groundCheck = new LabelButton(textRes.get("check_ground"));
    this.groundCheck.setVisible(false);
    add(this.groundCheck);
    this.goDownCheck = new LabelButton(textRes.get("check_go_down"));
    this.goDownCheck.setVisible(false);
    add(this.goDownCheck);
    this.xField = new TextInputWidget();
    // Each coordinate field writes to the selected object on change. Text that does not parse,
    // such as a lone "-", is ignored and leaves the object as it was.
    this.xField.setChangeListener(new ChangeListener() {
          @Override
          public void onChanged() {
            try {
              int value = Integer.parseInt(StageEditorScene.this.xField.getText());
              StageEditorScene.this.selectedEnemy.setX(value);
              StageEditorScene.this.refreshPerfectCount();
            } catch (Exception ex) {}
          }
        });
    this.xField.setVisible(false);
    add(this.xField);
    this.yField = new TextInputWidget();
    this.yField.setChangeListener(new ChangeListener() {
          @Override
          public void onChanged() {
            try {
              int value = Integer.parseInt(StageEditorScene.this.yField.getText());
              StageEditorScene.this.selectedEnemy.setY(value);
              StageEditorScene.this.refreshPerfectCount();
            } catch (Exception ex) {}
          }
        });
    this.yField.setVisible(false);
    add(this.yField);
    this.leftXField = new TextInputWidget();
    this.leftXField.setChangeListener(new ChangeListener() {
          @Override
          public void onChanged() {
            try {
              int value = Integer.parseInt(StageEditorScene.this.leftXField.getText());
              StageEditorScene.this.selectedBlock.setStartX(value);
              StageEditorScene.this.refreshPerfectCount();
            } catch (Exception ex) {}
          }
        });
    this.leftXField.setVisible(false);
    add(this.leftXField);
    this.leftYField = new TextInputWidget();
    this.leftYField.setChangeListener(new ChangeListener() {
          @Override
          public void onChanged() {
            try {
              int value = Integer.parseInt(StageEditorScene.this.leftYField.getText());
              StageEditorScene.this.selectedBlock.setStartY(value);
              StageEditorScene.this.refreshPerfectCount();
            } catch (Exception ex) {}
          }
        });
    this.leftYField.setVisible(false);
    add(this.leftYField);
    this.rightXField = new TextInputWidget();
    this.rightXField.setChangeListener(new ChangeListener() {
          @Override
          public void onChanged() {
            try {
              int value = Integer.parseInt(StageEditorScene.this.rightXField.getText());
              StageEditorScene.this.selectedBlock.setEndX(value);
              StageEditorScene.this.refreshPerfectCount();
            } catch (Exception ex) {}
          }
        });
    this.rightXField.setVisible(false);
    add(this.rightXField);
    this.rightYField = new TextInputWidget();
    this.rightYField.setChangeListener(new ChangeListener() {
          @Override
          public void onChanged() {
            try {
              int value = Integer.parseInt(StageEditorScene.this.rightYField.getText());
              StageEditorScene.this.selectedBlock.setEndY(value);
              StageEditorScene.this.refreshPerfectCount();
            } catch (Exception ex) {}
          }
        });
    this.rightYField.setVisible(false);
    add(this.rightYField);
    this.offsetXField = new TextInputWidget();
    this.offsetXField.setVisible(false);
    add(this.offsetXField);
    this.offsetYField = new TextInputWidget();
    this.offsetYField.setVisible(false);
    add(this.offsetYField);
    this.applyButton = new ShadowSprite(labelRes.get("apply"));
    this.applyButton.setVisible(false);
    add(this.applyButton);
    this.perfectScoreCheck = new LabelButton(textRes.get("perfect_score_check"));
    add(this.perfectScoreCheck);
    this.perfectScoreField = new TextInputWidget();
    add(this.perfectScoreField);
    this.bgmSelector = new ViewObject(new String[] { labelRes.get("bgm"), "bgm1" });
    this.bgmSelector.applyBackground(RgbColor.WHITE);
    add(this.bgmSelector);
    this.simulationButton = new ShadowSprite(textRes.get("simulation"));
    add(this.simulationButton);
    this.trialButton = new ShadowSprite(textRes.get("trial"));
    add(this.trialButton);
    this.ruleButton = new ShadowSprite(textRes.get("rule"));
    add(this.ruleButton);
    this.postButton = new ShadowSprite(labelRes.get("post"));
    add(this.postButton);
    this.finishButton = new ShadowSprite(labelRes.get("finish"));
    add(this.finishButton);
    this.backButton = new ShadowSprite(labelRes.get("back"));
    add(this.backButton);
    if (!this.isPreview)
      resetView(); 
    int savedCount = countSavedData();
    // The save list always has the prompt and "new" entries: with count 3 it reads prompt, new, 1,
    // 2, the same as updateSaveSlots.
    int slotCount = (savedCount < 2) ? 2 : (savedCount + 1);
    String[] slotNames = new String[slotCount];
    slotNames[0] = textRes.get("data_index");
    slotNames[1] = textRes.get("new_data_index");
    if (savedCount != 0)
      for (int i = 2; i < slotCount; i++)
        slotNames[i] = "" + (i - 1);  
    this.dataIndexSelector = new ViewObject(slotNames);
    this.dataIndexSelector.applyBackground(RgbColor.WHITE);
    this.dataIndexSelector.setFont(new FontSpec(12));
    add(this.dataIndexSelector);
    this.saveButton = new ShadowSprite(labelRes.get("save"));
    add(this.saveButton);
    // The load list has count + 1 entries; with nothing saved it has only the prompt and stays
    // disabled.
    slotCount = savedCount + 1;
    slotNames = new String[slotCount];
    slotNames[0] = textRes.get("data_index");
    if (savedCount != 0) {
      slotNames[1] = textRes.get("auto_saved_data");
      for (int i = 2; i < slotCount; i++)
        slotNames[i] = "" + (i - 1);  
    } 
    this.autoSaveSelector = new ViewObject(slotNames);
    this.autoSaveSelector.applyBackground(RgbColor.WHITE);
    this.autoSaveSelector.setFont(new FontSpec(12));
    this.autoSaveSelector.setEnabled((savedCount != 0));
    add(this.autoSaveSelector);
    this.loadButton = new ShadowSprite(labelRes.get("load"));
    this.loadButton.setEnabled((savedCount != 0));
    add(this.loadButton);
    if (this.isPreview) {
      setActive(false);
      this.zoomSlider.setVisible(true);
      refreshPerfectCount();
      int px = this.gameScreen.getMine().getX();
      int py = this.gameScreen.getMine().getY();
      double inv = this.inverseScale;
      // Places the player 10% of the view width from the left edge: at inverse 10 and width 500,
      // the player's screen x is 50.
      this.cameraX = -px + this.viewWidth * 0.1D * inv;
      double baseY;
      if (py < this.minY) {
        baseY = -py;
      } else {
        // The vertical base puts the stage's top at the view's top edge, or further down when it
        // lies more than the view height minus 50 px above the player.
        baseY = (this.minY - py < (this.viewHeight - 50) * inv) ? -this.minY : -(this.minY + (this.viewHeight - 50) * inv);
      } 
      // A margin of 10% of the view height is added: minY -300, inverse 10 and height 400 give
      // cameraY 700, so minY appears at screen y 40.
      this.cameraY = baseY + inv * (this.viewHeight * 0.1D);
    } 
    this.postCount = 3;
    this.postItems = new ObjectList();
    this.goodImage = new SkmImage("good.png");
    this.tropicalImage = new SkmImage("tropical_glass_mini.png");
    requestLayout();
    changeStage(0);
  }
  
  @Override
  protected void paintContent(GraphicsContext gc) {
    // The whole screen is cleared to black before the current screen draws.
    gc.setSolidColor(RgbColor.BLACK);
    gc.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.stageId == 0) {
      drawMainScreen(gc);
    } else if (this.stageId == 1) {
      drawRules(gc);
    } else if (this.stageId == 2) {
      drawPostList(gc);
    } else if (this.stageId == 3) {
      drawPostingScreen(gc);
    } else if (this.stageId == 100) {
      this.gameScreen.drawConnecting(gc, this.frameCount, RgbColor.WHITE, null);
    } 
  }
  
  @Override
  protected void onUpdate() {
    if (this.savedNotice != null) {
      this.savedNotice.step();
      if (this.savedNotice.isFinished())
        this.savedNotice = null; 
    } 
    // The banner switches to the post list directly at frame 100, without a pending change.
    if (this.stageId == 3 && this.frameCount == 100)
      changeStage(2); 
  }
  
  public int getSelectedPostIndex() {
    return this.selectedPostIndex;
  }
  
  @Override
  protected void onStageChanged(int newStage) {
    // Any screen change clears the selection so the inspector and dragging start empty.
    clearSelection();
    if (newStage == 0) {
      for (int i = this.hiddenButtons.size() - 1; i >= 0; i--)
        ((Widget)this.hiddenButtons.get(i)).setVisible(true); 
      this.hiddenButtons.clear();
    } else if (this.stageId == 0) {
      // hide the editing widgets while another screen is shown
      this.hiddenButtons.clear();
      for (int i = this.objects.size() - 1; i >= 0; i--) {
        Widget widget = (Widget)this.objects.get(i);
        if (widget.isVisible()) {
          this.hiddenButtons.add(widget);
          widget.setVisible(false);
        } 
      } 
    } 
    for (int i = this.postItems.size() - 1; i >= 0; i--)
      ((PostPanel)this.postItems.get(i)).setActive((newStage == 2)); 
    // Load, load picker and back start hidden. The editor shows load controls outside preview, the
    // rules screen shows back, and the post list shows load, zoom and back.
    this.loadButton.setVisible(false);
    this.autoSaveSelector.setVisible(false);
    this.backButton.setVisible(false);
    if (newStage == 0) {
      if (!this.isPreview) {
        this.loadButton.setVisible(true);
        this.autoSaveSelector.setVisible(true);
      } 
    } else {
      if (newStage != 1) {
        if (newStage != 2)
          return; 
        this.loadButton.setVisible(true);
        this.autoSaveSelector.setVisible(true);
        this.zoomSlider.setVisible(true);
      } 
      this.backButton.setVisible(true);
    } 
  }
  
  @Override
  protected void onRefresh() {
    // The tool buttons sit in rows at y 26, 70, 114 and 174 from the panel edge, 20 px apart.
    Widget.placeRow(this.panelX, 26, 20, new Widget[] { this.blockButton, this.penButton, this.shoeButton });
    Widget.placeRow(this.panelX, 70, 20, new Widget[] { this.dashButton, this.optionButton });
    Widget.placeRow(this.panelX, 114, 20, new Widget[] { this.jumpButton, this.jumpDownButton });
    Widget.placeRow(this.panelX, 174, 20, new Widget[] { this.deleteButton, this.alignButton, this.clearButton });
    this.groundCheck.setLocation(this.panelX - 10, 226);
    this.goDownCheck.setLocation(this.groundCheck.getX() + this.groundCheck.getWidth() + 20, 226);
    this.xField.setLocation(this.panelX + 10, 230);
    this.xField.setSize(80, 28);
    this.yField.setLocation(this.panelX + 120, 230);
    this.yField.setSize(80, 28);
    this.leftXField.setLocation(this.panelX + 50, 260);
    this.leftXField.setSize(80, 28);
    this.leftYField.setLocation(this.panelX + 150, 260);
    this.leftYField.setSize(80, 28);
    this.rightXField.setLocation(this.panelX + 50, 300);
    this.rightXField.setSize(80, 28);
    this.rightYField.setLocation(this.panelX + 150, 300);
    this.rightYField.setSize(80, 28);
    this.offsetXField.setLocation(this.panelX + 10, 400);
    this.offsetXField.setSize(80, 28);
    this.offsetYField.setLocation(this.panelX + 100, 400);
    this.offsetYField.setSize(80, 28);
    this.applyButton.setLocation(this.offsetYField.getX() + 70, 400);
    this.perfectScoreCheck.setLocation(this.panelX, 240);
    GraphicsContext helper = AppContext.getGraphics();
    helper.setTextStyle(this.textPaint);
    // The perfect field starts 10 px after its label, whose width is measured in the panel font.
    this.perfectScoreField.setLocation(this.panelX + 20 + helper
        .measureTextWidth(AppContext.getLocalText().get("perfect_score")) + 10, 270);
    this.perfectScoreField.setSize(80, 28);
    this.bgmSelector.setPosition(this.panelX, 320);
    this.bgmSelector.setSize(100, 28);
    // Footer rows lie 12 and 52 px below the view: zoom and simulate, then trial, save slot, save,
    // load slot and load.
    int footerY = this.originY + this.viewHeight;
    this.zoomSlider.setLocation(this.originX, footerY + 12);
    this.zoomSlider.setSize(160, 28);
    this.simulationButton.setLocation(this.originX + this.zoomSlider
        .getWidth() + 30, footerY + 12);
    this.trialButton.setLocation(this.originX, footerY + 52);
    int xPos = this.originX + this.trialButton.getWidth() + 30;
    this.dataIndexSelector.setPosition(xPos, footerY + 52);
    this.dataIndexSelector.setSize(110, 28);
    xPos += this.dataIndexSelector.getWidth() + 10;
    this.saveButton.setLocation(xPos, footerY + 52);
    xPos += this.saveButton.getWidth() + 30;
    this.autoSaveSelector.setPosition(xPos, footerY + 52);
    this.autoSaveSelector.setSize(110, 28);
    xPos += this.autoSaveSelector.getWidth() + 10;
    this.loadButton.setLocation(xPos, footerY + 52);
    // Rule, post and finish are right-aligned at the screen's bottom; back takes the same corner
    // on the other screens.
    Widget.placeRowReverse(this.screenWidth - 10, this.screenHeight - this.finishButton.getHeight() - 10, 10, new Widget[] { this.ruleButton, this.postButton, this.finishButton });
    this.backButton.setLocation(this.screenWidth - this.backButton.getWidth() - 10, this.screenHeight - this.backButton.getHeight() - 10);
  }
  
  /**
   * The view rectangle and preview flag are set before initAll.
   */
  public StageEditorScene(int originX, int originY, int width, int height, boolean isPreview) {
    this.originX = originX;
    this.originY = originY;
    this.viewWidth = width;
    this.viewHeight = height;
    this.isPreview = isPreview;
    initAll();
  }
}
