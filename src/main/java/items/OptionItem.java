package items;

import app.jump.ImageIds;
import app.jump.JumpPlayer;
import app.jump.SpriteActor;

/**
 * Item that sends out orbits at nearby penguins when the player touches it.
 */
public class OptionItem extends Item {

    public OptionItem(double x, double y) {
        super(x, y, ImageIds.OPTION_ITEM);
    }

    @Override
    protected void take(JumpPlayer player) {
        player.playSound("get_item");
        // The effect itself is carried out by the player through requestEffect.
        player.requestEffect();
    }

    /**
     * Returns a new item at the same position, not this instance.
     */
    @Override
    public SpriteActor getLinked() {
        return new OptionItem(posX, posY);
    }
}
