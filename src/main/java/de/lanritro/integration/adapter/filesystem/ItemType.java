package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;

import java.util.Optional;

/**
 * Type information of a single file-/directory {@link BulkItem}.
 */
@Copyright("Copyright by Example Vendor. All rights reserved.")
public enum ItemType {
	/** Filesystem entry was not found at all */
	MISSING(null),
	/** Fallback not further categorized filesystem entry */
	OTHER(null),
	/** Exception or error was encountered while trying detect type or accessing contents */
	ERROR("Error"),
	/** Filesystem entry is a plain file */
	FILE("File"),
	/** Filesystem entry is a directory */
	DIRECTORY("Directory");

	/**
	 * Empty for MISSING and OTHER, which carry no name.
	 */
	private final Optional<String> elementName;

	private ItemType(final String name) {
		// ofNullable turns the null argument into an empty Optional, so elementName never returns
		// null.
		elementName = Optional.ofNullable(name);
	}

	public Optional<String> elementName() {
		return elementName;
	}
}
