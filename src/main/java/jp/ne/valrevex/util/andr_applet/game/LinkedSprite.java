/*
 * Base for sprites tied to an optional parent: velocity is set from angle and speed, and attack is
 * scaled by the parent's hit scale, or by 1.0 with no parent. On activation the velocity is
 * applied once as a position offset and then zeroed.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.SkmImage;

abstract public class LinkedSprite extends GameSprite {

	protected GameSprite parent;
	public static SkmImage[][] tileRows = new SkmImage[20][];

	public LinkedSprite(double cx,double cy,double speed,double angle,int spriteType,int attack,GameSprite parent){
		super(cx,cy,spriteType | 0x8000);
		this.lifetime = 32;
		this.parent = parent;
		scale = angle;
		setVelocityPolar(angle,speed);
		double personalScale = (parent == null) ? 1.0 : parent.getHitScale();
		attackPower = MathUtil.toInt(attack * personalScale);
	}

	@Override
	protected void onActivate(){
		//スクリーン座標確定
		setPosition(screenX + velocityX,screenY + velocityY);
		velocityX = velocityY = 0;
	}

}
