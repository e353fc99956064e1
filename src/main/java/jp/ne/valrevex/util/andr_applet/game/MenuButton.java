/*
 * Text or image button with a border that shows a pressed state; text buttons share one default
 * FontSpec of 18, get 16 by 8 padding, and switch their text from dark gray to white while
 * pressed.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.TextButton;

/**
 * 
 * 押下可能な枠付きボタン
 */
public class MenuButton extends TextButton {

    private static final FontSpec defaultFont = new FontSpec(18);

    public MenuButton(String text) {
        this(text, defaultFont);
    }

    public MenuButton(String text, FontSpec font) {
        super(text, -100, -100, true, font);
        setPadding(16, 8);
        setPressable(true);
        setPressedTextColor(RgbColor.WHITE);
        setNormalTextColor(RgbColor.DARK_GRAY);
        setBordered(true);
    }

    /**
     * Image buttons keep the base class padding and text colors.
     */
    public MenuButton(SkmImage image) {
        super(image);
        setPressable(true);
        setBordered(true);
    }
}
