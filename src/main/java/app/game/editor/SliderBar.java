/*
 * A horizontal slider that maps a double in [min, max] linearly to a thumb pixel position between
 * minPos and maxPos. setValue clamps the value and recomputes the thumb position, dragTo turns a
 * pointer x back into a value, and contains both hit-tests the thumb and records the pressed
 * state. maxPos is zero until setWidth runs, so the thumb position means nothing before the widget
 * is sized.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.Widget;

class SliderBar extends Widget {
	private boolean thumbPressed;
	private int thumbWidth = 16;
	private int barWidth = 4;
	private int minPos;
	private int maxPos;
	private double minValue;
	private double maxValue;

	private double value;
	private int thumbPos;
	private SkmImage startIcon;
	private SkmImage endIcon;
	private boolean showEnds;

	public SliderBar(double min,double max,double curValue) {
		minValue = min;
		maxValue = max;
		// The leftmost thumb center leaves room for the left end cap plus half the thumb: 4 + 8 =
		// 12 px.
		minPos = barWidth + thumbWidth / 2;
		setValue(curValue);
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		int endSize = (endIcon == null ? barWidth : endIcon.getWidth());
		// The rightmost thumb center leaves room for the end cap or end icon plus half the thumb;
		// for example, a width of 200 with no end icon gives 200 - 4 - 8 = 188.
		maxPos = (endIcon == null ? width : this.width) - endSize - thumbWidth / 2;
		// Reapplying the current value moves the thumb to match the new range of positions.
		setValue(value);
	}

	public double getValue() {
		return value;
	}

	public void draw(GraphicsContext g) {
		if (!visible) {
			return;
		}
		
		// track drawn as a wedge growing from the left end to the right end
		int innerHeight = height - 12;
		// The left apex sits at the vertical middle, half a thumb left of minPos; the right edge,
		// which simplifies to x + maxPos + thumbWidth/2, spans the full inner height with a 6 px
		// inset at top and bottom.
		int[][] points = {{x + minPos - thumbWidth / 2,
					   x + minPos - thumbWidth / 2 + maxPos - minPos + thumbWidth,
					   x + minPos - thumbWidth / 2 + maxPos - minPos + thumbWidth},
					  {innerHeight / 2 + y + 6,
					   y + 6,
					   y + 6 + innerHeight}};

		g.setSolidColor(new RgbColor(80, 60, 60));
		g.fillPolygonFromPoints(points);
		if (startIcon != null) {
			g.drawSprite(startIcon, x, y + (height - startIcon.getHeight()) / 2);
		} else if (showEnds) {
			g.fillRect(x, y, barWidth, height);
		}
		if (endIcon != null) {
			g.drawSprite(endIcon, x + width - endIcon.getWidth(), y + (height - endIcon.getHeight()) / 2);
		} else if (showEnds) {
			g.fillRect(x + width - barWidth, y, barWidth, height);
		}

		RgbColor baseColor1 = new RgbColor(255 , 230, 220);
		RgbColor baseColor2 = new RgbColor(140, 130, 110);

		// The thumb is drawn darker while it is held or while the slider is disabled.
		if (thumbPressed || !enabled) {
			baseColor1 = baseColor1.darker();
			baseColor2 = baseColor2.darker();
		}
		// A vertical gradient fills the thumb; the shader is cleared afterwards so later fills are
		// solid again.
		g.setShader(new LinearShaderSource(x, y, baseColor1, x, y + height, baseColor2));
		g.fillRect(x + thumbPos - thumbWidth / 2 + 1, y + 4, thumbWidth - 2, height - 8);
		g.setShader(null);
		g.setSolidColor(RgbColor.GRAY);
		g.pushStrokeWidth();
		g.setStrokeWidth(2.0F);
		g.strokeRoundRect(x + thumbPos - thumbWidth / 2, y + 3, thumbWidth, height - 6, 6, 6);
		g.popStrokeWidth();
	}

	public void dragTo(double x2, double y2) {
		double pos = x2 - x;
		if (pos < minPos) {
			pos = minPos;
		} else if (maxPos < pos) {
			pos = maxPos;
		}
		pos = pos - minPos;
		// The drag is the inverse of setValue: with range 0..10, minPos 12 and maxPos 188, a
		// pointer 100 px from the left edge gives pos 88 and value 88 * 10 / 176 = 5.
		double v = pos * (maxValue - minValue) / (maxPos - minPos) + minValue;
		setValue(v);
	}

	public void setValue(double v) {
		if (v < minValue) {
			v = minValue;
		}
		if (maxValue < v) {
			v = maxValue;
		}
		value = v;
		// Continuing that example, a value of 5 gives thumbPos 176 * 0.5 + 12 = 100.
		thumbPos = MathUtil.toInt((maxPos - minPos) * (v - minValue) / (maxValue - minValue)) + minPos;
	}

	@Override
	public boolean contains(double x, double y) {
		boolean hit = false;
		// The pressed state is updated only while the slider is visible and enabled; the hit box
		// widens the thumb by 10 px on each side, 7 px above and 4 px below.
		if (visible &&  enabled ) {
			if (this.x + thumbPos - thumbWidth / 2 - 10 <= x
				&& x <= this.x + thumbPos + thumbWidth / 2 + 10
				&& this.y -7 <= y
				&& y <= this.y + height + 4) {
				hit = true;
			}
			thumbPressed = hit;
		}
		return hit;
	}

	@Override
	public boolean isPressed() {
		return thumbPressed;
	}

	@Override
	public boolean setPressed(boolean b) {
		// Returns whether the pressed state actually changed.
		if (thumbPressed == b) {
			return false;
		} else {
			thumbPressed = b;
			return true;
		}
	}

	@Override
	public void setSize(int w, int h) {
		setWidth(w);
		setHeight(h);
	}
}
