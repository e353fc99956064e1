package items;

import app.jump.ImageIds;
import app.jump.JumpPlayer;
import app.jump.SpriteActor;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * Item that sends out orbits at nearby penguins when the player touches it.
 */
public class OptionItem extends SpriteActor {

    public OptionItem(double x, double y) {
        super(x, y, 0);
        sprite = new SkmImage(ImageIds.OPTION_ITEM);
        hitWidth = width = sprite.getWidth();
        hitHeight = height = sprite.getHeight();
    }

    @Override
    public boolean collidesWith(GameSprite g) {
        boolean ret = super.collidesWith(g);
        // Only the player takes the item, once.
        if (ret && !taken && (g instanceof JumpPlayer)) {
            taken = true;
            JumpPlayer player = (JumpPlayer) g;
            player.playSound("get_item");
            player.requestEffect();
        }
        return ret;
    }

    @Override
    protected void drawIdle(GraphicsContext g) {
        g.drawSpriteCentered(sprite, drawX, drawY);
    }

    @Override
    public SpriteActor getLinked() {
        return new OptionItem(posX, posY);
    }
}
