/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;

public final class X4DocumentFactory {
	private X4DocumentFactory() {
	}

	public static X4Document createX4Document(String content, String encoding, String mimeType) {
		Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		return new X4Document(content.getBytes(charset), encoding, mimeType);
	}

	public static X4Document createX4Document(byte[] content, String encoding, String mimeType) {
		return new X4Document(content, encoding, mimeType);
	}

	public static X4Document createX4Document(Document document, String encoding, String mimeType) {
		return createX4Document(document.asXML(), encoding, mimeType);
	}
}
