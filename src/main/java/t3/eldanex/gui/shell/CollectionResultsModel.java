/*
 * Sets up a tree view of documents, paged, for an IntelliShell panel, and keeps the panel, view
 * type, view settings and host window it was made with. The constructor passes the parent, the
 * default view mode, the find panel, the tree mode and the preferred page size to the superclass,
 * then stores the remaining arguments in final fields.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DocsTreeModel;
import app.utils.docsview.DocsViewMode;
import app.utils.docsview.DocsViewSettings;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.ViewMode;
import t3.utils.collectionview.FindPanelHost;
import t3.utils.preferences.AppPreferences;

/**
 * The IntelliShell panel's view of the documents a command printed (its collection results), a
 * page of them at a time.
 */
class CollectionResultsModel extends DocsTreeModel {
  final IntelliShellPanel panel;
  final DocsViewType type;
  final DocsViewSettings viewSettings;
  final DocsViewSettings collectionSettings;
  final AppWindow host;

  CollectionResultsModel(
      IntelliShellPanel panel,
      Composite parent,
      DocsViewType type,
      FindPanelHost findPanel,
      DocsViewSettings viewSettings,
      DocsViewSettings collectionSettings,
      AppWindow host) {

    // The page size is the preference's value when the model is made.
    super(parent, DocsViewMode.DEFAULT, findPanel, ViewMode.TREE, AppPreferences.getInstance().getPageSize());
    this.panel = panel;
    this.type = type;
    this.viewSettings = viewSettings;
    this.collectionSettings = collectionSettings;
    this.host = host;
  }
}
