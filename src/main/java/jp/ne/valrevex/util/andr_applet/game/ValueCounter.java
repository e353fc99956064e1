/*
 * Draws an integer at a set point with a short pop effect after each change: the text is enlarged
 * and tinted by the direction of the change, then shrinks back frame by frame. setValue restarts
 * the effect, advance or update must be called once per frame for it to fade, and draw renders the
 * current state.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class ValueCounter{
	private int offsetX;
	private int offsetY;
	private int value;
	private boolean rightAligned;
	private FontSpec font;
	/**
	 * Frames since the last change, capped at shrinkFrames; reaching the cap means normal size and
	 * the fill colour.
	 */
	private int framesSinceChange;
	private int shrinkFrames;
	private boolean increasing;
	private RgbColor fillColor;
	private RgbColor increaseColor;
	private RgbColor decreaseColor;
	private RgbColor shadowColor;
	private boolean outlined;
	
	public ValueCounter(int offsetX, int offsetY, FontSpec font) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.font = font;
		shrinkFrames = 50;
		framesSinceChange = shrinkFrames;
		fillColor = RgbColor.WHITE;
		increaseColor = RgbColor.ORANGE;
		decreaseColor = RgbColor.RED;
		shadowColor = RgbColor.BLACK;
	}
	
	//値が変わった直後ほど大きなフォントサイズ
	private int computeFontSize(){
		int size = font.getSize();
		if(framesSinceChange == shrinkFrames)return size;
		// Grows by two points per remaining frame; with size 18 and 50 frames it is 118 right
		// after a change and 38 after 40 frames.
		return size + (shrinkFrames - framesSinceChange) * 2;
	}

	public int getValue() {
		return value;
	}

	public void advance() {
		if(framesSinceChange < shrinkFrames)framesSinceChange++;
	}

	public void update() {
		advance();
	}
	
	public void draw(GraphicsContext gc) {
		String strBuf = "" + value;
		int fontSize = font.getSize();
		int currentSize = computeFontSize();
		int len = gc.measureTextWidth(strBuf);
		// The right edge is fixed from a width measured before this call sets any text style, and
		// the text is drawn ending at it, so larger text spreads leftwards.
		int adjustSide = offsetX + len;
		RgbColor fontColor;
		if(framesSinceChange == shrinkFrames){
			fontColor = fillColor;
			gc.setTextStyle(font);
		} else {
			fontColor = increasing ? increaseColor : decreaseColor;
			gc.setTextStyle(new FontSpec(font.getFontId(),FontSpec.DEFAULT_STYLE,currentSize));
			len = gc.measureTextWidth(strBuf);
		}
		final int thickness = 2;
		if (outlined){
			// When right-aligned, y moves down by the growth in size; with size 18 and a current
			// size of 38, the text is drawn 20 pixels lower.
			gc.drawOutlineTextAt(strBuf, adjustSide - len, rightAligned ? offsetY - fontSize + currentSize : offsetY, fontColor, shadowColor, thickness);
		} else {
			gc.setSolidColor(fontColor);
			if(rightAligned){
				gc.drawTextAt(strBuf, adjustSide - len, offsetY - fontSize + currentSize);
			} else {
				gc.drawTextAt(strBuf, adjustSide - len, offsetY);
			}
		}
	}
	
	public void reset() {
		value = 0;
		framesSinceChange = shrinkFrames;
	}

	public void setFillColor(RgbColor fc) {
		fillColor = fc;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setPosition(int x, int y) {
		setOffset(x, y);
	}

	public void setRightAligned(boolean b) {
		rightAligned = b;
	}
	
	public void setValue(int i) {
		// Setting the same value does not restart the effect, though it still sets increasing to
		// false.
		if(value != i)framesSinceChange = 0;
		increasing = value < i;
		value = i;
	}
}
