/*
 * Exposes file system work as adapter operations: write, append, read, delete, copy, move,
 * existence check, folder creation and folder listing. Every operation first validates the paths
 * in the shared ConfigurationBean, then acts on them with Commons IO or java.nio, wrapping
 * IOExceptions in AdapterExecutionException. Six operations return their input unchanged, Read
 * File returns the file bytes as a new document, and Exists and List Folder return EntryElement
 * metadata built by getFileOrDirectoryWithMetaData, which also applies the name filter. Appends
 * may prefix the data with a newline chosen from the configured format.
 */
package de.lanritro.integration.adapter.filesystem;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.shared.adapters.WildCardFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

@RequiresLicense(violationReaction=Reaction.Log)
@AdapterDescription(
		displayName = "File System Adapter",
		category = "Communication",
		description = "Reads and writes files and creates directories that are located within the local file system. It allows to easily perform actions such as listing, moving, copying and deleting files or directories",
		configurationBeanClass = ConfigurationBean.class,
		version = "1.0.0"
	)
@AdapterIcon(
		icon16 = "/fileSystemAdapter/icon_16.png",
		icon24 = "/fileSystemAdapter/icon_24.png",
		icon32 = "/fileSystemAdapter/icon_32.png",
		icon48 = "/fileSystemAdapter/icon_48.png"
	)
public class FileSystemAdapter extends BaseAdapter
{
	/**
	 * Every operation reads path, targetPath, nameFilter and addNewline from this instance at call
	 * time, so its current values decide what each call touches.
	 */
	private ConfigurationBean confBean = new ConfigurationBean();
	private WildCardFilter filter = new WildCardFilter();
	private static final String MISSING_PARAMETER_PATH = "Parameter 'path' needs to be set for this Operation!";
	private static final String MISSING_PARAMETER_PATH_TARGETPATH = "Parameter 'path' & 'targetPath' need to be set for this Operation!";
	/**
	 * Byte values compared with the last byte of a file; the matching string forms are what gets
	 * prepended to appended data.
	 */
	private static final short WINDOWS_NEWLINE = 13;
	private static final String WINDOWS_NEWLINE_STRING = "\r\n";
	private static final short UNIX_NEWLINE = 10;
	private static final String UNIX_NEWLINE_STRING = "\n";

	@Override
	public Object getConfigurationBean()
	{
		return confBean;
	}

	@AdapterOperation(name = "Write File")
	public X4Document writeFile(X4Document input)
	{
		// Writes to path, not targetPath, replacing the whole file with the input bytes.
		validatePathParameter();
		writeFileToTargetPath(getInputContent(input));
		return input;
	}

	@AdapterOperation(name = "Append File")
	public X4Document appendFile(X4Document input)
	{
		validatePathParameter();
		appendFileAtTargetPath(getInputContent(input));
		return input;
	}

	@AdapterOperation(name = "Read File")
	public X4Document readFile(X4Document input)
	{
		validatePathParameter();
		// Loads the entire file at path into memory; the input document is not used.
		return X4DocumentFactory.createX4Document(getSourceFileAsByteArray(), null, null);
	}

	@AdapterOperation(name = "Delete")
	public X4Document delete(X4Document input)
	{
		validatePathParameter();
		try
		{
			// forceDelete removes a directory together with its contents and throws when the path
			// does not exist, which surfaces as AdapterExecutionException.
			FileUtils.forceDelete(new File(confBean.getPath()));
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
		return input;
	}

	@AdapterOperation(name = "Copy")
	public X4Document copyFile(X4Document input)
	{
		validatePathAndTargetPathParameter();
		copyFileOrDirectory();
		return input;
	}

	@AdapterOperation(name = "Move")
	public X4Document moveFile(X4Document input)
	{
		validatePathAndTargetPathParameter();
		moveFileOrDirectory();
		return input;
	}

	@AdapterOperation(name = "Exists")
	public EntryElement exists(X4Document input)
	{
		EntryElement result = null;
		validatePathParameter();
		File file = new File(confBean.getPath());
		// Metadata is read only for an existing path, and even then the name filter can reject it;
		// in both cases the operation sets status to 0 and returns an empty EntryElement instead
		// of throwing.
		Optional<EntryElement> fileOrDirectoryMetaData = file.exists() ? getFileOrDirectoryWithMetaData(file) : Optional.empty();
		if (fileOrDirectoryMetaData.isPresent())
		{
			result = fileOrDirectoryMetaData.get();
		}
		else
		{
			getStatus().setStatus(0);
			result = new EntryElement();
		}
		return result;
	}

	@AdapterOperation(name = "Create Folder")
	public X4Document createFolder(X4Document input)
	{
		validatePathParameter();
		// mkdirs also creates missing parent folders; its boolean result is not checked, so an
		// already existing folder is not an error.
		new File(confBean.getPath()).mkdirs();
		return input;
	}

	@AdapterOperation(name = "List Folder")
	public EntriesListWrapper listFolder(X4Document input)
	{
		validatePathParameter();
		List<EntryElement> results = executeList();
		return new EntriesListWrapper(results);
	}

	private void moveFileOrDirectory()
	{
		try
		{
			// Anything that is not a regular file, including a path that does not exist, is
			// handled by the directory branch.
			if (isSourceFile())
			{
				FileUtils.moveFile(new File(confBean.getPath()), new File(confBean.getTargetPath()));
			}
			else
			{
				FileUtils.moveDirectory(new File(confBean.getPath()), new File(confBean.getTargetPath()));
			}
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
	}

	private void copyFileOrDirectory()
	{
		try
		{
			// Same split as moving: a regular file goes to copyFile, everything else to
			// copyDirectory.
			if (isSourceFile())
			{
				FileUtils.copyFile(new File(confBean.getPath()), new File(confBean.getTargetPath()));
			}
			else
			{
				FileUtils.copyDirectory(new File(confBean.getPath()), new File(confBean.getTargetPath()));
			}
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
	}

	private boolean isSourceFile()
	{
		return new File(confBean.getPath()).isFile();
	}

	private byte[] getInputContent(X4Document input)
	{
		return input.getAsByteArray();
	}

	private List<EntryElement> executeList()
	{
		// listFiles returns null when path is missing or not a directory, which becomes the "Path
		// does not exist" error; an empty directory yields an empty list.
		Optional<File[]> files = Optional.ofNullable(new File(confBean.getPath()).listFiles());
		return files.map(this::getEntries).orElseThrow(() -> new AdapterExecutionException("Path does not exist"));
	}

	private List<EntryElement> getEntries(File[] files)
	{
		List<EntryElement> results = new ArrayList<>();
		for (File file: files)
		{
			// Entries rejected by the name filter are skipped, so the result keeps the listing
			// order minus the filtered names.
			Optional<EntryElement> fileOrDirectoryMetaData = getFileOrDirectoryWithMetaData(file);
			if (fileOrDirectoryMetaData.isPresent())
			{
				results.add(fileOrDirectoryMetaData.get());
			}
		}
		return results;
	}

	private Optional<EntryElement> getFileOrDirectoryWithMetaData(File file)
	{
		// Attributes are read before the filter check, so an unreadable entry fails the whole call
		// even when its name would have been filtered out.
		BasicFileAttributes fileAttributes = getFileAttributes(file.getPath());
		if (fileAttributes != null && filter.isIncludedInFilter(file.getName(), confBean.getNameFilter()))
		{
			// Times are rendered with FileTime.toString, which gives ISO 8601 form, and the path
			// is made absolute.
			return Optional.of(new EntryElement(file.getName(), file.isDirectory(), fileAttributes.creationTime().toString(),
										fileAttributes.lastModifiedTime().toString(), file.getAbsolutePath()));
		}
		return Optional.empty();
	}

	private BasicFileAttributes getFileAttributes(String path)
	{
		BasicFileAttributes fileAttributes = null;
		try
		{
			fileAttributes = Files.readAttributes(Paths.get(path), BasicFileAttributes.class);
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
		return fileAttributes;
	}

	private void writeFileToTargetPath(byte[] input)
	{
		try
		{
			FileUtils.writeByteArrayToFile(new File(confBean.getPath()), input);
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
	}

	private void appendFileAtTargetPath(byte[] input)
	{
		try
		{
			// The prefix is added only when a format is set and the file exists and does not already
			// end in CR or LF, so repeated appends do not leave blank lines; a missing file is created.
			if (confBean.getNewLineFormat() != ConfigurationBean.NewLineFormat.NONE && new File(confBean.getPath()).exists()
					&& !doesNewLineAtFileEndAlreadyExists())
			{
				FileUtils.writeByteArrayToFile(new File(confBean.getPath()), getInputWithNewLine(input), true);
			}
			else
			{
				FileUtils.writeByteArrayToFile(new File(confBean.getPath()), input, true);
			}
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
	}

	private boolean doesNewLineAtFileEndAlreadyExists()
	{
		// Reads only the final byte through random access, so the check does not depend on file
		// size.
		try (RandomAccessFile fileHandler = new RandomAccessFile(new File(confBean.getPath()), "r"))
		{
			long lastByteIndex = fileHandler.length() - 1;
			// an empty file is treated as needing no leading newline
			if (lastByteIndex < 0)
			{
				return true;
			}
			fileHandler.seek(lastByteIndex);
			byte readByte = fileHandler.readByte();

			// A file whose content is "abc\n" ends with byte 10 and returns true, so no newline is
			// prepended.
			if (readByte == UNIX_NEWLINE || readByte == WINDOWS_NEWLINE)
			{
				return true;
			}
		}
		catch(IOException e)
		{
			throw new AdapterExecutionException("There was a problem trying to find existing newLine: ", e);
		}
		return false;
	}

	private byte[] getInputWithNewLine(byte[] input)
	{
		byte[] newInput = input;
		// Only AUTO, WINDOWS and UNIX reach here because the caller filters out NONE; with no
		// matching case the input is returned unchanged.
		switch (confBean.getNewLineFormat()){
			case AUTO:
				newInput = mergeWithExistingNewLineFormat(input);
				break;
			case WINDOWS:
				newInput = mergeNewLineWithInput(input, WINDOWS_NEWLINE_STRING.getBytes());
				break;
			case UNIX:
				newInput = mergeNewLineWithInput(input, UNIX_NEWLINE_STRING.getBytes());
				break;
		}

		return newInput;
	}

	private byte[] mergeWithExistingNewLineFormat(byte[] input)
	{
		// Scans the existing file from its start and uses the first CR or LF found: CR picks CRLF
		// and LF picks LF, so "a\r\nb" picks CRLF. The whole file is loaded into memory.
		try (BufferedInputStream inputStream = new BufferedInputStream(
								new FileInputStream(new File(confBean.getPath()))))
		{
			for (byte value : inputStream.readAllBytes())
			{
				if (value == WINDOWS_NEWLINE)
				{
					return mergeNewLineWithInput(input, WINDOWS_NEWLINE_STRING.getBytes());
				}
				else if (value == UNIX_NEWLINE)
				{
					return mergeNewLineWithInput(input, UNIX_NEWLINE_STRING.getBytes());
				}
			}
		}
		catch (Exception e)
		{
			throw new AdapterExecutionException(e);
		}

		// Reached when the file holds no CR or LF at all, for example a single line without
		// terminator, and falls back to the platform line separator.
		return mergeNewLineWithInput(input, System.lineSeparator().getBytes());
	}

	private byte[] mergeNewLineWithInput(byte[] input, byte[] newLineFormat)
	{
		// Puts the newline bytes before the input in a new array, so newline {13,10} and input
		// {65} give {13,10,65}.
		return ArrayUtils.addAll(newLineFormat, input);
	}

	private byte[] getSourceFileAsByteArray()
	{
		try
		{
			return FileUtils.readFileToByteArray(new File(confBean.getPath()));
		}
		catch (IOException e)
		{
			throw new AdapterExecutionException(e);
		}
	}

	private void validatePathParameter()
	{
		// Strings.isNullOrEmpty treats only null and "" as missing; a path of blanks passes and
		// fails later at the file system.
		if (isPathNullOrEmpty())
		{
			throw new AdapterExecutionException(MISSING_PARAMETER_PATH);
		}
	}

	private void validatePathAndTargetPathParameter()
	{
		// Either path being null or empty yields the same combined message, so the caller cannot
		// tell which one was missing.
		if (isTargetPathNullOrEmpty() || isPathNullOrEmpty())
		{
			throw new AdapterExecutionException(MISSING_PARAMETER_PATH_TARGETPATH);
		}
	}

	private boolean isPathNullOrEmpty()
	{
		return Strings.isNullOrEmpty(confBean.getPath());
	}

	private boolean isTargetPathNullOrEmpty()
	{
		return Strings.isNullOrEmpty(confBean.getTargetPath());
	}
}
