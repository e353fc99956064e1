/*
 * Supplies the Shader that GraphicsContext.setShader puts on its paint.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Shader;

public interface ShaderProvider {
	public Shader getShader();
}
