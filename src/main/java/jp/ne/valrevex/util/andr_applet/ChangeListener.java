/*
 * A single no-argument callback, which TextInputWidget calls after every change to its text.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * 入力値の変化を受け取るリスナー
 *
 */
public interface ChangeListener
{
	void onChanged();
}
