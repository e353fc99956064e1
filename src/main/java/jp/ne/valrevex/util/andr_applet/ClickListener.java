package jp.ne.valrevex.util.andr_applet;

/**
 * クリック時のコールバック
 *
 */
public interface ClickListener
{
	/**
	 * Called when the button, key or dialog button is clicked.
	 */
	void onClick();
}
