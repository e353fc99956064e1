/*
 * ThunderEffect is a particle that shows a thunder bolt image which keeps a fixed horizontal
 * offset from the player. On its first counted tick it shakes the view and plays a sound. After
 * count 10 the sprite fades by 4 alpha per tick and finishes once alpha would go negative. draw
 * paints a yellow wash over the whole visible area that fades out during the first 20 counts,
 * behind the sprite.
 */
package app.jump;

import particle.Particle;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmGameView;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class ThunderEffect extends Particle {

	private SkmImage sprite;
	private GameSprite mine;
	private double offsetX;
	/**
	 * Shared across instances to alternate between two bolt images on successive effects.
	 */
	private static int spawnCount = 0;

	public ThunderEffect(double pX, double pY) {
		super(pX, pY);
		mine = AppContext.getGame().getMine();
		// Stores the offset from the player so update can keep the bolt beside the player as it
		// moves horizontally.
		offsetX = pX - mine.getScreenX();
		int id = spawnCount % 2 == 0 ? ImageIds.imageB : ImageIds.imageC;
		sprite = new SkmImage(id);
		spawnCount++;
	}

	@Override
	protected void update() {
		setX(mine.getScreenX() + offsetX);
		if (count == 1) {
			AppContext.getGame().setShake(true, 2);
			AppContext.getGame().playSound("thunder");
		}
		if (10 < count) {
			// For example, count 50 gives 255 - 160 = 95, and count 74 gives -1, which finishes
			// the effect.
			int a = 255 - (count - 10) * 4;
			if (a < 0) {
				finish();
				return;
			} else {
				sprite.setAlpha(a);
			}
		}
		if (count == 80) {
			finish();
		}
	}

	@Override
	protected void draw(GraphicsContext pG) {
		int startAlpha = 180;
		// fadeStep is 9, so alpha is 180 - 9 * count and the wash is drawn only while count is
		// below 20.
		int fadeStep = startAlpha / 20;
		int alpha = startAlpha - count * fadeStep;
		if (0 < alpha) {
			SkmGameView view = AppContext.getGame();
			Camera camera = view.getViewCamera();
			int drawableWidth = view.getDrawWidth();
			int drawableHeight = view.getDrawHeight();
			// The camera position is the view center, so subtracting half the drawable size gives
			// the top-left of the visible area.
			int cameraX = MathUtil.toInt(camera.getX() - (drawableWidth / 2));
			int cameraY = MathUtil.toInt(camera.getY() - (drawableHeight / 2));
			// screen filter
			pG.setSolidColor(new RgbColor(255, 255, 0, alpha));
			pG.fillRect(cameraX, cameraY, drawableWidth, drawableHeight);
		}
		pG.drawSprite(sprite, x, y);
	}

}
