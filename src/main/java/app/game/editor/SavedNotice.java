/*
 * Shows a particle that draws the localized "saved" text in the brand colour on a white rounded
 * box centred at its position, and ends itself when its count reaches 70.
 */
package app.game.editor;

import particle.Particle;
import app.jump.PenpenConstants;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;

class SavedNotice extends Particle {

    public SavedNotice (int nx, int ny) {
        super(nx, ny);
    }

    @Override
    protected void update() {
        if (count == 70)
            finish();
    }

    @Override
    protected void draw(GraphicsContext g) {
        g.setSolidColor(RgbColor.WHITE);
        FontSpec font = new FontSpec(FontSpec.DEFAULT_STYLE, 28);
        g.setTextStyle(font);
        String s = AppContext.getLocalText().getRawString("saved");
        int w = g.measureTextWidth(s);
        int h = g.getTextHeight();
        // The box pads the text by 10 px each side horizontally and 5 px vertically. For example,
        // text 100 px wide and 30 px tall gives a 120 by 40 box starting at x - 60, y - 20.
        g.fillRoundRect(x - (w + 20) / 2, y - (h + 10) / 2, w + 20, h + 10, 18, 18);
        g.setSolidColor(PenpenConstants.brandColor);
        g.drawTextAtCenter(s, x, y);
    }

}
