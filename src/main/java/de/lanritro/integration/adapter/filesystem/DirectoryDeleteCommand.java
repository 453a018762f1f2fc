/*
 * Removes directories, either one named by documentname or those in path that match a filter, and
 * reports 1 for success, 0 when the named directory does not exist or the filter matches nothing,
 * and -1 for errors. A directory with entries is only removed when the delete parameter is the
 * string "true" in any case, and then deleteFilesInDir empties it depth-first first. In filter
 * mode plain files are skipped and the max parameter caps how many directories are removed.
 * execute returns no document; the outcome is read through getStatus.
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
public class DirectoryDeleteCommand implements Command {

	private static final Logger LOGGER = LoggerFactory.getLogger(DirectoryDeleteCommand.class);
	private static final ResourceBundle BUNDLE =
			ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	private int status = 1;

	private void deldir(final Map<String, Object> parameters) {
		String path = (String) parameters.get("path");
		if (path == null) {
			// fehler: path nicht gefunden oder gesetzt
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "path"));
			this.status = -1;
			return;
		}
		String documentname = (String) parameters.get("documentname");
		String filter = (String) parameters.get("filter");
		// A non-blank documentname selects the single-directory branch below; only when it is
		// blank must filter hold text, otherwise the status is -1.
		if (documentname == null || documentname.trim().length() == 0) {
			if (filter == null || filter.trim().length() == 0) {
				// fehler: documentname nicht gefunden oder gesetzt
				LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "deldir",
						"documentname"));
				this.status = -1;
				return;
			}
		}
		if (!path.endsWith(Utils.getFileSeparator())) {
			path = path + Utils.getFileSeparator();
		}

		if (documentname != null && documentname.trim().length() != 0) {
			// verwendung von documentname
			path = path + documentname;

			// A missing target is logged as an error but given status 0, not -1.
			File file = new File(path);
			// File ist schon gelöscht, oder vielleicht auch nie vorhanden gewesen
			if (!file.exists()) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_cannot_delete_dir2"), MDC.getActionLabel(),
						path));
				this.status = 0;
				return;
			}
			// File wird nicht gelöscht wenn dieses Verzeichnis nicht leer ist
			if (file.list() != null && file.list().length != 0) {
				// wenn [delete] vorhanden ist, wird es geloescht
				boolean delete = false;

				try {
					// A missing delete entry or a value that is not a String raises an exception
					// here, which is taken as false.
					delete = ((String) parameters.get("delete")).equalsIgnoreCase("true");
				} catch (Exception e) {
					delete = false;
				}

				if (!delete) {
					LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_cannot_delete_dir"), MDC.getActionLabel(),
							path));
					this.status = -1;
					return;
				} else {
					// jetzt das ganze Verzeichnis loeschen
					if (!deleteFilesInDir(file.listFiles())) {
						this.status = -1;
						return;
					}
				}
			}
			// Reached for an empty directory or after deleteFilesInDir emptied it; a failed delete
			// still gives -1.
			if (file.delete()) {
				LOGGER.debug("Directory " + path + " successfully deleted.");
				this.status = 1;
			} else {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "deldir",
						"Directory: " + path + " is write protected."));
				this.status = -1;
				return;
			}
		} else {
			// verwendung von [filter]
			String str_max = (String) parameters.get("max");
			int max;
			// "*" maps to 0, meaning no limit, an absent or empty value means 1, and any other
			// text must parse as an int, or the NumberFormatException leaves execute.
			if (str_max != null && str_max.length() != 0) {
				if (str_max.equalsIgnoreCase("*")) {
					max = 0;
				} else {
					max = Integer.parseInt(str_max);
				}
			} else {
				max = 1;
			}
			File file = new File(path);
			if (!file.exists() || !file.isDirectory()) {
				LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_path_not_dir"), MDC.getActionLabel(), path));
				this.status = -1;
				return;
			}
			List<File> filteredFiles = Utils.getFilesForFilter(file, filter);
			if (filteredFiles.size() == 0) {
				LOGGER.warn(
						MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(),
								filter));
				this.status = 0;
				return;
			}
			int counter = 0;
			// counter only grows on a successful directory delete, so with max "2" and three
			// matching directories whose deletes succeed, the first two in list order are removed
			// and the third is kept; a failed delete does not use up the limit.
			for (File tmpFile : filteredFiles) {
				// nur Verzeichnisse, und hoechstens max davon (0 = alle)
				if (((counter < max) || (max == 0)) && !tmpFile.isFile()) {
					// wenn das Verzeichnis nicht leer ist
					if (tmpFile.list().length != 0) {
						boolean delete = false;

						try {
							delete = ((String) parameters.get("delete")).equalsIgnoreCase("true");
						} catch (Exception e) {
							delete = false;
						}

						if (delete) {
							if (!deleteFilesInDir(tmpFile.listFiles())) {
								// Failures inside the loop set -1 but do not stop it, so later
								// matching directories are still processed.
								this.status = -1;
							}
						} else {
							LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_cannot_delete_dir"),
									MDC.getActionLabel(), tmpFile.getAbsolutePath()));
							this.status = -1;
						}
					}

					if (tmpFile.delete()) {
						LOGGER.debug("Directory " + tmpFile.getAbsolutePath() + " successfully deleted.");
						counter++;
					} else {
						LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "deldir",
								"Directory: "
										+ tmpFile.getAbsolutePath()
										+ " is write protected."));
						this.status = -1;
					}
				}
			}
		}
	}

	/**
	 * Es werden rekursiv alle Dateien geloescht
	 */
	private boolean deleteFilesInDir(File[] fileList) {

		// Deletes files directly and directories after recursing into them when they have entries;
		// the first failing delete sets -1 and returns false at once, so entries after it stay in
		// place. A null array, as listFiles gives on an I/O error, counts as success.
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isFile()) {
					if (fileList[i].delete()) {
						LOGGER.debug("deleting file: " + fileList[i].getAbsolutePath());
						continue;
					} else {
						LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "deldir",
								"Directory: " + fileList[i] + " is write protected."));
						this.status = -1;
						return false;
					}
				} else {
					// DIR ist nicht leer
					if (fileList[i].list().length != 0) {
						// rekursion
						if (!deleteFilesInDir(fileList[i].listFiles())) {
							LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"),
									"deldir", "Directory: "
											+ fileList[i]
											+ " is write protected."));
							this.status = -1;
							return false;
						}
					}
					if (fileList[i].delete()) {
						LOGGER.debug("Directory " + fileList[i].getAbsolutePath() + " successfully deleted.");
					} else {
						LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "deldir",
								"Directory: " + fileList[i] + " is write protected."));
						this.status = -1;
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Mit dieser Methode wird der Request ben&ouml;tigte Daten ausgelesen und
	 * dann abgearbeitet.
	 */
	@Override
	public X4Document execute(Map<String, Object> parameters) {
		deldir(parameters);
		return null;
	}

	@Override
	public int getStatus() {
		return this.status;
	}

}
