package items;

import app.jump.ImageIds;
import app.jump.JumpPlayer;
import app.jump.SpriteActor;

/**
 * Item that raises the player's jumps per landing by one when the player touches it.
 */
public class ShoeItem extends Item {

    public ShoeItem(double x, double y) {
        super(x, y, ImageIds.SHOE);
    }

    @Override
    protected void take(JumpPlayer player) {
        player.playSound("get_item");
        // Adds 1 through addCombo. Nothing else changes on the player.
        player.addCombo(1);
    }

    /**
     * Returns a new item at the same position, not this instance.
     */
    @Override
    public SpriteActor getLinked() {
        return new ShoeItem(posX, posY);
    }
}
