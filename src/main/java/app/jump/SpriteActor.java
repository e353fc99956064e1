/*
 * Base for sample objects drawn in the editor. It remembers a base position that init restores.
 * setX and setY keep the base and draw coordinates in step with every move, and reset returns the
 * object to its place, untaken. drawSprite draws at a constant size on screen, outlined when
 * active.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.NoDamageSprite;

/**
    見本になる画像表示オブジェクト(エディタ用)
*/
public abstract class SpriteActor extends NoDamageSprite {

    protected SkmImage sprite;
    protected double baseX, baseY;
    protected PenpenStageScene stage;
    protected boolean soundEnabled = true;
    protected boolean taken;
    //***********************************************************************
    // コンストラクタ
    //***********************************************************************
    public SpriteActor(double x, double y, int z) {
        super(x, y, z);
        baseX = x;
        baseY = y;
        // passThrough and keepAlive are set so that samples stay alive regardless of what hits
        // them.
        passThrough = true;
        keepAlive = true;
        stage = (PenpenStageScene)AppContext.getGame();
    }
    @Override
    public void init() {
        super.init();
        setPosition(baseX, baseY);
        setSpeed(0, 0);
    }
    @Override
    public void setX(double x) {
        // Updating baseX makes the next init return the object here, and copying screenX into
        // drawX lets the drawing follow the move at once.
        super.setX(x);
        baseX = x;
        drawX = screenX;
    }

    @Override
    public void setPosition(double x, double y) {
        setX(x);
        setY(y);
    }

    @Override
    public void setY(double y) {
        super.setY(y);
        baseY = y;
        drawY = screenY;
    }
    /**
     * No linked actor here.
     */
    public  SpriteActor getLinked() {
        return null;
    }
    public void onUpdate() {
    }
    /**
        スプライトオブジェクトの描画

    */
    public void drawSprite(
        GraphicsContext g, double scale, boolean active) {
        g.pushMatrix();
        g.translate(drawX, drawY);
        // Scaling by 1/scale cancels the editor zoom, so the sprite and its yellow outline keep
        // their size on screen.
        g.scale(1.0 / scale);
        g.drawSpriteCentered(sprite, 0, 0);
        if (active) {
            g.setSolidColor(RgbColor.YELLOW);
            g.pushStrokeWidth();
            g.setStrokeWidth(2.0F);
            int w2 = sprite.getWidth() / 2;
            int h2 = sprite.getHeight() / 2;
            g.drawRect(-w2, -h2, w2 * 2, h2 * 2);
            g.popStrokeWidth();
        }
        g.popMatrix();
    }
    public void playSound(String key) {
        if (soundEnabled) {
            stage.queueSound(key);
        }
    }
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }
    @Override
    public void reset() {
        super.reset();
        // The editor resets its actors after a simulation: they come back untaken, in their place.
        taken = false;
        init();
    }
    public void setActive(boolean active) {
        // A paused actor is left out of collisions.
        paused = !active;
    }
    public void setTaken(boolean b) {
        taken = b;
    }
    public int getRadius() {
        // Half the sprite's width is used as the radius.
        return width / 2;
    }
}
