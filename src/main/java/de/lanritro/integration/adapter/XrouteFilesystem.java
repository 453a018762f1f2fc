/*
 * Runs one filesystem action per request: execute reads the action name from the parameters, asks
 * the CommandRepository singleton for a fresh command, runs it and copies its status into this
 * adapter. A status of -1 from the command, or an action with no registered command, turns the
 * reply into a short error document, while other statuses pass the command's own document through.
 * The last status is kept in an instance field that getStatus returns, so read it after execute.
 */
package de.lanritro.integration.adapter;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.filesystem.Command;
import de.lanritro.integration.adapter.filesystem.CommandRepository;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for filesystem operations; the requested action is dispatched to the matching
 * command from the {@link CommandRepository}.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@Copyright("Copyright by Example Vendor. All rights reserved.")
public class XrouteFilesystem implements XrouteInterface, Serializable {
	private static final long serialVersionUID = 389097593863109636L;

	public static final String MODULE_NAME = "iXroute" + "[iXrouteFilesystem]";
	public final static String CLASS_NAME = "[iXrouteFilesystem]";

	public static String fileSeparator = System.getProperty("file.separator");

	public static Map commands = new Hashtable();

	/**
	 * Status of the most recent execute call as reported by the command, where the shown commands
	 * use 1, 0 and -1; it is 1 before any call.
	 */
	protected int status = 1;

	protected String filter = null;

	protected int max = 1;

	private static final Logger LOGGER = LoggerFactory.getLogger(Xroute.class);
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	public void init() {
	}

	/**
	 * Mit dieser Methode wird der Request ben&ouml;tigte Daten ausgelesen und
	 * dann abgearbeitet.
	 */
	public X4Document execute(Map<String, Object> params) {
		// The action parameter must be present; its text is matched without regard to case because
		// the repository lowercases it.
		String action = params.get("action").toString();
		Command cmd = CommandRepository.getInstance().getCommand(action);
		if (cmd != null) {
			X4Document doc = cmd.execute(params);
			status = cmd.getStatus();
			// Only -1 is replaced; a status of 0 keeps the command's own document, which the shown
			// delete and directory commands return as null.
			if (status == -1)
				doc = X4DocumentFactory.createX4Document("General File Error (see log for details).", "UTF-8", null);
			return doc;
		} else {
			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_unsupported_operation"), MDC.getActionLabel(),
					action));
			status = -1;
			return X4DocumentFactory.createX4Document("Unsupported operation.", "UTF-8", null);
		}
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	public int getStatus() {
		return this.status;
	}
}
