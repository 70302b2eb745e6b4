/*
 * Creates, reveals and hides the DocsTableView panels of a tab panel holder, drawing shared
 * settings from a DocsTableHost. createPanel builds each panel from the host's table settings,
 * sort order, filter, listeners and focus behaviour, plus the edit, delete, copy and read-only
 * flags fixed at construction. Visibility is switched through GridData.exclude together with
 * setVisible and followed by a host layout, so hidden panels take no space.
 */
package app.utils.docsview;

import org.eclipse.swt.layout.GridData;

import app.utils.DocumentContext;
import t3.utils.widgets.GridDataBuilder;
import app.utils.pagedtable.TableEventListener;
import t3.utils.docsview.tableview.CellValue;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.docsview.tableview.TableViewHost;

class TabPanelAdapter implements TableViewHost<DocsTableView, CellValue> {
  final DocsTableHost host;
  final DocsActions controller;
  final DocumentContext dataContext;
  /**
   * These flags are fixed for the adapter's life and copied into every panel it creates.
   */
  final boolean allowEdit;
  final boolean allowDelete;
  final boolean allowCopy;
  final boolean readOnly;

  TabPanelAdapter(DocsTableHost host, DocsActions controller, DocumentContext dataContext,
      boolean allowEdit, boolean allowDelete, boolean allowCopy, boolean readOnly) {
    this.host = host;
    this.controller = controller;
    this.dataContext = dataContext;
    this.allowEdit = allowEdit;
    this.allowDelete = allowDelete;
    this.allowCopy = allowCopy;
    this.readOnly = readOnly;
  }

  @Override
  public DocsTableView createPanel(CellValue cellValue) {
    DocsTableView panel = new DocsTableView(
        host,
        cellValue,
        host.tableSettings,
        controller,
        dataContext,
        allowEdit,
        allowDelete,
        allowCopy,
        host.sortOrder,
        host.filterText,
        readOnly,
        () -> host.countSupplier);
    // Only listeners registered on the host at this moment are attached; ones added later never
    // reach this panel.
    for (TableEventListener listener : host.listeners) {
      panel.addTableListener(listener);
    }
    panel.setFocusEnabled(host.focusOnShow);
    panel.setFocusListener(host.focusListener);
    panel.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    return panel;
  }

  @Override
  public boolean revealIfMatches(DocsTableView panel, CellValue item) {
    // While the host is busy, no panel is revealed and false is returned.
    if (host.busy) {
      return false;
    }
    if (!panel.matches(item)) {
      return false;
    }
    // Clearing exclude as well as making the panel visible lets the layout give it space again.
    GridData gd = (GridData) panel.getLayoutData();
    gd.exclude = false;
    panel.setVisible(true);
    if (host.focusOnShow) {
      panel.setFocus();
    }
    host.layout();
    return true;
  }

  @Override
  public void disposePanel(DocsTableView panel) {
    panel.dispose();
  }

  @Override
  public void showOnly(DocsTableView target) {
    // Every panel, the target included, is hidden first, and then the target alone is shown again.
    for (DocsTableView panel : host.panelHolder.getPanels()) {
      ((GridData) panel.getLayoutData()).exclude = true;
      panel.setVisible(false);
    }
    GridData gd = (GridData) target.getLayoutData();
    gd.exclude = false;
    target.setVisible(true);
    host.layout();
    // Focus moves after the layout, and only when the host asks for focus on show.
    if (host.focusOnShow) {
      target.setFocus();
    }
  }
}
