package jp.ne.valrevex.util.andr_applet;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * One string (often one character) drawn as an animated sprite. x is the centre when centered,
 * else the left edge; baseY is the top. update() runs once per frame.
 * <p>
 * The glyph colour moves toward its target by a step per frame (setStyle, setAltColor,
 * setCurColor); with no step it changes at once. The text colour, when set, is used for the face
 * instead, and the glyph colour then serves as the default outline colour.
 */
public class Glyph {
	/**
	 * The hop rises and falls over frames 0 to 11 after activation.
	 */
	private static final int HOP_FRAMES = 12;

	/** Frame counter. It starts at 0, or below 0 to wait, and rises by one in every update. */
	public int delay;
	public int baseY;
	private int x;
	private final boolean centered;
	private final String text;
	private FontSpec font;
	private int width;
	private int height;
	private double offset;
	private int activeFrames;
	private boolean active = true;
	private boolean visible = true;
	private boolean animated = true;
	private boolean bold;
	private boolean shadowed;
	private boolean rainbow;
	private final int[] color = {255, 255, 255, 255};
	private final int[] target = {255, 255, 255, 255};
	private final int[] step = new int[4];
	private RgbColor textColor;
	private RgbColor shadowColor = new RgbColor(0, 0, 0, 128);
	private RgbColor highlightColor = RgbColor.WHITE;
	private RgbColor outlineColor;
	private int outlineWidth;
	private int innerWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Glyph(FontSpec font, String text, boolean centered, int x, int y) {
		this.text = text;
		this.centered = centered;
		this.x = x;
		this.baseY = y;
		setFont(font);
	}

	public void setFont(FontSpec font) {
		this.font = font;
		// Width and height come from the paint after the style is applied, and stay cached until
		// the font changes.
		font.getStyle().applyTo(paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		width = (int) paint.measureText(text);
		height = (int) (fm.bottom - fm.top);
	}

	public void update() {
		// delay counts every frame, even inactive ones; activeFrames and the colour fade advance
		// only while active.
		delay++;
		if (!active) {
			return;
		}
		activeFrames++;
		for (int i = 0; i < 4; i++) {
			int d = target[i] - color[i];
			// A step of 0 or less jumps straight to the target. Otherwise a channel moves by one
			// step and snaps once it is within one step. Example: 100 toward 130 by 20 gives 120,
			// then 130.
			if (step[i] <= 0 || Math.abs(d) <= step[i]) {
				color[i] = target[i];
			} else {
				color[i] += d < 0 ? -step[i] : step[i];
			}
		}
	}

	public int getTick() {
		return delay;
	}

	public int getFrameCount() {
		return delay;
	}

	public void draw(GraphicsContext g) {
		if (!active || !visible) {
			return;
		}
		// Reapplied on every draw, because fill and stroke change the paint's style, width and
		// colour for each layer.
		font.getStyle().applyTo(paint);
		paint.setFakeBoldText(bold);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// When centered, the text starts half its measured width left of x.
		float left = centered ? x - width / 2f : x;
		// fm.top is negative, so subtracting it puts the top of the text at baseY + offset.
		float baseline = (float) (baseY + offset - fm.top);
		// An animated glyph hops once when it becomes active.
		if (animated && activeFrames < HOP_FRAMES) {
			// The peak is a third of the text height, reached at frame 6. Example: height 30 lifts
			// the glyph 10 px at frame 6.
			baseline -= (float) (Math.sin(Math.PI * activeFrames / HOP_FRAMES) * height / 3);
		}
		int glyphColor = Color.argb(color[3], color[0], color[1], color[2]);
		// Layers are painted shadow, outer outline, inner outline, then face, so later layers
		// cover earlier ones.
		if (shadowed) {
			fill(g, shadowColor.getArgb(), left + 2, baseline + 2);
		}
		if (0 < outlineWidth) {
			stroke(g, outlineColor != null ? outlineColor.getArgb() : glyphColor, outlineWidth, left, baseline);
		}
		if (0 < innerWidth) {
			stroke(g, highlightColor.getArgb(), innerWidth, left, baseline);
		}
		int face = textColor != null ? textColor.getArgb() : glyphColor;
		if (rainbow) {
			// The hue turns 12 degrees per frame, one full cycle every 30 frames; the face alpha
			// is kept.
			face = Color.HSVToColor(Color.alpha(face), new float[] {(delay * 12) % 360, 0.8f, 1f});
		}
		fill(g, face, left, baseline);
	}

	private void fill(GraphicsContext g, int argb, float left, float baseline) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(argb);
		g.getCanvas().drawText(text, left, baseline, paint);
	}

	private void stroke(GraphicsContext g, int argb, int strokeWidth, float left, float baseline) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(argb);
		g.getCanvas().drawText(text, left, baseline, paint);
	}

	public void setActive(boolean active) {
		// activeFrames resets only on a change from inactive to active, so the hop replays each
		// time the glyph is reactivated.
		if (active && !this.active) {
			activeFrames = 0;
		}
		this.active = active;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	/** The glyph colour becomes (r, g, b) opaque, reached by the current step. */
	public void setColor(int r, int g, int b) {
		setColorWithAlpha(r, g, b, 255);
	}

	public void setColorWithAlpha(int r, int g, int b, int a) {
		set(target, r, g, b, a);
	}

	/** The colour the glyph starts from. */
	public void setAltColor(int r, int g, int b, int a) {
		set(color, r, g, b, a);
	}

	/** The change of each channel per frame. */
	public void setCurColor(int r, int g, int b, int a) {
		set(step, r, g, b, a);
	}

	/** Fades from (fr, fg, fb) to (tr, tg, tb) by (sr, sg, sb) per frame. */
	public void setStyle(int fr, int fg, int fb, int tr, int tg, int tb, int sr, int sg, int sb) {
		set(color, fr, fg, fb, 255);
		set(target, tr, tg, tb, 255);
		set(step, sr, sg, sb, 0);
	}

	/** Fades the glyph into the background colour. */
	public void setBackground(int r, int g, int b) {
		set(target, r, g, b, color[3]);
	}

	/**
	 * Channel order in these arrays is r, g, b, a; draw reads them as argb from indices 3, 0, 1,
	 * 2.
	 */
	private static void set(int[] c, int r, int g, int b, int a) {
		c[0] = r;
		c[1] = g;
		c[2] = b;
		c[3] = a;
	}

	public void setTextColor(RgbColor c) {
		textColor = c;
	}

	public void setFillColor(int r, int g, int b) {
		textColor = new RgbColor(r, g, b);
	}

	public void setShadowColor(int r, int g, int b) {
		shadowColor = new RgbColor(r, g, b);
		// Setting a shadow colour also turns the shadow on.
		shadowed = true;
	}

	public void setShadowed(boolean shadowed) {
		this.shadowed = shadowed;
	}

	public void setHighlightColor(int r, int g, int b) {
		highlightColor = new RgbColor(r, g, b);
	}

	public void setOutlineColor(RgbColor c) {
		outlineColor = c;
	}

	/** An outer outline in the outline colour and an inner one in the highlight colour. */
	public void setOutlineWidths(int outer, int inner) {
		outlineWidth = outer;
		innerWidth = inner;
	}

	public void setBorderWidth(int w) {
		// Sets only the outer width; the inner highlight width is left as it was.
		outlineWidth = w;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setRainbow(boolean rainbow) {
		this.rainbow = rainbow;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public double getOffset() {
		return offset;
	}

	public void setTop(int top) {
		baseY = top;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		baseY = y;
	}

	public void setCenter(int cx, int cy) {
		// A left-aligned glyph moves left by half its width so the text centres on cx. Example:
		// width 40 and cx 100 give x 80. baseY is always the top.
		x = centered ? cx : cx - width / 2;
		baseY = cy - height / 2;
	}
}
