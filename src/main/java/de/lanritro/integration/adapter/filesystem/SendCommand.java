/*
 * Writes documents to the file system. execute hands the parameter map to send, which parses max
 * ("*" as 0, absent as 1) and picks a mode from input_type. In directory mode, Utils.copyAll
 * copies matching files from dir into path. In every other mode, the X4Document or list of
 * X4Documents in "input" is written under path, named from documentname. Each single write goes
 * through sendFile, which holds the FileSystemAccessController write lock for the target path,
 * writes a .tmp work file and renames it onto the target. Failures set status to -1 for getStatus,
 * and success leaves it unchanged.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.StreamUtil;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.x4.server.project.repository.FileSystemAccessController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright(value = "Copyright by LanriTro GmbH. All rights reserved.")
public class SendCommand implements Command {

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SendCommand.class);

	/** The bundle. */
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/** The status. */
	private int status = 1;

	private X4Document send(Map<String, Object> parameters) {
		X4Document doc = null;

		String str_max = (String) parameters.get("max");
		int max = 0;
		boolean append = false;
		String encoding = (String) parameters.get("encoding");

		if (str_max == null || str_max.length() == 0) {
			max = 1;
		} else {
			if (str_max.equalsIgnoreCase("*")) {
				max = 0;
			} else {
				// A value other than empty or "*" must be an integer; anything else throws
				// NumberFormatException out of send and execute.
				max = Integer.parseInt(str_max);
			}
		}

		String path = (String) parameters.get("path");
		if (path == null) {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "path"));
			status = -1;
			return doc;
		}

		String input_type = (String) parameters.get("input_type");
		if (input_type == null) {
			// Without input_type, the default max of 1 selects single-document mode, and any other
			// max, including "*", selects directory mode.
			if (max == 1) {
				input_type = "modules";
			} else {
				input_type = "directory";
			}
		}

		// Only "true", in any case, turns append on; every other value leaves it off.
		if (parameters.get("append") != null) {
			String str_append = (String) parameters.get("append");
			if (str_append.equalsIgnoreCase("true")) {
				append = true;
			}
		}

		if (input_type.equalsIgnoreCase("directory")) {

			String filter = (String) parameters.get("filter");
			if (filter != null) {
				filter = filter.trim();
			}
			if (filter == null || filter.length() == 0) {
				filter = "*";
			}

			String str_delete = (String) parameters.get("delete");
			// delete must be "true" or "false" in any case; a missing or other value stops with
			// status -1 before anything is copied.
			if (str_delete == null || !(str_delete.equalsIgnoreCase("true") || str_delete.equalsIgnoreCase("false"))) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), "delete"));
				status = -1;
				return doc;
			}

			boolean delete = false;
			if (str_delete.equalsIgnoreCase("true")) {
				delete = true;
			}
			if (str_delete.equalsIgnoreCase("false")) {
				delete = false;
			}

			String dir = (String) parameters.get("dir");
			if (dir == null) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), "dir"));
				status = -1;
				return doc;
			}

			// Source is dir and target is path, the reverse of the order ReceiveCommand passes;
			// append is forwarded as well.
			if (Utils.copyAll(dir, path, filter, max, delete, append)) {
				if (append) {
					LOGGER.debug("iXroute append successfull.");
				} else {
					LOGGER.debug("iXroute send successfull.");
				}
			} else {
				status = -1;
			}

			// Directory mode never returns a document; doc is still null here.
			return doc;

		} else {
			// input_type other than 'directory', by default 'modules'

			if (!path.endsWith(Utils.getFileSeparator())) {
				// The trailing separator lets documentname be appended directly, so "out" and
				// "a.xml" give "out/a.xml" when the separator is "/".
				path += Utils.getFileSeparator();
			}

			if (parameters.get("input") != null) {

				if (parameters.get("input") instanceof X4Document) {
					// The input document itself is returned, also when writing fails, so callers
					// must read getStatus to learn the outcome.
					doc = (X4Document) parameters.get("input");
					try {
						String documentname = (String) parameters.get("documentname");
						if (documentname == null || documentname.length() == 0) {
							LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "send",
									"documentname"));
							status = -1;
							return doc;
						}

						path += documentname;

						if (sendFile(doc, path, append, encoding)) {
							if (append) {
								LOGGER.debug("iXroute append successfull.");
							} else {
								LOGGER.debug("iXroute send successfull.");
							}
						} else {
							status = -1;
						}
					} catch (Exception e) {
						status = -1;
						LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "send",
								e.getMessage()), e);
					}

				} else if (parameters.get("input") instanceof List) {
					List<?> listFiles = (List<?>) parameters.get("input");
					Iterator<?> filesIterator = listFiles.iterator();
					String doc_name;
					String documentname = (String) parameters.get("documentname");

					if (documentname == null || documentname.length() == 0) {
						LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "send",
								"documentname"));
						status = -1;
						return doc;
					}

					// Names are split on ";" and paired with the documents in order. With
					// "a.xml;b.xml" and three documents, the third is not written and status is
					// not changed for it; surplus names are ignored.
					StringTokenizer doc_names = new StringTokenizer(documentname, ";");
					while (filesIterator.hasNext()) {
						// The cast sits outside the try, so an element that is not an X4Document
						// throws out of send instead of being logged.
						doc = (X4Document) filesIterator.next();
						try {
							if (doc_names.hasMoreTokens()) {
								doc_name = path + doc_names.nextToken();
								if (sendFile(doc, doc_name, append, encoding)) {
									if (append) {
										LOGGER.debug("iXroute append successfull.");
									} else {
										LOGGER.debug("iXroute send successfull.");
									}
								} else {
									status = -1;
								}
							}
						} catch (Exception e) {
							status = -1;
							LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"),
									"send", e.getMessage()), e);
						}
					}
				}
			} else {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "send", "input"));
				status = -1;
			}

		}
		// Returns null in directory mode and when input is missing. Otherwise it returns the input
		// document or the last list element handled. An input that is neither an X4Document nor a
		// List writes nothing and leaves status unchanged.
		return doc;
	}

	/**
	 * Returns true only when the content was copied and the work file was renamed onto target;
	 * exceptions inside the try are logged and turned into false.
	 */
	private boolean sendFile(X4Document source, String target, boolean append, String encoding) throws IOException {
		boolean completed = false;
		boolean targetDeleted = false;
		File temporaryWorkFile = new File(target + ".tmp");
		File targetFile = new File(target);

		// Sends to the same target path that use this lock wait for each other; the finally block
		// releases it on every path out of the try.
		ReentrantReadWriteLock lock = FileSystemAccessController.INSTANCE.getLockFor(targetFile.toPath());

		lock.writeLock().lock();

		try (InputStream in = makeSourceStream(source, encoding)) {
			// For append, the existing target is copied to the work file so the new content is added
			// after it; the target itself stays as it is until the final rename.
			if (append && targetFile.exists()) {
				Files.copy(targetFile.toPath(), temporaryWorkFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

			// In append mode the stream continues after the copied target content; without append,
			// an old work file is overwritten.
			try (OutputStream out = new FileOutputStream(temporaryWorkFile, append)) {
				StreamUtil.streamCopy(in, out);
				completed = true;
			}

			// File.renameTo can fail when the target already exists, depending on the platform, so
			// the target is deleted and the rename tried once more. A second failure throws, and
			// the catch below turns that into false.
			if (!temporaryWorkFile.renameTo(targetFile)) {
				targetDeleted = targetFile.delete();
				if (!temporaryWorkFile.renameTo(targetFile)) {
					throw new IOException(" Cannot rename to: " + target);
				}
			}

		} catch (Exception e) {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "send",
					e.getMessage()), e);
			completed = false;
		} finally {
			// Removes any work file left behind, unless the target was deleted for the second rename:
			// the work file then holds the only copy of the content.
			if (temporaryWorkFile.exists() && !targetDeleted) {
				temporaryWorkFile.delete();
			}
			lock.writeLock().unlock();
		}

		return completed;
	}

	private InputStream makeSourceStream(X4Document source, String encoding) throws UnsupportedEncodingException {
		InputStream in;
		// A non-blank encoding converts the document with that charset, and a conversion exception
		// there is caught by sendFile. A blank or null encoding uses the document's own stream.
		if (encoding != null && encoding.trim().length() > 0) {
			// get the document as byte array with the specified encoding
			in = new ByteArrayInputStream(source.getAsByteArray(encoding));
		} else {
			// get the document as stream with the default encoding
			in = source.getAsInputStream();
		}
		return in;
	}

	@Override
	public X4Document execute(Map<String, Object> parameters) {
		return send(parameters);
	}

	@Override
	public int getStatus() {
		return status;
	}

}
