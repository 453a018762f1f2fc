/*
 * Holds the adapter's settings: a source path, an optional target path, a file name filter and a
 * newline choice for appends. Each field carries AdapterParameter so it can be set as a named
 * parameter, and the newline field is limited by AllowedPropertiesValue to four lowercase strings
 * with "none" as default. The adapter reads the fields through the getters, and getNewLineFormat
 * turns the stored newline string into the NewLineFormat enum.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

public class ConfigurationBean
{
	/**
	 * These strings are the only allowed values of addNewline and must stay equal, after
	 * upper-casing, to the NewLineFormat constant names, because getNewLineFormat maps them by
	 * name.
	 */
	private static final String NONE="none";
	private static final String AUTO="auto";
	private static final String WINDOWS="windows";
	private static final String UNIX="unix";

	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "path", description = "Path to the source file/directory used in operations", optional = false)
	private String path;
	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "targetPath", description = "Path to the target file/directory used in operations", optional = true)
	private String targetPath;
	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "nameFilter", description = "Filter for the Operation 'List' that applies to file names", optional = true)
	private String nameFilter;
	@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName = "add newline", description = "Adds a newline before the new data is appended (Only works for the 'Append File' operation)", optional = true, defaultValue = NONE)
	@AllowedPropertiesValue({@AllowedPropertyValue(displayName = "None", value = NONE),
							@AllowedPropertyValue(displayName = "Auto", value = AUTO),
							@AllowedPropertyValue(displayName = "Windows", value = WINDOWS),
							@AllowedPropertyValue(displayName = "Unix", value = UNIX)
		})
	private String addNewline;

	protected enum NewLineFormat
	{
		NONE, AUTO, WINDOWS, UNIX
	}

	public NewLineFormat getNewLineFormat()
	{
		// Upper-cases the stored string and looks it up by constant name, so "windows" yields
		// WINDOWS; a string outside the four names makes valueOf throw IllegalArgumentException.
		return NewLineFormat.valueOf(addNewline.toUpperCase());
	}

	public String getPath() { return path; }

	public void setPath(String path) { this.path = path; }

	public String getTargetPath() { return targetPath; }

	public void setTargetPath(String targetPath) { this.targetPath = targetPath; }

	public String getNameFilter() { return nameFilter; }
	public void setNameFilter(String nameFilter) { this.nameFilter = nameFilter;}

	public String getAddNewline() { return addNewline; }
	public void setAddNewline(String addNewline) { this.addNewline = addNewline; }
}
