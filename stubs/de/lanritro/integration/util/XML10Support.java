/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util;

public final class XML10Support {
	private XML10Support() {
	}

	/** Drops every character that XML 1.0 does not allow. */
	public static String filterToValidXmlString(String text) {
		StringBuilder valid = new StringBuilder(text.length());
		text.codePoints().filter(XML10Support::isAllowed).forEach(valid::appendCodePoint);
		return valid.toString();
	}

	private static boolean isAllowed(int c) {
		return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
				|| (c >= 0x10000 && c <= 0x10FFFF);
	}
}
