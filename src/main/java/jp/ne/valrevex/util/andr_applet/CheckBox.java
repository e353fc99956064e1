/*
 * Draws a toggle button with a checked or unchecked mark at its left edge, and the button's image
 * and text shifted right past that mark. A touch that hits it flips the checked state in checkHit,
 * while TextButton marks it pressed. Its width is the text width plus the mark width, plus
 * imageGap when there is text. Its height is the mark's height.
 */
package jp.ne.valrevex.util.andr_applet;

public class CheckBox extends TextButton {
	protected SkmImage checkedImage = new SkmImage(ViewIds.checkedMark);
	protected SkmImage uncheckedImage = new SkmImage(ViewIds.uncheckedMark);
	protected boolean checked;
	protected int imageGap = 8;

	public CheckBox(String text) {
		this(text, -100, -100, false, null);
	}

	public CheckBox(String text, int x, int y, boolean center, FontSpec fontSpec) {
		super(text, x, y, center, fontSpec);
		// TextButton's constructor ran setFont before this class's fields were set, so
		// checkedImage was still null there and the mark width and gap are added here instead.
		width += checkedImage.getWidth();
		width += (text != null && !text.equals("")) ? imageGap : 0;
		height = checkedImage.getHeight();
		paddingX = 10;
		paddingY = 6;
	}

	@Override
	protected void drawSelf(GraphicsContext g) {
		// AA　＜ＩＭＡＧＥを表示＞
		if (image != null) {
			if (pressed) {
				if (selectedImage != null) {
					g.drawSprite(selectedImage, x + checkedImage.getWidth(), y);
				} else {
					g.drawSprite(image, x + checkedImage.getWidth(), y);
				}
			} else {
				g.drawSprite(image, x + checkedImage.getWidth(), y);
			}
		}
		// AA　＜ＴＥＸＴを表示＞
		if (text != null) {
			if (font != null) {
				g.setTextStyle(font);
			}
			if (enabled) {
				if (pressedTextColor != null) {
					g.setSolidColor(pressedTextColor);
				}
			} else {
				if (normalTextColor != null) {
					g.setSolidColor(normalTextColor);
				}
			}
			drawText(g);
		}
		// AA　＜ＣＨＥＣＫ　ＩＭＡＧＥを表示＞
		g.drawSprite(checked ? checkedImage : uncheckedImage, x, y + height / 2 - checkedImage.getHeight() / 2);
		// AA　＜枠を表示＞
		if (bordered) {
			drawBorder(g);
		}
	}

	@Override
	protected void drawText(GraphicsContext g) {
		int ypitch = MathUtil.toInt(font.getSize() * 1.3);
		int xx = x + checkedImage.getWidth() + imageGap;
		// Example with a font of size 20: the pitch is 26, three lines give an integer half of 1,
		// so the block starts 13 above the vertical middle and lines sit at 0, 26 and 52 below
		// that.
		int yy = y + height/2 - MathUtil.toInt(lines.length/2) * ypitch / 2;
		for(int i = lines.length - 1; i >= 0; i--) {
			String line = lines[i];
			g.drawTextAtCenter(line,
					xx + g.measureTextWidth(line) / 2, yy + i * ypitch);
		}
	}

	@Override
	public void setFont(FontSpec newFont) {
		super.setFont(newFont);
		// Null only while the superclass constructor is running; after that, each font change
		// re-adds the mark width and gap to the freshly measured text width.
		if (checkedImage != null) {
			width += checkedImage.getWidth(); 
			width += ((text != null) && !text.equals("")) ? imageGap : 0;
		}
	}

	public void setChecked(boolean newChecked) {
		checked = newChecked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setSelected(boolean newChecked) {
		setChecked(newChecked);
	}

	public boolean isSelected() {
		return isChecked();
	}

	public void setImages(SkmImage checked, SkmImage unchecked) {
		checkedImage = checked;
		uncheckedImage = unchecked;
		GraphicsContext gc = AppContext.getGraphics();
		if (this.font != null) {
			gc.setTextStyle(this.font);
		}
		// Width is rebuilt from the measured text and the new mark instead of added to, so
		// repeated calls do not keep growing it.
		width = gc.measureTextWidth(text) + checked.getWidth();
		width += (text != null) && !text.equals("") ? imageGap : 0; 
		height = checked.getHeight();
	}

	@Override
	public boolean checkHit(double x, double y, boolean isTouch, boolean ignoreTouchable) {
		boolean hit = super.checkHit(x, y, isTouch, ignoreTouchable);
		// Only a real touch toggles; a probe with ignoreTouchable set reports the hit without
		// changing the checked state.
		if (isTouch && hit && !ignoreTouchable) {
			setChecked(!isChecked());
		}
		return hit;
	}
}
