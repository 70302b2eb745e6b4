/*
 * Loads saved SQL query bookmarks from their settings file and reports whether the list should be
 * saved back. Each stored map becomes a bookmark, bookmarks without a known parent folder move
 * under the root, missing dates are assigned, and repairs set the save flag.
 */
package t3.eldanex.gui.sql;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.history.BookmarkStore;
import t3.eldanex.gui.history.ItemListResult;
import t3.eldanex.gui.history.SourceRegistry;
import app.utils.AppDataLocations;

/**
 * Recent-item store for bookmarked SQL queries, backed by
 * {@code sql-bookmark.settings} in {@link app.utils.AppDataLocations#resolve}.
 * <p>
 * Each bookmark is a {@link QueryBookmark} carrying a UUID, parent-folder
 * reference, display name, query text, and modifier attribution.
 */
public class QueryBookmarkStore extends BookmarkStore {

  private QueryBookmarkStore()
  {
  }

  public static QueryBookmarkStore getInstance()
  {
    // Double-checked locking: the volatile instance lets later calls skip the lock once the single
    // store exists.
    if (instance == null)
    {
      synchronized (QueryBookmarkStore.class)
      {
        if (instance == null)
        {
          instance = new QueryBookmarkStore();
        }
      }
    }
    return instance;
  }

  @Override
  protected ItemListResult loadEntries()
  {
    List stored = readEntries();
    if (stored == null)
    {
      // Nothing stored yields an empty list and no save.
      return new ItemListResult(new ArrayList<>(), false);
    }

    List<QueryBookmark> bookmarks = new ArrayList<>();
    // Reset before parsing because fromMap increments this counter for each blank name, so
    // numbering restarts at 1 on every load.
    blankNameCount = 0;

    AtomicBoolean missingIds = new AtomicBoolean(false);
    for (Object obj : stored)
    {
      Map map = (Map) obj;
      QueryBookmark bookmark = QueryBookmark.fromMap(map, missingIds);

      UUID parentId = bookmark.getParentId();
      boolean parentExists = true;
      if (parentId != null)
      {
        parentExists = SourceRegistry.rootSource.hasResource(parentId);
      }

      // A null parent moves to the root silently, while a parent not found in the root source also
      // sets the save flag.
      if (parentId == null || !parentExists)
      {
        if (!parentExists)
        {
          missingIds.set(true);
        }
        bookmark.setParentId(SourceRegistry.getRootId());
      }

      bookmarks.add(bookmark);
    }

    // Checked before assignMissingDates runs, so the flag reflects the dates as stored.
    boolean missingDates = bookmarks.stream().anyMatch(b -> b.getLastUsed() == null);
    List webDates = assignMissingDates(bookmarks);

    boolean saveNeeded = false;
    if (blankNameCount > 0)
    {
      saveNeeded = true;
      Logger.warn(blankNameCount + " blank script bookmark name converted");
    }

    return new ItemListResult(webDates, saveNeeded || missingDates || missingIds.get());
  }

  @Override
  protected Path getSettingsPath()
  {
    return AppDataLocations.resolve("sql-bookmark.settings");
  }

  static int blankNameCount;

  private static volatile QueryBookmarkStore instance;
}
