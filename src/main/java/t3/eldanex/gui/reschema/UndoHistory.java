/*
 * Keeps a linear list of history entries with a cursor on the current one. undo and redo move the
 * cursor and then pass the entry they reach to onUndo or onRedo, and each push calls onChange
 * afterwards.
 */
package t3.eldanex.gui.reschema;

import java.util.LinkedList;
import java.util.function.Consumer;

/** Undo history */
public class UndoHistory
{ public UndoHistory(Consumer fnUndo,
                      Consumer fnRedo,
                      Runnable fnChanged)
  { this(fnUndo, fnRedo, fnChanged, -1); }

  /** A limit of zero or less keeps every entry */
  public UndoHistory(Consumer fnUndo,
                      Consumer fnRedo,
                      Runnable fnChanged,
                      int nLimit)
  { onUndo = fnUndo;
    onRedo = fnRedo;
    onChange = fnChanged;
    limit = nLimit;
    // -1 marks an empty history; otherwise index points into items.
    index = -1;
  }
  LinkedList items = new LinkedList();
  Consumer onUndo,
            onRedo;
  Runnable onChange;
  int index;
  int limit;

  public Object current()
  { if ( items.isEmpty() )
       { return null;
       }
    return items.get(index);
  }

  /**
   * Undo stops at index 0, so the first entry is never passed to onUndo. For example, with three
   * entries at index 2, two undos reach 0 and a third does nothing.
   */
  public void undo()
  { if ( index > 0 )
       { index--;
         onUndo.accept(current());
       }
  }

  public void redo()
  { if ( index < items.size()-1 )
       { index++;
         onRedo.accept(current());
       }
  }

  /** Drops any redo entries, trims the oldest entry when at the limit, then appends */
  public void push(Object targetNode)
  { if ( index < items.size() - 1 )
       { items.subList(index + 1, items.size()).clear();
       }
    // For example, with limit 3, three items and index 2: the oldest item is removed, index drops
    // to 1, the new item is added, and index returns to 2.
    if ( limit > 0 && items.size() >= limit )
       { items.removeFirst();
         index--;
       }
    items.add(targetNode);
    index++;
    onChange.run();
  }

  /**
   * Uses the same rule as undo: true only when there is an entry before the current one.
   */
  public boolean canUndo()
  { return index - 1 >= 0;
  }

  public boolean canRedo()
  { return index + 1 < items.size();
  }

  /**
   * Unlike push, clear does not call onChange.
   */
  public void clear()
  { index = -1;
    items.clear();
  }

  public LinkedList getItems()
  { return items;
  }
}
