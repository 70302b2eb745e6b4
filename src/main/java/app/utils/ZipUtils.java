/*
 * Writes one file into a new zip archive under the given entry name and returns the archive path.
 */
package app.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {
	
	public static Path zipFileContents(final Path zipFile, final File file, final String entryName)
			throws IOException {
		
		// Files.newOutputStream creates or truncates the target, so any existing archive at this
		// path is replaced.
		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile)))) {
			
			final ZipEntry entry = new ZipEntry(entryName);
			out.putNextEntry(entry);
			
			final String fileString;
			// The file is read whole as UTF-8 text and written back as UTF-8, so its entire
			// content is held in memory at once.
			try (FileInputStream in = new FileInputStream(file)) {
				fileString = IOUtils.toString(in, StandardCharsets.UTF_8);
			}
			IOUtils.write(fileString, out, StandardCharsets.UTF_8);
			
			out.closeEntry();
			out.flush();
		}
		return zipFile;
	}
	
}
