/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util.x4documents;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** A document: its bytes, the encoding they are in (UTF-8 when none is given) and its MIME type. */
public class X4Document {
	private final byte[] content;
	private final String encoding;
	private final String mimeType;

	X4Document(byte[] content, String encoding, String mimeType) {
		this.content = content;
		this.encoding = encoding == null ? "UTF-8" : encoding;
		this.mimeType = mimeType;
	}

	public byte[] getAsByteArray() {
		return content.clone();
	}

	/** The content re-encoded from the document's own encoding into the given one. */
	public byte[] getAsByteArray(String targetEncoding) throws UnsupportedEncodingException {
		return new String(content, encoding).getBytes(targetEncoding);
	}

	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(content);
	}
}
