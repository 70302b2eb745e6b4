package app.utils;

import java.util.List;

/**
 * Something that offers a list of connection folders to choose from, e.g. the connection dialog's
 * save location.
 */
public interface FolderSource {

    List getFolders();
}
