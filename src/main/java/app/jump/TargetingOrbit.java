/*
 * TargetingOrbit circles the player's ship at radius 60 while idle (primaryState 0). On each
 * update it scans the enemy list for the nearest live, untargeted Enemy within 300 units. On a
 * match it marks that enemy, launches itself toward it at speed 20, remembers the launch point,
 * switches to state 1 and clears keepAlive. drawIdle then draws a beam and a flash from the launch
 * point that shrink over 24 ticks. kill sets state -1, so both prepareUpdate and activate ignore a
 * dead orbit.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RadialShaderSource;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LinkedSprite;

public class TargetingOrbit extends LinkedSprite {

    /**
     * Shared by all instances and only ever incremented, so successive orbits alternate their
     * starting side.
     */
    private static int instanceCount = 0;

    private double orbitAngle;
    private double aimAngle;
    private int orbitRadius;
    private int originX;
    private int originY;
    private PenpenStageScene game;
    private SkmImage sprite;

    public double getAngle() {
        return orbitAngle;
    }

    public boolean isTargeting() {
        // State 1 means the orbit has been launched at a target.
        return primaryState == 1;
    }

    @Override
    public void kill() {
        // Marked -1 before the parent kill so the state guards in prepareUpdate and activate stop
        // acting on it.
        primaryState = -1;
        super.kill();
    }

    public void setAngle(double pAngle) {
        orbitAngle = pAngle;
    }

    @Override
    protected void prepareUpdate() {
        // Only an idle orbit keeps circling and searching, and a launched one flies on its set
        // velocity.
        if (primaryState != 0) {
            return;
        }

        GameSprite mine = game.getMine();
        // PI/30 per update completes a full circle in 60 updates.
        orbitAngle += Math.PI / 30;
        int cx = mine.getScreenX();
        int cy = mine.getScreenY();
        setPosition(cx + orbitRadius * Math.cos(orbitAngle),
                cy + orbitRadius * Math.sin(orbitAngle));

        boolean found = false;
        // Squared distances avoid a square root, so the 300-unit range becomes 90000.
        double nearestDist = 300 * 300;
        ObjectList list = game.getEnemies();
        int i = list.size() - 1;
        Enemy nearestEnemy = null;
        // The strict < test means that on a tie the enemy met first, which is the one with the
        // higher index since the walk goes backward, is kept.
        while (i >= 0) {
            GameSprite gs = (GameSprite) list.get(i);

            // Skips non-enemies, enemies with no hit points left and enemies already claimed by
            // another orbit.
            if ((gs instanceof Enemy) && (gs.getHitPoints() > 0)
                    && !((Enemy) gs).isTargeted()) {
                double dist = distanceSquared(gs);
                if (dist < nearestDist) {
                    found = true;
                    nearestEnemy = (Enemy) gs;
                    nearestDist = dist;
                }
            }

            i--;
        }
        if (found) {
            // Claims the enemy at once so other orbits in the same frame pass it over.
            nearestEnemy.setTargeted(true);
            aimAngle = angleTo(nearestEnemy);
            setVelocityPolar(aimAngle, 20);
            // The launch point is the fixed start of the beam drawn in drawIdle.
            originX = screenX;
            originY = screenY;
            primaryState = 1;
            // Resetting age starts the 24-tick beam countdown used by effectAge.
            age = 0;
            keepAlive = false;
            JumpPlayer pp = (JumpPlayer) game.getMine();
            pp.playSound("targeting");
        }
    }

    @Override
    protected void drawIdle(GraphicsContext gc) {
        if (primaryState == 1) {
            // For example, age 4 gives effectAge 20, which is a beam 20 tall and a flash of radius
            // 20. The effect is gone from age 24 on.
            int effectAge = 24 - age;
            if (effectAge > 0) {
                gc.pushMatrix();
                // Rotating by the aim angle lets the beam be drawn as a plain horizontal rectangle
                // along +x from the origin.
                gc.rotate(aimAngle, originX, originY);
                final float[] positions1Main = { 0f, 0.3f, 0.5f, 0.7f, 1.0f };
                final RgbColor color1Main = new RgbColor(255, 255, 0, 0);
                final RgbColor color2Main = new RgbColor(255, 255, 0, 180);
                final RgbColor color3Main = new RgbColor(255, 255, 0, 180);
                final RgbColor color4Main = new RgbColor(255, 255, 0, 0);
                RgbColor[] colors = { color1Main, color2Main, RgbColor.WHITE,
                        color3Main, color4Main };
                // The gradient runs across the beam's thickness, transparent at both edges,
                // yellow, then white at the center line.
                gc.setShader(new LinearShaderSource(originX, originY - effectAge / 2 - 1,
                        originX, originY + effectAge / 2 + 1, positions1Main,
                        colors));
                int dx = screenX - originX;
                int dy = screenY - originY;
                // The beam length is the distance flown so far from the launch point.
                int dist = MathUtil.toInt(
                        Math.sqrt(dx * dx + dy * dy));
                gc.fillRect(originX, originY - effectAge / 2, dist, effectAge);
                gc.setShader(null);

                gc.popMatrix();

                final float[] positions2 = { 0f, 0.6f, 1.0f };
                final RgbColor color2 = new RgbColor(255, 255, 0, 180);
                final RgbColor color3 = new RgbColor(255, 255, 0, 0);
                RgbColor[] colors1 = { RgbColor.WHITE, color2, color3 };
                // Radial flash centered on the launch point, fading from white through yellow to
                // transparent at radius effectAge.
                gc.setShader(new RadialShaderSource(originX, originY, effectAge,
                        positions2, colors1));

                gc.fillOval(originX - effectAge, originY - effectAge,
                        2 * effectAge, 2 * effectAge);
                gc.setShader(null);
            }
        }

        // Draw the target icon at the current orbit position
        gc.rotate(aimAngle, drawX, drawY);
        gc.drawSpriteCentered(sprite, drawX, drawY);
    };

    public TargetingOrbit(double pX, double pY) {
        super(pX, pY, 0, 0, 1, 1, AppContext.getGame().getMine());
        passThrough = true;
        keepAlive = true;
        shape = 6;
        // Even instances start at PI/2 and odd ones at -PI/2, placing consecutive orbits on
        // opposite sides of the ship.
        orbitAngle = (Math.PI / 2) * (instanceCount++ % 2 == 0 ? 1 : -1);
        orbitRadius = 60;
        game = (PenpenStageScene) AppContext.getGame();
        width = 40;
        hitWidth = 40;
        height = 40;
        hitHeight = 40;

        sprite = new SkmImage(ImageIds.imageH);
    }

    @Override
    public void activate() {
        // Only an idle orbit can be activated; launched or killed ones ignore the call.
        if (primaryState == 0) {
            super.activate();
        }
    }

}
