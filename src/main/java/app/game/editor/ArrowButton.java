/*
 * A text-less button drawn as a filled triangle beside a thin bar, which fades from transparent to
 * opaque white over repeated update calls and turns gray while disabled or pressed. A
 * right-pointing instance draws the same left-pointing shape rotated half a turn about its own
 * center.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class ArrowButton extends TextButton {
	private int alpha;
	private boolean pointsRight;

	ArrowButton(boolean right) {
		super("", -100, -100, true, null);
		// The unrotated arrow points left; a right arrow is drawn rotated by half a turn.
		pointsRight = right;
		setPadding(10, 0);
		width = 30;
		height = 100;
	}

	@Override
	protected void drawSelf(GraphicsContext gc) {
		int cx = x + width / 2;
		int cy = y + height / 2;

		if (pointsRight) {
			gc.pushMatrix();
			gc.rotate(Math.PI, cx, cy);
		}
		if (!enabled || pressed) {
			gc.setSolidColor(RgbColor.GRAY);
		} else {
			gc.setSolidColor(new RgbColor(255, 255, 255, alpha));
		}
		
		// With width 30 and height 100 the tip sits 15 px left of center and the base runs the
		// full 100 px height at 11 px right of center; the bar drawn next starts 2 px beyond it.
		int[][] points = {{11, -width / 2, 11},{-height / 2,0,height / 2}};
		for (int i = 0; i < points[0].length; i++) {
			points[0][i] += cx;
			points[1][i] += cy;
		}
		gc.fillPolygon(points[0], points[1]);
		gc.fillRect(cx + 13, cy - height / 2, 2, height);
		if (pointsRight) {
			gc.popMatrix();
		}
	}

	public void resetAlpha() {
		alpha = 0;
	}

	@Override
	public void update() {
		if (alpha < 255) {
			// Alpha rises 2 per frame, so a fade from 0 takes about 128 updates before clamping at
			// 255.
			alpha += 2;
			if (255 < alpha) {
				alpha = 255;
			}
		}
	}
}
