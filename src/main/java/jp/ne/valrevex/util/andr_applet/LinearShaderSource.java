/*
 * Wraps an Android LinearGradient built either from two RgbColor endpoints or from color stops
 * with positions; both clamp beyond the ends, and getShader returns the one shader made in the
 * constructor.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * LinearGradient
 *
 */
 
public class LinearShaderSource implements ShaderProvider
{
  private Shader shader;
  
  /**
   * 
   * @param x0
   * @param y0
   * @param c0
   * @param x1
   * @param y1
   * @param c1
   */
  public LinearShaderSource(float x0, float y0, RgbColor c0, float x1, float y1, RgbColor c1)
  {
    shader = new LinearGradient(x0, y0, x1, y1, c0.getArgb(), c1.getArgb(), Shader.TileMode.CLAMP);
  }
  
  public LinearShaderSource(float x0, float y0, float x1, float y1, float[] positions, RgbColor[] colors)
  {
    // Colors are converted to ARGB ints in order; positions are passed through, and Android
    // requires them to match the colors in length when they are given.
    int[] acolors = new int[colors.length];
    for (int i = 0; i < colors.length; i++){
      acolors[i] = colors[i].getArgb();
    }
    shader = new LinearGradient(x0, y0, x1, y1, acolors, positions, Shader.TileMode.CLAMP);
  }
  
  @Override
  public Shader getShader(){return shader;}

}
