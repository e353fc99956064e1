/*
 * SpinningRing draws a filled circle of radius 40 ringed by eight triangular spokes. The spokes
 * slowly rotate and pull inward and back out on a 60-tick cycle driven by advance(). drawAt
 * re-anchors the center 100 units in from the top-right corner of the given area before drawing.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class SpinningRing {

	private int tick;
	private int centerX;
	private int centerY;
	private RgbColor ringColor;

	public SpinningRing(int x, int y) {
		centerX = x;
		centerY = y;
		ringColor = new RgbColor(255, 220, 120);
	}

	public SpinningRing() {
		this(0, 0);
	}

	public void advance() {
		tick++;
	}

	public void draw(GraphicsContext gc) {
		gc.setSolidColor(ringColor);
		int t = tick % 60;
		// Triangle wave that rises from 0 to 30 and falls back to 0 over each 60 ticks.
		int morph = (t < 30 ? t : 60 - t);
		// Squaring makes the pull ease in, for example t = 30 gives 900 / 900 = 1, so morphAmount
		// is 10 and the spokes move 10 units inward.
		double inflation = 1d / 900 * morph * morph;
		int morphAmount = MathUtil.toInt(10 * inflation);
		gc.fillOval(centerX - 40, centerY - 40, 80, 80);
		// Triangle spoke corners: x offsets in row 0, y offsets in row 1
		int[][] spokePolar = { { -14, 14, -14 }, { -14, 0, 14 } };
		int[][] spokeRect = new int[2][3];

		for (int i = 0; i < 8; i++) {
			// Spokes sit PI/4 apart, offset by PI/8, and the whole set turns 0.002 rad per tick in
			// the negative direction.
			double spokeAngle = Math.PI / 8 - tick * 0.002 + i * Math.PI / 4;
			double cosine = Math.cos(spokeAngle);
			double sine = Math.sin(spokeAngle);
			for (int j = 0; j < 3; j++) {
				int spokeX = 70 + spokePolar[0][j] - morphAmount;
				int spokeY = spokePolar[1][j];
				// Standard 2D rotation of each corner, with the spoke base about 70 units from the
				// center.
				spokeRect[0][j] = centerX + MathUtil.toInt(spokeX * cosine - spokeY * sine);
				spokeRect[1][j] = centerY + MathUtil.toInt(spokeX * sine + spokeY * cosine);
			}
			gc.fillPolygonFromPoints(spokeRect);
		}
	}

	public void drawAt(GraphicsContext gc, int posX, int posY, int screenWidth, int screenHeight) {
		// Overwrites the stored center, so a later draw() uses this position too.
		centerX = posX + screenWidth - 100;
		centerY = posY + 100;
		draw(gc);
	}

}
