/*
 * Output view for IntelliShell results whose body is filled by the owning panel, which places its
 * auto-scroll switch there. An open request is answered by opening help in the host window, and
 * the request itself is not read.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentContext;
import app.utils.docsview.DisplayModeSetter;
import app.utils.docsview.DocsViewSettings;
import app.utils.docsview.DocsViewType;
import t3.utils.export.ExportRequest;
import t3.utils.collectionview.FindPanelHost;

class IntelliShellOutputView extends DisplayModeSetter {
  final IntelliShellPanel panel;
  final AppWindow host;

  IntelliShellOutputView(
      IntelliShellPanel panel,
      Composite parent,
      DocsViewType type,
      FindPanelHost findPanel,
      DocsViewSettings viewSettings,
      DocumentContext documentFormatter,
      AppWindow host) {

    super(parent, type, findPanel, viewSettings, documentFormatter);
    this.panel = panel;
    this.host = host;
  }

  @Override
  public void onOpen(ExportRequest request) {
    host.openHelp();
  }

  @Override
  protected void buildBody(Composite parent) {
    panel.addToView(parent);
  }
}
