/*
 * ImageSprite is a still decoration that draws one image rotated by a fixed angle about its own
 * center. The rotation sits inside a push and pop of the matrix, so later drawing is not affected.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class ImageSprite extends GameSprite {

    private double angle;
    private SkmImage image;

    public ImageSprite(int pX, int pY, double pAngle) {
        super(pX, pY, 0);
        angle = pAngle;
        image = new SkmImage(ImageIds.imageLSmall);
        // The bounds are padded 20 beyond the image on each axis.
        width = image.getWidth() + 20;
        height = image.getHeight() + 20;
    }

    @Override
    protected void drawIdle(GraphicsContext gc) {
        gc.pushMatrix();
        gc.rotate(angle, drawX, drawY);
        gc.drawSpriteCentered(image, drawX, drawY);
        gc.popMatrix();
    }

}
