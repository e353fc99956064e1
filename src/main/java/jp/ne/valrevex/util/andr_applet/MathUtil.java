package jp.ne.valrevex.util.andr_applet;

/**
 * 数学系処理用
 *
 */
public abstract class MathUtil
{

	/**
	 * 引数の数値を小数点以下切り捨てし、整数値を返します
	 *
	 * @param d
	 * @return (int)d
	 */
	public static int toInt(double d)
	{
		// The cast truncates toward zero, so -1.7 gives -1, not -2.
		return  (int)d;
	}

	/**
	 * 引数の数値を四捨五入し、整数値を返します
	 *
	 * @param d
	 * @return the nearest int; halves round up, so -1.5 gives -1
	 */
	public static int round(double d)
	{
		return (int)Math.round(d);
	}
}
