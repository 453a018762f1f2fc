/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.util;

import org.apache.commons.io.FilenameUtils;

/** Matches names against one wildcard pattern ('*' and '?'). */
public class SimpleGlobber {
	private String matchSpec = "*";

	public void setMatchSpec(String matchSpec) {
		this.matchSpec = matchSpec;
	}

	public boolean isMatched(String name) {
		return FilenameUtils.wildcardMatch(name, matchSpec);
	}
}
