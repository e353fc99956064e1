/*
 * Sprite that owns a list of child sprites and drives them from its own update and draw: children
 * update before the parent and draw after it, so they appear on top. It counts as dead only once
 * it is dead itself and every child has been removed.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;

public class Mine extends GameSprite {

	protected ObjectList children;
	protected int layer;
	protected double timeScale;

	public Mine(double x, double y, int type) {
		super(x, y, type);
		children = new ObjectList();
		layer = 1;
		timeScale = 6;
	}

	@Override
	public boolean isDead() {
		return super.isDead() && (children.size() == 0);
	}

	@Override
	public void update(ObjectList ls) {
		updateChildren(ls);
		super.update(ls);
	}

	@Override
	public void draw(GraphicsContext gx) {
		super.draw(gx);
		drawChildren(gx);
	}

	public void releaseAll() {
		for (int i = children.size() - 1; i >= 0; i--) {
			final GameSprite child = (GameSprite) children.get(i);
			if (child != null) {
				child.kill();
			}
		}
		children.clear();
	}

	public void updateChildren(ObjectList ls) {
		// Walks from the end so removing the current child does not shift one not yet visited; a
		// child is dropped when dead, or when off screen unless keepAlive is set.
		for (int i = children.size() - 1; i >= 0; i--) {
			final GameSprite sp = (GameSprite) children.get(i);
			if (sp != null) {
				if (sp.isDead() || (!sp.keepAlive && sp.isOffScreen())) {
					sp.kill();
					children.remove(sp);
				} else {
					sp.update(ls);
				}
			}
		}
	}

	public void drawChildren(GraphicsContext gx) {
		for (int i = children.size() - 1; i >= 0; i--) {
			final GameSprite sp = (GameSprite) children.get(i);
			if (sp != null) {
				sp.draw(gx);
			}
		}
	}

	public boolean addChild(GameSprite child) {
		if (child == null) {
			return false;
		} else {
			children.add(child);
			return true;
		}
	}

	@Override
	public void finalize() {
		releaseAll();
		super.finalize();
	}
}
