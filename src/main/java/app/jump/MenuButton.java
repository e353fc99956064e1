/*
 * Draws a text button as a rounded, right-pointing arrow shape whose fill color reflects its press
 * and enable state, with TextButton drawing the label on top.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class MenuButton extends TextButton {

    public MenuButton(String text) {
        // The button starts at (-100, -100), with 30 horizontal and 12 vertical padding around the
        // text.
        super(text, -100, -100, true, new FontSpec(FontSpec.DEFAULT_STYLE, 16));
        setPadding(30, 12);
    }

    @Override
    protected void drawSelf(GraphicsContext g) {
        int left = x, top = y;
        RgbColor c;
        // A pressed or disabled button is light gray and one flagged wasPressed is orange. Only
        // the normal state gets the gray outline and white fill.
        if (pressed || !enabled) {
            c = RgbColor.LIGHT_GRAY;
        } else if (wasPressed) {
            c = RgbColor.ORANGE;
        } else {
            g.setSolidColor(new RgbColor(220, 220, 220));
            // The stroke width is pushed and popped so the 3-pixel outline does not affect later
            // drawing.
            g.pushStrokeWidth();
            g.setStrokeWidth(3.0F);
            g.strokeArc(left - paddingX - 1, top - paddingY - 2, 2 * paddingX + width + 2, 2 * paddingY + height + 32, 20, 140);
            g.strokeArc(left - paddingX - 1, top - paddingY - 30, 2 * paddingX + width + 2, 2 * paddingY + height + 33, 200, 140);
            g.popStrokeWidth();
            g.fillPolygonFromPoints(
                new int[][]{
                    {left + width - 13, left + width + paddingX + 3, left + width + paddingX + 3},
                    {top + height / 2, top - paddingY + 2, top + height + paddingY - 2},});
            c = RgbColor.WHITE;
        }
        g.setSolidColor(c);
        // Two round rects with different corner radii, offset 26 vertically, form the body. With a
        // text width of 100, each is 160 wide and starts 30 left of x.
        g.fillRoundRect(left - paddingX, top - paddingY - 2, 2 * paddingX + width, 2 * paddingY + height + 30, 20, 140);
        g.fillRoundRect(left - paddingX, top - paddingY - 28, 2 * paddingX + width, 2 * paddingY + height + 30, 200, 140);
        // The arrow tip sits 10 inside the text's right end, and its base lies on the padded right
        // edge. The outline triangle above reaches 3 further out.
        g.fillPolygonFromPoints(
            new int[][]{
                {left + width - 10, left + width + paddingX, left + width + paddingX},
                {top + height / 2, top - paddingY + 5, top + height + paddingY - 5},});
        // The text is drawn last so it stays on top of the shape.
        super.drawSelf(g);
    }

}
