/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util.dom4j;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public final class DOM4jUtils {
	private DOM4jUtils() {
	}

	public static Document createDocumentWithRootElement(String rootName) {
		Document document = DocumentHelper.createDocument();
		document.addElement(rootName);
		return document;
	}
}
