package jp.ne.valrevex.util.andr_applet;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the stored password out of plain sight: encode before saving it, decrypt after reading
 * it back. decrypt(encode(s)) gives s.
 */
public abstract class PasswordCipher {
	public static String encode(String plain) {
		byte[] b = plain.getBytes(StandardCharsets.UTF_8);
		// Each byte is mixed with its position before the Base64 step.
		for (int i = 0; i < b.length; i++) {
			// The mask for position i is 0x5a + 7 * i, kept to its low 8 bits: 0x5a, 0x61, 0x68
			// and so on. XOR with the same mask again undoes it, which decrypt relies on.
			b[i] ^= (byte) (0x5a + i * 7);
		}
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	/** Returns null for null, as read when nothing is stored. */
	public static String decrypt(String encoded) {
		if (encoded == null) {
			return null;
		}
		// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
		byte[] b = Base64.decode(encoded, Base64.NO_WRAP);
		for (int i = 0; i < b.length; i++) {
			b[i] ^= (byte) (0x5a + i * 7);
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	/** True if any character takes more than one byte in UTF-8 (outside ASCII). */
	public static boolean hasMultiByteChar(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Any UTF-16 unit above 0x7f, surrogates included, takes two or more bytes in UTF-8.
			if (0x7f < s.charAt(i)) {
				return true;
			}
		}
		return false;
	}
}
