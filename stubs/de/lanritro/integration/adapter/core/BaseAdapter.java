/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter.core;

/** Base of the newer adapters: the host fills the configuration bean and reads the status back. */
public abstract class BaseAdapter {
	private final Status status = new Status();

	public abstract Object getConfigurationBean();

	public Status getStatus() {
		return status;
	}

	/** The status of the last operation: 1 unless the operation set another. */
	public static class Status {
		private int value = 1;

		public int getStatus() {
			return value;
		}

		public void setStatus(int value) {
			this.value = value;
		}
	}
}
