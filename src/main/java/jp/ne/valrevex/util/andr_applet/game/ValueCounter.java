package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class ValueCounter{
	private int offsetX;
	private int offsetY;
	private int value;
	private boolean rightAligned;
	private FontSpec icon;
	private int currentValue;
	private int maxValue;
	private boolean increasing;
	private RgbColor fillColor;
	private RgbColor increaseColor;
	private RgbColor decreaseColor;
	private RgbColor shadowColor;
	private boolean outlined;
	
	public ValueCounter(int offsetX, int offsetY, FontSpec icon) {
		super();
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.icon = icon;
		maxValue = 50;
		currentValue = maxValue;
		fillColor = RgbColor.WHITE;
		increaseColor = RgbColor.ORANGE;
		decreaseColor = RgbColor.RED;
		shadowColor = RgbColor.BLACK;
	}
	
	//値が変わった直後ほど大きなフォントサイズ
	private int computeOffset(){
		int j = icon.getSize();
		if(currentValue == maxValue)return j;
		return j + (maxValue - currentValue) * 2;
	}

	public int getValue() {
		return value;
	}

	public void advance() {
		if(currentValue < maxValue)currentValue++;
	}

	public void update() {
		advance();
	}
	
	public void draw(GraphicsContext gc) {
		String strBuf = "" + value;
		int fontSize = icon.getSize();
		int adjustDown = computeOffset();
		int len = gc.measureTextWidth(strBuf);
		int adjustSide = offsetX + len;
		RgbColor fontColor;
		if(currentValue == maxValue){
			fontColor = fillColor;
			gc.setTextStyle(icon);
		} else {
			fontColor = increasing ? increaseColor : decreaseColor;
			gc.setTextStyle(new FontSpec(icon.getFontId(),FontSpec.DEFAULT_STYLE,adjustDown));
			len = gc.measureTextWidth(strBuf);
		}
		final int thickness = 2;
		if (outlined){
			gc.drawOutlineTextAt(strBuf, adjustSide - len, rightAligned ? offsetY - fontSize + adjustDown : offsetY, fontColor, shadowColor, thickness);
		} else {
			gc.setSolidColor(fontColor);
			if(rightAligned){
				gc.drawTextAt(strBuf, adjustSide - len, offsetY - fontSize + adjustDown);
			} else {
				gc.drawTextAt(strBuf, adjustSide - len, offsetY);
			}
		}
	}
	
	public void reset() {
		value = 0;
		currentValue = maxValue;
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
		if(value != i)currentValue = 0;
		increasing = value < i;
		value = i;
	}
}
