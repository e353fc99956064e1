/*
 * Draws a 40 by 50 button as a filled left-pointing triangle with a thin bar to its right. The
 * flipped variant rotates the drawing half a turn about the centre, so it points right.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

class StepButton extends TextButton {
    private boolean flipped;

    StepButton(boolean flipped) {
        this("", flipped);
    }

    StepButton(String text, boolean flipped) {
        super(text, 0, 0, true, null);
        this.flipped = flipped;
        setPadding(0, 0);
        this.width = 40;
        this.height = 50;
    }

    protected void drawSelf(GraphicsContext g) {
        int cx = this.x + this.width / 2;
        int cy = this.y + this.height / 2;
        if (this.flipped) {
            g.pushMatrix();
            g.rotate(Math.PI, cx, cy);
        }
        // Disabled or pressed buttons are drawn grey, and all others white.
        g.setSolidColor(this.enabled && !this.pressed ? RgbColor.WHITE : RgbColor.GRAY);
        // The triangle tip is 11 px left of centre and its base is 7 px right, spanning 30 px. The
        // bar at cx + 9 sits just past the base.
        int[][] points = { { 7, -11, 7 },
                           { -15, 0, 15 } };
        // The offsets are shifted to the centre in place, which is safe because the array is
        // rebuilt on every draw.
        for (byte k = 0; k < points[0].length; k++) {
            points[0][k] = points[0][k] + cx;
            points[1][k] = points[1][k] + cy;
        }
        g.fillPolygonFromPoints(points);
        g.fillRect(cx + 9, cy - 15, 2, 30);
        // The matrix is popped only when it was pushed, which keeps the push and pop paired.
        if (this.flipped)
            g.popMatrix();
    }
}
