/*
 * Builds and splits file paths for export output. resolvePath picks the output path from the
 * context's target. With no target, it builds a path from the directory, the source's file name
 * and an optional namespace suffix. A file target returns its descriptor text, and any other
 * non-empty target keeps the given path unless the context is suffixed. An empty target yields an
 * empty string. splitPath breaks a path on the platform separator and cleans each segment for the
 * given role.
 */
package t3.utils.export.incremental;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.Messages;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.data.io.FileNames;
import t3.utils.export.FileSource;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.ExportContext;

/**
 * Helper class to work with the export paths.
 */
public class ExportPaths {

  public static String resolvePath(String path, ExportContext exportContext, String source, String namespace) {
    if (exportContext.getTarget() == null) {
      return buildPath(path, exportContext, source, namespace);
    } else {
      if (!exportContext.getTarget().isEmpty()) {
        SourceDescriptor sourceDescriptor = exportContext.getTarget().getDescriptor();
        if (sourceDescriptor instanceof FileSource) {
          return sourceDescriptor.toString();
        } else {
          return exportContext.isSuffixed() ? buildPath(path, exportContext, source, namespace) : path;
        }
      } else {
        return "";
      }
    }
  }

  /**
   * With suffixing on, the namespace is appended to the source's file name and the context's file
   * extension is added after it. Without suffixing, a context that is a BsonExportUnit names the
   * file through bsonFileFor, and any other context uses fileFor unchanged. Either way, the name
   * is resolved against path as its parent directory.
   */
  public static String buildPath(String path, ExportContext exportContext, String source, String namespace) {
    if (exportContext.isSuffixed()) {
      return new File(path, FileNames.appendSuffix(exportContext.fileFor(source), namespace) + exportContext.getFileExtension()).getPath();
    } else {
      return new File(path,
          exportContext instanceof BsonExportUnit ?
              exportContext.bsonFileFor(source).toString() :
              exportContext.fileFor(source).toString()
      ).getPath();
    }
  }

  /**
   * On Windows the first segment is kept as it is. Only the later segments are sanitized and
   * passed to TextUtils.stripChars with '.' and ' '. On other platforms every segment is sanitized
   * and none is stripped. An empty path still splits into one empty segment, and a leading
   * separator gives an empty first segment.
   */
  public static List splitPath(String path, String role) {
    String[] pathSegments = path.split(Pattern.quote(File.separator));
    List cleanPathSegmentsList = new ArrayList();
    if (Platform.isWindows() && pathSegments.length > 0) {
      cleanPathSegmentsList.add(pathSegments[0]);
    }
    cleanPathSegmentsList.addAll(Arrays.stream(pathSegments).skip(Platform.isWindows() ? 1 : 0)
        .map(pathSegment -> Messages.sanitizeSegment(pathSegment, role))
        .map(segment -> Platform.isWindows()
            ? TextUtils.stripChars(segment, role, Arrays.asList('.', ' '))
            : segment)
        .collect(Collectors.toList()));
    return cleanPathSegmentsList;
  }
}
