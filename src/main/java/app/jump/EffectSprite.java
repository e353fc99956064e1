/*
 * Moves one parallax image leftward at a speed tied to the player's vertical position, and reports
 * it off-screen once it has fully passed the camera's left edge.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * 背景合成用パラレックススプライト。
 */
public class EffectSprite extends GameSprite {
    private SkmImage layerSprite;
    private PenpenStageScene game;

    public EffectSprite(double x, double y) {
        super(x, y, 0);
        passThrough = true;
        layerSprite = new SkmImage(ImageIds.parallaxLayer);
        width = layerSprite.getWidth();
        height = layerSprite.getHeight();
        // The cast requires the current game to be a PenpenStageScene.
        game = (PenpenStageScene) AppContext.getGame();
    }

    @Override
    public boolean isOffScreen() {
        double viewLeft = game.getViewCamera().getX() - game.getDrawWidth() / 2;
        // With the camera at 1000 and a draw width of 800, the left edge is 600. A 160-wide sprite
        // at 500 ends at 580 and is off-screen.
        return (posX + width / 2) < viewLeft;
    }

    @Override
    protected void prepareUpdate() {
        // A player Y of 10 gives a velocity of -1.2.
        velocityX = -0.2 - (game.getMine().getY() * 0.1);
    }

    @Override
    protected void drawIdle(GraphicsContext g) {
        g.drawSpriteCentered(layerSprite, drawX, drawY);
    }
}
