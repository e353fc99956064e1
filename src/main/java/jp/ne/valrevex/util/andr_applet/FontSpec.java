/*
 * Holds a font choice as a TextStyle and maps the integer ids 0, 1 and 2 to the Android SERIF,
 * SANS_SERIF and MONOSPACE typefaces and back. The constructors build the TextStyle once, the
 * getters read it, and GraphicsContext.setTextStyle applies it to a Paint. Equality compares
 * typeface, typeface style and size.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Typeface;

import fonts.TextStyle;

/**
 * フォントの書体、スタイル、大きさを表すクラス。
 */
public class FontSpec {
	public static int SERIF_ID = 0;
	public static int SANS_SERIF_ID = 1;
	public static int MONOSPACE_ID = 2;
	public static int DEFAULT_STYLE = 1;
	private TextStyle style;

	public FontSpec(int size) {
		// Typeface SERIF with typeface style 0 (normal).
		style = new TextStyle(Typeface.SERIF, 0, size);
	}
	
	/**
	 * Any id other than the three id constants yields a null typeface.
	 */
	private Typeface toTypeface(int fontId) {
		if ( fontId == SERIF_ID ) {
			return Typeface.SERIF;
		} else if ( fontId == SANS_SERIF_ID ) {
			return Typeface.SANS_SERIF;
		} else if ( fontId == MONOSPACE_ID ) {
			return Typeface.MONOSPACE;
		}
		return null;
	}
	
	public TextStyle getStyle() {
		return style;
	}

	/**
	 * Typefaces are matched by identity against the three constants; any other typeface, null
	 * included, reports SERIF_ID.
	 */
	public int getFontId() {
		final Typeface typeface = style.getTypeface();
		if ( typeface == Typeface.SERIF ) {
			return SERIF_ID;
		} else if ( typeface == Typeface.SANS_SERIF ) {
			return SANS_SERIF_ID;
		} else if ( typeface == Typeface.MONOSPACE ) {
			return MONOSPACE_ID;
		}
		return SERIF_ID;
	}
	
	public int getSize() {
		return(style.getSize());
	}
	
	public int getTypefaceStyle(){
		return(style.getTypefaceStyle());
	}
	
	public Typeface getTypeface(){
		return(style.getTypeface());
	}
	
/**
 * The typeface defaults to SERIF; only the style and size come from the arguments.
 */
public FontSpec(int typefaceStyle, int size) {
	style = new TextStyle(Typeface.SERIF, typefaceStyle, size);
}


public FontSpec(int typefaceId, int typefaceStyle, int size) {
	final Typeface typeface = toTypeface(typefaceId);
	this.style = new TextStyle(typeface, typefaceStyle, size);
}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return(true);
		} else if(!(obj instanceof FontSpec)) {
			return(false);
		} else {
			FontSpec fs = (FontSpec) obj;
			// Two specs are equal only when typeface, style and size all match; typefaces are
			// compared with equals(), not identity.
			boolean r = !style.getTypeface().equals(fs.style.getTypeface())
				|| style.getTypefaceStyle() != fs.style.getTypefaceStyle()
				|| style.getSize() != fs.style.getSize() ? false : true;
			return(r);
		}
	}
}
