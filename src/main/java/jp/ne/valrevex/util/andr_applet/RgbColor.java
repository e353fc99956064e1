/*
 * Stores a color as one packed ARGB int, read and built through android.graphics.Color. The field
 * is final, so each instance keeps its color. The named constants and the three-argument
 * constructor are fully opaque.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Color;

public class RgbColor {

    public static RgbColor WHITE = new RgbColor(255, 255, 255);
    public static RgbColor BLACK = new RgbColor(0, 0, 0);
    public static RgbColor GRAY = new RgbColor(128, 128, 128);
    public static RgbColor LIGHT_GRAY = new RgbColor(192, 192, 192);
    public static RgbColor DARK_GRAY = new RgbColor(64, 64, 64);
    public static RgbColor RED = new RgbColor(255, 0, 0);
    public static RgbColor YELLOW = new RgbColor(255, 255, 0);
    public static RgbColor GREEN = new RgbColor(0, 255, 0);
    public static RgbColor BLUE = new RgbColor(0, 0, 255);
    public static RgbColor ORANGE = new RgbColor(255, 200, 0);
    public static RgbColor PINK = new RgbColor(255, 175, 175);
    public static RgbColor CYAN = new RgbColor(0, 255, 255);

    private final int argb;
    
    /**
     * Takes an already packed ARGB value as it is, so the top byte is the alpha.
     */
    public RgbColor(int color) {
    	argb = color;
    }
    public RgbColor darker() {
    	int alpha = getAlpha();
        // Each color channel is scaled by 0.7 and truncated, and alpha is kept: WHITE becomes
        // 178,178,178 because 255 × 0.7 = 178.5.
        return new RgbColor(Math.max((int) (getRed() * 0.7), 0), Math.max((int) (getGreen() * 0.7), 0), Math.max((int) (getBlue() * 0.7), 0), alpha);
    }
    public int getAlpha() {
    	return Color.alpha(this.argb);
    }
    public int getBlue() {
    	return Color.blue(this.argb);    	
    }
    /**
     * getArgb and toInt return the same packed value.
     */
    public int getArgb() {
    	return this.argb;    	
    }
    public int getGreen() {
    	return Color.green(this.argb);    	
    }
    public int toInt() {
    	return this.argb;
    }
    public int getRed() {
    	return Color.red(this.argb);    	
    }
	public RgbColor(int r, int g, int b) {
    	// Alpha is fixed at 255, fully opaque.
    	argb = Color.argb(255, r, g, b);
	}

	/**
	 * Parameters come in r, g, b, a order, but Color.argb takes alpha first, hence the reordering.
	 */
	public RgbColor(int r, int g, int b, int a) {
    	argb = Color.argb(a, r, g, b);
	}
	/**
	 * Compares all four channels, which is the same as comparing argb, the value hashCode returns.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RgbColor)) {
			return false;
		}
		RgbColor other = (RgbColor) obj;
		if (Color.red(this.argb) != Color.red(other.argb) 
				|| Color.green(this.argb) != Color.green(other.argb)
				|| Color.blue(this.argb) != Color.blue(other.argb) 
				|| Color.alpha(this.argb) != Color.alpha(other.argb)
			) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return argb;
	}

}
