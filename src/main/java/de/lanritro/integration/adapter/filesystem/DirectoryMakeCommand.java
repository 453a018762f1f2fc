package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright("Copyright by Example Vendor. All rights reserved.")
public class DirectoryMakeCommand implements Command {
	private static final Logger LOGGER = LoggerFactory.getLogger(DirectoryMakeCommand.class);
	private static final ResourceBundle BUNDLE =
			ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	private int status = 1;

	/**
	 * Mit dieser Methode wird der Request ben&ouml;tigte Daten ausgelesen und
	 * dann das neue Verzeichnis mit der Funktion mkdirs() im spezifizierten
	 * Pfad angelegt.
	 */
	private void mkdir(final Map<String, Object> parameters) {
		String path = (String) parameters.get("path");
		if (path == null) {
			// fehler: path nicht gefunden oder gesetzt
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"),
					MDC.getActionLabel(), "path"));
			this.status = -1;
			return;
		}

		String documentname = (String) parameters.get("documentname");
		// The directory is created at path, then the separator, then documentname.
		if (documentname == null || documentname.length() == 0) {
			// fehler: documentname nicht gefunden oder gesetzt
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_missing_parameter"), "mkdir", "documentname"));
			this.status = -1;
			return;
		}
		if (!path.endsWith(Utils.getFileSeparator())) {
			path = path + Utils.getFileSeparator();
		}

		path = path + documentname;

		File file = new File(path);
		// An existing directory yields 0 rather than an error. A regular file with that name is
		// not caught here; mkdirs then fails and gives -1.
		if (file.isDirectory()) {
			LOGGER.warn(MessageFormat.format(BUNDLE.getString("xroute_cannot_create_dir"), MDC.getActionLabel(), path));
			this.status = 0;
			return;
		}
		// mkdirs also creates missing parents, e.g. path "/data" with documentname "a/b" creates
		// both a and b.
		if (file.mkdirs()) {
			LOGGER.debug("Directory " + path + " successfully created.");
			this.status = 1;
		} else {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "mkdir", "Directory: "
					+ path
					+ "not created."));
			this.status = -1;
			return;
		}
	}

	/**
	 * Mit dieser Methode wird der Request ben&ouml;tigte Daten ausgelesen und
	 * dann abgearbeitet.
	 */
	@Override
	public X4Document execute(Map<String, Object> parameters) {
		mkdir(parameters);
		return null;
	}

	@Override
	public int getStatus() {
		return this.status;
	}
}
