/*
 * Gradient button with a text label or an image, created off-screen at (-100, -100) until it is
 * positioned; the image variant is bordered and has wider horizontal padding.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.GradientButton;

/**
 * 影付きのボタン
 *
 */
public class ShadowSprite extends GradientButton {
    
    public ShadowSprite(final String label) {
        super(label, -100, -100);
        setFont(new FontSpec(14));
        setPadding(10, 4);
    }
    
    @Override
    protected void drawSelf(final GraphicsContext g) {
        super.drawSelf(g);
        // A disabled button is covered with translucent black, inset one pixel inside its padded
        // outline.
        if (!enabled) {
            g.setSolidColor(new RgbColor(0,0,0,160));
            g.fillRoundRect(x - paddingX + 1, y - paddingY + 1, width + paddingX * 2 - 2, height + paddingY * 2 - 2, 6, 6);
        }
    }
    
    /**
     * コンストラクター
     * @param image 表すイメージ
     */
    public ShadowSprite(final SkmImage image) {
        super(image, -100, -100);
        setPadding(14, 4);
        setBordered(true);
    }
}
