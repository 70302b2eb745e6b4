/*
 * Builds the incremental execution section for one export unit and keeps its status line in step
 * with the unit model and its stored resume point. An outer stack shows the status-and-configure
 * toolbar when the PYLO feature is present, and a sales link otherwise. Inside the toolbar panel,
 * a second stack picks one of four status views. The panel subscribes to ActiveOperationRegistry
 * under the unit's id, moves that subscription when the model reports a unit change, and drops it
 * on disposal. Each refresh runs its update through SwtUtils.asyncExec, then calls onRefresh, and
 * onReady when allowed.
 */
package t3.utils.export.incremental;

import com.google.common.base.Strings;

import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Edition;
import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.IncrementalUnit;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.data.io.incremental.UnitChangeListener;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class IncrementalPanel {
  /**
   * Set only at the end of buildUi; refreshes requested before that never call onReady.
   */
  private boolean initialized = false;
  final IncrementalUnit model;
  private Composite topPanel;
  private Composite linkPanel;
  private Composite stackPanel;
  private StackLayout stackLayout;
  private Composite unitPanel;
  private Label disabledLabel;
  private Label notConfiguredLabel;
  private Label noHistoryLabel;
  private Composite errorPanel;
  Runnable onChange;
  private Runnable onRefresh;
  private Runnable onReady;
  private Composite toolbarPanel;
  Supplier configSupplier;
  private StackLayout resumeStackLayout;
  /**
   * In this class it only decides whether the top panel gets a 2 by 1 margin.
   */
  private boolean showResumePoint;

  /**
   * Builds the whole UI at once, so parent must be a live composite. onRefresh and onReady are run
   * directly, with no null check, from refresh and updateVisibility.
   */
  public IncrementalPanel(Composite parent, IncrementalUnit model, Runnable onChange, boolean visible, boolean showResumePoint, Runnable onRefresh, Runnable onReady, Supplier configSupplier) {
    this.model = model;
    this.onChange = onChange;
    this.onRefresh = onRefresh;
    this.onReady = onReady;
    this.configSupplier = configSupplier;
    this.showResumePoint = showResumePoint;
    buildUi(parent, visible);
  }

  /**
   * The top panel is a two-column grid: title and description sit side by side, and stackPanel
   * spans both columns beneath them.
   */
  private void buildUi(Composite parent, boolean visible) {
    this.topPanel = new Composite(parent, SWT.NONE);
    this.topPanel.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0)
        .padding(0, 0).spacing(5, 8).numColumns(2).equalWidth(false).build());
    this.topPanel.setLayoutData(GridDataBuilder.create()
        .grabExcess(true, false)
        .alignment(SWT.FILL, SWT.FILL).build());

    if (showResumePoint)
      SwtUtils.setMargins(topPanel, new Point(2, 1));

    Label mainLabel = new Label(topPanel, SWT.NONE);
    // The title gains the Enterprise edition name when AppInfo reports an enterprise build.
    mainLabel.setText("" +
            "Incremental execution options" +
            (AppInfo.getInstance().isEnterprise() ? " - Studio 3T " + Edition.ENTERPRISE.displayString() : "")
    );

    mainLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    Label description = SwtUtils.createLabel(topPanel,
            "Every time you export this export unit, Studio 3T will remember the value the last document to be exported had for the chosen field.\n" +
                    "On subsequent exports, Studio 3T will resume from the document with the next greater value instead of exporting all documents.\n" +
                    "\n" +
                    "You can hide this by clicking on the 'General export settings' button and selecting 'Hide Incremental Execution'"
    );
    description.setLayoutData(GridDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());

    stackPanel = new Composite(topPanel, SWT.NONE);
    stackLayout = new StackLayout();
    stackPanel.setLayout(stackLayout);
    stackPanel.setLayoutData(GridDataBuilder.create()
            .grabExcess(true, false)
            .alignment(SWT.FILL, SWT.FILL)
            .span(2, 1)
            .build());

    toolbarPanel = new Composite(stackPanel, SWT.NONE);
    toolbarPanel.setLayout(GridLayoutBuilder.create().padding(0, 0).numColumns(2).build());
    toolbarPanel.setLayoutData(GridDataBuilder.create()
            .grabExcess(true, false)
            .alignment(SWT.FILL, SWT.FILL)
            .build());

    // buildUnitPanel subscribes and calls refresh. That refresh captures initialized while it is
    // still false, so it never triggers onReady.
    buildUnitPanel(toolbarPanel);

    ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.createToolBar(toolbarPanel);
    ToolItem configItem = new ToolItem(toolBar, SWT.PUSH);
    configItem.setImage(ImageRegistry.get(IconName.IncrementalExecution));
    configItem.setText("Configure incremental execution");
    configItem.addSelectionListener(new ConfigureUnitListener(this, parent));

    linkPanel = new Composite(stackPanel, SWT.NONE);
    linkPanel.setLayout(GridLayoutBuilder.create().padding(0, 0).build());
    linkPanel.setLayoutData(GridDataBuilder.create()
            .grabExcess(true, false)
            .alignment(SWT.FILL, SWT.FILL)
            .build());
    Link link = new Link(linkPanel, SWT.WRAP);
    link.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " + ApplicationLinks.instance.getSalesEmail() + ".");
    SwtUtils.configureLink(link);
    link.setLayoutData(GridDataBuilder.createBasic()
            .alignment(SWT.FILL, SWT.BEGINNING)
            .grabExcess(true, false)
            .build());

    // Must follow the creation of both stack pages and unitPanel, since it sets the stack's top
    // page and unitPanel's layout data.
    updateVisibility();

    // move the resume point subscription when the unit changes
    UnitChangeListener listener = (o, n) -> {
      // The old id goes out and the new id comes in, then the labels are refreshed for the new
      // unit's resume point.
      unsubscribe(o);
      subscribe(n);
      refresh();
    };
    this.model.addChangeListener(listener);
    // Removes the listener on disposal, so the model no longer holds or calls it.
    this.topPanel.addDisposeListener(e -> this.model.removeChangeListener(listener));
    // Starting hidden also calls model.setEnabledState(false) through setVisible, turning
    // incremental execution off for the unit. Its refresh still precedes initialized, so it skips
    // onReady.
    if (!visible) {
      setVisible(false);
    }
    this.initialized = true;
  }

  /**
   * Four views share unitPanel's stack: the disabled, unconfigured and no-history labels, and a
   * decrypt-error panel. refresh decides which is on top, and noHistoryLabel also carries the
   * current resume point text.
   */
  private void buildUnitPanel(Composite body) {
    resumeStackLayout = new StackLayout();
    unitPanel = new Composite(body, SWT.NONE);
    unitPanel.setLayout(resumeStackLayout);
    unitPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grabExcess(true, false).span(2, 1).build());

    disabledLabel = new Label(unitPanel, SWT.NONE);
    disabledLabel.setText("Incremental execution is disabled for this unit");
    notConfiguredLabel = new Label(unitPanel, SWT.NONE);
    notConfiguredLabel.setText("Incremental execution is enabled for this unit, but not currently configured");
    noHistoryLabel = new Label(unitPanel, SWT.WRAP);
    noHistoryLabel.setText("No previous incremental export executed");

    errorPanel = new Composite(unitPanel, SWT.NONE);
    errorPanel.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(0, 0).padding(0, 0).build());
    errorPanel.setLayoutData(GridDataBuilder.create().build());

    new Label(errorPanel, SWT.NONE).setImage(ImageRegistry.get(IconName.Warning));
    new Label(errorPanel, SWT.NONE).setText("Studio 3T failed to decrypt the resume point for this export unit. Please update the incremental execution configuration.");

    subscribe(model.getUnitId());
    // The id is read when disposal happens, not captured now.
    topPanel.addDisposeListener(e -> unsubscribe(model.getUnitId()));
    refresh();
  }

  private void subscribe(UUID id) {
    // Registers refresh as the registry callback for this id; unsubscribe takes only the id.
    ActiveOperationRegistry.getInstance().subscribe(id, this::refresh);
  }

  private void unsubscribe(UUID id) {
    ActiveOperationRegistry.getInstance().unsubscribe(id);
  }

  /** The panel's top composite, which holds all of it. */
  public Composite getContent() {
    return topPanel;
  }

  public Composite getToolbarPanel() {
    return toolbarPanel;
  }

  /**
   * With PYLO, shows the toolbar page and keeps unitPanel in the layout. Without it, shows the
   * sales link and excludes unitPanel so it takes no grid space. onRefresh runs synchronously
   * here, unlike in refresh.
   */
  public void updateVisibility() {
    if (AppInfo.hasFeature(Feature.PYLO)) {
      stackLayout.topControl = toolbarPanel;
      unitPanel.setVisible(true);
      ((GridData) unitPanel.getLayoutData()).exclude = false;
    } else {
      stackLayout.topControl = linkPanel;
      unitPanel.setVisible(false);
      ((GridData) unitPanel.getLayoutData()).exclude = true;
    }
    stackPanel.layout();
    topPanel.layout();
    onRefresh.run();
  }

  /**
   * exclude mirrors visibility, so a hidden panel takes no space. Hiding also turns incremental
   * execution off in the model, while showing leaves the model untouched.
   */
  public void setVisible(boolean visible) {
    topPanel.setVisible(visible);
    ((GridData) topPanel.getLayoutData()).exclude = !visible;
    if (!visible) {
      model.setEnabledState(false);
    }
    refresh();
    topPanel.layout();
  }

  /**
   * wasInitialized and callbackChained are captured before the task is queued. onReady fires only
   * for refreshes requested after construction while no Stateful section is current. Example: a
   * refresh during buildUi sees initialized as false and skips onReady. A later one with
   * getCurrentSection returning null runs it.
   */
  final void refresh() {
    boolean wasInitialized = initialized;
    boolean callbackChained = Stateful.getCurrentSection() != null;
    SwtUtils.asyncExec(topPanel, () -> {
      // The panel may have been disposed between queueing and running.
      if (topPanel.isDisposed()) {
        return;
      }
      // Checked in order: disabled, then no resume field, then by resume point: none, invalid,
      // which shows the error panel, or valid, whose value is shown.
      if (!model.isEnabled()) {
        resumeStackLayout.topControl = disabledLabel;
      } else if (Strings.isNullOrEmpty(model.getResumeField())) {
        resumeStackLayout.topControl = notConfiguredLabel;
      } else {
        ResumePoint rp = ActiveOperationRegistry.getInstance().getResumePoint(model.getUnitId());
        if (rp == null) {
          resumeStackLayout.topControl = noHistoryLabel;
          // Resets the text, since the same label also shows a valid point's description.
          noHistoryLabel.setText("No previous incremental export executed");
        } else if (!rp.isValid()) {
          resumeStackLayout.topControl = errorPanel;
        } else {
          resumeStackLayout.topControl = noHistoryLabel;
          noHistoryLabel.setText(
                  "The current resume point is "
                          + "\""
                          + rp.getValue()
                          + "\" : "
                          + rp.getDisplayValue()
                          + ". "
                          + "Studio 3T will resume the export from the document with the next greater value."
          );
        }
      }
      stackPanel.layout();
      // pack lets the stack resize to the chosen view, for example the longer wrapping resume
      // point text.
      stackPanel.pack();
      topPanel.layout();
      onRefresh.run();
      if (wasInitialized && !callbackChained) {
        onReady.run();
      }
    });
  }


}
