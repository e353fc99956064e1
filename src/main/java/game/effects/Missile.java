/*
 * One projectile launched in one of four directions with a fixed starting velocity, then pulled
 * down by 1.0 of vy per update. It finishes once it is falling and below the stage floor, and it
 * is drawn rotated to face its velocity. SplashEffect creates and steps these.
 */
package game.effects;

import app.jump.ImageIds;
import app.jump.StageScene;

import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;

import particle.Particle;

//ミサイルを1つ
class Missile extends Particle {

    /**
     * SkmImage。
     */
    private SkmImage sprite;
    /** 方向。 */
    private int direction;
    /** 地面のy座標。 */
    private double floorY;

    /** 0:左、1:左上、2:右上、3:右 */
    public Missile(double x, double y, int direction) {
        super(x, y);
        this.direction = direction;
        sprite = new SkmImage(ImageIds.imageCSmall);
        // The floor is read once, at construction, from the current map cast to StageScene.
        floorY = ((StageScene)AppContext.getGame().getMap()).getMaxY();
        // A direction outside 0 to 3 matches no case, so no velocity is set here.
        switch (direction) {
            case 0:
                vx = -10.0;
                vy = -6.0;
                break;
            case 1:
                vx = -7.0;
                vy = -14.0;
                break;
            case 2:
                vx = 7.0;
                vy = -14.0;
                break;
            case 3:
                vx = 10.0;
                vy = -6.0;
                break;
        }
    }

    @Override
    protected void update() {
        //move
        vy += 1.0;
        // Requiring vy > 0 means a missile that starts below the floor is not ended while it is
        // still rising; with direction 1, vy goes from -14 to 0 after 14 updates and turns
        // positive on the 15th.
        if (0.0 < vy && floorY < y) {
            finish();
        }
    }

    @Override
    protected void draw(GraphicsContext g) {
        g.pushMatrix();
        g.rotate(Math.atan2(vy, vx), x, y);
        // The last flip flag is true for the two leftward directions, 0 and 1.
        g.drawSpriteCenteredFlipped(sprite, x, y, false, (direction < 2));
        g.popMatrix();
    }

}
