/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

/** The command interface the host calls: init, Activate, execute and getStatus, then Passivate. */
public interface XrouteInterface {
	void init();

	boolean Activate();

	X4Document execute(Map<String, Object> params);

	int getStatus();

	boolean Passivate();
}
