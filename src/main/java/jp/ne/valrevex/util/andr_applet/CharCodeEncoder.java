package jp.ne.valrevex.util.andr_applet;

/* 勉強用クラスなので使わないほうがいい */

public abstract class CharCodeEncoder {
  /**
   * Each char c becomes c^pow mod modulus, computed step by step, joined with commas; e.g. 'A'=65,
   * pow 2, modulus 100 gives "25". pow of 1 or less gives c mod modulus.
   */
  public static String encode(String orig, int pow, int modulus) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < orig.length(); i++) {
      long value = orig.charAt(i);
      long result = value;
      for (int j = 1; j < pow; j++) {
        result = (result * value) % modulus;
      }
      if (sb.length() != 0) {
        sb.append(",");
      }
      sb.append(result % modulus);
    }
    return sb.toString();
  }
}
