package particle;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;

/**
 * Base of the short-lived screen effects. The game calls step() once a frame and paint(g) to
 * draw; subclasses act in the update() and draw(g) hooks and call finish() when they are done.
 */
public abstract class Particle {

    /** Drawing position (the exact position truncated). */
    protected int x, y;
    /** Motion added to the position on every step. */
    protected double vx, vy;
    /** Frames stepped so far; raised before update(), so the first update sees 1. */
    protected int count;

    /**
     * The exact position keeps the fraction that x and y drop. With vx 0.4 from 0, x reads 0, 0, 1
     * over three steps; truncating each step alone would never move it.
     */
    private double exactX, exactY;
    private boolean finished;
    private int direction;

    public Particle(double x, double y) {
        exactX = x;
        exactY = y;
        this.x = (int) x;
        this.y = (int) y;
    }

    protected abstract void update();

    protected abstract void draw(GraphicsContext g);

    /**
     * The position moves before update(), so update() sees this frame's x and y.
     */
    public void step() {
        count++;
        exactX += vx;
        exactY += vy;
        x = (int) exactX;
        y = (int) exactY;
        update();
    }

    public void paint(GraphicsContext g) {
        draw(g);
    }

    public boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
    }

    public void setPosition(int x, int y) {
        // The exact position is reset as well, so no old fraction carries into later steps.
        exactX = this.x = x;
        exactY = this.y = y;
    }

    public void setX(double x) {
        exactX = x;
        this.x = (int) x;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Holds no resources, so nothing is released.
     */
    @Override
    public void finalize() {
    }
}
