/*
 * Maps each supported action name to a factory and hands out a new command on every lookup, so
 * status held inside a command never carries over between requests. The table is filled once in
 * the private constructor of the eagerly created singleton and is not changed afterwards by the
 * shown code. The append action reuses the send command and only adds a default for the append
 * flag.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;
import java.util.Map;

@Copyright("Copyright by Example Vendor. All rights reserved.")
public class CommandRepository {

	private final Map<String, CommandFactory> factories;

	private static CommandRepository instance = new CommandRepository();

	private CommandRepository() {
		factories = new Hashtable<>();
		// Keys are stored in lowercase because getCommand lowercases the requested name before
		// looking it up.
		factories.put("delete", new DeleteCommandFactory());
		factories.put("deldir", new DirectoryDeleteCommandFactory());
		factories.put("mkdir", new DirectoryMakeCommandFactory());
		factories.put("list", new ListCommandFactory());
		factories.put("receive", new ReceiveCommandFactory());
		factories.put("send", new SendCommandFactory());
		factories.put("append", new AppendCommandFactory());
	}

	public static CommandRepository getInstance() {
		return instance;
	}

	public Command getCommand(final String name) {
		// For example "MkDir" becomes "mkdir" and finds the directory-creation factory; an unknown
		// name gives null, and the name must not be null.
		final CommandFactory commandFactory = factories.get(name.toLowerCase());
		return commandFactory == null ? null : commandFactory.createCommand();
	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class DeleteCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new DeleteCommand();
		}

	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class DirectoryDeleteCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new DirectoryDeleteCommand();
		}

	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class DirectoryMakeCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new DirectoryMakeCommand();
		}

	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class ListCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new ListCommand();
		}

	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class ReceiveCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new ReceiveCommand();
		}

	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class SendCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new SendCommand();
		}

	}

	@Copyright("Copyright by Example Vendor. All rights reserved.")
	protected class AppendCommandFactory implements CommandFactory {

		@Override
		public Command createCommand() {
			return new AppendCommandWraper();
		}

	}

	/**
	 * Writes into the caller's parameter map, so after the call the map holds append=true when it
	 * had no append entry; an explicit value such as "false" is left as given.
	 */
	@Copyright("Copyright by Example Vendor. All rights reserved.")
	private class AppendCommandWraper extends SendCommand {

		@Override
		public X4Document execute(Map<String, Object> parameters) {
			// default to append mode unless explicitly given
			if (parameters.get("append") == null) {
				parameters.put("append", "true");
			}
			return super.execute(parameters);
		}

	}

}
