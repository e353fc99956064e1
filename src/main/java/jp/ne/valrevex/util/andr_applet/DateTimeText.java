package jp.ne.valrevex.util.andr_applet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local date and time text of a moment. The texts run from the year down to the second with
 * zero padding, so they sort as strings in time order.
 */
public class DateTimeText {
	private final Date date;

	/** The current moment. */
	public DateTimeText() {
		this(System.currentTimeMillis());
	}

	/** The moment ms milliseconds after 1970-01-01 00:00 UTC. */
	public DateTimeText(long ms) {
		date = new Date(ms);
	}

	/** For example "2024/03/05 09:07:02". */
	public String toDateTimeString() {
		// Locale.US keeps ASCII digits whatever the device locale; the device's default time zone
		// applies. A new formatter per call means no formatter is shared between threads.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(date);
	}

	/** For example "2024/03/05". */
	public String toDateString() {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
	}
}
