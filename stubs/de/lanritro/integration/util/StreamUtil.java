/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
	private StreamUtil() {
	}

	public static long streamCopy(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}
}
