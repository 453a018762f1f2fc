/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter.core;

public enum AdapterParameterDataType {
	STRING, ARRAY
}
