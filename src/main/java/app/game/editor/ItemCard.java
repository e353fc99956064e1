/*
 * Shows a list button with a gradient face that carries a title, an optional author line, badges
 * and counts. drawSelf paints in layers: the rounded gradient, an orange star when highlighted,
 * the text, a deleted or updated label, then the border. When an author is set, it also paints the
 * perfect and good counts to the right of the button. The static block builds the star outline and
 * the two icons once for all cards. setAuthor reads width to trim the name, so the button must
 * already have its size when it is called.
 */
package app.game.editor;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ColorSwapFilter;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ImageFuncs;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.TextBuilder;
import jp.ne.valrevex.util.andr_applet.game.GradientButton;

/**
 * 作者名・評価数・状態を表示するボタン
 */
class ItemCard extends GradientButton {
    private static final FontSpec tinyFont = new FontSpec(11);
    /**
     * Row 0 holds x offsets and row 1 holds y offsets for ten star points relative to the star
     * centre.
     */
    private static int[][] starPoints = new int[2][10];
    private static SkmImage goodIcon;
    private static SkmImage glassIcon;
    static {
        // Ten points, a fifth of a turn apart, alternate between an outer radius of 14 and an
        // inner radius of 6, which gives a five-pointed star. The first point is at π/5, so its x
        // is 14·cos 36° ≈ 11.3 before conversion to int.
        double angle = Math.PI / 5;
        for (int i = 0; i < starPoints[0].length; i++) {
            double radius = (i % 2 == 0) ? 14 : 6;
            starPoints[0][i] = MathUtil.toInt(radius * Math.cos(angle));
            starPoints[1][i] = MathUtil.toInt(radius * Math.sin(angle));
            angle += Math.PI / 5;
        }
        if (goodIcon == null) {
            SkmImage image = new SkmImage("good.png");
            // The good icon is recoloured by swapping white for black before it is stored.
            ColorSwapFilter filter = new ColorSwapFilter(RgbColor.WHITE.toInt(), RgbColor.BLACK.toInt());
            goodIcon = ImageFuncs.applyFilter(image, filter);
            glassIcon = new SkmImage("tropical_glass_mini.png");
        }
    }

    private boolean highlighted;
    private boolean updated;
    private boolean deleted;
    private boolean available;
    private RgbColor updatedColor;
    private RgbColor textColor;
    private FontSpec labelFont;
    private String goodCount;
    private String perfectCount;

    private String author; // 作者名

    public ItemCard(String text) {
        // The off-screen position of -100, -100 is replaced later when the card is laid out.
        super(text, -100, -100);
        setPaddingY(8);
        this.topColor = new RgbColor(245, 245, 235);
        this.bottomColor = new RgbColor(255, 255, 255);
        this.updatedColor = new RgbColor(255, 140, 40);
        this.textColor = RgbColor.RED;
        this.labelFont = new FontSpec(FontSpec.DEFAULT_STYLE, 14);
    }

    private void drawContent(GraphicsContext g) {
        // Without an author, the base class draws the title. With one, the title sits 9 px above
        // the centre and the author line sits 9 px below it.
        if (this.author == null) {
            super.drawText(g);
        } else {
            g.drawTextAtCenter(text, x + width / 2, y + height / 2 - 9);
            g.setTextStyle(tinyFont);
            g.drawTextAtCenter(this.author, x + width / 2, y + height / 2 + 9);
        }
    }
    protected void drawSelf(GraphicsContext g) {
        RgbColor shaderColorTop = this.topColor;
        RgbColor shaderColorBottom = this.bottomColor;
        // A pressed or disabled card is shown with both gradient ends darkened.
        if (this.pressed || !enabled) {
            shaderColorTop = shaderColorTop.darker();
            shaderColorBottom = shaderColorBottom.darker();
        }

        // The gradient runs over the padded height so that it matches the rounded rectangle filled
        // below.
        LinearShaderSource shader = new LinearShaderSource(x, y - paddingY, shaderColorTop, x, y + height + paddingY, shaderColorBottom);

        g.setShader(shader);
        g.fillRoundRect(x - paddingX, y - paddingY, width + paddingX * 2, height + paddingY * 2, 6, 6);
        g.setShader(null);
        if (this.highlighted) {
            g.pushStrokeWidth();
            g.setStrokeWidth(3);
            g.setSolidColor(RgbColor.ORANGE);
            // The star offsets are copied into a new array each frame, so the shared static table
            // is never moved.
            int[][] points = new int[2][10];
            // The star is centred 4 px left of the text area, on the left padding, at half the
            // height.
            int starX = x - 4;
            int starY = y + height / 2;
            for (byte k = 0; k < points[0].length; k++) {
                points[0][k] = starPoints[0][k] + starX;
                points[1][k] = starPoints[1][k] + starY;
            }
            g.fillPolygonFromPoints(points);
            g.popStrokeWidth();
        }

        // drawText relies on this colour and font having been set first.
        g.setSolidColor(this.pressedTextColor);
        g.setTextStyle(this.font);
        drawText(g);

        // The deleted label takes priority over the updated label. Both are right-aligned 2 px
        // inside the padded right edge and placed half a height above the top.
        if (this.deleted) {
            g.setTextStyle(labelFont);
            String label = AppContext.getLocalText().getRawString("deleted");
            int labelX = x + width + paddingX - g.measureTextWidth(label) - 2;
            int labelY = y - height / 2;
            g.drawOutlineTextAt(label, labelX, labelY, RgbColor.WHITE, textColor, 2);
        } else if (this.updated) {
            g.setTextStyle(labelFont);
            String label = AppContext.getLocalText().getRawString("updated");
            int labelX = x + width + paddingX - g.measureTextWidth(label) - 2;
            int labelY = y - height / 2;
            g.drawOutlineTextAt(label, labelX, labelY, RgbColor.WHITE, updatedColor, 2);
        }

        drawBorder(g);
        if (this.author != null) {
            g.setTextStyle(tinyFont);
            g.setSolidColor(RgbColor.BLACK);
            // Perfect and good counts sit in a column just right of the button, with their icons
            // beside them.
            int by = getY() + getHeight();
            int bx = getX() + getWidth();
            // These locals hide the x and y fields. From here on they mean the icon column just
            // past the right edge.
            int x = bx + 4;
            int y = by - 2 - goodIcon.getHeight();
            g.drawSprite(glassIcon, bx + 7, y - 3 - glassIcon.getHeight());
            // The perfect count is drawn with its baseline 25 px above the bottom edge, and the
            // good count is drawn 3 px above it, so the two counts form stacked rows.
            g.drawTextAt(this.perfectCount, x + goodIcon.getWidth() + 5, by - 25);
            g.drawSprite(goodIcon, x, y);
            g.drawTextAt(this.goodCount, x + goodIcon.getWidth() + 5, by - 3);
        }
    }

    protected void drawText(GraphicsContext g) {
        // The title moves 11 px right so that it clears the star. Cards that show an author are
        // not shifted.
        if (this.highlighted && this.author == null) {
            g.pushMatrix();
            g.translate(11, 0);
            drawContent(g);
            g.popMatrix();
        } else {
            drawContent(g);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAuthor(String author) {
        GraphicsContext g = AppContext.getGraphics().copy();
        g.setTextStyle(tinyFont);
        // A name wider than the button is cut one character at a time. The loop stops just after
        // the first character that makes it too wide, so that character stays, and "..." is added.
        if (width < g.measureTextWidth(author)) {
            TextBuilder builder = new TextBuilder();
            for (int i = 0, n = author.length(), maxWidth = width; i < n; ++i) {
                builder.append(author.substring(i, i + 1));
                if (maxWidth < g.measureTextWidth(builder.toString())) {
                    break;
                }
            }
            if (!builder.toString().equals(author)) {
                author = builder.toString() + "...";
            }
        }
        this.author = author;
        // The "by " prefix is added after trimming, so it is not counted against the width.
        this.author = "by " + this.author;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // Turning highlighting off leaves the border colour unchanged.
        if (highlighted) {
            setBorderColor(new RgbColor(255, 210, 120));
        }
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        // A deleted card is also disabled, which darkens it and keeps it from being pressed.
        setEnabled(!deleted);
    }

    public void setGoodCount(int goodCount) {
        // The count is kept as text so that drawSelf can pass it straight to drawTextAt.
        this.goodCount = "" + goodCount;
    }

    public void setPerfectCount(int perfectCount) {
        this.perfectCount = "" + perfectCount;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
