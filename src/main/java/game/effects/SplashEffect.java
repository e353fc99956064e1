/*
 * Spawns four Missiles, one per direction, then steps and paints them itself each frame. It
 * finishes as soon as every missile has finished and been removed.
 */
package game.effects;

import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;

import particle.Particle;

//4方向へのミサイル
public class SplashEffect extends Particle {

    private ObjectList missiles;

    public SplashEffect(double x, double y) {
        super(x, y);
        missiles = new ObjectList();
        double x2 = x - 15.0;
        for (int i = 0; i < 4; i++) {
            // The x offsets from the center are -15, -5, +5 and +15 for directions 0 to 3.
            missiles.add(new Missile(x2 + 10 * i, y, i));
        }
    }

    @Override
    protected void update() {
        // Walking from the end lets removeAt(i) drop a missile without shifting the ones not yet
        // visited.
        int i = missiles.size() - 1;
        while (i >= 0) {
            Missile e = (Missile) missiles.get(i);
            e.step();
            if (e.isFinished()) {
                missiles.removeAt(i);
            }
            i--;
        }
        if (missiles.size() == 0) {
            finish();
        }
    }

    @Override
    protected void draw(GraphicsContext g) {
        int i = missiles.size() - 1;
        while (i >= 0) {
            Missile e = (Missile) missiles.get(i);
            e.paint(g);
            i--;
        }
    }

}
