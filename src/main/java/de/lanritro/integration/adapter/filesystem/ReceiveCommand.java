package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.FSUtils;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads one file into a document ("modules") or copies matching files into "dir" ("directory");
 * getStatus() reports 1, 0 for nothing found, -1 on error.
 */
@Copyright(value = "Copyright by LanriTro GmbH. All rights reserved.")
public class ReceiveCommand implements Command {

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(ReceiveCommand.class);

	/** The bundle. */
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/** The status. */
	private int status = 1;

	private X4Document receive(Map<String, Object> parameters) {
		String str_max = (String) parameters.get("max");
		int max = 0;
		if (str_max == null || str_max.length() == 0) {
			max = 1;
		} else {
			if (str_max.equalsIgnoreCase("*")) {
				max = 0;
			} else {
				// "max" defaults to 1 and "*" means 0; any other value must be an integer, and a
				// NumberFormatException here escapes to the caller instead of setting status.
				max = Integer.parseInt(str_max);
			}
		}

		String path = (String) parameters.get("path");
		if (path == null) {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "path"));
			status = -1;
			return null;
		}

		String filter = (String) parameters.get("filter");
		if (filter != null) {
			filter = filter.trim();
		}

		String str_delete = (String) parameters.get("delete");
		// "delete" is mandatory and must be "true" or "false" in any case; anything else is
		// treated as missing.
		if (str_delete == null || !(str_delete.equalsIgnoreCase("true") || str_delete.equalsIgnoreCase("false"))) {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "delete"));
			status = -1;
			return null;
		}

		boolean delete = false;
		if (str_delete.equalsIgnoreCase("true")) {
			delete = true;
		}
		if (str_delete.equalsIgnoreCase("false")) {
			delete = false;
		}

		String input_type = (String) parameters.get("input_type");
		if (input_type == null) {
			// Without an explicit input_type, a single-file request reads into a document and
			// anything else copies a directory.
			if (max == 1) {
				input_type = "modules";
			} else {
				input_type = "directory";
			}
		}

		if (input_type.equals("directory")) {

			if (filter == null || filter.length() == 0) {
				filter = "*";
			}

			String dir = (String) parameters.get("dir");
			if (dir == null) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), "dir"));
				status = -1;
				return null;
			}

			if (!new File(path).exists()) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_dir_not_exists"), path));
				status = -1;
				return null;
			}

			// Directory mode always returns null; the outcome is reported only through status.
			if (Utils.copyAll(path, dir, filter, max, delete, false)) {
				LOGGER.debug("iXroute receive successfull.");
			} else {
				status = -1;
			}
			return null;

		} else {

			String documentname = (String) parameters.get("documentname");
			// One of documentname or filter has to be non-blank, otherwise there is no way to pick
			// a file.
			if ((documentname == null || documentname.trim().length() == 0)
					&& (filter == null || filter.trim().length() == 0)) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "receive",
						"documentname or filter"));
				status = -1;
				return null;
			}

			if (documentname == null || documentname.trim().length() < 1) {
				// suche im Filesystem nach entsprechenden dateien
				documentname = Utils.getDocName(path, filter);
				if (documentname == null) {
					LOGGER.warn(MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"),
							MDC.getActionLabel(), filter));
					// Nothing matched: status 0 with a null result, which differs from the -1 used
					// for errors.
					status = 0;
					return null;
				}
			}

			if (path.endsWith(Utils.getFileSeparator())) {
				path += documentname;
			} else {
				path = path + Utils.getFileSeparator() + documentname;
			}

			if (!new File(path).exists()) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_file_not_found"), MDC.getActionLabel(),
						path));
				status = -1;
				return null;
			}

			X4Document doc = receiveFile(path, delete);
			if (doc != null) {
				LOGGER.debug("iXroute receive successfull.");
				return doc;
			} else {
				status = -1;
				return null;
			}
		}
	}

	/**
	 * Reads the whole file into memory, wraps the bytes using the platform file.encoding and a MIME
	 * type derived from the name, and optionally deletes the file then; returns null on any failure.
	 */
	private X4Document receiveFile(String source, boolean delete) {
		File inputFile = new File(source);
		X4Document doc = null;
		InputStream in = null;

		try {
			in = new BufferedInputStream(new FileInputStream(inputFile));

			// The file length is cast to int, so sizes above Integer.MAX_VALUE do not fit in this
			// buffer.
			int bufLength = (int) inputFile.length();
			byte[] buf = new byte[bufLength];

			// this is a little bit tricky because if we get
			// 'bufLength' bytes, we don't know if there are
			// some more
			int len = 0;
			int nextByte = 0;
			List<byte[]> data = null;

			len = in.read(buf, 0, bufLength);

			// One extra read tells whether the file grew after its length was taken; -1 means buf
			// already holds everything.
			nextByte = in.read();

			if (nextByte != -1) {
				// we have another byte .. so we have to
				// make room for the rest.
				data = new ArrayList<byte[]>(24);

				// save the first chunk
				data.add(buf);

				// save the following single byte
				buf = null;
				// The first chunk and the probe byte are kept in order; everything is joined again
				// below into a single array.
				data.add(new byte[] {(byte) nextByte});

				// now the rest of the stream
				bufLength = in.available();
				if (bufLength <= 0) {
					// a zero-length buffer would never reach the end of the stream
					bufLength = 8192;
				}
				buf = new byte[bufLength];

				while ((len = in.read(buf, 0, bufLength)) != -1) {
					// this is some kind of encapsulated
					// read operation
					byte[] tmp = new byte[len];
					System.arraycopy(buf, 0, tmp, 0, len);
					data.add(tmp);
				}
			}
			in.close();
			len = 0;
			if (data != null) {
				for (byte[] tmp : data) {
					len += tmp.length;
				}
				buf = new byte[len];
				len = 0;
				for (byte[] tmp : data) {
					System.arraycopy(tmp, 0, buf, len, tmp.length);
					len += tmp.length;
				}
			}

			doc = X4DocumentFactory.createX4Document(buf,
					MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")), FSUtils.getMimeType(source));
			if (delete) {
				// The file is deleted only once the document is built; the return value of
				// delete() is not checked.
				inputFile.delete();
			}

		} catch (Exception e) {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "delete",
					e.getMessage()), e);
			doc = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return doc;
	}

	@Override
	public X4Document execute(Map<String, Object> parameters) {
		return receive(parameters);
	}

	@Override
	public int getStatus() {
		return status;
	}

}
