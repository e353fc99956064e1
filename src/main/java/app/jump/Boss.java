/*
 * Runs a scripted boss entrance and then drops the boss onto the stage slopes. prepareUpdate calls
 * setPhase(1) through setPhase(4) at fixed age values. drawIdle reads the same primaryState, age,
 * orbitAngle and orbitRadius to draw a blinking ring of eight sprites, then a shrinking, fading
 * ring with thunder effects, and finally the fading-in body with its overlay. Before state 4 the
 * boss stays pinned 330 to the right of the player and updates its thunder effects. In state 4 it
 * falls under gravity until checkCollisions lands it, shaking the screen and queuing a sound.
 */
package app.jump;

import particle.Particle;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.SkmImage;

public class Boss extends Enemy {
    /**
     * Field initializers run after the Enemy constructor, so this captures the frames array Enemy
     * set up before the Boss constructor replaces frames with the boss sheet. The ring sprites in
     * states 1 and 2 draw from this captured array.
     */
    private SkmImage[] entityFrames = frames;  // 差し替え前の bodyFrames を保持
    private SkmImage overlaySprite;  // オーバーレイ
    private ObjectList projectiles;
    private double orbitAngle;
    private int orbitRadius;
    private boolean hasLanded;
    private int halfWidth;

    public Boss(double posX, double posY) {
        super(posX, posY);
        frames = BitmapCache.getInstance().createSprites(
                ImageIds.bossSpriteSheet, 0, 0, 160, 200)[0];
        overlaySprite = new SkmImage(ImageIds.bossOverlay);
        // The body and overlay start fully transparent, and state 3 fades them in.
        frames[0].setAlpha(0);
        overlaySprite.setAlpha(0);
        projectiles = new ObjectList();
        orbitAngle = Math.PI / 8;
        orbitRadius = 180;
        halfWidth = (width = frames[0].getWidth()) / 2;
        height = hitHeight = frames[0].getHeight();
    }

    @Override
    public int checkCollisions(ObjectList slopes) {
        // Before state 4 the boss ignores slopes entirely and reports no contact.
        if (primaryState < 4) return -1;
        //通常処理
        for (int i = slopes.size() - 1; i >= 0; --i) {
            Slope slope = (Slope) slopes.get(i);
            // The list is scanned from its end, and only the first slope whose x range covers
            // screenX is tested. If the boss is too far from that slope, the method returns -1
            // without trying the others.
            if ((screenX < slope.getStartX()) || (slope.getEndX() < screenX)) continue;
            if (slope.verticalDistance(screenX, screenY) < height / 2) {
                setY(slope.getLocalYAtX(screenX) - height / 2);
                // hasLanded makes the stop, the shake and the sound happen only on the first
                // touchdown. Later calls still snap the boss onto the slope.
                if (!hasLanded) {
                    hasLanded = true;
                    setSpeedY(0);
                    screen.setShake(true, 1);
                    screen.queueSound("doon");
                }
                return i;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public boolean isOffScreen() {
        return false;
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // The smaller height shrinks the half-height that checkCollisions uses for slope contact,
        // while hitHeight keeps the full sprite height.
        height -= 50;
        AppContext.getBgmPlayer().stop();
    }

    @Override
    protected void prepareUpdate() {
        switch (primaryState) {
            case 0:
                if (age == 480) {
                    AppContext.getBgmPlayer().play("boss");
                }
                if (age == 530) {
                    setPhase(1);
                }
                break;
            case 1:
                if (age == 300) {
                    setPhase(2);
                }
                break;
            //本体色薄くしつつ
            //球体も角度適用させつつ収縮
            case 2:
                // The spin accelerates: at age 10 the angle drops by 0.04 per update. From age 40
                // the step stays at 0.16, which equals 0.004 × 40, so the rate does not jump.
                if(age < 40){
                    orbitAngle -= 0.004 * age;
                }else{
                    orbitAngle -= 0.16;
                }
                if (age == 70 ||  age == 100 || age == 125) {
                    int shotX;
                    // The middle bolt lands within 100 of the boss's x, and the other two land 100
                    // to 300 to its left, all 400 above it.
                    if(age == 100){
                        shotX = AppContext.getBgm().nextIntInRange(screenX-100, screenX+100);
                    }else{
                        shotX = AppContext.getBgm().nextIntInRange(screenX-300, screenX-100);
                    }
                    projectiles.add(new ThunderEffect(shotX, screenY - 400));
                }
                // Each update past age 80 shrinks the ring by 3 and sets the ring sprite's alpha
                // to 255 - 2 × (age - 80). Starting from a radius of 180, the 59th shrink leaves
                // 3, which is below 5 and ends state 2.
                if(80 < age){
                    entityFrames[1].setAlpha(255-((age-80)*2));
                    orbitRadius-=3;
                    if(orbitRadius < 5){
                        setPhase(3);
                    }
                }
                break;
            //フェードイン＋効果音＋全体揺らし
            case 3:
                // Alpha climbs 7, 15, … 255 over ages 1 to 32. The overlay uses double that value,
                // capped at 255, so it is fully opaque from age 17.
                if(1<=age && age<=32){
                    int alpha = age * 8 - 1;
                    frames[0].setAlpha(alpha);
                    overlaySprite.setAlpha(Math.min(alpha * 2, 255));
                }
                if(age == 100){
                    screen.queueSound("animal");
                    screen.setShakeParams(true, 2, -1, 50);
                }
                if (age == 200) {
                    setPhase(4);
                }
                break;
        }
        // While the entrance runs, the boss keeps a fixed offset from the player and advances its
        // thunder effects, removing each one once it reports finished. The loop runs backward so
        // removeAt does not skip entries.
        if (primaryState < 4) {
            setX(screen.getMine().getX()+330);
            for (int i = projectiles.size() - 1; i >= 0; --i) {
                Particle sprite = (ThunderEffect) projectiles.get(i);
                if (sprite != null) {
                    sprite.step();
                    if (sprite.isFinished()) {
                        projectiles.removeAt(i);
                    }
                }
            }
        } else if (primaryState == 4 && !hasLanded) {
            // Gravity of 0.4 per update applies only until the first landing, where
            // checkCollisions zeroes the vertical speed.
            velocityY += 0.4;
        }
    }

    @Override
    protected void drawIdle(GraphicsContext g) {
        // Thunder effects are drawn before the boss, so the boss appears over them.
        for (int i = projectiles.size() - 1; i >= 0; --i) {
            Particle sprite = (ThunderEffect) projectiles.get(i);
            if (sprite != null) {
                sprite.paint(g);
            }
        }
        switch (primaryState) {
            case 1:
            case 2:
                if (primaryState == 1) {
                    // State 1 blinks. Before age 80 the ring shows only when age % 20 is 18 or 19;
                    // from 80 to 199 only when age % 10 is 8 or 9; from age 200 on every update.
                    if (age < 80 ? (age % 20 < 18) : (age < 200 && age % 10 < 8)) {
                        return;
                    }
                }
                // Eight sprites spaced π/4 apart and rotated by orbitAngle sit at orbitRadius from
                // the boss's draw position.
                for (int i = 7; i >= 0; --i) {
                    double a = orbitAngle + i * Math.PI / 4;
                    int tx = MathUtil.toInt(orbitRadius * Math.cos(a) + drawX);
                    int ty = MathUtil.toInt(orbitRadius * Math.sin(a) + drawY);
                    g.drawSpriteCentered(entityFrames[primaryState == 1 ? 0 : 1], tx, ty);
                }
                break;
            default:
                // State 0 lands here and draws nothing. From state 3 the body is drawn with the
                // overlay offset up and to the left.
                if (3 <= primaryState) {
                    g.drawSpriteCentered(frames[0], drawX, drawY);
                    g.drawSprite(overlaySprite, drawX-52, drawY-81);
                }
                break;
        }
    }

    /**
     * Left empty, so this entry point draws nothing for the boss; its visuals come from drawIdle
     * and drawShape.
     */
    @Override
    public void drawSprite(GraphicsContext g, double screenX, boolean isRight) {
    }

    @Override
    protected void drawShape(GraphicsContext g, int frame) {
        super.drawShape(g, frame);
        // The overlay shifts 6 right and 6 up per frame, so frame 2 places it at (drawX-40,
        // drawY-93).
        g.drawSprite(overlaySprite, drawX-52+frame*6, drawY-81-frame*6);
    }
}
