/*
 * Base widget for a button that shows an image, multi-line text, or both, with an optional border
 * and a translucent overlay while pressed or disabled. Each constructor stores the text or image
 * and then runs initState. initState sizes the content box (measuring text through setFont when no
 * size is given), positions it and resets every style field to its default. The x, y, width and
 * height fields describe the content box. Padding widens it on each side for getX, getY, getWidth,
 * getHeight, hit testing and the border. A touch hit in checkHit marks the button pressed, and
 * draw then lowers it by pressOffset.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class TextButton extends Widget {
    // デフォルトのshadowedの値
    protected static boolean defaultShadow = false;
    protected static boolean legacyMode = false;
    /**
     * Alpha 150 of 255, so the overlay darkens what lies underneath without hiding it.
     */
    protected static RgbColor SHADOW_COLOR = new RgbColor(0, 0, 0, 150);
    protected RgbColor borderColor;

    protected boolean bordered;
    protected String text;
    /**
     * The text split on newlines; drawText draws one row per entry.
     */
    protected String[] lines;
    protected FontSpec font;
    protected RgbColor normalTextColor;
    protected RgbColor pressedTextColor;
    protected RgbColor textShadowColor;
    protected boolean pressable;
    protected boolean styledText;
    protected boolean centered;
    protected String tag;
    protected ClickListener clickListener;
    protected SkmImage image;
    protected SkmImage selectedImage;
    protected SkmImage hoverImage;
    protected boolean shadowed;
    protected boolean fixedPosition;
    protected int paddingX;
    protected int paddingY;
    protected int centerX;
    protected int centerY;
    protected float borderWidth;
    protected int pressOffset;
    protected boolean flipX;
    protected boolean flipY;

    protected boolean wasPressed;

    /**
     * Used when a text constructor is given a null font.
     */
    protected static final FontSpec DEFAULT_FONT = new FontSpec(14);

    public TextButton(String text, int x, int y, boolean centered, FontSpec font) {
        if(font == null) {
            font = DEFAULT_FONT;
        }
        this.font = font;
        // setText splits the text, so the text passed to this constructor must not be null.
        setTextAndLayout(text, x, y, 0, 0, centered);
    }

    private void initState(int x, int y, int width, int height, boolean centered) {
        // A zero width or height means measure the text; subclasses that override setFont, such as
        // CheckBox, have their version run here, before their own fields are initialized.
        if((width == 0 || height == 0) && font != null) {
            setFont(font);
        } else {
            this.width = width;
            this.height = height;
        }
        // centerAt places the content box directly, while setPosition adds the padding; both
        // update centerX and centerY.
        if(centered) {
            centerAt(x, y);
        } else {
            // Sets the relative position
            setPosition(x, y);
        }
        // These defaults overwrite anything set earlier, so style setters take effect only when
        // called after construction.
        styledText = true;
        shadowed = defaultShadow;
        normalTextColor = RgbColor.BLACK;
        pressedTextColor = RgbColor.BLACK;
        textShadowColor = RgbColor.WHITE;
        borderColor = new RgbColor(140, 140, 140);
        pressOffset = 2;
        borderWidth = 2.0f;
    }

    public static void setDefaultShadow(boolean enabled) {
        defaultShadow = enabled;
    }

    /**
     * Only stored; nothing in this class reads it.
     */
    public static void setLegacyMode(boolean enabled) {
        legacyMode = enabled;
    }

    /**
     * Copies the list into an array for unifyWidths, so the list needs at least one element and
     * the first must be a TextButton.
     */
    public static int unifyWidthsOf(int minWidth, ObjectList widgets) {
        TextButton v[] = new TextButton[widgets.size()];
        for(int i = 0; i < widgets.size(); i++) {
            v[i] = (TextButton)widgets.get(i);
        }
        return unifyWidths(minWidth, v);
    }

    public static int unifyWidths(int minWidth, TextButton...widgets) {
        // The first widget is read without a null check and seeds the maximum; later nulls are
        // skipped. Widths are content widths without padding: 60 and 90 with minWidth 80 give 90
        // to both, while 60 and 70 give 80 to both.
        int width = widgets[0].width;
        for(int i = 1; i < widgets.length; i++) {
            if(widgets[i] != null) {
                if(width < widgets[i].width) {
                    width = widgets[i].width;
                }
            }
        }
        if(width < minWidth) {
            width = minWidth;
        }
        for(int i = 0; i < widgets.length; i++) {
            if(widgets[i] != null) {
                widgets[i].width = width;
            }
        }
        return width;
    }

    @Override
    public void setX(int n) {
        super.setX(paddingX + n);
        // Example: n 10, paddingX 10, width 100 stores x 20 and centerX 70, and getX reports 10
        // again.
        centerX = n + paddingX + width / 2;
    }

    @Override
    public void setY(int n) {
        super.setY(paddingY + n);
        centerY = n + paddingY + height / 2;
    }

    @Override
    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public FontSpec getFont() {
        return font;
    }

    public String getTag() {
        return tag;
    }

    protected void drawSelf(GraphicsContext g) {
        // Origin offsets affect drawing only inside this method; the matrix is pushed only when an
        // offset is nonzero and popped at the end.
        boolean needRestore = originX != 0 || originY != 0;
        if(needRestore) {
            g.pushMatrix();
            g.translate(originX, originY);
        }
        if (image != null) {
            // A pressed, pressable button is drawn lower: draw has shifted y by pressOffset.
            // A disabled button shows hoverImage when one is set.
            if(!enabled && hoverImage != null) {
                // fixedPosition draws around the stored center, which draw's temporary shift of y
                // does not move, so such images stay put when pressed.
                if(fixedPosition) {
                    g.drawSpriteCenteredFlipped(hoverImage, centerX, centerY, flipX, flipY);
                } else {
                    g.drawSpriteFlipped(hoverImage, x, y, flipX, flipY);
                }
            } else if (pressed && selectedImage != null) {
                if(fixedPosition) {
                    g.drawSpriteCenteredFlipped(selectedImage, centerX, centerY, flipX, flipY);
                } else {
                    g.drawSpriteFlipped(selectedImage, x, y, flipX, flipY);
                }
            } else {
                if(fixedPosition){
                    g.drawSpriteCenteredFlipped(image, centerX, centerY, flipX, flipY);
                } else {
                    g.drawSpriteFlipped(image, x, y, flipX, flipY);
                }
                // This overlay covers only the content box; bordered buttons get a padded rounded
                // overlay from drawBorder instead.
                if (shadowed && !bordered) {// 半透明のbgを描く
                    if(!enabled || pressed) {
                        g.setSolidColor(SHADOW_COLOR);
                        g.fillRect(x, y, width, height);
                    }
                }
            }
        }
        if(text != null) {
            if(font != null) {
                g.setTextStyle(font);
            }
            // Enabled text uses pressedTextColor and disabled text uses normalTextColor; a null
            // color leaves the context's current color in place.
            if(enabled) {
                if(pressedTextColor != null) {
                    g.setSolidColor(pressedTextColor);
                }
            } else {
                if(normalTextColor != null) {
                    g.setSolidColor(normalTextColor);
                }
            }
            drawText(g);
        }
        if(bordered) {
            drawBorder(g);
        }
        if(needRestore) {
            g.popMatrix();
        }
    }

    public void draw(GraphicsContext g) {
        if(visible && touchable) {
            // y is shifted for this frame only and restored afterwards, so the stored position and
            // the hit box do not move.
            boolean needUnpress = pressable && pressed;
            if(needUnpress) {
                y += pressOffset;
            }
            drawSelf(g);
            if(needUnpress) {
                y -= pressOffset;
            }
        }
    }

    protected void drawBorder(GraphicsContext g) {
        // The overlay is filled before the outline so the stroke stays on top.
        if (shadowed) {// 半透明のbgを描く
            if(!enabled || pressed) {
                g.setSolidColor(SHADOW_COLOR);
                g.fillRoundRect(x - paddingX, y - paddingY, width + paddingX * 2, height + paddingY * 2, 6, 6);
            }
        }
        Canvas c = g.getCanvas();
        Paint p = g.getPaint();
        // The shared Paint's stroke width and style are saved and restored so later fills through
        // the same context are not drawn as outlines.
        float oldWidth = p.getStrokeWidth();
        Paint.Style oldStyle = p.getStyle();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(borderWidth);
        p.setColor(borderColor.getArgb());
        // The outline spans the padded box, the same area checkHit accepts.
        c.drawRoundRect(
                new RectF(
                        x - paddingX, y - paddingY,
                        x + width + paddingX, y + height + paddingY
                ),
                6, 6, p
        );
        p.setStrokeWidth(oldWidth);
        p.setStyle(oldStyle);
    }

    protected void drawText(GraphicsContext g) {
        // TODO: 毎回lineがnullかチェック
        if(lines == null) {
            if(text == null) {
                return;
            } else {
                lines = text.split("\n");
            }
        }
        // The line pitch is 1.3 times the font size, and the block is raised by half a pitch for
        // each line in the integer half of the line count.
        int ypitch = MathUtil.toInt(font.getSize() * 1.3);
        int xx = x + 0;
        int yy = y + height / 2
                - MathUtil.toInt(lines.length / 2) * ypitch / 2;
        // With styledText each line is centered on the box's middle; without it each line starts
        // at xx, since its center is placed half its measured width to the right. centered
        // switches to drawOutlinedText with pressedTextColor and textShadowColor.
        if (styledText) {
            if (centered) {
                for(int i = lines.length - 1; i >= 0; i--) {
                    g.drawOutlinedText(lines[i], xx + width / 2,
                            i * ypitch + yy, pressedTextColor, textShadowColor);
                }
            } else {
                for(int i = lines.length - 1; i >= 0; i--) {
                    g.drawTextAtCenter(lines[i], width / 2 + xx, i * ypitch + yy);
                }
            }
        } else { // !styledText
            if (centered) {
                for(int i = lines.length - 1; i >= 0; i--) {
                    g.drawOutlinedText(lines[i], xx + g.measureTextWidth(lines[i]) / 2,
                            i * ypitch + yy, pressedTextColor, textShadowColor);
                }
            } else {
                for(int i = lines.length - 1; i >= 0; i--) {
                    g.drawTextAtCenter(lines[i], g.measureTextWidth(lines[i]) / 2 + xx, i * ypitch + yy);
                }
            }
        }
    }

    public void performClick() {
        if(clickListener != null) {
            clickListener.onClick();
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setNormalTextColor(RgbColor c) {
        normalTextColor = c;
    }

    public void setPressable(boolean value) {
        pressable = value;
    }

    public void setBordered(boolean enabled) {
        bordered = enabled;
    }

    public void setFont(FontSpec font) {
        this.font = font;
        // A fresh Paint carries only the font style, so the measurement does not depend on the
        // shared context; the result replaces width and height, undoing any earlier unifyWidths.
        Paint p = new Paint();
        font.getStyle().applyTo(p);
        Paint.FontMetrics fm = p.getFontMetrics();
        width = (int)p.measureText(text);
        height = (int)(fm.bottom - fm.top);
    }

    public void setBorderColor(RgbColor color) {
        borderColor = color;
    }

    public void setHighlightColor(RgbColor color) {
    }
    public void setPaddingY(int value) {
        paddingY = value;
    }

    public void setPadding(int x, int y) {
        setPaddingX(x);
        setPaddingY(y);
    }

    public void setPaddingX(int value) {
        paddingX = value;
    }

    public void setFlipY(boolean value) {
        flipY = value;
    }

    public String getText() {
        return text;
    }

    public void setSelectedImage(SkmImage image) {
        selectedImage = image;
    }

    @Override
    public int getHeight() {
        // Reported sizes include padding on both sides, while the width and height fields stay the
        // content size.
        return height + paddingY * 2;
    }

    public void setText(String newText) {
        text = newText;
        lines = newText.split("\n");
    }

    @Override
    public int getWidth() {
        return width + paddingX * 2;
    }

    public void setPressedTextColor(RgbColor color) {
        pressedTextColor = color;
    }

    @Override
    public int getX() {
        // Returns the outer left edge by removing the padding that setX added.
        return x - paddingX;
    }

    public void setTag(String value) {
        tag = value;
    }

    @Override
    public int getY() {
        return y - paddingY;
    }

    @Override
    public boolean checkHit(double x, double y , boolean isTouch, boolean ignoreTouchable) {
        boolean hit = false;
        // A touch never hits an untouchable button, even with ignoreTouchable set.
        if(isTouch && !touchable) {
            return false;
        }
        // Moves the point into the same offset frame that drawSelf translates to.
        x -= originX;
        y -= originY;
        // ignoreTouchable skips the enabled and visible checks. Edges are inclusive and include
        // padding: with x 20, width 100 and paddingX 10, hits run from 10 to 130.
        if(ignoreTouchable || (enabled && visible)) {
            if((this.x - paddingX <= x && x <= this.x + width + paddingX) &&
                    (this.y - paddingY <= y && y <= this.y + height + paddingY)) {
                hit = true;
            }
        }
        // Only a real touch presses the button; pressed is never cleared here.
        if(!ignoreTouchable && isTouch && hit) {
            setPressed(hit);
        }
        return hit;
    }

    @Override
    public void centerAt(int cx, int cy) {
        // Sets the content box directly, with no padding offset.
        x = cx - width / 2;
        y = cy - height / 2;
        centerX = cx;
        centerY = cy;
    }

    public TextButton(SkmImage image) {
        this(image, -100, -100, false);
    }

    /**
     * Sizes come from the image, and a null image leaves them 0; font is still null here, so
     * initState uses these sizes instead of measuring.
     */
    public TextButton(SkmImage image, int x, int y, boolean centered) {
        int width = 0;
        int height = 0;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
        this.setImageAndLayout(image, x, y, width, height, centered);
    }
    
    @Override
    public boolean setVisible(boolean value) {
        boolean result = super.setVisible(value);
        // Showing the button clears any press left over from before it was hidden.
        if (value) {
            wasPressed = false;
            pressed = false;
        }    
        return result;
    }

    protected void setImageAndLayout(SkmImage image, int x, int y, int width, int height, boolean centered) {
        this.image = image;
        initState(x, y, width, height, centered);
    }

    protected void setTextAndLayout(String text, int x, int y, int width, int height, boolean centered) {
        setText(text);
        initState(x, y, width, height, centered);
    }
}
