/*
 * Deletes either one named file or the entries of a directory that match a filter, and records the
 * outcome as 1 for deleted, 0 for nothing deleted and -1 for bad parameters or an exception. A
 * non-blank documentname always wins over the filter. execute returns no document, so callers read
 * the result through getStatus.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright("Copyright by Example Vendor. All rights reserved.")
public class DeleteCommand implements Command {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCommand.class);
	private static final ResourceBundle BUNDLE =
			ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Starts at 1 and is set on each exit of delete; getCommand builds a new instance every time,
	 * so it describes one request.
	 */
	private int status = 1;

	private int delete(final Map<String, Object> parameters) {
		String path = (String) parameters.get("path");
		if (path == null) {
			// fehler: path nicht gefunden oder gesetzt
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "path"));
			this.status = -1;
			return this.status;
		}

		String documentname = (String) parameters.get("documentname");
		String filter = (String) parameters.get("filter");

		// Parameters are valid when documentname or filter has non-whitespace text; with both
		// blank nothing is touched and the status is -1.
		if (documentname == null || documentname.trim().length() == 0) {
			if (filter == null || filter.trim().length() == 0) {
				// fehler: documentname nicht gefunden oder gesetzt
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "delete",
						"documentname"));
				this.status = -1;
				return this.status;
			}
		}

		// Ensures a trailing separator so the name can be appended, e.g. path "/data" with
		// documentname "a.txt" gives "/data/a.txt" when the separator is "/".
		if (!path.endsWith(Utils.getFileSeparator())) {
			path = path + Utils.getFileSeparator();
		}

		try {
			File delFile = null;
			if (documentname == null || documentname.trim().length() == 0) {
				// filter-mode
				File file = new File(path);
				File[] fileList = file.listFiles();
				// A missing, unreadable or empty directory makes listFiles return null or an empty
				// array; this counts as nothing to delete, status 0, not as an error.
				if (fileList == null || fileList.length == 0) {
					LOGGER.warn(
							MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(),
									filter));
					this.status = 0;
					return this.status;
				} else {

					if (filter != null)
						filter = filter.trim();

					if (filter == null || filter.length() == 0) {
						filter = "*";
					}

					List<File> filteredList = Utils.getFilesForFilter(file, filter, true);
					// bool for try to delete at least one file
					boolean at_least_one = false;
					for (File tempFile : filteredList) {
						String absolutePath = tempFile.getAbsolutePath();

						// A single failed delete is only logged; the status ends as 0 only when no
						// matching entry could be deleted at all.
						if (tempFile.delete()) {
							at_least_one = true;
							LOGGER.debug("deleting file: " + absolutePath);
							this.status = 1;
						} else {
							LOGGER.debug("File not deleted: " + absolutePath);
						}
					}
					if (!at_least_one) {
						LOGGER.warn("No file deleted for : " + filter);
						this.status = 0;
						return this.status;
					}
				}

			} else {
				// no filter-mode
				path = path + documentname;

				delFile = new File(path);
				if (delFile.delete()) {
					this.status = 1;
					delFile = null;
				} else {
					LOGGER.warn("File not deleted: " + delFile.getAbsolutePath());
					this.status = 0;
					return this.status;
				}
			}
		} catch (Exception e) {
			LOGGER.error(
					MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "delete", e.getMessage()),
					e);
			this.status = -1;
			return this.status;
		}
		if (this.status == 1) {
			LOGGER.debug("file delete complete.");
			LOGGER.debug("iXroute delete successfull.");
		}

		return this.status;
	}

	/**
	 * Mit dieser Methode wird der Request ben&ouml;tigte Daten ausgelesen und
	 * dann abgearbeitet.
	 */
	@Override
	public X4Document execute(Map<String, Object> parameters) {
		delete(parameters);
		return null;
	}

	@Override
	public int getStatus() {
		return this.status;
	}

}
