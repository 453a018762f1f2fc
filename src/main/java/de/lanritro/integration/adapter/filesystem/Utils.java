/*
 * Copies the files in one directory that match semicolon-separated wildcard patterns into another
 * directory, recursing into matching subdirectories, optionally capping the count, deleting
 * sources and appending to existing targets. copyAll checks both folders, selects entries through
 * getFilesForFilter, sends plain files to copyFile and subdirectories to nestedCopyAll.
 * nestedCopyAll recurses and passes a running counter back up, so the max limit covers the whole
 * tree. copyFile writes into a ".tmp" sibling and renames it onto the target only after the full
 * copy has succeeded. getDocName separately returns the first file in a folder whose name matches
 * a glob.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.SimpleGlobber;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright("Copyright by Sample Vendor. All rights reserved.")
public class Utils {
    private final static Logger LOGGER = LoggerFactory.getLogger(Utils.class);
    private final static ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    /**
     * Read once when the class loads; the copy routines append it to the target folder path so
     * that "to + name" yields a child path.
     */
    private static String fileSeparator = System.getProperty("file.separator");

    public static String getFileSeparator() {
        return fileSeparator;
    }

    public static List<File> getFilesForFilter(File file, String filter) {
        return getFilesForFilter(file, filter, false);
    }

    /**
     * With onlyFiles false, directories that match the patterns are kept, which lets the copy
     * routines recurse into them; "*.xml;*.txt" becomes two patterns, and an entry is kept if it
     * matches either one.
     */
    public static List<File> getFilesForFilter(File file, String filter, boolean onlyFiles) {
        FileFilter fileFilter = new WildcardFileFilter(filter.split(";"));
        File[] files = file.listFiles(fileFilter);

        // listFiles returns null when the folder cannot be read or is not a folder, which gives
        // an empty list.
        return Arrays.asList(files == null ? new File[0] : files).stream().filter(onlyFiles ? File::isFile : f -> true).collect(Collectors.toList());
    }

    /**
     * Returns the first regular file, in listFiles order, whose name matches the glob; it returns
     * null if the path is not a readable folder, nothing matches, or any exception is thrown.
     */
    public static String getDocName(String path, String filter) {
        try {
            String fileName = null;
            File file = new File(path);
            File[] fileList = file.listFiles();

            if (fileList == null) {
                return null;
            }

            // A null or blank filter becomes "*", so the first regular file that is listed is
            // returned.
            if (filter != null)
                filter = filter.trim();
            if (filter == null || filter.length() == 0)
                filter = "*";

            SimpleGlobber glob = new SimpleGlobber();
            glob.setMatchSpec(filter);

            for (File element : fileList) {
                if (element.isFile()) {
                    fileName = element.getName();
                    if (glob.isMatched(fileName)) {
                        return fileName;
                    }
                }

            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Returns false for a missing or non-directory folder, or when any top-level file copy fails;
     * an empty or non-matching source logs a warning and returns true. A max of 0 means no limit.
     */
    public static boolean copyAll(String from, String to, String filter, int max, boolean delete, boolean append) {
        // A status of -1 records a failure while the loop carries on with the remaining files; the
        // result is decided only after the loop.
        int status = 1;
        if (!to.endsWith(getFileSeparator())) to += getFileSeparator();
        File file_from = new File(from);
        File file_to = new File(to);

        if (!file_from.exists()) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_dir_not_exists"), from));
            status = -1;
            return false;
        }
        if (!file_to.exists()) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_dir_not_exists"), to));
            status = -1;
            return false;
        }
        if (!file_from.isDirectory()) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_file_not_dir"), from));
            status = -1;
            return false;
        }
        if (!file_to.isDirectory()) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_file_not_dir"), to));
            status = -1;
            return false;
        }

        File[] fileList = file_from.listFiles();
        int counter = 0;
        if ((fileList == null) || (fileList.length == 0)) {
            LOGGER.warn(MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(), filter));
            status = 0;
            return true;
        }

        List<File> filteredFiles = getFilesForFilter(file_from, filter);

        if (filteredFiles.size() == 0) {
            LOGGER.warn(MessageFormat.format(BUNDLE.getString("xroute_no_file_dir_filter"), MDC.getActionLabel(), filter));
            status = 0;
            return true;
        }

        for (File file : filteredFiles) {
            String fromFileName = file.getAbsolutePath();
            String toFileName = to + file.getName();
            // The limit is counted in copied files, for example with max=3, every entry after the
            // third successful copy is skipped, but the loop still runs through all of them.
            if ((counter >= max) && (max != 0))
                continue;
            if (file.isFile()) {
                LOGGER.debug("Copy " + fromFileName + " to " + toFileName);
                if (!copyFile(fromFileName, toFileName, delete, append)) {
                    status = -1;
                    // A failed file is not counted, so it does not use up the max quota.
                    continue;
                }
                counter++;
            } else {
                // The subfolder's updated counter replaces the local one, so the limit spans the
                // tree; failures inside subfolders are only logged there and leave status
                // unchanged.
                counter = nestedCopyAll(fromFileName, toFileName, filter, max, counter, delete, append);
            }
        }

        if (status == -1)
            return false;
        return true;
    }

    /**
     * Mirrors copyAll one level down and returns the updated counter; an error returns the counter
     * it was given. The filter also applies to subdirectory names, so only matching subfolders are
     * entered.
     */
    private static int nestedCopyAll(String from, String to, String filter, int max, int counter, boolean delete, boolean append) {
        if (!to.endsWith(getFileSeparator())) to += getFileSeparator();
        File file_from = new File(from);
        File file_to = new File(to);
        if (!file_from.exists()) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_dir_not_exists"), from));
            return counter;
        }
        // mkdirs also creates any missing parent folders of the target.
        if (!file_to.exists() && !file_to.mkdirs()) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "copy", "Cannot create directory: " + to));
            return counter;
        }

        File[] fileList = file_from.listFiles();
        if ((fileList == null) || (fileList.length == 0)) {
            // File.delete removes a directory only when it is empty, so an empty source subfolder
            // goes away when delete is set.
            if (delete) file_from.delete();
            return counter;
        }

        List<File> filteredFiles = getFilesForFilter(file_from, filter);

        if (filteredFiles.size() == 0) {
            return counter;
        }

        for (File file : filteredFiles) {
            String fromFileName = file.getAbsolutePath();
            String toFileName = to + file.getName();
            if ((counter >= max) && (max != 0))
                continue;
            if (file.isFile()) {
                LOGGER.debug("Copy " + fromFileName + " to " + toFileName);
                if (copyFile(fromFileName, toFileName, delete, append)) {
                    counter++;
                }
            } else {
                counter = nestedCopyAll(fromFileName, toFileName, filter, max, counter, delete, append);
            }
        }

        // This succeeds only if the folder is now empty; entries skipped by the filter or the max
        // limit keep it in place.
        if (delete) file_from.delete();
        return counter;
    }

    // Copies into a temporary file first, which is renamed to the target afterwards; for append,
    // the existing target is copied into the temporary file and stays as it is until then.
    private static boolean copyFile(String source, String target, boolean delete, boolean append) {
        File inputFile = new File(source);
        // The temporary path is the target plus ".tmp", for example "out/a.xml" becomes
        // "out/a.xml.tmp".
        File outputFile = new File(target + ".tmp");
        boolean completed = false;

        // The existing target is copied into the temporary file first, so the new bytes are
        // appended after it; REPLACE_EXISTING overwrites a leftover temporary file.
        if (append) {
            try {
                File original = new File(target);
                if (original.exists())
                    Files.copy(original.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Throwable e) {
                LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "copy file", e.getMessage()), e);
                return false;
            }
        }

        try (FileInputStream in = new FileInputStream(inputFile);
             FileOutputStream out = makeOutStream(outputFile, append)) {
            byte[] buffer = new byte[3 * 1024];
            int c;
            // Only c bytes are written each time, because the last read can fill only part of the
            // 3 KB buffer.
            while ((c = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, c);
            }
            completed = true;
        } catch (Exception e) {
            LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "copy file", e.getMessage()), e);
            completed = false;
        } finally {
            if (completed) {
                // renameTo can fail while the target exists, so the target is deleted and the
                // rename is tried once more.
                if (!outputFile.renameTo(new File(target))) {
                    new File(target).delete();

                    if (!outputFile.renameTo(new File(target))) {
                        LOGGER.error(MessageFormat.format(BUNDLE.getString("xroute_xroutefilesystem_failed"), "copy file", "unable to rename file"),
                                new Exception("unable to rename file"));
                        completed = false;
                    }
                }
                // The source is removed only after the target is in place.
                if (delete && completed)
                    inputFile.delete();
            } else
                outputFile.delete();
        }
        return completed;
    }

    /**
     * Opens the stream in append mode when asked; if that throws, it falls back to a plain open
     * that overwrites, and a failure there propagates to copyFile's catch.
     */
    private static FileOutputStream makeOutStream(File outputFile, boolean append) throws FileNotFoundException {
        try {
            return new FileOutputStream(outputFile, append);
        } catch (Throwable t) {
            return new FileOutputStream(outputFile);
        }
    }
}
