/*
 * Enemy is a sprite that waits until the player or a linked sprite touches it. It then adds its
 * points to the stage score, is knocked upward carrying part of the player's horizontal speed,
 * falls under gravity, and expires once it drops 500 units past the stage's maximum Y. onUpdate
 * refreshes that floor from the map on every update. The targeted flag lets TargetingOrbit skip
 * enemies that another orbit already chases.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Enemy extends SpriteActor {

    protected SkmImage[] frames;
    private SkmImage shadow;
    private boolean targeted;
    private double floorY;

    public Enemy(double x, double y) {
        super(x, y, 0);
        pointValue = 1;
        lifetime = 400;
        // Takes row 0 of a 40x50 sprite sheet cut; frame 0 is the idle pose and frames 1 and 2
        // alternate once it is launched.
        frames = BitmapCache.getInstance().createSprites(ImageIds.imageM, 0, 0, 40, 50)[0];
        hitWidth = width = frames[0].getWidth();
        hitHeight = height = frames[0].getHeight();
        shadow = new SkmImage(ImageIds.imageL);
        sprite = new SkmImage(ImageIds.imageN);
    }

    @Override
    public boolean collidesWith(GameSprite g) {
        boolean ret = super.collidesWith(g);
        // Contact with any other sprite still returns the collision result, but it neither
        // launches the enemy nor scores.
        if (ret && (g.isPlayer() || g.isLinked())) {
            activate();
            stage.addScore(getPointValue());
        }
        return ret;
    }

    @Override
    public boolean isOffScreen() {
        // floorY stays 0 until the first onUpdate call.
        return floorY + 500 < screenY;
    }

    @Override
    protected void drawIdle(GraphicsContext g) {
        g.drawSpriteCentered(frames[0], drawX, drawY);
    }

    @Override
    protected void drawShape(GraphicsContext g, int index) {
        // Each frame is shown for 10 draw indices in turn, for example index 15 gives 15 % 20 =
        // 15, so frame 2.
        g.drawSpriteCentered(frames[index % 20 < 10 ? 1 : 2],
                drawX, drawY);
        if (index < 80) {
            g.drawSprite(shadow, drawX - 45,
                    drawY - height - 20);
        }
    }

    @Override
    protected void onActivate() {
        // For example, a player velocity X of 8 gives 8 * 3 / 4 = 6, with -6 sending it upward.
        setVelocity(stage.getMine().getVelocityX() * 3 / 4, -6);
        playSound("pen");
    }

    @Override
    protected void onTick() {
        // The d suffix keeps this a double division, because 4 / 15 in ints would be 0 and gravity
        // would vanish.
        velocityY += 4 / 15d;
        advance();
        if (isOffScreen()) {
            // Setting age to lifetime (400) ends the enemy early, before the full lifetime runs
            // out.
            age = lifetime;
        }
    }

    @Override
    public SpriteActor getLinked() {
        return new Enemy(posX, posY);
    }

    @Override
    public void onUpdate() {
        // The cast requires the stage map to be a StageScene.
        floorY = ((StageScene) stage.getMap()).getMaxY();
    }

    @Override
    public void drawSprite(GraphicsContext gc, double scale, boolean active) {
        super.drawSprite(gc, scale, active);

        // Outline the sprite bounds when requested
        if (active) {
            gc.setSolidColor(new RgbColor(255, 180, 0, 160));
            // The stroke width is pushed and popped so the caller's width is restored after the
            // outline.
            gc.pushStrokeWidth();
            gc.setStrokeWidth(2f);
            gc.strokeRect(drawX - width / 2, drawY - height / 2,
                width, height);
            gc.popStrokeWidth();
        }
    }

    public boolean isTargeted() {
        return this.targeted;
    }


    public void setAlpha(int alpha) {
        // Only the idle frame is faded, and the launched frames keep their alpha.
        frames[0].setAlpha(alpha);
    }

    public void setTargeted(boolean pTargeted) {
        targeted = pTargeted;
    }

}
