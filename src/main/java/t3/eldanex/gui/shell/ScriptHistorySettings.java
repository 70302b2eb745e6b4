/*
 * Lazily created single store of recent IntelliShell scripts, kept under the key "scripts" in the
 * file "script-history.settings", whose default items are rebuilt from stored entries.
 */
package t3.eldanex.gui.shell;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.RecentItemStore;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;

public class ScriptHistorySettings extends RecentItemStore {
  private static ScriptHistorySettings instance;

  private ScriptHistorySettings() {}

  public static ScriptHistorySettings getInstance() {
    if (instance == null) {
      instance = new ScriptHistorySettings();
    }
    return instance;
  }

  @Override
  protected String getStoreKey() {
    return "scripts";
  }

  @Override
  protected String getStoreFileName() {
    return "script-history.settings";
  }

  /**
   * Each stored map becomes a bookmark from the text under the bookmark type's key plus an
   * optional timestamp; null stored data gives null, and missing times are filled in by
   * assignMissingTimestamps.
   */
  @Override
  protected List defaultItems() {
    List stored = loadStoredItems();
    List items;
    Instant instant;

    if (stored == null) {
      return null;
    }
    items = new ArrayList();
    for (Object entry : stored) {
      Map map =  (Map) entry;
      Object time = map.get(AbstractHistoryItem.timestampKey());

      instant = null;
      // Only a Long is read, as epoch milliseconds, so 1500L becomes 1.5 seconds after the epoch;
      // any other type leaves the instant null.
      if (time instanceof Long) {
        instant = Instant.ofEpochMilli((Long) time);
      }

      String key = IntelliShellBookmarkType.getInstance().getSpecificTypeString();
      // String.valueOf turns a missing text value into the string "null" rather than failing.
      items.add(new IntelliShellBookmarkType(String.valueOf(map.get(key)), instant));
    }
    return assignMissingTimestamps(items);
  }}
