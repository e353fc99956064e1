/*
 * Two-method callback: one for a confirmed action and one for its cancellation.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * 確認・キャンセル時のコールバック
 *
 */
public interface ConfirmListener
{
	/**
	 * 確認後実行される動作
	 */
	void onConfirm();
	
	void onCancel();
}
