/*
 * Draws a filled circle in a fixed color that is moved onto the sprite returned by getMine on
 * every update. The circle's diameter grows by 10 pixels per count while it fades linearly, and it
 * finishes once count reaches 30.
 */
package game.effects;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;

import particle.Particle;

/**
 * 自機を中心に広がりながら消える円
 */
public class ExpandingRing extends Particle {

    /** 色。 */
    protected int red;
    protected int green;
    protected int blue;
    
    public ExpandingRing(int x, int y, int r, int g, int b) {
        super(x, y);
        red = r;
        green = g;
        blue = b;
    }

    @Override
    protected void update() {
        //自機を持っていく
        GameSprite mine = AppContext.getGame().getMine();
        setPosition(mine.getScreenX(), mine.getScreenY());
        if (count >= 30) {
            finish();
        }

    }

    @Override
    protected void draw(GraphicsContext g) {
        // Alpha falls from 255 at count 0 to 0 at count 30, e.g. (30-15)*255/30 = 127 at count 15;
        // at zero or below nothing is drawn.
        int a = MathUtil.toInt((30 - count) * 255 / 30);
        if (a <= 0) {
            return;
        }
        // The diameter is (count+1)*10 and w is half of it, so the oval stays centered on (x, y);
        // count 0 gives a 10-pixel circle.
        int n = count + 1;
        int w = n * 5;
        RgbColor rgb = new RgbColor(red, green, blue, a);
        g.setSolidColor(rgb);
        g.fillOval(x - w, y - w, n * 10, n * 10);
    }
}
