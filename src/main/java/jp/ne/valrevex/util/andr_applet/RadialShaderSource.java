/*
 * Builds an Android RadialGradient from RgbColor stops around a center and radius and keeps it for
 * getShader. An int mode picks how the gradient continues past the radius: mirrored, repeated, or
 * clamped to the edge color. The five-argument constructor uses the clamp mode.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * RadialGradient
 * 
 */
public class RadialShaderSource implements ShaderProvider {
  /**
   * These values select the tile mode through toTileMode.
   */
  public static int CLAMP_MODE = 0;
  public static int MIRROR_MODE = 1;
  public static int REPEAT_MODE = 2;
  
  private Shader shader;

  public RadialShaderSource(float centerX, float centerY,
                            float radius,
                            float[] positions,
                            RgbColor[] colors
                            ) {
    this(centerX, centerY, radius, positions, colors, CLAMP_MODE);
  }
  // モード
  private Shader.TileMode toTileMode(int mode) {
    // Any value other than the mirror or repeat constant falls back to CLAMP, e.g. 7 clamps.
    if (mode == MIRROR_MODE) {
      return Shader.TileMode.MIRROR;      
    } else if (mode == REPEAT_MODE) {
      return Shader.TileMode.REPEAT;
    } else {
      return Shader.TileMode.CLAMP;      
    }
  }
  
  /**
   * @param centerX
   * @param centerY
   * @param radius
   * @param positions
   * @param colors
   */
  public RadialShaderSource(float centerX, float centerY,
                            float radius,
                            float[] positions,
                            RgbColor[] colors,
                            int mode
                            ) {
    // Colors are converted to ARGB ints in order; positions may be null, and then Android spreads
    // the colors evenly.
    int[] colorArray = new int[colors.length];
    for (int i = 0; i < colorArray.length; i++) {
      colorArray[i] = colors[i].getArgb();
    }
    shader = new RadialGradient(centerX, centerY, radius, colorArray, positions, toTileMode(mode));
  }

  @Override
  public Shader getShader(){return shader;}
}
