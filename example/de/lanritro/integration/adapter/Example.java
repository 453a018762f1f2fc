/*
 * The example: it does the host integration server's part, and no more, so that both entry points
 * run from the command line. The host itself is not available here.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.filesystem.FileSystemAdapter;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one call the way the host would: it sets the thread's action label, checks the licence
 * annotation, builds the object, calls it, writes any result bytes to standard output and writes
 * the status to standard error.
 */
public final class Example {
	private static final Logger LOGGER = LoggerFactory.getLogger(Example.class);

	/**
	 * The first argument picks the entry point. xroute reads parameters from index 1. adapter also
	 * needs an operation name at index 1 and reads parameters from index 2. Anything else,
	 * including no arguments or adapter alone, prints usage and exits with 2.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("xroute")) {
			runXroute(parameters(args, 1));
		} else if (args.length > 1 && args[0].equals("adapter")) {
			runAdapter(args[1], parameters(args, 2));
		} else {
			System.err.println("usage: xroute action=NAME key=value ... | adapter \"Operation Name\" key=value ...");
			System.exit(2);
		}
	}

	/** key=value arguments as the host's parameter map; each input=TEXT becomes a document. */
	private static Map<String, Object> parameters(String[] args, int from) {
		Map<String, Object> params = new HashMap<>();
		List<X4Document> inputs = new ArrayList<>();
		for (int i = from; i < args.length; i++) {
			// The limit of 2 keeps any later '=' in the value, so path=a=b gives key path and
			// value a=b. An argument with no '=' gets the empty string as its value.
			String[] pair = args[i].split("=", 2);
			String value = pair.length > 1 ? pair[1] : "";
			if (pair[0].equals("input")) {
				inputs.add(X4DocumentFactory.createX4Document(value, "UTF-8", "text/plain"));
			} else {
				params.put(pair[0], value);
			}
		}
		// One input is stored as a single document and several as a list in argument order. These
		// are the two shapes XrouteFilesystemTest passes. With no input arguments the key input is
		// not set at all.
		if (inputs.size() == 1) {
			params.put("input", inputs.get(0));
		} else if (inputs.size() > 1) {
			params.put("input", inputs);
		}
		return params;
	}

	/** The host's licence check: no licence is ever granted here, so the class's violation reaction follows. */
	private static void checkLicense(Class<?> adapterClass) {
		RequiresLicense required = adapterClass.getAnnotation(RequiresLicense.class);
		// Only a class carrying RequiresLicense produces the warning, and the run goes on either
		// way.
		if (required != null) {
			LOGGER.warn("No licence found for {}; violation reaction {}: logged, going on.",
					adapterClass.getSimpleName(), required.violationReaction());
		}
	}

	private static void runXroute(Map<String, Object> params) throws Exception {
		// The label is set on the current thread before any adapter code runs, so logging during
		// the call can read it through MDC.getActionLabel.
		MDC.setActionLabel("xroute " + params.get("action"));
		checkLicense(XrouteFilesystem.class);
		XrouteFilesystem xroute = new XrouteFilesystem();
		// The calls follow the order XrouteInterface documents: init and Activate, then execute
		// and getStatus, then Passivate. The status is read before Passivate.
		xroute.init();
		xroute.Activate();
		X4Document result = xroute.execute(params);
		int status = xroute.getStatus();
		xroute.Passivate();
		// A null result, as a directory receive gives, writes nothing to standard output, but the
		// status line is still printed.
		if (result != null) {
			System.out.write(result.getAsByteArray());
			System.out.flush();
		}
		System.err.println("status: " + status);
	}

	/** Fills the bean as the host does: each @AdapterParameter field by name, an unset one with its defaultValue. */
	public static void configure(Object bean, Map<String, ?> params) throws IllegalAccessException {
		// getDeclaredFields sees only the fields declared on the bean's own class, not inherited
		// ones. setAccessible lets private fields be set.
		for (Field field : bean.getClass().getDeclaredFields()) {
			AdapterParameter parameter = field.getAnnotation(AdapterParameter.class);
			if (parameter != null) {
				field.setAccessible(true);
				String name = field.getName();
				// A key that is present wins over defaultValue, even when its value is null. The
				// value is set as it is, so if its type does not fit the field, Field.set throws
				// IllegalArgumentException.
				field.set(bean, params.containsKey(name) ? params.get(name) : parameter.defaultValue());
			}
		}
	}

	private static void runAdapter(String operation, Map<String, Object> params) throws Exception {
		MDC.setActionLabel(operation);
		checkLicense(FileSystemAdapter.class);
		FileSystemAdapter adapter = new FileSystemAdapter();
		configure(adapter.getConfigurationBean(), params);
		// With no input argument the operation still receives a document, one with empty text.
		// getOrDefault builds this document even when input is present.
		Object input = params.getOrDefault("input", X4DocumentFactory.createX4Document("", "UTF-8", null));
		// getMethods includes inherited public methods. The operation name must match exactly,
		// case included, and the first matching method is invoked with the single input and then
		// returns.
		for (Method method : adapter.getClass().getMethods()) {
			AdapterOperation annotation = method.getAnnotation(AdapterOperation.class);
			if (annotation == null || !annotation.name().equals(operation)) {
				continue;
			}
			Object result;
			try {
				result = method.invoke(adapter, input);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof AdapterExecutionException) {
					System.err.println("error: " + e.getCause().getMessage());
					System.exit(1);
				}
				throw e;
			}
			// A document result is written as raw bytes. Any other result, such as an
			// EntryElement, is marshalled as indented XML through a JAXB context built for its
			// runtime class.
			if (result instanceof X4Document) {
				System.out.write(((X4Document) result).getAsByteArray());
				System.out.flush();
			} else {
				Marshaller marshaller = JAXBContext.newInstance(result.getClass()).createMarshaller();
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				marshaller.marshal(result, System.out);
			}
			// Status is read after the call. BaseAdapter.Status stays 1 unless the operation set
			// another value.
			System.err.println("status: " + adapter.getStatus().getStatus());
			return;
		}
		// Reached only when no public method carries the requested name, and it exits with 2, the
		// same code as usage.
		System.err.println("error: no operation named " + operation);
		System.exit(2);
	}
}
