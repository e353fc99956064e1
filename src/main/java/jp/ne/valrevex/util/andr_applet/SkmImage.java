/*
 * Wraps a Bitmap together with an optional display size, an alpha value and a cache key name. The
 * constructors take a resource id, a raw resource name or a ready bitmap; the first two load
 * through the BitmapCache singleton. getWidth and getHeight report the set size when it is nonzero
 * and otherwise the bitmap's size. finalize calls releaseIfUncached, which drops the bitmap
 * reference only when its name is not in the cache.
 */
package jp.ne.valrevex.util.andr_applet;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 画像
 */

public class SkmImage
{
	private Bitmap bitmap;
	private int scaledWidth, scaledHeight;
	private int alpha = 255;
	/**
	 * Holds the decimal id, the stripped file name, or a tile name, depending on the constructor
	 * used.
	 */
	private String resourceName; // キャッシュの有無を調べるためのキー
	private static String resourcePath;

	/**
	 * Only stored: images are loaded by resource id or by raw resource name, never by path.
	 */
	public static void setResourcePath(String path)
	{
		resourcePath = path;
	}

	public static void printDebug(String message)
	{
	}
	

	
	public int getAlpha() {
		return alpha;
	}
	public int getBitmapHeight()
	{
		return bitmap.getHeight();
	}
	public int getBitmapWidth()
	{
		return bitmap.getWidth();
	}
	public int getHeight()
	{
		// Zero means no size was set; setSize never stores 0.
		if (scaledHeight != 0) {
			return scaledHeight;
		}
		return bitmap.getHeight();
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public int getWidth()
	{
		if (scaledWidth != 0) {
			return scaledWidth;
		}
		return bitmap.getWidth();
	}

	public void releaseIfUncached() {
		// キャッシュに無ければ参照を外す
		if (bitmap != null && resourceName != null && !BitmapCache.getInstance().hasEntry(resourceName)) {
			bitmap = null;
		}
	}
	
	public SkmImage setSize(int width,int height)
	{
		// Sizes below 1 are raised to 1, e.g. setSize(0, -5) gives 1 by 1.
		if (height < 1)
		{
			height = 1;
		}
		if (width < 1)
		{
			width = 1;
		}
		scaledWidth  = width;
		scaledHeight = height;
		return this;
	}
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	public SkmImage(Bitmap bm) {
		this.bitmap = bm;
	}

	// -------------------
	//   コンストラクタ
	// -------------------
	public SkmImage (int resId)
	{
		resourceName = "" + resId;
		// The name matches the cache's single-bitmap key, so hasEntry finds it while the bitmap
		// stays cached.
		bitmap = BitmapCache.getInstance().getBitmap(resId);
	}

	public SkmImage (String filename)
	{
		Context context = AppContext.getGame().getActivity();

		// 拡張子を取り除く
		if (filename.contains("."))
		{
			filename = filename.substring(0, filename.lastIndexOf("."));
		}
		int resId = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
		// A missing name is logged, and loading still continues with id 0.
		if (resId == 0)
		{
			AppContext.getGame().logError(new Exception(
				"Error: SKMImage(): cannot find resId of " + filename));		
		}
		resourceName = filename;
		bitmap = BitmapCache.getInstance().getBitmap(resId);
	}
	public SkmImage (String filename, Bitmap b)
	{
		resourceName = filename;
		bitmap = b;
	}

	// 解放のため
	@Override
	public void finalize()
	{
		releaseIfUncached(); // 再読み込み用にキャッシュされているものは解放しない
	}
}
