/*
 * Builds a recolored copy of a bitmap by exchanging pairs of exact ARGB values. apply reads every
 * pixel into one row-major array and rewrites the matching entries in place. It then writes the
 * array into a mutable ARGB_8888 copy, so the input bitmap keeps its pixels. For each pair, a
 * pixel equal to fromColors[j] becomes toColors[j], a pixel equal to toColors[j] becomes
 * fromColors[j], and any other pixel keeps its value.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;

/**
 * ピクセルの色を入れ替えるフィルタ
 *
 */
public class ColorSwapFilter implements BitmapFilter
{
	private int redIndex;
	private int greenIndex;
	private int blueIndex;
	private final int[] channels = new int[3];
	private final int[] outChannels = new int[3];
	private int[] fromColors;
	private int[] toColors;

	/**
	 * fromColorで指定したピクセル値をtoColorに置換する。 さらにtoColor
	 * で示したピクセルの色はfromColorの色に変換する。 たとえばfromColor = 0x0000ff toColor = 0xff0000と指定されていたら、
	 * 画像中0xff0000で塗られたピクセルは0x0000ffに置換される。さらに
	 * 0x0000ffで塗られたピクセルは0xff0000で塗り替えられる。
	 *
	 * @param fromColor
	 *            ARGB値
	 * @param toColor
	 *            ARGB値
	 */
	public ColorSwapFilter(int fromColor, int toColor)
	{
		this.fromColors = new int[1];
		this.fromColors[0] = fromColor;
		this.toColors = new int[1];
		this.toColors[0] = toColor;
	}

	/**
	 * The arrays are stored as given, so later writes to them change what apply swaps.
	 */
	public ColorSwapFilter(int[] fromColors, int[] toColors)
	{
		this.fromColors = fromColors;
		this.toColors = toColors;
	}

	/**
	 * @param bmp
	 *            ユーザー設定の入力画像(ffARGBピクセル)
	 */
	@Override
	public Bitmap apply(Bitmap bmp)
	{
		Bitmap ret = null;

		int width = bmp.getWidth();
		int height = bmp.getHeight();
		final int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int i = width * height - 1; i >= 0; i--)
		{
			if (fromColors != null || toColors != null)
			{
				// Only the first min(fromColors.length, toColors.length) pairs are used, tried
				// from the highest index down, and the first match wins.
				for (int j = Math.min(fromColors.length, toColors.length) - 1; j >= 0; j--) {
					if (pixels[i] == fromColors[j]) {
						pixels[i] = toColors[j];
						// Without this break the pixel would now equal toColors[j] and be swapped
						// straight back by the next test.
						break;
					}
					if (pixels[i] == toColors[j]) {
						pixels[i] = fromColors[j];
						break;
					}
				}
			}
			else
			{
				channels[0] = (pixels[i] & 0xff0000) >>> 16;// red
				channels[1] = (pixels[i] & 0x00ff00) >>> 8;// green
				channels[2] = (pixels[i] & 0x0000ff);// blue
				int alpha = (pixels[i] & 0xff000000) >>> 24;// alpha

				outChannels[0] = channels[redIndex];
				outChannels[1] = channels[greenIndex];
				outChannels[2] = channels[blueIndex];

				pixels[i] = (alpha << 24) + (outChannels[0] << 16)
						+ (outChannels[1] << 8) + outChannels[2];
			}
		}
		// copy with mutable true gives a bitmap that setPixels can write to.
		ret = bmp.copy(Bitmap.Config.ARGB_8888, true);
		ret.setPixels(pixels, 0, width, 0, 0, width, height);

		return ret;
	}
}
