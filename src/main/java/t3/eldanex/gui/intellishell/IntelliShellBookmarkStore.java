package t3.eldanex.gui.intellishell;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.AppDataLocations;
import t3.eldanex.gui.history.BookmarkStore;
import t3.eldanex.gui.history.ItemListResult;
import t3.eldanex.gui.history.SourceRegistry;

/**
 * Store of the saved IntelliShell scripts ({@link IntelliShellBookmarkType}), backed by
 * {@code intellishell-bookmark.settings} in {@link AppDataLocations#resolve}.
 */
public class IntelliShellBookmarkStore extends BookmarkStore {

  private static volatile IntelliShellBookmarkStore instance;

  private IntelliShellBookmarkStore()
  {
  }

  public static IntelliShellBookmarkStore getInstance()
  {
    if (instance == null)
    {
      synchronized (IntelliShellBookmarkStore.class)
      {
        if (instance == null)
        {
          instance = new IntelliShellBookmarkStore();
        }
      }
    }
    return instance;
  }

  /**
   * Scripts without a parent, or whose parent folder is unknown, go under the root folder; an
   * unknown parent, a generated id or a filled-in date asks for a save.
   */
  @Override
  protected ItemListResult loadEntries()
  {
    List stored = readEntries();
    if (stored == null)
    {
      return new ItemListResult(new ArrayList<>(), false);
    }
    List<IntelliShellBookmarkType> bookmarks = new ArrayList<>();
    AtomicBoolean repaired = new AtomicBoolean(false);
    for (Object obj : stored)
    {
      IntelliShellBookmarkType bookmark = IntelliShellBookmarkType.fromMap((Map) obj, repaired);
      UUID parentId = bookmark.getParentId();
      boolean parentExists = parentId == null || SourceRegistry.rootSource.hasResource(parentId);
      if (!parentExists)
      {
        repaired.set(true);
      }
      if (parentId == null || !parentExists)
      {
        bookmark.setParentId(SourceRegistry.getRootId());
      }
      bookmarks.add(bookmark);
    }
    boolean missingDates = bookmarks.stream().anyMatch(b -> b.getLastUsed() == null);
    return new ItemListResult(assignMissingDates(bookmarks), missingDates || repaired.get());
  }

  @Override
  protected Path getSettingsPath()
  {
    return AppDataLocations.resolve("intellishell-bookmark.settings");
  }
}
