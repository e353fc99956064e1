package fonts;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Typeface, typeface style (Typeface.NORMAL, BOLD...) and text size of a font.
 */
public class TextStyle {
	private final Typeface typeface;
	private final int typefaceStyle;
	private final int size;

	public TextStyle(Typeface typeface, int typefaceStyle, int size) {
		this.typeface = typeface;
		this.typefaceStyle = typefaceStyle;
		this.size = size;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	/** The typeface style, as passed to Typeface.create. */
	public int getTypefaceStyle() {
		return typefaceStyle;
	}

	/** The text size in pixels. */
	public int getSize() {
		return size;
	}

	public void applyTo(Paint p) {
		// The style is applied by deriving a typeface through Typeface.create. The stored typeface
		// itself is never changed.
		p.setTypeface(Typeface.create(typeface, typefaceStyle));
		p.setTextSize(size);
	}
}
