package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import items.OptionItem;
import items.RocketItem;
import items.ShoeItem;
import jp.ne.valrevex.android.game.penpen_slider.MainActivity;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules of play, on the game MainActivity creates, stepped frame by frame without its thread. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
  /**
   * Taken from MainActivity rather than built alone. The game's own thread is never run here;
   * frames are stepped by hand.
   */
  private PenpenStageScene game;

  @Before
  public void setUp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    game = ReflectionHelpers.getField(activity, "gameView");
  }

  /** Loads a stage as the stage select does (phase 1) and, when asked, starts play. */
  private JumpPlayer load(int code, boolean play) {
    game.setStage(code);
    // Phase 1 loads the stage as the preview. Play (phase 2) is set only after it, so play always
    // starts from a loaded stage.
    game.setPhase(1);
    if (play) game.setPhase(2);
    return (JumpPlayer) game.getMine();
  }

  /** One frame of the game's loop. */
  private void step(int frames) {
    for (int i = 0; i < frames; i++) {
      // frameCount is raised before each updateScene, so anything timed in frames moves on as it
      // would in play.
      int fc = ReflectionHelpers.getField(game, "frameCount");
      ReflectionHelpers.setField(game, "frameCount", fc + 1);
      ReflectionHelpers.callInstanceMethod(game, "updateScene");
    }
  }

  private int phase() {
    return ReflectionHelpers.getField(game, "phase");
  }

  private int rank() {
    return ReflectionHelpers.getField(game, "resultRank");
  }

  @Test
  public void stageCodes() {
    // 3 and 12 give 3012. Base -1 with 45 gives -45, so the sign carries the base and both split
    // back to the same parts.
    assertEquals(3012, game.toStageCode(3, 12));
    assertEquals(-45, game.toStageCode(-1, 45));
    assertEquals(3, game.stageBaseOf(3012));
    assertEquals(12, game.stageNumberOf(3012));
    assertEquals(-1, game.stageBaseOf(-45));
    assertEquals(45, game.stageNumberOf(-45));
  }

  @Test
  public void stageJsonParsing() throws Exception {
    JumpPlayer p = load(1003, false);
    ObjectList slopes = game.getMap().getObjects();
    assertEquals(3, slopes.size());
    Slope first = (Slope) slopes.get(0), lower = (Slope) slopes.get(1);
    // Sorted by start x; "go_down" makes a slope one the player may hop through, "ground" never.
    assertEquals(450, lower.getStartX(), 0);
    assertTrue(first.canGoDown());
    assertFalse(lower.canGoDown());
    assertTrue(lower.isGround());
    assertEquals(4, game.getPenNum());
    assertEquals(4, (int) ReflectionHelpers.getField(game, "perfectPenNum"));
    // The map's max x runs 200 past 2020.
    assertEquals(2020 + 200, ((StageScene) game.getMap()).getMaxX(), 0);
    assertNotNull(ReflectionHelpers.getField(game, "tutorialScene"));
    // The player starts on the first slope, 300 in (its sign 280, then 20 more).
    assertEquals(300, p.getPosX(), 0);
    assertEquals(first.getYAtX(300) - p.getHeight() / 2, p.getPosY(), 0.01);

    // 7-1 gives perfect_pen_num and gets the boss after its own items.
    load(7001, false);
    assertTrue(game.getEnemies().get(0) instanceof Boss);
    assertEquals(1, (int) ReflectionHelpers.getField(game, "perfectPenNum"));
    assertNull(ReflectionHelpers.getField(game, "tutorialScene"));
    assertNotNull(ReflectionHelpers.getField(game, "mapHint"));

    // A first slope shorter than 560 that starts far from 0: the player still starts on it.
    ((StageScene) game.getMap()).loadStageData(new JSONObject("{\"blocks\": [{\"left_x\": 1000, \"left_y\": 0,"
        + " \"right_x\": 1400, \"right_y\": 0, \"ground\": false, \"go_down\": true}], \"items\": []}"));
    // 1140 is 140 past the slope's left end at 1000, still within its 400 length.
    assertEquals(1140, game.getMine().getPosX(), 0);
  }

  @Test
  public void slopeGeometry() {
    Slope r = new Slope(200, 100, 0, 0, false, true);
    r.normalizeDirection();
    assertEquals(0, r.getStartX(), 0);
    assertEquals(100, r.getEndY(), 0);
    Slope s = new Slope(0, 0, 200, 100, false, true);
    // x 50 on a 200-by-100 slope: 50 * 100 / 200 = 25.
    assertEquals(25, s.getYAtX(50), 1e-9);
    assertEquals(Math.atan2(100, 200), s.getAngle(), 1e-9);
    // The end x 200 counts as inside when the margin is 0; 201 does not.
    assertTrue(s.containsX(200, 0));
    assertFalse(s.containsX(201, 0));
    // The segment at x 50 crosses y 25 when it runs to 40, but not when it stops at 20.
    assertTrue(s.intersectsSegment(50, 0, 50, 40));
    assertFalse(s.intersectsSegment(50, 0, 50, 20));
    assertFalse(s.intersectsSegment(250, 0, 250, 200));
    assertFalse(s.intersectsSegment(210, 105, 230, 115)); // on the slope's line, past its end
    // 30 - 25 = 5: the point's y minus the slope's y at that x.
    assertEquals(5, s.verticalDistance(50, 30), 1e-9);
    // A ground slope can never be hopped through.
    assertFalse(new Slope(0, 0, 100, 0, true, true).canGoDown());
  }

  @Test
  public void jumpsAndHops() {
    JumpPlayer p = load(1001, true);
    step(5);
    double x = p.getPosX();
    step(10);
    assertTrue("slides by itself", p.getPosX() > x);
    // Two jumps in the air, a third is refused; landing gives them back.
    assertTrue(p.requestJump());
    step(2);
    assertEquals(1, p.getJumpsLeft());
    assertTrue(p.requestJump());
    step(2);
    assertEquals(0, p.getJumpsLeft());
    assertFalse(p.requestJump());
    // Bounded at 200 frames, so a player that never lands fails the assert instead of hanging.
    for (int i = 0; i < 200 && p.getJumpsLeft() == 0; i++) step(1);
    assertEquals(2, p.getJumpsLeft());
    // A hop down on a ground slope is dropped without costing a jump.
    assertTrue(p.requestHop());
    double y = p.getPosY();
    step(3);
    assertEquals(2, p.getJumpsLeft());
    assertTrue(Math.abs(p.getPosY() - y) < 10);

    // On 1-3 the first slope lets the player hop down onto the one below and its penguin.
    p = load(1003, true);
    while (p.getPosX() < 480) step(1);
    assertTrue(p.requestHop());
    while (p.getPosX() < 700) step(1);
    Slope lower = (Slope) game.getMap().getObjects().get(1);
    assertEquals(lower.getYAtX(p.getPosX()) - p.getHeight() / 2, p.getPosY(), 1);
    assertTrue(game.getScore() >= 1);
  }

  @Test
  public void itemEffects() {
    JumpPlayer p = load(1001, true);
    ShoeItem shoe = new ShoeItem(p.getPosX(), p.getPosY());
    RocketItem rocket = new RocketItem(p.getPosX(), p.getPosY());
    OptionItem option = new OptionItem(p.getPosX(), p.getPosY());
    // Each item sits on the player, so collidesWith both hits and applies its effect.
    for (SpriteActor item : new SpriteActor[] {shoe, rocket, option}) {
      item.setActive(true);
      assertTrue(item.collidesWith(p));
    }
    // Shoe: one more jump at once and per landing; taken only once.
    assertEquals(3, p.getComboLevel());
    assertEquals(3, p.getJumpsLeft());
    shoe.collidesWith(p);
    assertEquals(3, p.getComboLevel());
    // Read before the first frame, so vx is the speed the rocket must give back.
    double vx = p.getVelocityX();
    step(1);
    // Rocket: a dash at speed 20 for 60 frames, then the old speed. Option: two orbits around the player.
    assertEquals(20, p.getVelocityX(), 0);
    ObjectList orbits = ReflectionHelpers.getField(p, "children");
    step(1);
    assertEquals(2, orbits.size());
    assertTrue(orbits.get(0) instanceof TargetingOrbit);
    // 60 more frames end the dash. The 1 tolerance allows for the slope's own pull on speed.
    step(60);
    assertEquals(vx, p.getVelocityX(), 1);
  }

  @Test
  public void rankThresholds() {
    load(5001, false);
    assertEquals(3, (int) ReflectionHelpers.getField(game, "perfectPenNum"));
    // Score to rank with perfectPenNum 3: 0 gives 0, 1 or 2 give 1, 3 gives 2. Only rank 2 marks
    // the stage cleared.
    int[][] scoreRank = {{0, 0}, {1, 1}, {2, 1}, {3, 2}};
    for (int[] sr : scoreRank) {
      // Each row re-enters phase 1 before adding, and the table reads each score as that round's
      // total.
      game.setPhase(1);
      game.addScore(sr[0]);
      game.setPhase(3);
      assertEquals("score " + sr[0], sr[1], rank());
      assertEquals(sr[1] == 2, game.isStageCleared(5001));
    }
    // A poor result: the player rises, then bobs in place.
    game.setPhase(1);
    game.setPhase(3);
    JumpPlayer p = (JumpPlayer) game.getMine();
    // Player phase 1 is the bobbing after the rise. The 400-frame bound keeps the test from
    // hanging.
    for (int i = 0; i < 400 && p.getPhase() != 1; i++) step(1);
    double x = p.getPosX();
    step(20);
    assertEquals(x, p.getPosX(), 0);
  }

  @Test
  public void bossStage() {
    JumpPlayer p = load(7001, true);
    Boss boss = (Boss) game.getEnemies().get(0);
    while ((int) ReflectionHelpers.getField(boss, "primaryState") < 3) step(1);
    SkmImage[] orbit = ReflectionHelpers.getField(boss, "entityFrames");
    assertTrue("the orbiting sprites faded", orbit[1].getAlpha() < 150);
    // The 3000-frame bound ends the loop if the boss is never beaten.
    for (int i = 0; i < 3000 && phase() == 2; i++) step(1);
    assertEquals(3, phase());
    assertEquals(4, (int) ReflectionHelpers.getField(boss, "primaryState"));
    assertEquals(0, boss.getHitPoints());
    assertEquals(1, game.getScore());
    step(1);
    assertEquals(2, rank());
    assertTrue(game.isStageCleared(7001));
  }
}
