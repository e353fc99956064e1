/*
 * Base sprite that is kept alive, adds a fixed bit to its sprite type and ignores collisions
 * unless overridden.
 */
package jp.ne.valrevex.util.andr_applet.game;

public abstract class PriorityObject extends GameSprite {

	static private int edgeMargin = 30;

	public PriorityObject(double cx,double cy,int spriteType){
		super(cx,cy,spriteType | 0x4000);
		keepAlive = true;
	}

	public static int getEdgeMargin(){
		return edgeMargin;
	}

	public void onCollide(GameSprite t){
	}

}
