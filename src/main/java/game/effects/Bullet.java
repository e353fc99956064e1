/*
 * Draws a sprite at a fixed rotation that grows and fades in place, and finishes when the
 * inherited count reaches 20.
 */
package game.effects;

import app.jump.ImageIds;

import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;

import particle.Particle;

public class Bullet extends Particle {

    private double rotation;

    private SkmImage sprite;

    public Bullet(int x, int y, double rot) {
        super(x, y);
        rotation = rot;
        sprite = new SkmImage(ImageIds.imageKSmall);
    }

    @Override
    protected void update() {
        if (count == 20) {
            finish();
        }

    }

    @Override
    protected void draw(GraphicsContext g) {
        g.pushMatrix();

        g.rotate(rotation, x, y);
        double s = count / 10d + 1; //スケール
        // Translating to (x, y), scaling, then translating back scales the sprite around its own
        // center instead of the origin; the scale is 1.0 at count 0 and 2.0 at count 10.
        g.translate(x, y);
        g.scale(s, s);
        g.translate(-x, -y);
        // Alpha starts at 128 and loses 6 per count, e.g. 14 at count 19, and is set back to 255
        // right after drawing.
        sprite.setAlpha(128 - count * 6);
        g.drawSpriteCentered(sprite, x, y);
        sprite.setAlpha(255);
        g.popMatrix();
    }

}
