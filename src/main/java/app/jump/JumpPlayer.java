/*
 * Drives the player sprite as it slides along Slope segments, and the result-screen poses shown
 * after a run. The request methods only set pending flags or counters. prepareUpdate acts on those
 * flags, runs the physics and advances the landing, bounce, dash and effect timers; a jump, a hop
 * or a dash that is carried out ends that update early. checkCollisions then lands the player on a
 * slope or carries it onto the next joined slope, sharing currentSlope, lastSlope, pendingSpeed
 * and slopeAngle with prepareUpdate and drawIdle. onPrimaryStateChanged loads the sprites that the
 * result phases of prepareUpdate and drawIdle draw.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.Mine;
import game.effects.Bullet;
import game.effects.Smoke;
import particle.Particle;

/**
    プレイヤーキャラクター
 */
public class JumpPlayer extends Mine{
    /**
     * Values of primaryState. The three result phases only bob the player and draw a pose, and
     * skip all physics.
     */
    static private final int PHASE_START = 0;
    static private final int PHASE_HIDDEN = 1;
    static private final int PHASE_POOR = 2;
    static private final int PHASE_GOOD = 3;
    static private final int PHASE_PERFECT = 4;
    /**
     * Horizontal speed held during a dash. SPEED_MIN and SPEED_MAX clamp the normal sliding speed,
     * and the dash overrides that clamp.
     */
    static private final int DASH_SPEED = 20;
    static private final double SPEED_MIN = -10;
    static private final double SPEED_MAX = 10;
    private PenpenStageScene stage;
    private SkmImage frames[];
    private StageScene terrain;
    private ObjectList orbits;
    private SkmImage poorSprite;
    private SkmImage goodSprite;
    private SkmImage faceSprite;
    private SkmImage handSprite;
    private SkmImage flagSprite;
    private int baseY;
    /**
     * Set by the request methods and cleared by prepareUpdate on the next update that reaches
     * them.
     */
    private boolean jumpPending;
    private boolean hopPending;
    private boolean dashPending;
    private boolean effectPending;
    /**
     * Vertical speed kept when the player runs past a slope's end with no joined slope;
     * prepareUpdate applies it once as velocityY.
     */
    private double pendingSpeed;
    /**
     * currentSlope is the slope being ridden and is null while airborne. lastSlope is the slope
     * hopped down through, which is ignored for landing until the bounce timer ends.
     */
    private Slope currentSlope;
    private Slope lastSlope;
    /**
     * Frame counters that are 0 when idle; each starts at 1 and prepareUpdate advances it until it
     * passes its limit.
     */
    private int landingTimer;
    private int bounceTimer;
    private int dashTimer;
    private int effectTimer;
    /**
     * Number of orbits that may still be spawned in this effect period; spawnOrbit spends one for
     * each orbit it creates.
     */
    private int sparkBudget;
    /**
     * Jumps remaining before the next landing, which refills this to comboLevel.
     */
    private int jumpsLeft;
    private double savedSpeed;
    /**
     * Added to velocityY each update in PHASE_START; it is 0 during a dash and goes back to 0.4
     * when the dash ends.
     */
    private double gravity;
    private int comboLevel;
    /**
     * Rotation used to draw the player along its slope; 0 while airborne.
     */
    private double slopeAngle;
    private boolean soundEnabled = true;

    //***********************************************************************
    // コンストラクタ
    //***********************************************************************
    public JumpPlayer() {
        super(0,0,4096);
        keepAlive = true;
        stage = (PenpenStageScene)AppContext.getGame();
        BitmapCache cache = BitmapCache.getInstance();
        SkmImage[][] images = cache.createSprites(ImageIds.playerImage, 0,0, 60,28);
        frames = images[0];
        // Each frame is replaced by its pen-coloured version. Width and height come from frame 0,
        // and the hit box is 20 narrower than the sprite.
        for (int i = frames.length - 1; i >= 0; i--) {
            frames[i] = stage.applyPenColors(frames[i]);
        }
        width = frames[0].getWidth();
        height = frames[0].getHeight();
        hitHeight = height;
        hitWidth = width - 20;
        terrain = (StageScene)stage.getMap();
        orbits = new ObjectList();
        // reset clears orbits, so it can only run after that list is created.
        reset();
    }
    public int getComboLevel() {
        return comboLevel;
    }
    public int getPhase() {
        return secondaryState;
    }
    @Override
    public int checkCollisions(ObjectList rivalList) {
        // Only a falling or level player is checked; while rising, as after a jump's -8, nothing
        // can snap it back onto the slope it left.
        if (velocityY < 0) return -1;

        // The test point sits a quarter of the width in from posX at mid height, and is moved by
        // one update of speed, boost and gravity to find where it will be next.
        double newx = posX + velocityX + boostX;
        double newy = posY + velocityY + boostY + gravity;
        double centerX = posX + width / 4;
        double centerX2 = newx + width / 4;
        double centerY = posY + height / 2;
        double centerY2 = newy + height / 2;

        if (currentSlope != null) {
            // While the slope being ridden is the one recorded for a hop, it is neither followed
            // nor chained.
            if (currentSlope == lastSlope) {
                return -1;
            }
            boostY = 0;
            velocityY = 0;
            // Inside the slope's x range the player sticks to it: the centre is kept half a height
            // above the line at the next x, with no vertical speed.
            if (currentSlope.containsX(newx, newy)) {
                setY(currentSlope.getYAtX(newx) - height / 2);
                return -1;
            }
            // The next slope is found by exact equality of coordinates, so joined slopes must
            // share the very same end point.
            double nextX = currentSlope.getEndX();
            double nextY = currentSlope.getEndY();
            Slope next = null;
            // 終点に始点がつながっている次の面を探す
            for (int i = rivalList.size() - 1; i >= 0; i--) {
                Slope slope = (Slope) rivalList.get(i);
                if (slope != null && slope.getStartX() == nextX
                    && slope.getStartY() == nextY) {
                    next = slope;
                    break;
                }
            }

            // 下の面が無ければ,飛び降りたことにしておく
            if (next == null) {
                // The ride's vertical speed carries on as the slope times the horizontal speed,
                // e.g. slope 0.5 at velocityX 4 gives 2, which prepareUpdate turns into velocityY.
                pendingSpeed = currentSlope.getSlope() * velocityX;
                currentSlope = null;
                slopeAngle = 0;
                return -1;
            }
            // Riding and chaining both return -1; only a fresh landing below returns an index.
            currentSlope = next;
            slopeAngle = currentSlope.getAngle();
            setY(currentSlope.getYAtX(newx) - height / 2);
            return -1;
        }

        // During the first updates of a hop, passThrough skips landing altogether.
        if (passThrough) {
            return -1;
        }
        for (int i = rivalList.size() - 1; i >= 0; i--) {
            Slope slope = (Slope) rivalList.get(i);
            if (slope != null) {
                // slopeとの衝突判定
                if (slope.intersectsSegment(centerX, centerY, centerX2, centerY2)) {
                    // The slope being hopped through is skipped, so the player cannot land back on
                    // it at once.
                    if (slope != lastSlope) {
                        // 乗っているslopeと当たったら
                        setY(slope.getYAtX(newx) - height / 2);
                        boostY = 0;
                        velocityY = 0;
                        if (currentSlope == null) {
                            // landingTimer starts the landing bob that drawIdle draws.
                            landingTimer = 1;
                            playSound("landing");
                        }
                        currentSlope = slope;
                        // Landing refills the jumps to comboLevel, and the returned index names
                        // the slope that was hit.
                        jumpsLeft = comboLevel;
                        slopeAngle = currentSlope.getAngle();
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    public boolean requestJump() {
        // The jump is refused during a dash or with no jumps
        // left, and the jump runs on the next move.
        if (jumpsLeft > 0 && dashTimer == 0) {
            jumpPending = true;
            return true;
        }
        return false;
    }
    public void playSound(String key) {
        if (soundEnabled) {
            stage.queueSound(key);
        }
    }
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }
    /**
     * Places the player on the slope at x, with its centre half a height above the line, and makes
     * that slope current, with no landing sound or timer.
     */
    public void landOn(double x, Slope slope) {
        setPosition(x, slope.getLocalYAtX(x) - height / 2);
        currentSlope = slope;
        slopeAngle = currentSlope.getAngle();
    }
    public void requestEffect() {
        effectPending = true;
    }
    @Override
    protected void prepareUpdate() {
        super.prepareUpdate();
        if (primaryState == PHASE_HIDDEN) {
            return;
        }
        // 結果画面ならば上下に揺れるだけ
        if (primaryState == PHASE_POOR) {
            // Sub-phase 0 rises, gaining 0.1 of upward speed per update on top of the -1 set by
            // onPrimaryStateChanged, until it passes 15 above baseY. There it is pinned, the music
            // starts, and sub-phase 1 bobs on a sine with a period of 180 updates and 10 each way.
            if (secondaryState == 0) {
                velocityY -= 0.1;
                if (screenY < baseY - 15) {
                    setY(baseY - 15);
                    setSpeed(0,0);
                    AppContext.getBgmPlayer().play("poor_result");
                    setSubPhase(1);
                }
            }
            else if (secondaryState == 1) {
                setY(baseY - 15 - Math.sin(age * Math.PI / 90) * 10);
            }
            return;
        } else if (primaryState == PHASE_GOOD) {
            // Same rise as PHASE_POOR, but the pose stops 50 above baseY and bobs only 5 each way.
            if (secondaryState == 0) {
                velocityY -= 0.1;
                if (screenY < baseY - 50) {
                    setY(baseY - 50);
                    setSpeed(0,0);
                    AppContext.getBgmPlayer().play("good_result");
                    setSubPhase(1);
                }
            }
            else if (secondaryState == 1) {
                setY(baseY - 50 - Math.sin(age * Math.PI / 90) * 5);
            }
            return;
        } else if (primaryState == PHASE_PERFECT) {
            if (secondaryState == 0) {
                velocityY -= 0.1;
                if (screenY < baseY - 50) {
                    setY(baseY - 50);
                    setSpeed(0,0);
                    AppContext.getBgmPlayer().play("good_result");
                    setSubPhase(1);
                }
            }
            else if (secondaryState == 1) {
                setY(baseY - 50 - Math.sin(age * Math.PI / 90) * 5);
            }
            return;
        }
        // ジャンプの受付
        if (jumpPending) {
            // A jump spends one jump, leaves the slope, drops any carried speed and moves up at 8;
            // the Bullet starts at the feet and points along the new velocity.
            jumpPending = false;
            jumpsLeft--;
            currentSlope = null;
            slopeAngle = 0;
            setY(screenY - 1);
            pendingSpeed = 0;
            velocityY = -8;
            stage.addEffect(new Bullet(screenX, screenY + height / 2,
                calcAngle(0,0,velocityX,velocityY)));
            playSound("jump");
            return;
        }
        // 下向きジャンプの受付
        hop:
        if (hopPending) {
            // The request is cleared first, so a refused hop is not retried.
            hopPending = false;
            if (currentSlope != null) {
                // If the slope cannot be gone down through, the hop is dropped; the request is used up and
                // no jump is spent.
                if (!currentSlope.canGoDown()) {
                    lastSlope = null;
                    break hop;
                }
                // lastSlope and passThrough keep the player from landing back on the slope it
                // leaves; the bounce timer later lifts both.
                lastSlope = currentSlope;
                passThrough = true;
            }
            jumpsLeft--;
            currentSlope = null;
            slopeAngle = 0;
            setY(screenY + 1);
            pendingSpeed = 0;
            velocityY = 10;
            bounceTimer = 1;
            stage.addEffect(new Bullet(screenX, screenY + height / 2,
                calcAngle(0,0,velocityX,velocityY)));
            playSound("jump");
            return;
        }
        // ダッシュの受付
        if (dashPending) {
            dashPending = false;
            // savedSpeed is restored when the dash ends. With gravity 0 and no vertical speed, the
            // dash is level flight at 20 in the current direction.
            savedSpeed = velocityX;
            gravity = 0;
            slopeAngle = 0;
            dashTimer = 1;
            setY(screenY - 1);
            currentSlope = null;
            double speed = DASH_SPEED;
            if (velocityX < 0) {
                speed = -speed;
            }
            setSpeed(speed,0);
            return;
        }
        if (effectPending) {
            effectPending = false;
            // Up to 12 orbits may exist over one effect period: clearOrbits clears the old ones, then
            // two are spawned at once.
            sparkBudget = 12;
            clearOrbits();
            spawnOrbit();
            spawnOrbit();
            // Starts the 400-update period in which targeting orbits are replaced.
            effectTimer = 1;
        }
        if (pendingSpeed != 0) {
            velocityY = pendingSpeed;
            pendingSpeed = 0;
        }

        // The terrain's slope acceleration at the player's position is added before clamping, e.g.
        // 9.7 + 0.5 = 10.2, which is cut to 10.
        double accel = terrain.getSlopeAcceleration(posX, posY);
        velocityX += accel;
        // 為念のため物理演算の「合計値」上限下限値を設定
        if (velocityX < SPEED_MIN) {
            velocityX = SPEED_MIN;
        } else if (SPEED_MAX < velocityX) {
            velocityX = SPEED_MAX;
        }

        // Gravity applies only in normal play; the result phases returned earlier.
        if (primaryState == PHASE_START) {
            // 落下
            velocityY += gravity;
        }
        // The counter runs from 2 to 21 and then stops; drawIdle uses it for a 20-step bob.
        if (landingTimer > 0
            && 20 < ++landingTimer) {
            landingTimer = 0;
        }
        if (bounceTimer > 0) {
            // Subtracting gravity cancels the gravity added above, so a hop falls at a steady 10.
            // At 5, passThrough is lifted so other slopes can catch the player; lastSlope is
            // cleared after 10 updates.
            velocityY -= gravity;
            if (bounceTimer == 5) {
                passThrough = false;
            }
            if (10 < ++bounceTimer) {
                bounceTimer = 0;
                lastSlope = null;
            }
        }
        if (dashTimer > 0) {
            // The speed is forced back to 20 each update, overriding the clamp above. Smoke
            // appears every 10 updates, and its direction alternates: at 10, 10/2 = 5 is odd,
            // giving -2; at 20, 10 is even, giving 1.
            double dashSpeed = DASH_SPEED;
            if (velocityX < 0) {
                dashSpeed = -dashSpeed;
            }
            setSpeed(dashSpeed,0);
            if ((dashTimer % 10) == 0) {
                Particle p = new Smoke(screenX,screenY);
                int dir = 1;
                if ((MathUtil.toInt(dashTimer / 2) % 2) != 0) {
                    dir = -2;
                }
                p.setDirection(dir);
                stage.addEffect(p);
            }
            // The dash ends once the counter passes 60, restoring gravity 0.4 and the saved
            // horizontal speed.
            if (60 < ++dashTimer) {
                dashTimer = 0;
                gravity = 0.4;
                setSpeedX(savedSpeed);
            }
        }
        if (effectTimer > 0) {
            // The period ends once the counter passes 400, and on that update every listed orbit
            // is killed.
            if (400 < ++effectTimer) {
                effectTimer = 0;
            }
            for (int i = orbits.size() - 1; i >= 0; i--) {
                TargetingOrbit o = (TargetingOrbit) orbits.get(i);
                if (o == null) {
                    continue;
                }
                if (effectTimer == 0) {
                    o.kill();
                    continue;
                }
                // While the budget lasts, a targeting orbit leaves the list and a new one spawns
                // at the player with the same angle; at 0 the orbit is left as it is.
                if (o.isTargeting() && sparkBudget > 0) {
                    double angle = o.getAngle();
                    orbits.remove(o);
                    TargetingOrbit newOrbit = spawnOrbit();
                    if (newOrbit != null) {
                        newOrbit.setAngle(angle);
                    }
                }
            }
        }
    }
    @Override
    protected void drawIdle(GraphicsContext g) {
        if (primaryState == PHASE_HIDDEN) {
            return;
        }
        if (primaryState == PHASE_POOR) {
            int width = poorSprite.getWidth();
            int height = poorSprite.getHeight();
            // The clip box is the overlay's size with its bottom on baseY, so whatever is below
            // baseY stays hidden while the pose rises. Frame 1 is drawn turned a quarter turn,
            // with the overlay on top.
            g.saveAndClip(drawX - width / 2, baseY - height, width, height);
            g.pushMatrix();
            g.rotate(-Math.PI / 2, drawX, drawY);
            g.drawSpriteCentered(frames[1], drawX, drawY);
            g.popMatrix();
            g.drawSpriteCentered(poorSprite, drawX, drawY);
            g.restore();
            return;
        }
        if (primaryState == PHASE_GOOD) {
            int width = goodSprite.getWidth();
            int height = goodSprite.getHeight();
            //ダバダバ
            g.saveAndClip(drawX - width / 2, baseY - height, width, height);
            // The body is drawn 40 below the face, inside the same clip.
            g.drawSpriteCentered(goodSprite, drawX, drawY + 40);

            g.drawSpriteCentered(faceSprite, drawX, drawY);
            g.restore();
            return;
        }
        if (primaryState == PHASE_PERFECT) {
            int width = goodSprite.getWidth();
            // The clip is tall enough for the raised flag: 80 plus the flag's height.
            int height = 80 + flagSprite.getHeight();
            //ダバダバ
            g.saveAndClip(drawX - width / 2, baseY - height, width, height);
            g.drawSpriteCentered(goodSprite, drawX, drawY + 40);
            //手
            g.drawSpriteCentered(handSprite, drawX + 40, drawY - 5);

            g.pushMatrix();
            // The flag is tilted 30 degrees about its own centre.
            g.rotate(Math.PI / 6, drawX+10, drawY-40);


            g.drawSpriteCentered(flagSprite, drawX+10, drawY-40);
            g.popMatrix();


            g.drawSpriteCentered(faceSprite, drawX, drawY);
            g.restore();
            return;
        }
        // In normal play the sprite is turned by slopeAngle about the feet.
        g.rotate(slopeAngle, drawX, drawY + height / 2);

        SkmImage bImage = frames[0];
        // While airborne, frames 1 and 2 alternate every 5 updates; on a slope, frame 0 is used.
        if (currentSlope == null) {
            int index = 1;
            if ((age % 10) >= 5) {
                index++;
            }
            bImage = frames[index];
        }
        int jumpDy = 0;
        if (landingTimer != 0) {
            // The landing bob lifts the sprite by up to 20: at landingTimer 10 it is sin(PI/2)*20
            // = 20, and at 20 it is back to 0.
            double angle = Math.PI * landingTimer / 20;
            jumpDy = - MathUtil.toInt(Math.sin(angle) * 20);
        }
        g.drawSpriteCentered(bImage,drawX, drawY + jumpDy);
    }

    @Override
    protected void onPrimaryStateChanged(int newState) {
        // Entering PHASE_START keeps the orbits; every other phase kills them.
        if (newState == PHASE_START) {
        } else {
            clearOrbits();
        }
        // A result phase starts below baseY by an offset taken from its sprite and rises at speed
        // 1; prepareUpdate then stops it at its pose height.
        baseY = MathUtil.toInt(terrain.getMaxY());
        double startY = baseY;
        if (newState == PHASE_POOR) {
            poorSprite = new SkmImage(ImageIds.poorResultImage);
            poorSprite.setAlpha(120);
            startY += poorSprite.getHeight() / 2;
        } else if (newState == PHASE_GOOD) {
            goodSprite = new SkmImage(ImageIds.bodyImage);
            faceSprite = new SkmImage(ImageIds.faceImage);
            faceSprite = stage.applyPenColors(faceSprite);
            flagSprite = new SkmImage(ImageIds.flagImage);
            startY += height;
        } else if (newState == PHASE_PERFECT) {
            goodSprite = new SkmImage(ImageIds.bodyImage);
            faceSprite = new SkmImage(ImageIds.faceImage);
            faceSprite = stage.applyPenColors(faceSprite);
            handSprite = new SkmImage(ImageIds.handImage);
            flagSprite = new SkmImage(ImageIds.flagImage);
            startY += flagSprite.getHeight();
        } else {
            // PHASE_START and PHASE_HIDDEN leave the position and speed as they are.
            return;
        }
        setY(startY);
        setSpeed(0.,-1.);
    }

    @Override
    public void reset() {
        setPhase(PHASE_START);
        resetState();
        orbits.clear();
        init();
        // Play starts at horizontal speed 2 with gravity 0.4 and two jumps per time in the air.
        velocityX = 2.0;
        gravity = 0.4;
        comboLevel = 2;
        jumpsLeft = comboLevel;
        landingTimer = 0;
        bounceTimer = 0;
        dashTimer = 0;
        lastSlope = null;
        passThrough = false;
    }
    public void addCombo(int inc) {
        // Raises both the refill limit and the jumps left now, so the extra jump is usable at
        // once.
        comboLevel += inc;
        jumpsLeft += inc;
    }
    public TargetingOrbit spawnOrbit() {
        // Returns null once the budget is spent. Each new orbit is both listed and added as a
        // child.
        if (sparkBudget == 0) {
            return null;
        }
        --sparkBudget;
        TargetingOrbit orbit = new TargetingOrbit(screenX, screenY);
        orbits.add(orbit);
        addChild(orbit);
        return orbit;
    }
    public void requestDash() {
        dashPending = true;
    }
    public void clearOrbits() {
        // Kills every listed orbit, then empties the list.
        for (int i = orbits.size() - 1; i >= 0; i--) {
            TargetingOrbit o = (TargetingOrbit) orbits.get(i);
            if (o != null) {
                o.kill();
            }
        }
        orbits.clear();
    }
    public boolean requestHop() {
        // A hop needs a slope under the player, no dash running and a jump left; it runs on the
        // next update.
        if (jumpsLeft > 0 && dashTimer == 0 && currentSlope != null) {
            hopPending = true;
            return true;
        }
        return false;
    }
    public int getJumpsLeft() {
        return jumpsLeft;
    }
    public void onFallOut() {
        // Leaving the view stops and hides the player, as sinking does.
        setSpeed(0, 0);
        setPhase(PHASE_HIDDEN);
    }
}
