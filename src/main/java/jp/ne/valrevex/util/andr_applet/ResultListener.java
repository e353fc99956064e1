/*
 * Callback that receives a result string together with an int index.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * 結果を受け取るコールバック
 *
 */
public interface ResultListener
{
	void onResult(String result, int index);
}
