package jp.ne.valrevex.util.andr_applet;

/* 勉強用クラスなので使わないほうがいい */

public abstract class CharCodeEncoder {
  /**
   * Each char c becomes c^pow mod random, computed step by step, joined with commas; e.g. 'A'=65,
   * pow 2, random 100 gives "25". pow of 1 or less gives c mod random.
   */
  public static String encode(String orig, int pow, int random) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < orig.length(); i++) {
      long value = (int)orig.charAt(i);
      long result = value;
      for (int j = 1; j < pow; j++) {
        result = (result * value) % random;
      }
      if (sb.length() != 0) {
        sb.append(",");
      }
      sb.append(result % random);
    }
    return sb.toString();
  }
}
