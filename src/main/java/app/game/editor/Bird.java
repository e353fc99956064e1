package app.game.editor;

import app.jump.ImageIds;
import app.jump.SpriteActor;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import java.util.Date;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

public class Bird extends SpriteActor {
	private boolean mIsWing;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mGroundY;
	private RgbColor mBodyColor;
	private int mMonth;
	private SkmImage[][] frames;
	private int state;

	public Bird(double x, boolean isWing) {
		super(x, 0, 0);
		mIsWing = isWing;
		BitmapCache cache = BitmapCache.getInstance();
		frames = cache.createSprites(ImageIds.imageM, 0, 0, 40, 50);
		width = frames[0][0].getWidth();
		height = frames[0][1].getHeight();
		velocityX = -0.8;
		// The starting age comes from nextInt(50), which offsets this bird's 80-tick idle
		// animation cycle from other birds.
		age = AppContext.getBgm().nextInt(50);
		mScreenWidth = stage.getBaseDrawWidth();
		mScreenHeight = stage.getBaseDrawHeight();
		mGroundY = mScreenHeight - 50;
		setPosY(mGroundY);
		mBodyColor = new RgbColor(230, 80, 0);
		// Date.getMonth() is zero-based, so adding 1 gives 1 to 12; drawIdle adds the head overlay
		// only when this equals 12.
		mMonth = new Date().getMonth() + 1;
	}

	/**
	 * Polygon offsets are relative to the sprite centre and are shifted in place onto screen
	 * coordinates each call, so the array must be rebuilt per draw. For example, state 0 at age 45
	 * gives 45 % 80 = 45 ≥ 40, so the wing sits 1 pixel higher.
	 */
	private void drawWing(GraphicsContext g) {
		int[][] points = {{-10, -4, 2, -3}, {-14, -20, -20, -14}};
		int deltaY = -3;
		if ((state == 0) && (40 <= (age % 80))) {
			deltaY = -1;
		} else if (state == 1) {
			deltaY = -3;
		} else {
			deltaY = 0;
		}
		for (int i = 0; i < points[0].length; i++) {
			points[0][i] += screenX;
			points[1][i] += screenY + deltaY;
		}
		g.setSolidColor(mBodyColor);
		g.fillPolygonFromPoints(points);
	}

	private void drawHead(GraphicsContext g) {
		int[][] points = {{-4, 1, 8, 16, 10,  7, -2}, {-4, -10, -8, -1, 0, 3, -6}};
		for (int i = 0; i < points[0].length; i++) {
			points[0][i] += screenX - 4;
			points[1][i] += screenY - 18;
		}
		g.setSolidColor(RgbColor.RED);
		g.fillPolygonFromPoints(points);
		RgbColor cb = new RgbColor(250, 250, 250);
		g.setSolidColor(cb);
		g.fillOval(points[0][3] - 2, points[1][3] - 1, 6, 6);
		g.setSolidColor(RgbColor.LIGHT_GRAY);
		g.strokeOval(points[0][3] - 2, points[1][3] - 1, 6, 6);
		g.setSolidColor(cb);
		int[][] points2 = new int[2][4];
		points2[0][0] = points[0][0];
		points2[1][0] = points[1][0] - 1;
		points2[0][1] = points[0][5];
		points2[1][1] = points[1][5];
		points2[0][2] = points[0][4] - 1;
		points2[1][2] = points[1][4] + 1;
		points2[0][3] = points[0][1] - 2;
		points2[1][3] = points[1][1] + 3;
		g.fillPolygonFromPoints(points2);
	}

	/**
	 * While airborne, velocityY grows by 0.15 per update, so a jump starting at -7 begins falling
	 * after about 47 updates; reaching mGroundY snaps the bird back to ground and standing state.
	 */
	@Override
	protected void prepareUpdate() {
		if (state == 1) {
			velocityY += 0.15;
			if (mGroundY <= posY) {
				setPosY(mGroundY);
				setVelocityY(0);
				state = 0;
			}
		}
		// Past 100 pixels off the left edge, the bird reappears 280 pixels beyond the right edge
		// on the ground, cancelling any jump.
		if (posX < -100) {
			state = 0;
			setPosition(mScreenWidth + 280, mGroundY);
		}
	}

	@Override
	protected void drawIdle(GraphicsContext g) {
		int animeNo = 0;
		SkmImage currentBmp;
		// Standing uses frames 0 and 3, each for 40 ticks of age; airborne uses frames 1 and 2,
		// each for 10 ticks.
		if (state == 0) {
			animeNo = 3;
			if ((age % 80) < 40) {
				animeNo = 0;
			}
			currentBmp = frames[0][animeNo];
		} else {
			animeNo = 2;
			if ((age % 20) < 10) {
				animeNo = 1;
			}
			currentBmp = frames[0][animeNo];
		}
		g.drawSpriteCentered(currentBmp, screenX, screenY);
		if (mIsWing) {
			drawWing(g);
		}
		if (mMonth == 12) {
			drawHead(g);
		}
	}

	public boolean onTouch(double x, double y) {
		// Axis-aligned box test centred on the bird's position, with strict bounds, so a point
		// exactly on an edge misses.
		boolean hit = ((this.posX - width / 2 < x) && (x < this.posX + width / 2)) &&
				((this.posY - height / 2 < y) && (y < this.posY + height / 2));
		if (hit) {
			state = 1;
			velocityY = -7;
			// Lifting by 1 pixel keeps posY below mGroundY, so prepareUpdate's mGroundY <= posY
			// check does not land the bird on the same tick.
			setPosY(this.posY - 1);
			stage.queueSound("touch_pen");
		}
		return hit;
	}

}
