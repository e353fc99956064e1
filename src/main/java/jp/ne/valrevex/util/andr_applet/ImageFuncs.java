/*
 * Builds recolored copies of SkmImage. getSwappedImage checks the color arrays, changes any target
 * color that also appears in forceToColors, packs the colors into ints, and runs a ColorSwapFilter
 * through applyFilter. applyFilter keeps the original's displayed size. replaceColors only
 * delegates, and arguments that fail the checks print an error and produce null.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;

/**
 * 画像の変換メソッドの集合
 */
public abstract class ImageFuncs {
  /**
   * 画像にフィルタを適用
   * 
   * @param orgImage
   * @param filter
   * @return
   */
  static public SkmImage applyFilter(SkmImage orgImage, BitmapFilter filter)
  {
    Bitmap bitmap = orgImage.getBitmap();
    bitmap = filter.apply(bitmap);
    // The copy has no resource name; setSize copies the displayed size, so a scaled original stays
    // scaled.
    SkmImage newImage = new SkmImage(bitmap);
    newImage.setSize(orgImage.getWidth(), orgImage.getHeight());
    return newImage;
  }

  /**
   * カラーマップを使って画像を変換
   * 
   * @param orgImage
   * @param fromColors
   * @param toColors
   * @return
   */
  static public SkmImage replaceColors(SkmImage orgImage, RgbColor[] fromColors, RgbColor[] toColors, RgbColor[] forceToColors)
  {
    return getSwappedImage(orgImage, fromColors, toColors, forceToColors);
  }

  static public SkmImage getSwappedImage(SkmImage orgImage, RgbColor[] fromColors, RgbColor[] toColors, RgbColor[] forceToColors)
  {
    boolean isValid = true;
    SkmImage newImage = null;
    // color 配列のチェック
    do {
      if (fromColors == null) {
        isValid = false;
        break;
      }
      if (toColors == null) {
        isValid = false;
        break;
      }
      if (fromColors.length != toColors.length) {
        isValid = false;
        break;
      }
    } while (false);
    if (isValid) {
      for (int i = toColors.length - 1; i >= 0; i--) {
        // forceToColors must be non-null once the other arrays have passed the checks; it is not
        // tested.
        for (int j = forceToColors.length - 1; j >= 0; j--){
          if (toColors[i].equals(forceToColors[j])){
            // replacedColors に toColors が含まれる場合 hit してしまうので変更する
            RgbColor changedColor = toColors[i];
            int red = changedColor.getRed();
            // Red moves by one so the target no longer equals the forced color, e.g. (100,0,0)
            // becomes (101,0,0) and (255,0,0) becomes (254,0,0). The caller's toColors array is
            // changed in place.
            if (red != 255) {
              red++;
            } else {
              red = 254;
            }
            toColors[i] = new RgbColor(red, changedColor.getGreen(), changedColor.getBlue());
            break;
          }
        }
      }
      {
        int[] from = new int[fromColors.length];
        int[] to = new int[toColors.length];
        // Index i pairs from[i] with to[i], so the filter receives matched source and target
        // colors.
        for (int i = fromColors.length - 1; i >= 0; i--) {
          from[i] = fromColors[i].toInt();
          to[i] = toColors[i].toInt();
        }
        ColorSwapFilter filter = new ColorSwapFilter(from, to);
        newImage = applyFilter(orgImage, filter);
      }
    } else {
      System.out.println("Error: SKMImageFuncs.getSwappedImage(): invalid arguments.");
    }
    return newImage;
  }
}
