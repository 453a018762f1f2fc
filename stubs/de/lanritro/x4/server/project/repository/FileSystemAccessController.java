/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.x4.server.project.repository;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Hands out one read-write lock per file path, shared by all who write to that path. */
public enum FileSystemAccessController {
	INSTANCE;

	private final Map<Path, ReentrantReadWriteLock> locks = new ConcurrentHashMap<>();

	public ReentrantReadWriteLock getLockFor(Path path) {
		return locks.computeIfAbsent(path.toAbsolutePath().normalize(), p -> new ReentrantReadWriteLock());
	}
}
