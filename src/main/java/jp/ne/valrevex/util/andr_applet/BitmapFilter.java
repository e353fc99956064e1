package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;

/**
 * Turns one Bitmap into another; used by ImageFuncs.applyFilter.
 */
public interface BitmapFilter {

	/**
	 * @param source 変換元
	 * @return 変換されたBitmap
	 */
	public Bitmap apply(Bitmap source);
}
