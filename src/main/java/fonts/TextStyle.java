package fonts;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Typeface, typeface style (Typeface.NORMAL, BOLD...) and text size of a font.
 * FontSpec calls the style "size" and the size "spacing" in its own constructors.
 */
public class TextStyle {
	private final Typeface typeface;
	private final int spacing;
	private final int size;

	public TextStyle(Typeface typeface, int spacing, int size) {
		this.typeface = typeface;
		this.spacing = spacing;
		this.size = size;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	/** The typeface style, as passed to Typeface.create. */
	public int getSpacing() {
		return spacing;
	}

	/** The text size in pixels. */
	public int getSize() {
		return size;
	}

	public void applyTo(Paint p) {
		p.setTypeface(Typeface.create(typeface, spacing));
		p.setTextSize(size);
	}
}
