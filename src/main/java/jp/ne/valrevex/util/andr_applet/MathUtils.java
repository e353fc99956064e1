/*
 * Holds small numeric helpers; abs returns the magnitude of a double, e.g. -2.5 gives 2.5.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * 頻出するオペレーションを簡略化
 */
public abstract class MathUtils {
  private static RandomGenerator random = new RandomGenerator();

  public static double abs(double f)
  {
    return 0 <= f ? f : -f;
  }
}
