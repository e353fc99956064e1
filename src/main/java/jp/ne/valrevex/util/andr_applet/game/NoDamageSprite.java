/*
 * Sprite base that adds flag 0x2000 and sets attackPower to 0.
 */
package jp.ne.valrevex.util.andr_applet.game;

public abstract class NoDamageSprite extends GameSprite {

	public NoDamageSprite(double x, double y, int flags) {
		 super(x,y,flags|0x2000);
		 attackPower=0;
	}
	

}
