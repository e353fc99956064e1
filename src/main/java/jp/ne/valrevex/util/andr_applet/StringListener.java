package jp.ne.valrevex.util.andr_applet;

/**
 * 入力テキストを取得するリスナー
 *
 */
public interface StringListener
{
	/**
	 * コールバック関数
	 * 
	 * @param text
	 *               入力された文字列
	 */
	void onText(String text);
}
