/*
 * Pairs a unit's index and configuration with the CTabItem that displays it. The tab item stays
 * null until setTabItem is called, and the index can be changed afterwards.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.custom.CTabItem;

public class TabEntry<T extends UnitConfig>
{
  /** Unit index */
  private int index;

  /** Unit data */
  private UnitConfig data;

  /** CTabItem instance itself */
  private CTabItem tabItem;

  public TabEntry(int index, UnitConfig data)
  { this.index = index;
    this.data = data;
  }

  public UnitConfig getData()
  { return data;
  }

  public int getIndex()
  { return index;
  }
  public CTabItem getTabItem()
  { return tabItem;
  }
  public void setIndex(int index)
  { this.index = index;
  }
  public void setTabItem(CTabItem tabItem)
  { this.tabItem = tabItem;
  }
}
