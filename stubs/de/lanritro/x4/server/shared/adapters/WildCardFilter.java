/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.x4.server.shared.adapters;

import org.apache.commons.io.FilenameUtils;

public class WildCardFilter {

	/** Whether the name matches the wildcard pattern; every name passes a null or blank filter. */
	public boolean isIncludedInFilter(String name, String filter) {
		return filter == null || filter.isBlank() || FilenameUtils.wildcardMatch(name, filter);
	}
}
