/*
 * Draws the goal marker: a 6-pixel-wide coloured pole from 30 below the label's centre down to the
 * floor, with the label image centred on (x, y). The label's left edge is computed once so callers
 * can test whether the flag has come into view.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

public class GoalFlag {
	private int x;
	private int y;
	private int height;
	private SkmImage label;
	private RgbColor color;
	private int labelX;

	/**
	 * The pole starts 30 below the label centre and ends on the floor.
	 */
	public GoalFlag(int x, int y, int floorY) {
		this.x = x;
		this.y = y;
		// The stage builds the flag with y = floorY - 100, giving a 70-pixel pole.
		this.height = floorY - y - 30;
		this.label = new SkmImage(ImageIds.imageWSmall);
		this.color = new RgbColor(35, 90, 233);
		labelX = this.x - label.getWidth() / 2;
	}

	public int getLabelX() {
		return labelX;
	}

	public void draw(GraphicsContext g) {
		g.setSolidColor(color);
		g.fillRect(x - 3, y + 30, 6, height);
		g.drawSpriteCentered(label, x, y);
	}
}
