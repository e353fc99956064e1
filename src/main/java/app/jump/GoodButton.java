/*
 * A check box drawn as a rounded button with a vertical gradient behind the inherited content.
 * Pressed, disabled or checked states darken both gradient colours, and setIconSize resizes the
 * two mark images.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class GoodButton extends CheckBox{
	private RgbColor fillColor;
	private RgbColor gradientEndColor;
	
	public GoodButton() {
		super("");
		setPadding(14, 4);
		setBordered(true);
		setBorderColor(new RgbColor(140, 140, 140));
		setHighlightColor(new RgbColor(240, 170, 120));
		fillColor = new RgbColor(255, 240, 240);
		gradientEndColor = new RgbColor(180, 180, 180);
	}
	
	@Override
	protected void drawSelf(GraphicsContext g) {
		RgbColor color = fillColor;
		RgbColor bColor = gradientEndColor;
		if(pressed || !enabled || checked) {
			color = color.darker();
			bColor = bColor.darker();
		}
		// The gradient and the rounded fill both reach paddingX and paddingY past the content box,
		// so the background surrounds what super.drawSelf draws over it afterwards.
		LinearShaderSource shader = new LinearShaderSource(x, y - paddingY, color, x, y + height + paddingY, bColor);
		g.setShader(shader);
		g.fillRoundRect(x-paddingX, y - paddingY, width + paddingX*2, height + paddingY*2, 6, 6);
		// Clearing the shader keeps it from colouring the solid fills and images drawn next.
		g.setShader(null);
		super.drawSelf(g);
	}

	/**
	 * Draws both marks at the given size; the button is sized again to fit them.
	 */
	public void setIconSize(int width, int height) {
		checkedImage.setSize(width, height);
		uncheckedImage.setSize(width, height);
		setImages(checkedImage, uncheckedImage);
	}

}
