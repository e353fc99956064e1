/*
 * Shows one tutorial card per stage code, matching mStep against toStageCode(stage, sub) for fixed
 * stage pairs. createObjects loads only the image or goal flag that the matching step needs.
 * paintContent draws a common title, then that step's text, sprites and pulsing highlights. Every
 * paint branch that reads bitmap[0] or mpFlag matches a createObjects branch that sets it. Steps
 * 1-3 and 5-5 load nothing and draw only text and overlays.
 */
package app.game.editor;

import app.billing.Scene;
import app.jump.GoalFlag;
import app.jump.ImageIds;
import app.jump.PenpenStageScene;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.PlatformInfo;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextWrapper;

public class TutorialScene extends Scene {
	private PenpenStageScene gameScreen;
	private SkmImage[] bitmap;
	private GoalFlag mpFlag;
	private int mStep;
	public TutorialScene(int step) {
		mStep = step;
		initialize();
	}

	@Override
	protected void createObjects() {
		gameScreen = (PenpenStageScene)AppContext.getGame();
		if (mStep == gameScreen.toStageCode(1, 1)) {
			mpFlag = new GoalFlag(80, 250, 350);
		} else if (mStep == gameScreen.toStageCode(1, 2)) {
			BitmapCache cache = BitmapCache.getInstance();
			bitmap = new SkmImage[1];
			// Only the first frame of the sprite sheet's first row is kept, as a small icon beside
			// the text.
			SkmImage[][] dd = cache.createSprites(ImageIds.imageM, 0, 0, 40, 50);
			bitmap[0] = dd[0][0];
		} else if (mStep == gameScreen.toStageCode(2, 1)) {
			bitmap = new SkmImage[1];
			bitmap[0] = new SkmImage(ImageIds.imageKSmallAlt);
		} else if (mStep == gameScreen.toStageCode(3, 1)) {
			bitmap = new SkmImage[1];
			bitmap[0] = new SkmImage(ImageIds.imageLSmallAlt);
		} else if (mStep == gameScreen.toStageCode(4, 1)) {
			bitmap = new SkmImage[1];
			bitmap[0] = new SkmImage(ImageIds.imageASmallAlt);
		} else if (mStep == gameScreen.toStageCode(5, 1)) {
			bitmap = new SkmImage[1];
			bitmap[0] = new SkmImage(ImageIds.imageW);
		} else if (mStep == gameScreen.toStageCode(6, 1)) {
			bitmap = new SkmImage[1];
			bitmap[0] = new SkmImage(ImageIds.imageI);
		}
	}

	@Override
	protected void paintContent(GraphicsContext g) {
		int step = mStep;
		StringResources k = AppContext.getLocalText();
		g.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 36));
		g.drawOutlinedText(k.getRawString("tutorial"), screenWidth / 2, 80, RgbColor.YELLOW, RgbColor.BLACK);
		g.setSolidColor(RgbColor.WHITE);
		FontSpec mL = new FontSpec(24);
		g.setTextStyle(mL);
		if (step == gameScreen.toStageCode(1, 1)) {
			String str = k.getRawString("tutorial_1_1_1");
			g.drawTextAtCenter(str, screenWidth / 2, 190);
			ObjectList lines = TextWrapper.wrapText(k.getRawString("tutorial_1_1_2"), screenWidth - 200, mL);
			// Wrapped lines are each placed at 300 + i * 30 from x = 140, so drawing them in
			// reverse order gives the same picture.
			for (int i= lines.size()-1; i >= 0 ; i--) {
				g.drawTextAt((String)lines.get(i), 140, 300 + i * 30);
			}
			mpFlag.draw(g);
		} else if (step == gameScreen.toStageCode(1, 2)) {
			String str = k.getRawString("tutorial_1_2_1");
			g.drawTextAtCenter(str, screenWidth / 2, screenHeight / 2);
			int strWidth = g.measureTextWidth(str);
			// Places the icon just left of the centred text with a 20-pixel gap. For example, with
			// screen width 800, text width 300 and icon width 40: x = 250 - 40 - 20 = 190.
			int x = (screenWidth - strWidth) / 2 - bitmap[0].getWidth() - 20;
			int y = (screenHeight - bitmap[0].getHeight()) / 2;
			g.drawSprite(bitmap[0], x, y);
		} else if (step == gameScreen.toStageCode(1, 3)) {
			if (PlatformInfo.isMouseDevice()) {
				String str = k.getRawString("tutorial_1_3_1_pc");
				g.drawTextAtCenter(str, screenWidth / 2, 220);
			} else {
				// Multiplication binds before modulo, so alpha is (2 * frameCount) % 160: an even
				// value from 0 to 158 that ramps up and wraps every 80 frames. For example,
				// frameCount 100 gives 200 % 160 = 40.
				int alpha = 2 * frameCount % 160;
				g.setSolidColor(new RgbColor(255, 255, 0, alpha));
				g.fillRect(0, 0, screenWidth, screenHeight / 2);
				g.setSolidColor(RgbColor.WHITE);
				String str = k.getRawString("tutorial_1_3_1");
				g.drawTextAtCenter(str, screenWidth / 2, 180);
			}
			String str2 = k.getRawString("tutorial_1_3_2");
			g.drawTextAtCenter(str2, screenWidth / 2, 300);
		} else if (step == gameScreen.toStageCode(2, 1)) {
			g.drawSprite(bitmap[0], 50, (screenHeight - bitmap[0].getHeight()) / 2 - 30);
			String str = k.getRawString("tutorial_2_1_1");
			g.drawTextAtCenter(str, screenWidth / 2, (screenHeight) / 2 + 40);
		} else if (step == gameScreen.toStageCode(3, 1)) {
			if (PlatformInfo.isMouseDevice()) {
				String str = k.getRawString("tutorial_3_1_1_pc");
				g.drawTextAtCenter(str, screenWidth / 2, screenHeight / 2);
				g.drawSprite(bitmap[0], 50, screenHeight / 2 - bitmap[0].getHeight());
			} else {
				int alpha = 2 * frameCount % 160;
				g.setSolidColor(new RgbColor(255, 255, 0, alpha));
				g.fillRect(0, screenHeight / 2, screenWidth, screenHeight / 2);
				g.setSolidColor(RgbColor.WHITE);
				String str = k.getRawString("tutorial_3_1_1");
				g.drawTextAtCenter(str, screenWidth / 2, screenHeight / 2 - 40);
				g.drawSprite(bitmap[0], 50, screenHeight / 2 - bitmap[0].getHeight() - 40);
			}
		} else if (step == gameScreen.toStageCode(4, 1)) {
			String str = k.getRawString("tutorial_4_1_1");
			g.drawTextAtCenter(str, screenWidth / 2, screenHeight / 2);
			int strWidth = g.measureTextWidth(str);
			int x = (screenWidth - strWidth) / 2;
			g.drawSprite(bitmap[0], x, (screenHeight - bitmap[0].getHeight()) / 2 - 50);
			// The highlight oval is drawn only when frameCount % 80 is 41 to 79, so it blinks. The
			// push and pop pair restores the previous stroke width for later drawing.
			if (40 < frameCount % 80) {
				g.pushStrokeWidth();
				g.setStrokeWidth(3.0F);
				int jumpX = gameScreen.getJumpUiX();
				int jumpY = gameScreen.getJumpUiY();
				g.setSolidColor(RgbColor.YELLOW);
				g.strokeOval(jumpX - 20, jumpY, 130, 30);
				g.popStrokeWidth();
			}
		} else if (step == gameScreen.toStageCode(5, 1)) {
			String str1 = k.getRawString("tutorial_5_1_1");
			String[] t1 = str1.split("\n");
			// Layout width combines the first text line with the icon. Text starts 20 pixels past
			// the point where the block, shifted by the icon width, would be centred.
			int width = g.measureTextWidth(t1[0]) + bitmap[0].getWidth() - 20;
			int sx = (screenWidth - width) / 2 + bitmap[0].getWidth() + 20;
			// Integer division centres multi-line text in whole steps. For example, 3 lines on a
			// 480-pixel screen give sy = 222 - 1 * 36 = 186, and the lines are then spaced 48
			// apart.
			int sy = (screenHeight - 36) / 2 - (t1.length - 1) / 2 * 36;
			for (int i = 0; i < t1.length; i++) {
				g.drawTextAt(t1[i], sx, sy + i * 48);
			}
			{
				// Moves back by the icon width to lay out the icon block. The light-blue rounded
				// rectangle starts 20 pixels left of and above the icon and extends 20 pixels past
				// it on each side.
				sx -= bitmap[0].getWidth();
				sy = (screenHeight - bitmap[0].getHeight()) / 2;
				g.setSolidColor(new RgbColor(180, 210, 255));
				g.fillRoundRect(sx - 60, sy - 20, bitmap[0].getWidth() + 40, bitmap[0].getHeight() + 40, 20, 20);
				g.drawSprite(bitmap[0], sx - 40, sy);
			}
		} else if (step == gameScreen.toStageCode(5, 5)) {
			String str1 = k.getRawString("tutorial_5_5_1");
			String[] t1 = str1.split("\n");
			String str2 = k.getRawString("tutorial_5_5_2");
			// Takes the widest of all lines and str2, so every line shares one left edge and the
			// whole block is centred.
			int width = g.measureTextWidth(t1[0]);
			for (int i = 1; i < t1.length; i++) {
				width = Math.max(width, g.measureTextWidth(t1[i]));
			}
			int width2 = g.measureTextWidth(str2);
			width = Math.max(width, width2);
			// Starts above the middle so the block grows upward. For example, 2 lines on a
			// 480-pixel screen draw at 174 and 210, then str2 at 246 + 36 = 282, leaving a blank
			// line.
			int sy = screenHeight / 2 - 30 - (t1.length - 1) * 36;
			for (int i = 0; i < t1.length; i++) {
				g.drawTextAt(t1[i], (screenWidth - width) / 2, sy);
				sy += 36;
			}
			g.drawTextAt(str2, (screenWidth - width) / 2, sy + 36);
			if (40 < frameCount % 80) {
				g.pushStrokeWidth();
				g.setStrokeWidth(3.0F);
				int scoreX = gameScreen.getScoreUiX();
				int scoreY = gameScreen.getScoreUiY();
				g.setSolidColor(RgbColor.YELLOW);
				// The oval around the score UI uses the same 41-to-79-of-80-frame blink and stroke
				// save/restore as the jump highlight.
				g.strokeOval(scoreX - 20, scoreY - 5, 160, 40);
				g.popStrokeWidth();
			}
		} else if (step == gameScreen.toStageCode(6, 1)) {
			String str = k.getRawString("tutorial_6_1_1");
			g.drawTextAtCenter(str, screenWidth / 2, screenHeight / 2);
			int strWidth = g.measureTextWidth(str);
			int x = (screenWidth - strWidth) / 2;
			g.drawSprite(bitmap[0], x, (screenHeight - bitmap[0].getHeight()) / 2 - 50);
		}
	}

}
