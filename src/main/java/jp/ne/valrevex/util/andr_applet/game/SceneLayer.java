package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;

public class SceneLayer {
	public ObjectList getObjects() {
		return objects; 
	}
	public void drawForeground(GraphicsContext g, int height) {

	}
	
	public void drawBackground(GraphicsContext g, int height) {

	}

	public void drawOverlay(GraphicsContext g, int height) {

	}


	protected ObjectList objects;
	public void onPairChanged(int bgmNumber, int bgIndex) {
		
	}
	public void onStageChanged(int bgmNumber) {
		
	}

	/**
	 * Holds no resources, so nothing is released.
	 */
	@Override
	public void finalize() {
		
	}

	public void paintLayer(GraphicsContext g, int x, int y, int w, int h) {
		
	}

	public void drawArea(GraphicsContext g, int x, int y, int w, int h) {
		paintLayer(g, x, y, w, h);
	}
}
