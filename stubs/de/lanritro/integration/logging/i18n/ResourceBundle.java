/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.logging.i18n;

public final class ResourceBundle {
	private final java.util.ResourceBundle bundle;

	private ResourceBundle(java.util.ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static ResourceBundle getInstance(String baseName) {
		return new ResourceBundle(java.util.ResourceBundle.getBundle(baseName.replace('/', '.')));
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
