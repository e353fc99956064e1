package items;

import app.jump.JumpPlayer;
import app.jump.SpriteActor;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * An item on the stage: only the player takes it, once, on the first touch.
 */
public abstract class Item extends SpriteActor {

    /**
     * The hit box matches the image size.
     */
    protected Item(double x, double y, int imageId) {
        super(x, y, 0);
        sprite = new SkmImage(imageId);
        hitWidth = width = sprite.getWidth();
        hitHeight = height = sprite.getHeight();
    }

    /** What taking the item does to the player. */
    protected abstract void take(JumpPlayer player);

    @Override
    public boolean collidesWith(GameSprite g) {
        boolean ret = super.collidesWith(g);
        // taken is set before take() runs. The raw collision result is still returned, so callers
        // see the hit even after the pickup.
        if (ret && !taken && (g instanceof JumpPlayer)) {
            taken = true;
            take((JumpPlayer) g);
        }
        return ret;
    }

    @Override
    protected void drawIdle(GraphicsContext g) {
        g.drawSpriteCentered(sprite, drawX, drawY);
    }
}
