/*
 * Holds two result views, one for array results and one for collection results, both built once in
 * the constructor with the same word-wrap setting. showOutput and showErrorOutput copy a result's
 * connection, query text and source into the matching view, then add that view as a child.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.DisplayModeSetter;
import app.utils.docsview.DocsTreeModel;
import app.utils.docsview.DocsViewType;
import t3.utils.preferences.AppPreferences;
import t3.utils.format.DocumentFormatter;
import t3.utils.query.result.ArrayResult;
import t3.utils.query.result.CollectionResult;
import t3.utils.shell.model.ShellOutput;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

public class IntelliShellPanel extends DataTextField {
  private final DisplayModeSetter shellOutput;
  private final DocsTreeModel errorOutput;
  /**
   * Static, so every panel shares it, and a panel created later starts its views and switch from
   * the last value chosen.
   */
  static boolean autoScroll = true;
  private final boolean wordWrap;
  /**
   * Handed to the output view as its callbacks; the error view is built without it.
   */
  private final ContainerTabItem listener;

  IntelliShellPanel(Composite parent, AppWindow host, boolean wordWrap, ContainerTabItem listener) {
    super(parent, SWT.NONE);
    this.wordWrap = wordWrap;
    this.listener = listener;

    // Both views read wordWrap and listener while being built, so those fields are assigned first.
    shellOutput = createOutputView(this, host);
    errorOutput = createErrorView(this, host);
  }

  /**
   * Disposed views are skipped, while the static flag is still updated so later panels inherit the
   * value.
   */
  void applyState(boolean noScroll) {
    if (!SwtUtils.isDisposed(shellOutput)) shellOutput.setAutoScroll (noScroll);
    if (!SwtUtils.isDisposed(errorOutput)) errorOutput.setAutoScroll (noScroll);
    autoScroll = noScroll;
  }

  /**
   * Fills the output view's body: the auto-scroll switch, which applies to both views.
   */
  void addToView(Composite parent) {
    // The checkbox starts from the shared flag, and each toggle passes its new selection to
    // applyState, which updates both views.
    Button scroll = new Button(parent, SWT.CHECK);
    scroll.setText("Auto-scroll");
    scroll.setSelection(autoScroll);
    scroll.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> applyState(scroll.getSelection())));
  }

  void showOutput(ArrayResult result) {
    ShellOutput output = result.getShellOutput();

    shellOutput.setConnection(result.getConnection());

    // Without shell output, only the connection and payload are set; the query and source setters
    // are not called.
    if (output != null) {
      shellOutput.setQueryText(output.getQuery());
      // A server wins over a collection: its host becomes the source name and its port the source
      // type. For example, a result with both a server and a collection shows the host, not the
      // collection name.
      if (output.getServer() != null) {
        shellOutput.setSourceName(output.getServer().getHost());
        shellOutput.setSourceType(output.getServer().getPort());

      } else if (output.getCollection() != null) {
        shellOutput.setSourceName(output.getCollection().getCollectionName());
      }
    }
    shellOutput.setArrayField(result.getArrayField());

    addChild(shellOutput);
  }

  void showErrorOutput(CollectionResult result) {
    ShellOutput output = result.getShellOutput();

    errorOutput.setConnection(result.getConnection());

    if (output != null) {
      errorOutput.setQueryText(output.getQuery());

      if (output.getServer() != null) {
        errorOutput.setSourceName(output.getServer().getHost());
        errorOutput.setSourceType(output.getServer().getPort());

      } else if (output.getCollection() != null) {
        errorOutput.setSourceName(output.getCollection().getCollectionName());
      }
    }
    errorOutput.setDocuments(result.getDocuments());

    addChild(errorOutput);
  }

  private DisplayModeSetter createOutputView(Composite parent, AppWindow appWindow) {
    DisplayModeSetter view = new IntelliShellOutputView(
        this,
        parent,
        DocsViewType.INTELLISHELL,
        appWindow.getWindowContext(),
        AppPreferences.getInstance().getViewSettings(),
        new DocumentFormatter(),
        appWindow);

    // Only the output view gets layout data here; the error view is created without any.
    view.setLayoutData (GridDataBuilder.create().size(4, 4).grab(true, true).build());
    view.setWordWrap (wordWrap);
    view.setCaption ("IntelliShell output");
    view.setAutoScroll (autoScroll);
    view.setCallbacks(listener);

    return view;
  }

  private DocsTreeModel createErrorView(Composite parent, AppWindow appWindow) {
    DocsTreeModel view = new CollectionResultsModel(
        this,
        parent,
        DocsViewType.INTELLISHELL,
        appWindow.getWindowContext(),
        AppPreferences.getInstance().getViewSettings(),
        AppPreferences.getInstance().getCollectionSettings(),
        appWindow);

    view.setWordWrap (wordWrap);
    view.setCaption ("IntelliShell Output");
    view.setAutoScroll (autoScroll);

    return view;
  }
}
