/*
 * A scene layer that holds an object list. It has empty hooks for per-frame updates, stage
 * changes, and foreground, background and overlay drawing, for subclasses to fill. drawArea
 * forwards to paintLayer, so a subclass that overrides paintLayer changes both.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;

public class SceneLayer {
	public ObjectList getObjects() {
		return objects; 
	}
	public void drawForeground(GraphicsContext g, int frame) {

	}
	
	public void drawBackground(GraphicsContext g, int frame) {

	}

	public void drawOverlay(GraphicsContext g, int frame) {

	}


	protected ObjectList objects;
	public void update(int stage, int frame) {
		
	}
	public void onStageChanged(int stage) {
		
	}

	@Override
	public void finalize() {
		
	}

	public void paintLayer(GraphicsContext g, int x, int y, int w, int h) {
		
	}

	public void drawArea(GraphicsContext g, int x, int y, int w, int h) {
		paintLayer(g, x, y, w, h);
	}
}
