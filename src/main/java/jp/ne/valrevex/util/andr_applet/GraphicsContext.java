/*
 * Wraps an Android Canvas and one shared Paint to give applet-style drawing calls for shapes,
 * sprites, and plain, outlined and shadowed text. Every draw uses the current paint, so the color,
 * shader, font and stroke width set through setSolidColor, setShader, setTextStyle and
 * setStrokeWidth last until changed. Each stroke or fill method switches the paint style for its
 * one call and then leaves it at FILL_AND_STROKE, which text drawing then inherits.
 * pushMatrix/popMatrix and pushStrokeWidth/popStrokeWidth keep last-in-first-out stacks, while
 * each saveAndClip or save must be matched by restore.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import fonts.TextStyle;

/**
 * 描画基本操作（塗りつぶし＋線＋色）を操作するクラス。
 * 全ての定義済みの描画操作（円、線、テキスト描画など）は{@link #paint}に基づく。
 * 従って現在有効なペイントを取得する{@link #getPaint()}、またはペイントを設定する{@link #setPaint(Paint)}
 * を使用することでプロパティの取得や設定が可能となる。
 */
public class GraphicsContext {
	/**
	 * このコンテキストが扱うキャンバス。
	 */
	private Canvas canvas;
	/**
	 * 描画に用いられるペイント。こいつの持つプロパティに基づいて描画操作がなされる。
	 */
	private Paint paint;
	/**
	 * Saved canvas matrices, pushed by pushMatrix and taken back from the end by popMatrix.
	 */
	private List matrixStack;
	/**
	 * Saved stroke widths as Float values; the last one pushed is the first one popped.
	 */
	private List strokeWidthStack;

	/**
	 * Starts with a fresh Canvas and a default Paint; setCanvas supplies the canvas that is
	 * actually drawn on.
	 */
	public GraphicsContext(Object g) {
		setCanvas(new Canvas());
		setPaint(new Paint());
		matrixStack = new ArrayList();
		strokeWidthStack = new ArrayList();
	}

	/**
	 * Turns a center point into the baseline-left origin that Canvas.drawText needs. x moves left
	 * by half the measured width, and y moves down by half the font height (bottom minus top) and
	 * back up by the descent. Example: width 40 and x 100 give 80; top -20, bottom 6 and descent 5
	 * give y + 13 - 5 = y + 8.
	 */
	public final static PointF measureTextOrigin(Paint paint, String str, int x, int y) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		final int fontHeight = (int) (fontMetrics.bottom - fontMetrics.top);
		final float tx = x - paint.measureText(str) / 2;
		final float ty = y + (fontHeight >> 1) - fontMetrics.descent;
		return new PointF(tx, ty);
	}
	
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Uses the given canvas and paint as they are, with empty matrix and stroke-width stacks.
	 */
	public GraphicsContext(Object context, Canvas canvas, Paint p) {
		setCanvas(canvas);
		setPaint(p);
		matrixStack = new ArrayList();
		strokeWidthStack = new ArrayList();
	}

	/**
	 * The copy draws on the same canvas with the same Paint object, so paint changes made through
	 * either one show in both; only its two stacks start empty.
	 */
	public GraphicsContext copy() {
		return new GraphicsContext(null, canvas, paint);
	}

	/**
	 * Casting to int drops the fraction of the descent.
	 */
	public int getDescent() {
		return (int) paint.getFontMetrics().descent;
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Restores the stroke width last saved by pushStrokeWidth; on an empty stack it only logs and
	 * keeps the current width.
	 */
	public void popStrokeWidth() {
		if (strokeWidthStack.size() > 0) {
			final float p = (Float) strokeWidthStack.remove(strokeWidthStack.size() - 1);
			paint.setStrokeWidth(p);
		} else {
			Log.d("valrevex", "stroke array is empty");
		}
	}

	/**
	 * Puts back the matrix last saved by pushMatrix; on an empty stack it only logs and leaves the
	 * canvas transform as it is.
	 */
	public void popMatrix() {
		if (matrixStack.size() > 0) {
			final Matrix m = (Matrix) matrixStack.remove(matrixStack.size() - 1);
			canvas.setMatrix(m);
		} else {
			Log.d("valrevex", "transform array is empty");
		}
	}

	/**
	 * r is in radians and is converted to degrees for Canvas; the rotation turns about (x, y).
	 */
	public void rotate(final double r, final double x, final double y) {
		canvas.rotate((float) Math.toDegrees(r), (float) x, (float) y);
	}

	public void pushStrokeWidth() {
		strokeWidthStack.add(paint.getStrokeWidth());
	}

	/**
	 * Saves the current canvas matrix so that popMatrix can set it back later.
	 */
	public void pushMatrix() {
		final Matrix m = canvas.getMatrix();
		matrixStack.add(m);
	}

	public void scale(final double r) {
		canvas.scale((float) r, (float) r);
	}

	public void scale(final double rx, final double ry) {
		canvas.scale((float) rx, (float) ry);
	}

	/**
	 * このコンテキストに新しいキャンバスをセットする。
	 * キャンバスが変化するとグラフィックコンテキストの動作そのものが変化する。
	 * @param canvas 新しいキャンバス。
	 */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/*
	 * グラフィックコンテキストに設定されている現在のペイントを変更する。
	 */
	public void setPaint(Paint p) {
		paint = p;
	}

	/**
	 * Clears any shader first, because a shader on the paint would be drawn in place of the plain
	 * color.
	 */
	public void setSolidColor(final RgbColor rgbColor) {
		paint.setShader(null);
		paint.setColor(rgbColor.getArgb());
	}

	/**
	 * Copies the spec's typeface, style and size into the shared paint through TextStyle.applyTo.
	 */
	public void setTextStyle(FontSpec fontSpec) {
		TextStyle style = fontSpec.getStyle();
		style.applyTo(paint);
	}

	public void setShader(ShaderProvider shaderProvider) {
		// Resets the color to opaque black before installing the shader, so an alpha left in the
		// paint's color does not carry over. A null provider or a null shader leaves the paint
		// plain black.
		paint.setColor(Color.rgb(0, 0, 0));
		final Shader shader = shaderProvider == null ? null : shaderProvider.getShader();
		paint.setShader(shader);
	}

	public void setStrokeWidth(final float width) {
		paint.setStrokeWidth(width);
	}

	/**
	 * The height is bottom minus top of the current font metrics, cast to int.
	 */
	public int getTextHeight() {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (int) (fontMetrics.bottom - fontMetrics.top);
	}

	/**
	 * Casting to int truncates a fractional width.
	 */
	public int measureTextWidth(String str) {
		return (int) paint.measureText(str);
	}

	public void translate(double tx, double ty) {
		canvas.translate((float) tx, (float) ty);
	}

	/**
	 * {@link #saveAndClip(int, int, int, int)}によって保存された先頭のキャンバスに戻す。
	 */
	public void restore() {
		canvas.restore();
	}

	/**
	 * 引数で指定された領域からクリッピング領域を生成して{@link #canvas}にクリッピングを加える。
	 * 加える前に元になったキャンバスが保存される。クリッピング後の元の状態に戻したい時は{@link #restore()}を使う。
	 * @param x クリッピング領域の左上のｘ座標。
	 * @param y クリッピング領域の左上のｙ座標。
	 * @param w クリッピングする領域の幅。
	 * @param h クリッピングする領域の高さ。
	 */
	public void saveAndClip(final int x, final int y, final int w, final int h) {
		canvas.save();
		// The rectangle is given as a corner plus a size, so right and bottom are x + w and y + h;
		// for example, (10, 20, 30, 40) clips to 10..40 by 20..60.
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void strokeArc(int x, int y, int w, int h, int startAngle, int sweepAngle) {
		// Draws only the arc's outline; useCenter false leaves the ends unjoined to the center.
		paint.setStyle(Paint.Style.STROKE);
		// Start and sweep angles are negated because Canvas measures angles clockwise; a positive
		// startAngle or sweepAngle here runs counter-clockwise.
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -sweepAngle, false, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void drawSpriteCentered(SkmImage sprite, final int centerX, final int centerY) {

		// Halving with >> 1 rounds an odd size down, so a sprite of width 21 starts 10 pixels left
		// of centerX.
		final int x = centerX - (sprite.getWidth() >> 1);
		final int y = centerY - (sprite.getHeight() >> 1);
		drawSprite(sprite, x, y);
	}

	public void drawSpriteCenteredFlipped(SkmImage sprite, final int centerX, final int centerY,
		final boolean horizontal, final boolean vertical) {

		// Centers the sprite the same way as drawSpriteCentered, then mirrors it about its own
		// center.
		final int x = centerX - (sprite.getWidth() >> 1);
		final int y = centerY - (sprite.getHeight() >> 1);
		drawSpriteFlipped(sprite, x, y, horizontal, vertical);
	}

	/**
	 * 縁取り付きの文字を描画する。
	 *
	 * @param str      描画する文字列。
	 * @param centerX  文字の中心となるｘ座標。
	 * @param centerY  文字の中心となるｙ座標。
	 * @param mainCol  文字の色。
	 * @param frameCol 縁取りの色。
	 */
	public void drawOutlinedText(final String str, final int centerX, final int centerY, final RgbColor mainCol,
								 final RgbColor frameCol) {

		// Draws the outline 2 pixels wide.
		drawOutlinedTextWithWidth(str, centerX, centerY, mainCol, frameCol, 2);
	}

	public void drawOutlinedTextWithWidth(final String str, final int centerX, final int centerY, final RgbColor mainCol,
										  final RgbColor frameCol, final int frameWidth) {

		// 縁取り
		paint.setColor(frameCol.getArgb());
		// The caller's stroke width is saved here and put back before the fill pass, so only the
		// outline uses frameWidth.
		final float fw = paint.getStrokeWidth();
		paint.setStrokeWidth(frameWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The stroked pass draws the thick outline first, so the filled text drawn next covers its
		// inside and only the rim shows.
		drawTextAtCenter(str, centerX, centerY);
		// 文字
		paint.setColor(mainCol.getArgb());
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(fw);
		drawTextAtCenter(str, centerX, centerY);
		// Ends at FILL_AND_STROKE like the shape methods, not at the caller's earlier style.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * 影付きの文字を描画する。
	 * 影のオフセットはtextSize/14＋２とみなす。
	 *
	 * @param str      描画する文字列。
	 * @param centerX  文字の中心となるｘ座標。
	 * @param centerY  文字の中心となるｙ座標。
	 * @param mainCol  文字の色。
	 * @param frameCol 影色。
	 */
	public void drawShadowedText(final String str, final int centerX, final int centerY, final RgbColor mainCol,
								 final RgbColor frameCol) {

		// The offset grows with the text size: 28 px text gives 28 / 14 + 2 = 4, which is cast to
		// int before use.
		final float offset = paint.getTextSize() / 14 + 2;
		drawShadowedTextWithOffset(str, centerX, centerY, mainCol, frameCol, (int) offset);
	}

	public void drawShadowedTextWithOffset(final String str, final int centerX, final int centerY,
										   final RgbColor mainCol, final RgbColor frameCol, final int offset) {

		// The origin is computed once, and the shadow is placed relative to it, down and right by
		// offset.
		final PointF origin = measureTextOrigin(paint, str, centerX, centerY);
		drawShadowTextAt(str, (int) origin.x, (int) origin.y, mainCol, frameCol, offset);
	}

	public void drawTextAtCenter(final String str, final int centerX, final int centerY) {
		PointF origin = measureTextOrigin(paint, str, centerX, centerY);
		canvas.drawText(str, origin.x, origin.y, paint);
	}

	public void drawSprite(SkmImage sprite, int x, int y) {
		// A fully transparent sprite is skipped without touching the canvas.
		final int alpha = sprite.getAlpha();
		if (alpha == 0) {
			return;
		}
		final Bitmap img = sprite.getBitmap();
		// setAlpha changes only the alpha of the paint's color, and drawBitmap applies that alpha
		// to the whole image.
		paint.setAlpha(alpha);
		// The whole bitmap is the source, and the sprite's width and height set the destination,
		// so a sprite whose size differs from its bitmap is scaled when drawn.
		final Rect src = new Rect(0, 0, sprite.getBitmapWidth(), sprite.getBitmapHeight());
		final Rect dst = new Rect(x, y, x + sprite.getWidth(), y + sprite.getHeight());
		canvas.drawBitmap(img, src, dst, paint);
		// Puts the paint back to opaque for later draws; when alpha was already 255, there is
		// nothing to undo.
		if (alpha != 255) {
			paint.setAlpha(255);
		}
	}

	public void drawSpriteFlipped(final SkmImage sprite, int x, int y, final boolean flip_x, final boolean flip_y) {
		if (sprite.getAlpha() == 0) {
			return;
		}
		// m0 keeps the matrix in effect before the flip and is set back at the end.
		final Matrix m0 = canvas.getMatrix();
		final Matrix m = new Matrix(m0);
		final Matrix im = new Matrix();
		m.invert(im);
		final float sx = flip_x ? -1 : 1;
		final float sy = flip_y ? -1 : 1;
		// A scale of -1 about the sprite's center mirrors it in place. For x 10 and width 20 the
		// pivot is at x 20, so the image still covers 10..30.
		m.preScale(sx, sy, x + (sprite.getWidth() >> 1), y + (sprite.getHeight() >> 1));
		canvas.setMatrix(m);
		drawSprite(sprite, x, y);
		canvas.setMatrix(im);

		canvas.setMatrix(m0);
	}

	public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void strokeOval(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF(x, y, x + w, y + h), paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * The path starts at the first point, so at least one point is needed, and yPoints must be as
	 * long as xPoints. close() adds the edge back to the first point.
	 */
	public void strokePolygon(final int xPoints[], final int[] yPoints) {
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < xPoints.length; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		path.close();
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * STROKE draws only the outline, centered on the rectangle's edges.
	 */
	public void strokeRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void strokeRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcWidth, arcHeight, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * Uses the same two-pass outline as drawOutlinedTextWithWidth, but x, y is the text's baseline
	 * origin rather than its center.
	 */
	public void drawOutlineTextAt(String str, final int x, final int y, final RgbColor main, final RgbColor frame, int width) {
		paint.setColor(frame.getArgb());
		final float f = paint.getStrokeWidth();
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(str, x, y, paint);
		paint.setColor(main.getArgb());
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(f);
		canvas.drawText(str, x, y, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * The shadow is drawn first at (x + offset, y + offset), so the main text paints over it.
	 */
	public void drawShadowTextAt(String str, final int x, final int y, final RgbColor main, final RgbColor frame, final int offset) {
		paint.setColor(frame.getArgb());
		canvas.drawText(str, x + offset, y + offset, paint);
		paint.setColor(main.getArgb());
		canvas.drawText(str, x, y, paint);
	}

	/**
	 * x, y is the baseline origin, passed straight to Canvas.drawText, and whatever paint style is
	 * current applies.
	 */
	public void drawTextAt(final String str, final int x, final int y) {
		canvas.drawText(str, x, y, paint);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int sweepAngle) {
		paint.setStyle(Paint.Style.FILL);
		// The angles are negated as in strokeArc; useCenter true closes the arc through the center
		// into a wedge.
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -sweepAngle, true, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void fillOval(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawOval(new RectF(x, y, x + w, y + h), paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * Unlike strokePolygon, the path is not closed, which makes no difference to a fill.
	 */
	public void fillPolygon(final int xPoints[], final int yPoints[]) {
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < xPoints.length; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * aP[0] holds the x values and aP[1] the y values, both indexed by point.
	 */
	public void fillPolygonFromPoints(int[][] aP) {
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(aP[0][0], aP[1][0]);
		for (int i = 1; i < aP[0].length; i++) {
			path.lineTo(aP[0][i], aP[1][i]);
		}
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * The corner plus size become left, top, right and bottom; FILL paints the inside without
	 * growing the shape by the stroke width.
	 */
	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcWidth, arcHeight, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	// Names the game view and the scenes use for the operations above.

	public void setColor(final RgbColor rgbColor) {
		setSolidColor(rgbColor);
	}

	public void setFont(FontSpec fontSpec) {
		setTextStyle(fontSpec);
	}

	public int getStringWidth(String str) {
		return measureTextWidth(str);
	}

	public void drawString(final String str, final int x, final int y) {
		drawTextAt(str, x, y);
	}

	public void drawCenteredString(final String str, final int centerX, final int centerY) {
		drawTextAtCenter(str, centerX, centerY);
	}

	public int getFontHeight() {
		return getTextHeight();
	}

	public int getFontDescent() {
		return getDescent();
	}

	public void drawImage(SkmImage sprite, int x, int y) {
		drawSprite(sprite, x, y);
	}

	public void drawRect(int x, int y, int w, int h) {
		// Draws an outline only, not a filled rectangle.
		strokeRect(x, y, w, h);
	}

	public void setLineWidth(final float width) {
		setStrokeWidth(width);
	}

	/**
	 * Scales both axes by r, on top of the current matrix.
	 */
	public void setScale(final double r) {
		scale(r);
	}

	/**
	 * Saves the canvas state; pair it with {@link #restore()}.
	 */
	public void save() {
		canvas.save();
	}

	/**
	 * Clips to the rectangle without saving first (see {@link #saveAndClip(int, int, int, int)}).
	 */
	public void clipRect(final int x, final int y, final int w, final int h) {
		// Without a save first, this clip can only be undone by restoring a state that was saved
		// earlier.
		canvas.clipRect(x, y, x + w, y + h);
	}

	/**
	 * Does nothing: a Canvas clip can only be undone by {@link #restore()}, which callers run next.
	 */
	public void resetClip() {
	}
}
