/*
 * Plays a timed intro. A logo sprite slides in from the left, a fading title text and a start
 * sprite appear, and the scene closes at frame 310. onUpdate drives everything from frameCount:
 * the start sprite is created at frame 1, the text at frame 50, and the slide begins at frame 170.
 * resize keeps the text and the start sprite centred when the drawing area changes size.
 */
package app.game.editor;

import app.billing.Scene;
import app.jump.Enemy;
import app.jump.ImageIds;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.Glyph;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

public class SplashScene extends Scene {
    private int slideX;
    private Glyph logoText;
    private SkmImage logoImage;
    private Enemy startButton;

    public SplashScene() {
        super();
        initialize();
    }

    public void resize (int width, int height) {
        int drawWidth = this.game.getDrawWidth();
        int drawHeight = this.game.getDrawHeight();
        // The offsets are half the change in size. For example, growing from 480 to 640 wide moves
        // the start sprite 80 px right.
        int dx = (drawWidth - this.screenWidth) / 2;
        int dy = (drawHeight - this.screenHeight) / 2;
        this.screenWidth = drawWidth;
        this.screenHeight = drawHeight;
        if (this.logoText != null)
            this.logoText.setCenter(drawWidth / 2, drawHeight / 2);
        if (this.startButton != null)
            this.startButton.setPosition(this.startButton.getScreenX() + dx, this.startButton.getScreenY() + dy);
        super.resize(width, height);
    }

    @Override
    protected void createObjects() {
        BitmapCache cache = BitmapCache.getInstance();
        SkmImage[][] data = cache.createSprites(ImageIds.imageE, 0, 0, 60, 28);
        this.logoImage = data[0][0];
        // The logo starts one full width left of zero, so it is off screen until it slides in.
        this.slideX = -logoImage.getWidth();
    }

    @Override
    protected void paintContent(GraphicsContext g) {
        g.setSolidColor(RgbColor.BLACK);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawSpriteCentered(this.logoImage, this.slideX, this.screenHeight / 2 - 50);
        // The text and the start sprite are created only after some frames, so they may still be
        // null here.
        if (this.logoText != null)
            this.logoText.draw(g);
        if (this.startButton != null)
            this.startButton.draw(g);
    }

    @Override
    protected void onUpdate() {
        if (this.frameCount == 1) {
            this.screenWidth = game.getDrawWidth();
            this.screenHeight = game.getDrawHeight();
            this.startButton = new Enemy(this.screenWidth / 2, this.screenHeight / 2 - 60);
            this.startButton.setAlpha(0);
        }
        if (this.frameCount == 50) {
            FontSpec font = new FontSpec(FontSpec.DEFAULT_STYLE, 28);
            this.logoText = new Glyph(font, "Kestrel presents", true, AppContext.getGame().getDrawWidth() / 2, AppContext.getGame().getDrawHeight() / 2);
            this.logoText.setStyle(0, 0, 0, 255, 255, 255, 8, 8, 8);
        }
        // The text background is set at frame 280 - 31 = 249, which comes before the close at
        // frame 310.
        int offset = MathUtil.toInt(31.0);
        if (this.frameCount == 280 - offset)
            this.logoText.setBackground(0, 0, 0);
        // The scene still finishes the rest of this frame's update after dispose.
        if (310 <= this.frameCount)
            dispose();
        if (50 <= this.frameCount) {
            // Alpha rises by 8 per frame from frame 50 and is capped at 255. Frame 81 gives 248,
            // and frame 82 would give 256, so it is clamped.
            int alpha = (this.frameCount - 50) * 8;
            alpha = (255 < alpha) ? 255 : alpha;
            this.startButton.setAlpha(alpha);
        }
        if (170 <= this.frameCount) {
            this.slideX += 8;
            // The start sprite is activated once the logo centre reaches the screen centre and its
            // hit points are not zero. At 8 px per frame, this is checked again on every frame
            // after that.
            if (this.screenWidth / 2 - logoImage.getWidth() / 2 <= this.slideX && this.startButton.getHitPoints() != 0)
                this.startButton.activate();
        }
        if (this.logoText != null)
            this.logoText.update();
        if (this.startButton != null)
            this.startButton.update(null);
    }

}
