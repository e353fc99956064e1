/*
 * Draws a yellow ten-point star that turns 5 degrees per count and fades, finishing when count
 * reaches 40.
 */
package game.effects;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;

import particle.Particle;

//回転しながら消える黄色い星形
public class Smoke extends Particle {

    //向き10個分の(x, y)
    private int[][] spokes;

    public Smoke(double x, double y) {
        super(x, y);
        // Row 0 holds the x offsets and row 1 the y offsets of ten points 36 degrees apart,
        // alternating radius 18 for tips and 8 for notches; the offsets are relative to the origin
        // because draw translates to (x, y) first.
        spokes = new int[2][10];
        for (int i = 0; i < 10; i++) {
            int r = (i % 2 == 0) ? 18 : 8;
            double rad = i * (Math.PI / 5d);
            spokes[0][i] = MathUtil.toInt(r * Math.cos(rad));
            spokes[1][i] = MathUtil.toInt(r * Math.sin(rad));
        }
    }

    @Override
    protected void update() {
        if (count == 40) {
            finish();
        }
    }

    @Override
    protected void draw(GraphicsContext g) {
        // Alpha drops 6 per count, e.g. 15 at count 40, so the negative check only matters from
        // count 43 on.
        int alpha = 255 - count * 6;
        if (alpha < 0) {
            return;
        }
        RgbColor c = new RgbColor(255, 255, 0, alpha);
        g.setSolidColor(c);
        g.pushMatrix();
        g.translate(x, y);

        // 5度ずつ回転
        double d = count * 5 * (Math.PI / 180d);
        g.rotate(d, 0, 0);
        g.fillPolygonFromPoints(spokes);

        g.popMatrix();
    }

}
