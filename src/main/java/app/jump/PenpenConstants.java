package app.jump;

import jp.ne.valrevex.util.andr_applet.RgbColor;

/**
 * Shared color and donation slider settings.
 */
public abstract class PenpenConstants {

	/**
	 * Brand color given as red, green and blue values.
	 */
	public static final RgbColor brandColor = new RgbColor(0x23, 0x5a, 0xe9);

	// One value per slider tier, in the same order as sliderDonationKeys.
	public static final int[] sliderDonationAmounts = {
		41000, 41000, 41000, 41000, 41000, 41000
	};

	// Keys for the six slider donation tiers — {low, middle, high, high5k, high10k, high30k}.
	public static final String[] sliderDonationKeys = {
		"penpen_slider_donation_low",   "penpen_slider_donation_middle",
		"penpen_slider_donation_high",  "penpen_slider_donation_high5k",
		"penpen_slider_donation_high10k", "penpen_slider_donation_high30k"
	};
}
