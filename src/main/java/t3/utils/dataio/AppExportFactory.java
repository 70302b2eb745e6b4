package t3.utils.dataio;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import app.eldanex.gui.AppWindow;
import t3.utils.export.ClipboardSource;
import t3.utils.export.FileSource;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.destination.ClipboardDestination;
import t3.utils.export.destination.ExportDestination;
import t3.utils.export.destination.FileDestination;

/**
 * The export factory of the running program: files are written where their path points, with the
 * date and time placeholders filled in at the moment of export, and clipboard exports go to the
 * main window's clipboard.
 */
public class AppExportFactory implements ExportFactory {

	/** File-name safe forms of the date and time placeholders. */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH-mm-ss");

	/**
	 * Only file and clipboard descriptors name a destination; others throw
	 * IllegalArgumentException.
	 */
	@Override
	public ExportDestination createExporter(SourceDescriptor src) {
		if (src instanceof FileSource)
			return new FileDestination(resolvePath((FileSource) src));
		if (src instanceof ClipboardSource)
			return new ClipboardDestination(AppWindow.getInstance().getShell());
		throw new IllegalArgumentException("No export destination for " + src);
	}

	/**
	 * ${datetime} is replaced before ${date} and ${time}, so each token is filled whole.
	 */
	@Override
	public Path resolvePath(FileSource val) {
		LocalDateTime now = LocalDateTime.now();
		String path = val.getPath().toString()
				.replace(ExportPlaceholder.DATETIME.getKey(), now.format(DATE) + "_" + now.format(TIME))
				.replace(ExportPlaceholder.DATE.getKey(), now.format(DATE))
				.replace(ExportPlaceholder.TIME.getKey(), now.format(TIME));
		return Paths.get(path);
	}
}
