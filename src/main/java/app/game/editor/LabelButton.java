/*
 * Checkbox with check images from ImageIds and gray text that turns white when pressed; both
 * images are drawn faded while it is disabled.
 */
package app.game.editor;

import app.jump.ImageIds;
import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

class LabelButton extends CheckBox {
    public LabelButton(final String label) {
        super(label);
        setImages(new SkmImage(ImageIds.checkOnImage), new SkmImage(ImageIds.checkOffImage));
        setPressedTextColor(RgbColor.WHITE);
        setNormalTextColor(RgbColor.GRAY);
    }
    
    @Override
    protected void drawSelf(final GraphicsContext g) {
        // Alpha is set on every draw, so re-enabling restores full opacity.
        checkedImage.setAlpha(enabled ? 255 : 100);
        uncheckedImage.setAlpha(enabled ? 255 : 100);
        super.drawSelf(g);
    }
}
