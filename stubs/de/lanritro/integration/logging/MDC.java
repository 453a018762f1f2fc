/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.logging;

public final class MDC {
	private static final ThreadLocal<String> ACTION_LABEL = new ThreadLocal<>();

	private MDC() {
	}

	/** The label of the action now running on this thread, as the host set it. */
	public static String getActionLabel() {
		return ACTION_LABEL.get();
	}

	public static void setActionLabel(String label) {
		ACTION_LABEL.set(label);
	}
}
