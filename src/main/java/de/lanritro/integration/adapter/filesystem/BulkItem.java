package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Container for file-/directory meta data and content with status to track state of nio/transfer operations.
 * <p>
 * {@link #isDirectory()} and {@link #isFile()} are most commonly used on access to this
 * container.
 */
@Copyright("Copyright by Example Vendor. All rights reserved.")
public class BulkItem {
	/** Detected meta information so far about this FS entry */
	ItemType type = ItemType.MISSING;
	/** Full path to filesystem entry */
	Path absolut;
	/** Path to filesystem entry relative to the base it was resolved from */
	Path relative;
	/** File content if path was detected as file */
	byte[] data;
	/** Not null if error happened while handling this filesystem item */
	Throwable error;
	/** Target location where item content has been or will be saved */
	Path targetAbsolut;
	/** Target location where item content has been or will be saved, relative to the target base */
	Path targetRelative;

	/**
	 * @return true when previously detected {@link #type} was {@link ItemType#FILE}
	 */
	public boolean isFile() {
		return ItemType.FILE.equals(type);
	}

	/**
	 * @return true when previously detected {@link #type} was {@link ItemType#DIRECTORY}
	 */
	public boolean isDirectory() {
		return ItemType.DIRECTORY.equals(type);
	}

	/**
	 * Construct new item for the entry resolved against the base path and detect its type.
	 * <p>
	 * 
	 * @param base
	 *        parent entry used to resolve the file/directory
	 * @param relative
	 *        the filesystem entry path relative to the parent
	 * @return new item including detected {@link #type}
	 */
	public static BulkItem ofBase(final Path base, final Path relative) {
		final BulkItem item = new BulkItem();
		// If relative is itself absolute, Path.resolve returns it unchanged and base is ignored.
		item.absolut = base.resolve(relative);
		item.relative = relative;
		// The type is detected once, here. Later filesystem changes show up only if autodetectType
		// is called and assigned again.
		item.type = item.autodetectType();
		return item;
	}

	/**
	 * Check single path for certain types.
	 * <p>
	 * 
	 * @return the detected type of {@link #absolut}
	 */
	public ItemType autodetectType() {
		// Files.exists follows symbolic links, so a link whose target is gone counts as MISSING.
		if (!Files.exists(absolut)) {
			return ItemType.MISSING;
		} else if (Files.isDirectory(absolut)) {
			return ItemType.DIRECTORY;
		} else if (Files.isRegularFile(absolut)) {
			return ItemType.FILE;
		}
		// Second try through the basic attribute view. An IOException is logged at debug level and
		// leads to OTHER instead of propagating.
		try {
			final BasicFileAttributes attrib = Files.getFileAttributeView(absolut, BasicFileAttributeView.class)
					.readAttributes();
			if (attrib.isDirectory()) {
				return ItemType.DIRECTORY;
			} else if (attrib.isRegularFile()) {
				return ItemType.FILE;
			}
		} catch (final IOException e) {
			Bulk.LOGGER.debug(
					"Failed to get BasicFileAttributes for classification of the filesystem entry, continue as type OTHER",
					e);
		}
		// Also reached when the attributes report neither a directory nor a regular file.
		return ItemType.OTHER;
	}
}
