/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;

public final class MimeTypeUtils {
	private MimeTypeUtils() {
	}

	/** The canonical (IANA) name of the given charset, e.g. "UTF-8" for "utf8". */
	public static String getIANAEncodingName(String encoding) {
		return Charset.forName(encoding).name();
	}
}
