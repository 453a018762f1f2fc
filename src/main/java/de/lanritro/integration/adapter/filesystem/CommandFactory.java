/*
 * Creates one Command; CommandRepository keeps one factory per action name.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;

@Copyright("Copyright by Example Vendor. All rights reserved.")
public interface CommandFactory {

	public Command createCommand();

}
