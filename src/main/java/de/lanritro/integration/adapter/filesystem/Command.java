package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

@Copyright("Copyright by Example Vendor. All rights reserved.")
public interface Command {

	/**
	 * Executes the filesystem operation with the given request parameters.
	 * 
	 * @param o
	 *        request parameters
	 * @return the resulting document, may be null
	 */
	public X4Document execute(Map<String, Object> o);

	/**
	 * Result code of the last execute: 1 for success, 0 when nothing was done, -1 for failure. On
	 * -1 the caller swaps the returned document for an error document.
	 */
	public int getStatus();
}
