/*
 * Draws a text or image button whose background can be a rounded rectangle filled with a vertical
 * linear gradient, painted before the superclass draws its own content on top of it. Both gradient
 * colours are darkened while the button is pressed or disabled, and the padded box around the
 * content sets the filled area.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class GradientButton extends TextButton {

	public static final FontSpec defaultStyle = new FontSpec(FontSpec.SERIF_ID,FontSpec.DEFAULT_STYLE,18);
	public static final RgbColor defaultColor = new RgbColor(140,140,140);

	protected boolean gradientEnabled;
	protected RgbColor topColor;
	protected RgbColor bottomColor;
	protected int margin;	//余白

	public GradientButton(String text){
		this(text,-100,-100,defaultStyle);
	}

	public GradientButton(String text,int x,int y){
		this(text,x,y,defaultStyle);
	}

	/**
	 * Text buttons start with a border, 18 by 8 padding, a black pressed text colour and the
	 * gradient switched on.
	 */
	public GradientButton(String text, int x, int y, FontSpec fontSpec) {
		super(text,x,y,true,fontSpec);
		setPadding(18,8);	//余白の設定
		setPressedTextColor(RgbColor.BLACK);
		setBordered(true);
		setBorderColor(defaultColor);
		gradientEnabled = true;
		topColor = new RgbColor(255,240,240);
		bottomColor = new RgbColor(180,180,180);
	}

	/**
	 * Image buttons get zero padding and never set gradientEnabled, so it stays false and drawSelf
	 * paints no gradient for them unless something turns it on.
	 */
	public GradientButton(SkmImage image, int x, int y) {
		super(image,x,y,true);
		setPadding(0,0);	//余白の設定
		setBorderColor(defaultColor);
		topColor = new RgbColor(255,240,240);
		bottomColor = new RgbColor(180,180,180);
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	@Override
	protected void drawSelf(GraphicsContext g){
		if(gradientEnabled){
			drawGradientBackground(g);	//グラデーション描画
		}
		// Runs after the gradient so the superclass output lies over the filled background.
		super.drawSelf(g);
	}
	
	protected void drawGradientBackground(GraphicsContext g) {
		RgbColor c1 = topColor;	//上
		RgbColor c2 = bottomColor;	//下
		if(pressed || !enabled){
			//押下時・無効時は暗い色
			c1 = c1.darker();
			c2 = c2.darker();
		}
		// The gradient begins at the top of the padded box and ends paddingY below its bottom
		// edge; with y 100, height 20 and paddingY 8 it runs from 92 to 136, while the filled box
		// spans 92 to 128.
		LinearShaderSource shader = new LinearShaderSource(x,y - paddingY,c1,x,y + height + paddingY + paddingY,c2);
		g.setShader(shader);
		g.fillRoundRect(x - paddingX,y - paddingY,width + paddingX + paddingX,height + paddingY + paddingY,6,6);
		// The shader is cleared so later fills on the same context are not painted with this
		// gradient.
		g.setShader(null);
	}

}
