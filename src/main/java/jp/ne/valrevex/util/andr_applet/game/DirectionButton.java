package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.Widget;

/**
 * Round 8-way direction pad. Flags: 1 left, 2 up, 4 right, 8 down; a diagonal sets two bits.
 */
public class DirectionButton extends Widget {

	/** Flags of the eight 45-degree sectors, clockwise from the right (screen y points down). */
	private static final int[] sectorFlags = {4, 4 | 8, 8, 1 | 8, 1, 1 | 2, 2, 4 | 2};
	private static final RgbColor padColor = new RgbColor(255, 255, 255, 96);

	private double centerX, centerY;
	private int radius;
	private double lastX, lastY;

	/**
	 * The pad's circle touches x on the left and is centred vertically on y.
	 */
	public DirectionButton(int x, int y, int r) {
		radius = r;
		// Example: x 20, y 300, r 50 give centre (70, 300), with bounds at (20, 250), 100 by 100.
		centerX = x + r;
		centerY = y;
		setPosition(x, y - r);
		setSize(r * 2, r * 2);
		lastX = centerX;
		lastY = centerY;
	}

	/**
	 * Inside the circle of the visible pad; a hit presses the pad and remembers the point.
	 */
	@Override
	public boolean contains(double px, double py) {
		if (!visible || !enabled) {
			return false;
		}
		final double dx = px - centerX, dy = py - centerY;
		// Squared distances avoid a square root; a point exactly on the rim still counts as a hit.
		if (radius * radius < dx * dx + dy * dy) {
			return false;
		}
		setPressed(true);
		lastX = px;
		lastY = py;
		return true;
	}

	public int getDirectionFlags() {
		return getDirectionFlagsAt(lastX, lastY);
	}

	public int getDirectionFlagsAt(double px, double py) {
		final double dx = px - centerX, dy = py - centerY;
		// The exact centre has no direction and leaves the last point unchanged.
		if (dx == 0 && dy == 0) {
			return 0;
		}
		lastX = px;
		lastY = py;
		// atan2 ranges over -pi..pi, so sector is -4..4; adding 8 then taking mod 8 maps both -4
		// and 4 to 4, which is left. Example: dx 0, dy 10 give sector 2, flag 8 (down).
		final int sector = (int) Math.round(Math.atan2(dy, dx) / (Math.PI / 4));
		return sectorFlags[(sector + 8) % 8];
	}

	public void paint(GraphicsContext g) {
		if (!visible) {
			return;
		}
		g.setSolidColor(padColor);
		g.strokeOval((int) centerX - radius, (int) centerY - radius, radius * 2, radius * 2);
		if (pressed) {
			final int knob = radius / 3;
			// The knob has a third of the radius and is drawn at the last point touched.
			g.fillOval((int) lastX - knob, (int) lastY - knob, knob * 2, knob * 2);
		}
	}
}
