/*
 * Drives XrouteFilesystem.execute once per call against a JUnit temporary directory and checks
 * both the returned document text and the integer status. The helper run builds the parameter map
 * from key=value strings with DIR replaced by the temporary path. It adds an optional document or
 * list under input, then stores getStatus in a field each test reads right after the call. The
 * tests expect 1 when work was done, 0 when there was nothing to do or the target already existed,
 * and -1 on failure. File contents and existence are checked afterwards to show what a failed call
 * left in place.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each action through XrouteFilesystem.execute, with the parameter map as the host passes it. */
class XrouteFilesystemTest {

	/**
	 * JUnit gives each test method a new empty directory and removes it afterwards, so tests share
	 * no files.
	 */
	@TempDir
	Path dir;

	/**
	 * Holds the status of the latest run. Each run builds a new XrouteFilesystem, so nothing
	 * carries over between calls.
	 */
	private int status;

	private String run(String... keyValues) {
		return run(null, keyValues);
	}

	/**
	 * Each keyValue must contain '=' or pair[1] throws ArrayIndexOutOfBoundsException. Every
	 * occurrence of DIR is replaced, so path=DIR/in becomes the temporary path followed by /in.
	 */
	private String run(Object input, String... keyValues) {
		Map<String, Object> params = new HashMap<>();
		for (String keyValue : keyValues) {
			String[] pair = keyValue.split("=", 2);
			params.put(pair[0], pair[1].replace("DIR", dir.toString()));
		}
		// A null input leaves the key out entirely, which matches the map Example builds when
		// there is no input argument.
		if (input != null) {
			params.put("input", input);
		}
		// execute is called directly, without init, Activate or Passivate around it.
		XrouteFilesystem xroute = new XrouteFilesystem();
		X4Document result = xroute.execute(params);
		status = xroute.getStatus();
		// The result is decoded as UTF-8. A null result stays null so tests can assert that no
		// document came back.
		return result == null ? null : new String(result.getAsByteArray(), StandardCharsets.UTF_8);
	}

	private static X4Document doc(String text) {
		return X4DocumentFactory.createX4Document(text, "UTF-8", "text/plain");
	}

	private Path file(String name, String content) throws IOException {
		Path file = dir.resolve(name);
		// Parent folders are created first, so names such as in/sub/b.txt work. writeString
		// replaces any existing file and returns its path.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	private String read(String name) throws IOException {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void listNamesEachFileAndFolder() throws IOException {
		file("in/a.txt", "a");
		file("in/sub/b.txt", "b");
		String list = run("action=list", "path=DIR/in");
		assertEquals(1, status);
		// The list XML is checked only by substrings: a file name closes a file element and a
		// folder name closes a directory element.
		assertTrue(list.contains(">a.txt</file>") && list.contains(">sub</directory>"), list);
	}

	@Test
	void receiveReadsTheFileAndDeletesIt() throws IOException {
		file("in/a.txt", "content");
		// The action is written Receive here and receive elsewhere, and both spellings are
		// expected to work.
		assertEquals("content", run("action=Receive", "path=DIR/in", "documentname=a.txt", "delete=true"));
		assertEquals(1, status);
		assertFalse(Files.exists(dir.resolve("in/a.txt")));
		file("in/b.txt", "kept");
		// With an unknown file.encoding the second receive is expected to fail with -1 and leave
		// b.txt in place even though delete=true. The finally block restores the property so later
		// tests see the real encoding.
		String encoding = System.getProperty("file.encoding");
		System.setProperty("file.encoding", "unknown-encoding");
		try {
			run("action=receive", "path=DIR/in", "documentname=b.txt", "delete=true");
		} finally {
			System.setProperty("file.encoding", encoding);
		}
		assertEquals(-1, status);
		assertEquals("kept", read("in/b.txt"));
	}

	@Test
	void receiveDirectoryCopiesFilesAndFoldersIntoDir() throws IOException {
		file("in/a.txt", "a");
		file("in/sub/b.txt", "b");
		Files.createDirectories(dir.resolve("out"));
		// input_type=directory copies the tree under path into dir, and max=* lifts the count
		// limit. The call returns no document, and the source files are gone afterwards.
		assertNull(run("action=receive", "path=DIR/in", "input_type=directory", "dir=DIR/out", "max=*",
				"delete=true"));
		assertEquals(1, status);
		assertEquals("a", read("out/a.txt"));
		assertEquals("b", read("out/sub/b.txt"));
		assertFalse(Files.exists(dir.resolve("in/a.txt")));
		file("in/c.txt", "c");
		// A folder named c.txt in the target blocks copying the file c.txt. The test expects -1
		// and c.txt still in the source despite delete=true.
		file("out/c.txt/x.txt", "x");
		run("action=receive", "path=DIR/in", "input_type=directory", "dir=DIR/out", "delete=true");
		assertEquals(-1, status);
		assertEquals("c", read("in/c.txt"));
	}

	@Test
	void sendWritesTheDocument() throws IOException {
		assertEquals("hello", run(doc("hello"), "action=send", "path=DIR", "documentname=a.txt"));
		assertEquals(1, status);
		assertEquals("hello", read("a.txt"));
	}

	@Test
	void sendWritesEachDocumentOfAListUnderItsName() throws IOException {
		// The names in documentname are split on ';' and paired with the list in order: the first
		// document goes to a.txt and the second to b.txt.
		run(List.of(doc("A"), doc("B")), "action=send", "path=DIR", "documentname=a.txt;b.txt");
		assertEquals(1, status);
		assertEquals("A", read("a.txt"));
		assertEquals("B", read("b.txt"));
	}

	@Test
	void sendDirectoryCopiesFromDirIntoPath() throws IOException {
		file("src/a.txt", "a");
		Files.createDirectories(dir.resolve("dst"));
		// For send the direction is the reverse of receive: dir is the source and path is the
		// target. delete=false keeps the source file.
		run("action=send", "path=DIR/dst", "input_type=directory", "dir=DIR/src", "delete=false");
		assertEquals(1, status);
		assertEquals("a", read("dst/a.txt"));
		assertTrue(Files.exists(dir.resolve("src/a.txt")));
	}

	@Test
	void appendAddsToTheEndOfTheFile() throws IOException {
		file("a.txt", "one");
		run(doc("-two"), "action=append", "path=DIR", "documentname=a.txt");
		run(doc("-three"), "action=append", "path=DIR", "documentname=a.txt");
		assertEquals(1, status);
		assertEquals("one-two-three", read("a.txt"));
		file("f/x.txt", "x");
		// The name f is a folder, so appending a document to it is expected to give -1.
		run(doc("more"), "action=append", "path=DIR", "documentname=f");
		assertEquals(-1, status);
		file("src/f", "more");
		// A directory append of src/f onto the folder f is expected to fail too, and the check on
		// f/x.txt shows the folder's content was left untouched.
		run("action=append", "path=DIR", "input_type=directory", "dir=DIR/src", "delete=false");
		assertEquals(-1, status);
		assertEquals("x", read("f/x.txt"));
	}

	@Test
	void deleteByDocumentnameAndByFilter() throws IOException {
		file("a.txt", "a");
		file("b.txt", "b");
		file("c.xml", "c");
		run("action=delete", "path=DIR", "documentname=a.txt");
		assertEquals(1, status);
		assertFalse(Files.exists(dir.resolve("a.txt")));
		// The filter removes b.txt but not c.xml. Running the same filter again finds nothing and
		// gives 0 instead of 1.
		run("action=delete", "path=DIR", "filter=*.txt");
		assertEquals(1, status);
		assertFalse(Files.exists(dir.resolve("b.txt")));
		assertTrue(Files.exists(dir.resolve("c.xml")));
		run("action=delete", "path=DIR", "filter=*.txt");
		assertEquals(0, status);
	}

	@Test
	void deldirRemovesEmptyAndWithDeleteFullFolders() throws IOException {
		Files.createDirectories(dir.resolve("empty"));
		file("full/sub/a.txt", "a");
		run("action=deldir", "path=DIR", "documentname=empty");
		assertEquals(1, status);
		// Without delete=true a non-empty folder is kept, as the test further down shows. With it,
		// full goes together with its subtree.
		run("action=deldir", "path=DIR", "documentname=full", "delete=true");
		assertEquals(1, status);
		assertFalse(Files.exists(dir.resolve("empty")) || Files.exists(dir.resolve("full")));
	}

	@Test
	void deldirByFilterRemovesMatchingFoldersOnlyUpToMax() throws IOException {
		Files.createDirectories(dir.resolve("d1"));
		Files.createDirectories(dir.resolve("d3"));
		Files.createDirectories(dir.resolve("e1"));
		file("d2.txt", "x");
		// Without max only one matching folder is removed, and which one is not fixed, so the !=
		// check accepts either d1 or d3. d2.txt matches d* but is a file, and e1 does not match.
		run("action=deldir", "path=DIR", "filter=d*");
		assertEquals(1, status);
		assertTrue(Files.exists(dir.resolve("d1")) != Files.exists(dir.resolve("d3")));
		// max=* removes every remaining matching folder.
		run("action=deldir", "path=DIR", "filter=d*", "max=*");
		assertFalse(Files.exists(dir.resolve("d1")) || Files.exists(dir.resolve("d3")));
		assertTrue(Files.exists(dir.resolve("e1")) && Files.exists(dir.resolve("d2.txt")));
	}

	@Test
	void deldirKeepsANonEmptyFolderWithoutDelete() throws IOException {
		file("full/a.txt", "a");
		run("action=deldir", "path=DIR", "documentname=full");
		assertEquals(-1, status);
		assertTrue(Files.exists(dir.resolve("full/a.txt")));
	}

	@Test
	void mkdirCreatesNestedFoldersAndReportsAnExistingOne() {
		run("action=mkdir", "path=DIR", "documentname=a/b/c");
		assertEquals(1, status);
		assertTrue(Files.isDirectory(dir.resolve("a/b/c")));
		run("action=mkdir", "path=DIR", "documentname=a/b/c");
		assertEquals(0, status);
	}

	@Test
	void unknownActionIsUnsupported() {
		// An unknown action returns the text itself as the document, together with status -1.
		assertEquals("Unsupported operation.", run("action=rename", "path=DIR"));
		assertEquals(-1, status);
	}

	@Test
	void missingRequiredParametersGiveTheGeneralError() throws IOException {
		file("in/a.txt", "a");
		String error = "General File Error (see log for details).";
		// Each call below lacks or misstates one parameter: list has no path, delete=yes is not
		// true or false, a directory receive has no dir, and a send of one document or a list has
		// no documentname. All of them return the same text.
		assertEquals(error, run("action=list"));
		assertEquals(-1, status);
		assertEquals(error, run("action=receive", "path=DIR/in", "documentname=a.txt", "delete=yes"));
		assertEquals(-1, status);
		assertEquals(error, run("action=receive", "path=DIR/in", "input_type=directory", "delete=false"));
		assertEquals(-1, status);
		assertEquals(error, run(doc("x"), "action=send", "path=DIR"));
		assertEquals(-1, status);
		assertEquals(error, run(List.of(doc("x")), "action=send", "path=DIR"));
		assertEquals(-1, status);
		// The failed receive with delete=yes left the source file in place.
		assertTrue(Files.exists(dir.resolve("in/a.txt")));
	}

	@Test
	void receiveOfNoMatchAndListOfEmptyFolderGiveStatusZero() throws IOException {
		Files.createDirectories(dir.resolve("empty"));
		// No match returns no document at all, while an empty folder list returns an empty list
		// element, and both give status 0.
		assertNull(run("action=receive", "path=DIR/empty", "filter=*.txt", "delete=false"));
		assertEquals(0, status);
		assertEquals("<list/>", run("action=list", "path=DIR/empty"));
		assertEquals(0, status);
	}

	@Test
	void listFilterTakesSeveralPatterns() throws IOException {
		file("a.xml", "a");
		file("b.txt", "b");
		file("c.csv", "c");
		// Several wildcard patterns in one filter are separated by ';'.
		String list = run("action=list", "path=DIR", "filter=*.xml;*.txt");
		assertTrue(list.contains("a.xml") && list.contains("b.txt") && !list.contains("c.csv"), list);
	}

	@Test
	void maxLimitsADirectoryCopy() throws IOException {
		file("in/a.txt", "a");
		file("in/b.txt", "b");
		file("in/c.txt", "c");
		Files.createDirectories(dir.resolve("out"));
		// No input_type is given, yet the files are expected to land in dir. max=2 caps the copy
		// so out ends with exactly two of the three files.
		run("action=receive", "path=DIR/in", "dir=DIR/out", "max=2", "delete=false");
		assertEquals(1, status);
		assertEquals(2, dir.resolve("out").toFile().list().length);
	}
}
