/*
 * Square 40-pixel colour swatch button. It fills a rounded rectangle with its colour, darker while
 * pressed, and when selected it draws a circular-arrow mark in a colour that contrasts with the
 * fill.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

class ColorChip extends TextButton {
    private RgbColor color;
    private boolean selected;

    ColorChip(RgbColor color) {
        super("", 0, 0, true, null);
        setColor(color);
        setPadding(0, 0);
        width = 40;
        height = 40;
    }

    @Override
    protected void drawSelf(final GraphicsContext g) {
        g.setSolidColor(pressed ? color.darker() : color);
        g.fillRoundRect(x, y, width, height, 6, 6);
        if (selected) {
            // White mark on the black chip, black on any other colour, so the mark stays visible.
            if (color == RgbColor.BLACK) {
                g.setSolidColor(RgbColor.WHITE);
            } else {
                g.setSolidColor(RgbColor.BLACK);
            }
            g.pushStrokeWidth();
            g.setStrokeWidth(3);
            final int centerX = x + width / 2;
            final int centerY = y + height / 2;
            // A 270-degree arc around the centre, with two short lines meeting near the top of the
            // circle to form an arrowhead.
            g.strokeArc(centerX - 10, centerY - 10, 20, 20, 180, 270);
            g.drawLine(centerX - 3, centerY - 10, centerX + 1, centerY - 15);
            g.drawLine(centerX - 3, centerY - 10, centerX + 1, centerY - 5);
            g.popStrokeWidth();
        }
        drawBorder(g);
    }

    public RgbColor getColor() {
        return color;
    }

    public void setColor(RgbColor color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
