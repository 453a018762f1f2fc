/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util;

import java.net.URLConnection;

public final class FSUtils {
	private FSUtils() {
	}

	/** The MIME type the file name suggests, or null when its ending is not known. */
	public static String getMimeType(String path) {
		return URLConnection.guessContentTypeFromName(path);
	}
}
