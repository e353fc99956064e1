package jp.ne.valrevex.util.andr_applet;

/**
 * ToggleGroupで管理するボタンに適用するインターフェースです
 * 
 */
public interface Checkable
{
	/**
	 * 選択中か否かを取得します
	 * 
	 * @return 選択中ならtrue
	 */
	boolean isActive();

	/**
	 * 選択中か否かを設定します
	 * 
	 * @param active
	 *            選択中か否か
	 */
	void setActive(boolean active);

	/**
	 * 対象となるToggleGroupを設定します
	 * 
	 * @param group
	 *            ToggleGroup
	 */
	void setGroup(ToggleGroup group);
}
