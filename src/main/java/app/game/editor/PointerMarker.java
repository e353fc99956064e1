package app.game.editor;

import app.jump.ImageIds;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

/**
 * Editor marker drawn at a fixed on-screen size whatever the view zoom; it may be shown crossed
 * out when invalid.
 */
class PointerMarker {
    private int x;
    private int y;
    private boolean toDown;
    private SkmImage image;
    private int halfHeight;
    private int halfWidth;
    private boolean valid;
    
    public PointerMarker(final double x0, final double y0, boolean toDown) {
        setPosition(x0, y0);
        this.toDown = toDown;
        image = new SkmImage(toDown ? ImageIds.largeMarkerImage : ImageIds.smallMarkerImage);
        halfWidth = image.getWidth() / 2;
        halfHeight = image.getHeight() / 2;
        valid = true;
    }
    
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Bounds are open, so a point exactly on an edge misses; with halfWidth 10 and scale 2, x0
     * must lie strictly within 20 of x.
     */
    public boolean hitTest(final double x0, final double y0, final double scale) {
        final double scW = halfWidth * scale;
        final double scH = halfHeight * scale;
        if ((x - scW < x0) && (x0 < x + scW)) {
            if ((y - scH < y0) && (y0 < y + scH)) {
                return true;
            }
        }
        return false;
    }

    public boolean isToDown() {
        return toDown;
    }

    public void draw(final GraphicsContext g, final double scale, final boolean selected) {
        g.pushMatrix();
        g.translate(x, y);
        // Scaling by 1 / scale after the translate keeps the image, outline and cross at the same
        // pixel size at any scale, centred on the marker.
        g.scale(1d / scale);
        g.drawSpriteCentered(image, 0, 0);
        if (selected) {
            g.setSolidColor(RgbColor.YELLOW);
            g.pushStrokeWidth();
            g.setStrokeWidth(2);
            g.strokeRect(-halfWidth, - halfHeight, halfWidth * 2, halfHeight * 2);
            g.popStrokeWidth();
        }
        // An invalid marker is still drawn, with a red X over it, so it can still be picked in the
        // editor.
        if (!valid) {
            g.setSolidColor(RgbColor.RED);
            g.pushStrokeWidth();
            g.setStrokeWidth(3);
            g.drawLine(-halfWidth, - halfHeight, halfWidth, halfHeight);
            g.drawLine(-halfWidth, halfHeight, halfWidth, -halfHeight);
            g.popStrokeWidth();
        }
        g.popMatrix();
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
    
    public void setPosition(double x0, double y0) {
        // Positions pass through MathUtil.toInt, so fractional coordinates are not kept.
        x = MathUtil.toInt(x0);
        y = MathUtil.toInt(y0);
    }

}
