/*
 * Darkens or brightens a bitmap by multiplying each pixel's red, green and blue by fixed
 * per-channel factors while keeping alpha. The result is returned as a new ARGB_8888 bitmap, and
 * the input bitmap is left unchanged.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorScaleFilter implements BitmapFilter {

    private final double redScale;

    private final double greenScale;

    private final double blueScale;

    /**
     * The default scales every channel by 0.7, which darkens the image.
     */
    public ColorScaleFilter() {
        this(0.7);
    }

    public ColorScaleFilter(double scale) {
        this(scale, scale, scale);
    }

    /**
     * Negative factors are raised to 0, so a channel can be blanked but never goes negative;
     * factors above 1 are kept as given.
     */
    public ColorScaleFilter(double rScale, double gScale, double bScale) {

        if (rScale < 0)  {
            rScale = 0;
        }

        if (gScale < 0)  {
            gScale = 0;
        }

        if (bScale < 0)  {
            bScale = 0;
        }
        this.redScale = rScale;
        this.greenScale = gScale;
        this.blueScale = bScale;
    }

    @Override
    public Bitmap apply(Bitmap targetBitmap) {

        int width = targetBitmap.getWidth();
        int height = targetBitmap.getHeight();
        int[] pixels = new int[width * height];
        targetBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = pixels.length - 1; i >= 0; i--) {
            int alpha = Color.alpha(pixels[i]);
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);

            // The compound assignment truncates toward zero: red 200 at 0.7 gives 140, and at 1.5
            // gives 300, which the check below cuts to 255.
            r *= this.redScale;
            g *= this.greenScale;
            b *= this.blueScale;

            // 255を超えた成分は255に切り詰める
            if (255 < r) {
                r = 255;
            }
            if (255 < g) {
                g = 255;
            }
            if (255 < b) {
                b = 255;
            }
            pixels[i] = Color.argb(alpha, r, g, b);
        }
        Bitmap newBitmap = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBitmap;
    }
}
