/*
 * Draws a popup box holding a close button built from an icon, a title, a message, a list of text
 * lines and an optional side button, and hit-tests touches against it. setContent has to run
 * before setPosition, draw, isButtonHit or setActive, since it creates the close button they all
 * use. setPosition then places that button and the side widget from the box's x and y. Touch tests
 * add offsetX and offsetY to the touch point, while draw subtracts them from the drawing origin,
 * so both work in the same shifted space.
 */
package app.billing;

import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.game.MenuButton;

/**
 * メッセージポップアップ
 */
class MessagePopup {

    /**
     * The box's left and top edge, in the same coordinates as the close button; setPosition
     * derives the button and side widget positions from it.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Shift added to touch points by the hit tests and subtracted from the drawing origin in draw,
     * so the two agree.
     */
    private int offsetX;
    private int offsetY;
    /**
     * ポップアップのタイトル
     */
    private String title;
    /**
     * テキストメッセージ
     */
    private String message;
    /**
     * メッセージの行リスト
     */
    private ObjectList lines;
    /**
     * サイドウィジェット
     */
    private TextButton sideWidget;
    /**
     * タイトルの表示スタイル
     */
    private FontSpec titlePaint;
    /**
     * メッセージの表示スタイル
     */
    private FontSpec textPaint;
    /**
     * ボタン
     */
    private MenuButton closeButton;
    /**
     * 表示するかどうか
     */
    private boolean visible = true;

    /**
     * コンストラクタ
     */
    public MessagePopup() {
    }

    public int getHeight() {
        return height;
    }

    /**
     * ボタンに触れたかどうかを返す
     */
    public boolean isButtonHit(double x, double y) {
        return closeButton.contains(x + offsetX, y + offsetY);
    }

    /**
     * ポップアップの中に触れたかどうかを返す
     */
    public boolean isInside(double tx, double ty) {
        // Edges count as inside: with x 10 and width 100, a shifted touch at 110 still hits.
        tx += offsetX;
        ty += offsetY;
        if (x <= tx && tx <= x + width && y <= ty && ty <= y + height) {
            return true;
        }
        return false;
    }

    /**
     * サイドウィジェットがクリックされたかを取得し、クリックされていればその処理を行う
     */
    public boolean handleClick(double tx, double ty) {
        if (sideWidget == null) {
            return false;
        }

        // The click action runs here, so callers get true only after the side widget has already
        // handled it.
        if (sideWidget.contains(tx + offsetX, ty + offsetY)) {
            sideWidget.performClick();
            return true;
        }
        return false;
    }

    protected void paintPopup(GraphicsContext g) {
        // Undoes the x, y part of draw's translation, so the button and side widget, whose
        // positions already include x and y, land inside the clipped box.
        g.translate(-x, -y);
        closeButton.draw(g);
        if (sideWidget != null) {
            sideWidget.draw(g);
        }
        // 文字を描画
        g.setSolidColor(RgbColor.WHITE);

        g.setTextStyle(titlePaint);
        // Text is laid out from the close button's centre, so moving the popup with setPosition
        // moves the text with it.
        int midX = closeButton.getCenterX();
        int midY = closeButton.getCenterY();
        g.drawTextAt(title, midX + 70, midY + 5);

        g.setTextStyle(textPaint);
        int size = lines.size();
        for (int i = size - 1; i >= 0; i--) {
            // Line i sits 14 pixels below line i-1, starting 29 below the button centre.
            g.drawTextAt((String)lines.get(i), midX + 90, midY + 29 + i * 14);
        }
        if (sideWidget != null) {
            // The side widget follows the last line: with 3 lines it goes to midY + 29 + 42. This
            // runs during painting, so its Y only tracks the line count from the first draw on.
            sideWidget.setY(midY + 29 + size * 14);
        }
        // message の文字列を描画する
        g.drawTextAt(message, midX + 70, midY - 20);

        g.translate(x, y);
    }

    /**
     * ポップアップを表示
     */
    public void draw(GraphicsContext g) {
        if (!visible) {
            return;
        }

        g.pushMatrix();
        g.translate(x - offsetX, y - offsetY);
        // Clips to the box so nothing painted outside it shows; the extra pixel keeps the right
        // and bottom edges.
        g.saveAndClip(0, 0, width + 1, height + 1);
        paintPopup(g);
        g.restore();
        g.popMatrix();
    }

    /**
     * ボタンの有効化、無効化
     */
    public void setButtonEnabled(boolean enabled) {
        closeButton.setPressed(enabled);
    }

    /**
     * ボタンの有効・無効を切り替える
     * @param enabled
     */
    public void setActive(boolean enabled) {
        closeButton.setEnabled(enabled);
        if (sideWidget != null) {
            sideWidget.setEnabled(enabled);
        }
    }

    public void setStyles(FontSpec titleStyle, FontSpec textStyle) {
        titlePaint = titleStyle;
        textPaint = textStyle;
    }

    /**
     * ポップアップのオフセットを設定
     */
    public void setOffset(int newX, int newY) {
        offsetX = newX;
        offsetY = newY;
    }

    public void setSideVisible(boolean v) {
        if (sideWidget != null) {
            sideWidget.setPressed(v);
        }
    }

    /**
     * ポップアップのサイズを設定
     */
    public void setSize(int newWidth, int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
    }

    /**
     * ポップアップを表示させる
     */
    public void setVisible(boolean v) {
        this.visible = v;
    }

    /**
     * ポップアップの位置を設定
     */
    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
        // ボタンとサイドウィジェットの座標を再計算
        closeButton.centerAt(x + closeButton.getWidth() / 2 + 10, y + 40);
        if (sideWidget != null) {
            sideWidget.setX(closeButton.getX() + closeButton.getWidth() + 10);
        }
    }

    /**
     * ポップアップの内容を設定
     */
    public void setContent(SkmImage icon, String title, String message, ObjectList lines, TextButton sideImage) {
        // A new button is made on each call, so earlier setActive or setButtonEnabled state is
        // dropped and setPosition must run again to place it.
        closeButton = new MenuButton(icon);
        closeButton.setPadding(30, 5);
        closeButton.setVisible(true);
        this.title = title;
        this.message = message;
        this.lines = lines;
        sideWidget = sideImage;
    }
}
