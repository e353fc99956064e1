package items;

import app.jump.ImageIds;
import app.jump.JumpPlayer;
import app.jump.SpriteActor;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * Item that raises the player's jumps per landing by one when the player touches it.
 */
public class ShoeItem extends SpriteActor {

    public ShoeItem(double x, double y) {
        super(x, y, 0);
        sprite = new SkmImage(ImageIds.SHOE);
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
            player.addCombo(1);
        }
        return ret;
    }

    @Override
    protected void drawIdle(GraphicsContext g) {
        g.drawSpriteCentered(sprite, drawX, drawY);
    }

    @Override
    public SpriteActor getLinked() {
        return new ShoeItem(posX, posY);
    }
}
