/*
 * Tests each FileSystemAdapter operation by calling its annotated methods directly with a document
 * and then checking the files under a JUnit temporary directory. The adapter helper builds a new
 * adapter for each call and fills its configuration bean through Example.configure, so settings
 * that are not named take their AdapterParameter defaults. Results that are not documents, an
 * EntryElement or the Entries list, are marshalled with JAXB and checked by substring. Failures
 * surface as AdapterExecutionException, whose messages are compared exactly, and after exists the
 * status is expected to be 1 for a found entry and 0 otherwise.
 */
package de.lanritro.integration.adapter.filesystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Example;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each operation on a FileSystemAdapter whose configuration bean is filled as the host fills it. */
class FileSystemAdapterTest {

	/**
	 * JUnit gives each test method a new empty directory and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/** The adapter with its configuration bean filled by the example, as the host fills it. */
	private FileSystemAdapter adapter(Map<String, String> settings) throws Exception {
		FileSystemAdapter adapter = new FileSystemAdapter();
		Map<String, String> values = new HashMap<>();
		// DIR is replaced in every value, including settings such as addNewline where it does not
		// occur.
		settings.forEach((key, value) -> values.put(key, value.replace("DIR", dir.toString())));
		// Every annotated field is set, either from these settings or from its defaultValue.
		Example.configure(adapter.getConfigurationBean(), values);
		return adapter;
	}

	private FileSystemAdapter adapter(String path) throws Exception {
		return adapter(Map.of("path", path));
	}

	private static X4Document doc(String text) {
		// The content type is null here, unlike the text/plain that XrouteFilesystemTest uses.
		return X4DocumentFactory.createX4Document(text, "UTF-8", null);
	}

	private static String xml(Object result) {
		StringWriter out = new StringWriter();
		JAXB.marshal(result, out);
		return out.toString();
	}

	private Path file(String name, String content) throws IOException {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	@Test
	void writeFileCreatesFoldersAndReplacesTheFile() throws Exception {
		X4Document input = doc("second");
		adapter("DIR/new/a.txt").writeFile(doc("first"));
		// The second write replaces the file rather than adding to it, and writeFile returns the
		// very input object it was given, which assertSame checks.
		assertSame(input, adapter("DIR/new/a.txt").writeFile(input));
		assertEquals("second", Files.readString(dir.resolve("new/a.txt")));
	}

	@Test
	void appendFileAddsAtTheEnd() throws Exception {
		file("a.txt", "one");
		adapter("DIR/a.txt").appendFile(doc("two"));
		assertEquals("onetwo", Files.readString(dir.resolve("a.txt")));
	}

	@Test
	void readFileGivesTheFileBytes() throws Exception {
		file("a.txt", "content\r\n");
		// The bytes come back unchanged, CRLF included. The expected array uses the platform
		// charset, which for this ASCII text gives the same bytes writeString wrote.
		assertArrayEquals("content\r\n".getBytes(), adapter("DIR/a.txt").readFile(doc("")).getAsByteArray());
	}

	@Test
	void deleteRemovesAFolderWithItsContents() throws Exception {
		file("d/sub/a.txt", "a");
		// delete removes a non-empty folder together with everything under it.
		adapter("DIR/d").delete(doc(""));
		assertFalse(Files.exists(dir.resolve("d")));
	}

	@Test
	void copyCopiesAFile() throws Exception {
		file("a.txt", "a");
		// Copy creates the missing folder to and leaves the source file where it was.
		adapter(Map.of("path", "DIR/a.txt", "targetPath", "DIR/to/b.txt")).copyFile(doc(""));
		assertEquals("a", Files.readString(dir.resolve("to/b.txt")));
		assertTrue(Files.exists(dir.resolve("a.txt")));
	}

	@Test
	void moveMovesAFolder() throws Exception {
		file("d/a.txt", "a");
		// Move works on a folder too, taking its contents and leaving no source behind.
		adapter(Map.of("path", "DIR/d", "targetPath", "DIR/e")).moveFile(doc(""));
		assertEquals("a", Files.readString(dir.resolve("e/a.txt")));
		assertFalse(Files.exists(dir.resolve("d")));
	}

	@Test
	void existsDescribesTheEntry() throws Exception {
		Path file = file("a.txt", "a");
		FileSystemAdapter adapter = adapter("DIR/a.txt");
		String entry = xml(adapter.exists(doc("")));
		assertTrue(entry.contains("<Entry>") && entry.contains("<name>a.txt</name>")
				&& entry.contains("<directory>false</directory>") && entry.contains("<path>" + file + "</path>"), entry);
		assertEquals(1, adapter.getStatus().getStatus());
	}

	@Test
	void createFolderCreatesParents() throws Exception {
		adapter("DIR/a/b/c").createFolder(doc(""));
		assertTrue(Files.isDirectory(dir.resolve("a/b/c")));
	}

	@Test
	void listFolderGivesAnEntryForEachFileAndFolder() throws Exception {
		file("a.txt", "a");
		Files.createDirectories(dir.resolve("sub"));
		String entries = xml(adapter("DIR").listFolder(doc("")));
		assertTrue(entries.contains("<Entries>") && entries.contains("<name>a.txt</name>")
				&& entries.contains("<name>sub</name>") && entries.contains("<directory>true</directory>"), entries);
	}

	@Test
	void missingPathsAreReported() throws Exception {
		String path = "Parameter 'path' needs to be set for this Operation!";
		String both = "Parameter 'path' & 'targetPath' need to be set for this Operation!";
		// An empty path counts as not set. Copy and move need both path and targetPath, and they
		// report that with a separate message.
		assertEquals(path, assertThrows(AdapterExecutionException.class, () -> adapter("").readFile(doc(""))).getMessage());
		FileSystemAdapter noTarget = adapter("DIR");
		assertEquals(both, assertThrows(AdapterExecutionException.class, () -> noTarget.copyFile(doc(""))).getMessage());
		assertEquals(both, assertThrows(AdapterExecutionException.class, () -> noTarget.moveFile(doc(""))).getMessage());
	}

	@Test
	void appendFileNewlineRules() throws Exception {
		file("crlf.txt", "a\r\nb");
		// auto on a file whose text uses CRLF puts \r\n before the appended c.
		adapter(Map.of("path", "DIR/crlf.txt", "addNewline", "auto")).appendFile(doc("c"));
		assertEquals("a\r\nb\r\nc", Files.readString(dir.resolve("crlf.txt")));
		file("lf.txt", "a\n");
		// windows adds nothing when the file already ends with a line break, so the result is
		// a\nb.
		adapter(Map.of("path", "DIR/lf.txt", "addNewline", "windows")).appendFile(doc("b"));
		assertEquals("a\nb", Files.readString(dir.resolve("lf.txt")));
		file("empty.txt", "");
		// On an empty file unix adds no break. The second append then finds text and puts \n
		// before b.
		adapter(Map.of("path", "DIR/empty.txt", "addNewline", "unix")).appendFile(doc("a"));
		assertEquals("a", Files.readString(dir.resolve("empty.txt")));
		adapter(Map.of("path", "DIR/empty.txt", "addNewline", "unix")).appendFile(doc("b"));
		assertEquals("a\nb", Files.readString(dir.resolve("empty.txt")));
		// auto on a file that does not exist creates it holding only the appended text.
		adapter(Map.of("path", "DIR/new.txt", "addNewline", "auto")).appendFile(doc("a"));
		assertEquals("a", Files.readString(dir.resolve("new.txt")));
	}

	@Test
	void nameFilterHidesEntriesAndAMissingPathIsAnEmptyEntry() throws Exception {
		file("a.txt", "a");
		file("b.xml", "b");
		// nameFilter hides the entries that do not match it from the list.
		String entries = xml(adapter(Map.of("path", "DIR", "nameFilter", "*.xml")).listFolder(doc("")));
		assertTrue(entries.contains("b.xml") && !entries.contains("a.txt"), entries);
		FileSystemAdapter hidden = adapter(Map.of("path", "DIR/a.txt", "nameFilter", "*.xml"));
		// An entry hidden by the filter and a missing path both give an Entry with no name
		// element, built by the no-argument constructor, and status 0.
		assertFalse(xml(hidden.exists(doc(""))).contains("<name>"));
		assertEquals(0, hidden.getStatus().getStatus());
		FileSystemAdapter missing = adapter("DIR/none.txt");
		assertFalse(xml(missing.exists(doc(""))).contains("<name>"));
		assertEquals(0, missing.getStatus().getStatus());
	}

	@Test
	void deleteAndListFolderOfAMissingPathFail() throws Exception {
		FileSystemAdapter missing = adapter("DIR/none");
		// Unlike exists, delete and listFolder throw for a missing path, and listFolder throws
		// with this exact message.
		assertThrows(AdapterExecutionException.class, () -> missing.delete(doc("")));
		assertEquals("Path does not exist",
				assertThrows(AdapterExecutionException.class, () -> missing.listFolder(doc(""))).getMessage());
	}
}
