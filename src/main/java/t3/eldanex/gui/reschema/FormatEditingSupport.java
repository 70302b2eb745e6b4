/*
 * Lets a table column edit each tab entry's insertion mode by choosing from a list of every
 * InsertionMode value, each shown by its long description. The BaseEditingSupport choice hooks
 * delegate to the format methods, which cast each row element to TabEntry and read or write the
 * mode on that entry's UnitConfig.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.BaseEditingSupport;
import t3.utils.export.InsertionMode;

class FormatEditingSupport extends BaseEditingSupport
{ final ReschemaTab owner;
  FormatEditingSupport(ReschemaTab owner, ColumnViewer colViewer)
  { super(colViewer);
    this.owner = owner;
  }
  protected String describeFormat(InsertionMode format)
  { return format.toLongDescription();
  }
  protected InsertionMode getFormat(Object element)
  { TabEntry entry = (TabEntry) element;
    return entry.getData().getInsertionMode();
  }
  protected void setFormat(Object element, InsertionMode format)
  { TabEntry entry = (TabEntry) element;
    entry.getData().setInsertionMode(format);
    // The unit viewer is refreshed so the new mode is displayed, and the tab is then marked dirty
    // so the change counts as unsaved.
    owner.unitViewer.refresh();
    owner.markDirty();
  }

  protected InsertionMode[] getFormats(Object element)
  { return InsertionMode.values();
  }

  @Override
  protected Object[] getChoices(Object element)
  { return this.getFormats(element);
  }
  @Override
  protected void setChoice(Object element, Object value)
  { setFormat(element, (InsertionMode) value);
  }
  @Override
  protected Object getChoice(Object element)
  { return getFormat(element);
  }
  @Override
  protected String getChoiceText(Object element)
  {
    // Here the element is one of the choices, not a row, so it is cast to InsertionMode rather
    // than TabEntry.
    return describeFormat((InsertionMode) element);
  }
}
