/*
 * Wraps RandomSource and reduces its draws into a range with the remainder; each method returns 0
 * when its range is empty or invalid.
 */
package jp.ne.valrevex.util.andr_applet;

import common.RandomSource;

/**
 * ラッパー
 */
public class RandomGenerator {
  protected RandomSource generator;
  
  public int nextInt(int max) {
    if (max <= 0) {
      return 0;
    }
    return (int)(generator.next()%max);
  }

  public int nextIntInRange(int min, int max) {
    if(max <= min) {
      return 0;
    }
    return (int)(min + (generator.next()%(max-min)));
  }
  
  /**
   * 負値を含めて、乱数を生成して返す
   * 
   * @param value 
   * @return
   */
  public int nextSignedInt(int value) {
    if (value <= 0) {
      return 0;
    }
    // For a non-negative draw the result runs from -value+1 to value-1, e.g. value 3 gives draw %
    // 5 in 0..4, then -2..2.
    return (int)(generator.next()%(2 * value - 1) - value + 1);
  }
  
  public RandomGenerator() {
    generator = new RandomSource();
  }

  public RandomGenerator(int seed) {
    generator = new RandomSource(seed);   
  }
}
