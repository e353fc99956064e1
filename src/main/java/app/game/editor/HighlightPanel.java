/*
 * Shows a bordered check box whose image is drawn with a translucent red fill over its whole area
 * while it is checked; setImage uses one image for both images the check box takes.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

class HighlightPanel extends CheckBox {

    public HighlightPanel() {
        super("");
        setPadding(14 ,4);
        setBordered(true);
    }

    @Override
    protected void drawSelf(GraphicsContext g) {
        super.drawSelf(g);
        // The red overlay has alpha 160, so the image under it stays visible while the box is
        // checked.
        if (checked) {
            g.setSolidColor(new RgbColor(200,0,0,160));
            g.fillRect(x, y, width, height);
        }
    }

    public void setImage(SkmImage image) {
        setImages(image, image);
    }
}
