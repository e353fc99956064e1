package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.SkmImage;

/**
 * The pause button: a click asks the game to pause, or to resume while paused.
 */
public class PauseButton extends GradientButton {

	public PauseButton(SkmImage image, SkmImage pressedImage) {
		// Placed at 0, 0; image is the normal face and pressedImage the selected one.
		super(image, 0, 0);
		setSelectedImage(pressedImage);
		setClickListener(new ClickListener() {
			@Override
			public void onClick() {
				// The game decides whether this request pauses or resumes.
				AppContext.getGame().requestPause();
			}
		});
	}

	/**
	 * The button keeps its place in the corner, so there is nothing to lay out again.
	 */
	public void invalidateLayout() {
	}
}
