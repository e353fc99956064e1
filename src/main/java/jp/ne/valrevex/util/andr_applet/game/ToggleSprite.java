/*
 * Button that shows one of two images depending on whether the game reports being online; the
 * image is chosen again on every update, before the base class update runs.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.ImageFuncs;
import jp.ne.valrevex.util.andr_applet.ColorScaleFilter;

/**
 * 状態に応じて二つの画像を切り替えて表示するボタン
 */
public class ToggleSprite extends GradientButton {

    @Override
    public void update() {
        image = AppContext.getGame().isOnline() ? onlineSprite : offlineSprite;
        AppContext.getGame().refreshState();
        super.update();
    }

    /**
     * The change lasts only until the next update, which picks the image from the online state
     * again.
     */
    public void showOnline() {
        image = onlineSprite;
    }
    private SkmImage onlineSprite;
    private SkmImage offlineSprite;

    public ToggleSprite(SkmImage onlineSprite, SkmImage offlineSprite) {
        super(onlineSprite, 0, 0);
        setSelectedImage(ImageFuncs.applyFilter(onlineSprite, new ColorScaleFilter()));
        setPadding(5, 5);
        this.onlineSprite = onlineSprite;
        this.offlineSprite = offlineSprite;
    }
}
