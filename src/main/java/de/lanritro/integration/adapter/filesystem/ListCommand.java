/*
 * Lists one directory as an XML document. execute hands the parameter map to list, which reads
 * path and filter and asks Utils.getFilesForFilter for the matching entries. Each entry becomes a
 * file or directory element under a list root, with the name as text and attributes for modified
 * time, size and hidden flag. The outcome goes into status, which getStatus returns: -1 with a
 * null result on a missing path, a missing directory or any exception, 0 with an empty <list/>
 * when nothing matches, and unchanged on success.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright(value = "Copyright by LanriTro GmbH. All rights reserved.")
public class ListCommand implements Command {

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(ListCommand.class);

	/** The bundle. */
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/** The status. */
	private int status = 1;

	/**
	 * path is required and gets a trailing separator; with "/" as separator, "in" becomes "in/".
	 */
	private X4Document list(Map<String, Object> parameters) {
		/** The xml result. */
		Document doc = null;

		/** The directory path. */
		String path = (String) parameters.get("path");
		if (path == null) {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "path"));
			status = -1;
			return null;
		}
		// append '/'
		if (!path.endsWith(Utils.getFileSeparator())) {
			path += Utils.getFileSeparator();
		}

		String filter = (String) parameters.get("filter");
		if (filter != null) {
			filter = filter.trim();
		}
		// A null, empty or all-blank filter becomes "*", and a filter of "  *.xml " is used as
		// "*.xml".
		if (filter == null || filter.length() == 0) {
			filter = "*";
		}

		try {

			File file = new File(path);
			// listFiles runs before the existence check and returns null when the path is not a
			// readable directory, so an existing plain file ends in the empty-list branch with
			// status 0.
			File[] fileList = file.listFiles();
			String tmpFileName = null;

			if (!file.exists()) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_dir_not_exists"), path));
				status = -1;
				return null;
			}

			if (fileList == null || fileList.length == 0) {
				LOGGER.warn(MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(),
						filter));
				status = 0;
				return X4DocumentFactory.createX4Document("<list/>", "UTF-8", "text/xml");
			}

			// The raw listing only decides whether the directory is empty; the entries written to
			// the result come from this filtered list.
			List<File> filteredFiles = Utils.getFilesForFilter(file, filter);

			// Rückgabe is xml-document
			doc = DOM4jUtils.createDocumentWithRootElement("list");
			// baue result document auf

			boolean at_least_one = false;
			for (File tmpFile : filteredFiles) {
				tmpFileName = tmpFile.getName();
				// Entries that are neither a regular file nor a directory are skipped and do not
				// set at_least_one.
				if (tmpFile.isFile()) {
					Element elm_file = DocumentHelper.createElement("file");
					elm_file.setText(XML10Support.filterToValidXmlString(tmpFileName));
					long lastModified = tmpFile.lastModified();
					// long to Date and String
					// do not throw a Exception, if date
					// is not build
					String str_date = null;
					try {
						// The pattern gives day.month.year hour:minute:second and the default time
						// zone's name; any formatting failure leaves str_date null, so it becomes
						// "unknown".
						SimpleDateFormat sdt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
						str_date = sdt.format(new Date(lastModified));
					} catch (Exception e) {
					}
					if (str_date == null) {
						str_date = "unknown";
					}
					elm_file.addAttribute("lastModifiedAsString", String.valueOf(str_date));
					elm_file.addAttribute("lastModifiedAsLong", String.valueOf(lastModified));
					elm_file.addAttribute("size", String.valueOf(tmpFile.length()));
					elm_file.addAttribute("hidden", String.valueOf(tmpFile.isHidden()));

					doc.getRootElement().add(elm_file);
					at_least_one = true;
				} else if (tmpFile.isDirectory()) {
					Element elm_file = DocumentHelper.createElement("directory");
					elm_file.setText(XML10Support.filterToValidXmlString(tmpFileName));
					long lastModified = tmpFile.lastModified();
					// long to Date and String
					SimpleDateFormat sdt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
					String str_date = null;
					try {
						str_date = sdt.format(new Date(lastModified));
					} catch (Exception e) {
					}
					if (str_date == null) {
						str_date = "unknown";
					}
					elm_file.addAttribute("lastModifiedAsString", String.valueOf(str_date));
					elm_file.addAttribute("lastModifiedAsLong", String.valueOf(lastModified));
					elm_file.addAttribute("size", String.valueOf(tmpFile.length()));
					elm_file.addAttribute("hidden", String.valueOf(tmpFile.isHidden()));

					doc.getRootElement().add(elm_file);
					at_least_one = true;
				}
			}
			// There were entries, but none passed the filter and the file/directory test, so this
			// is reported like an empty directory.
			if (!at_least_one) {
				LOGGER.warn(MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(),
						filter));
				status = 0;
				return X4DocumentFactory.createX4Document("<list/>", "UTF-8", "text/xml");
			}
		} catch (Exception e) {
			// Any exception while filtering or building the document becomes status -1 and a null
			// result.
			LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "list", e.getMessage()),
					e);
			status = -1;
			return null;
		}
		LOGGER.debug("file list complete.");
		LOGGER.debug("iXroute list successfull.");
		// A freshly built document may carry no XML encoding, so UTF-8 is set before the encoding
		// is read back for the X4Document.
		if (doc.getXMLEncoding() == null) {
			doc.setXMLEncoding("UTF-8");
		}
		return X4DocumentFactory.createX4Document(doc, doc.getXMLEncoding(), "text/xml");
	}

	@Override
	public X4Document execute(Map<String, Object> parameters) {
		return list(parameters);
	}

	@Override
	public int getStatus() {
		return status;
	}

}
