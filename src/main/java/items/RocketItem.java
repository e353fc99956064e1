package items;

import app.jump.ImageIds;
import app.jump.JumpPlayer;
import app.jump.SpriteActor;

/**
 * Item that starts a dash when the player touches it.
 */
public class RocketItem extends Item {

    public RocketItem(double x, double y) {
        super(x, y, ImageIds.ROCKET);
    }

    @Override
    protected void take(JumpPlayer player) {
        // Plays "dash" rather than the "get_item" sound the other items use.
        player.playSound("dash");
        player.requestDash();
    }

    /**
     * Returns a new item at the same position, not this instance.
     */
    @Override
    public SpriteActor getLinked() {
        return new RocketItem(posX, posY);
    }
}
