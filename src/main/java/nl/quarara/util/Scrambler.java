/*
 * Maps each character on its own, so the output is always as long as the input, and unscramble
 * simply reuses scramble.
 */
package nl.quarara.util;

/**
 * Scrambles a string: letters rotate 13 places within their case, digits 5 places,
 * all other characters stay where they are.
 */
public class Scrambler {

	public static String scramble(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Example: 'y' is 24, plus 13 is 37, and 37 mod 26 is 11, giving 'l'.
			if (c >= 'a' && c <= 'z') c = (char) ('a' + (c - 'a' + 13) % 26);
			else if (c >= 'A' && c <= 'Z') c = (char) ('A' + (c - 'A' + 13) % 26);
			else if (c >= '0' && c <= '9') c = (char) ('0' + (c - '0' + 5) % 10);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Both rotations are half way round, so scrambling again gives the original back.
	 */
	public static String unscramble(String s) {
		return scramble(s);
	}
}
