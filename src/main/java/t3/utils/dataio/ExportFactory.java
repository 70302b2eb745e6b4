/*
 * Creates an export destination for a source and resolves a file source to a path.
 */
package t3.utils.dataio;

import java.nio.file.Path;

import t3.utils.export.destination.ExportDestination;
import t3.utils.export.FileSource;
import t3.utils.export.SourceDescriptor;

public interface ExportFactory {

	ExportDestination createExporter(SourceDescriptor src);

	Path resolvePath(FileSource val);

}
