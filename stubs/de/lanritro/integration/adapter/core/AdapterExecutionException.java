/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter.core;

/** The error of an adapter operation. */
public class AdapterExecutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AdapterExecutionException(String message) {
		super(message);
	}

	public AdapterExecutionException(Throwable cause) {
		super(cause);
	}

	public AdapterExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
