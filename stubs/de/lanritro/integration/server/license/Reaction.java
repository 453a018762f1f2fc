/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.server.license;

public enum Reaction {
	Log
}
