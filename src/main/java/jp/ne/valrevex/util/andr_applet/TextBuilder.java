/*
 * Collects text and int values in call order in a StringBuilder; length and toString report what
 * has been collected.
 */
package jp.ne.valrevex.util.andr_applet;

public class TextBuilder {
	public TextBuilder() {
		buf = new StringBuilder();
	}

	public void appendNumber(int aValue) {
		buf.append(aValue);
	}

	public void append(String aValue) {
		buf.append(aValue);
	}

	public int length() {
		return buf.length();
	}

	public String toString() {
		return buf.toString();
	}

	private StringBuilder buf;
}
