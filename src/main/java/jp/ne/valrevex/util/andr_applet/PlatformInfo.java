package jp.ne.valrevex.util.andr_applet;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.InputDevice;

/**
 * What kind of device the game runs on.
 */
public abstract class PlatformInfo {
	/**
	 * True on a PC-like device: no touch screen, and a mouse is connected. There the game reads
	 * the mouse buttons instead of touches.
	 */
	public static boolean isMouseDevice() {
		// Any touch screen rules out mouse mode, even when a mouse is also connected.
		if (Resources.getSystem().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH) {
			return false;
		}
		for (int id : InputDevice.getDeviceIds()) {
			// getDevice can return null for an id whose device went away after getDeviceIds.
			InputDevice device = InputDevice.getDevice(id);
			if (device != null && device.supportsSource(InputDevice.SOURCE_MOUSE)) {
				return true;
			}
		}
		return false;
	}
}
