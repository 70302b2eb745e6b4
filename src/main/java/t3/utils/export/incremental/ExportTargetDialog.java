/*
 * Lets the user pick a collection from a connection tree, either as an export source or as a
 * target, depending on the ExportRole. The dialog area stacks a header describing the current
 * source, a tree selector and an error bar. Tree selections go to onSelectionChanged, which checks
 * them against the source, records the chosen CollectionChoice and enables or disables OK. OK
 * starts disabled. Callers read getTarget after the dialog closes, and setTitle must come before
 * create for the shell text to use it.
 */
package t3.utils.export.incremental;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ExportTreeViewer;
import app.utils.Platform;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.gui.SelectorControl;
import app.utils.gui.TargetTreeViewer;
import t3.utils.export.ErrorMessageBar;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.targets.CollectionChoice;
import t3.utils.export.targets.TreeCollectionChoice;
import t3.utils.export.targets.OtherCollectionChoice;
import t3.utils.nodes.CollectionInfo;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PathTextField;
import t3.utils.widgets.SwtUtils;

public class ExportTargetDialog extends TrayDialog {

    /**
     * Chooses the header wording, the initial width and which tree viewer class is built.
     */
    private final ExportRole mode;

    /**
     * Passed only to the SOURCE viewer. It stays at 6 unless the five-argument constructor is
     * used.
     */
    private int pageSize = 6;
    private String title = "Export target";

    protected ExportItem source;
    /**
     * Starts as the caller's current choice, and its key picks the connection loaded into the
     * selector. It must therefore be non-null when the dialog area is built. Each valid tree
     * selection replaces it.
     */
    protected CollectionChoice target;
    private SelectorControl selector;
    private ErrorMessageBar messagePanel;

    public ExportTargetDialog(Shell parentShell, ExportItem source, CollectionChoice currentTarget, ExportRole mode) {
        super(parentShell);
        this.source = source;
        this.target = currentTarget;
        this.mode = mode;
    }

    public ExportTargetDialog(Shell parentShell, ExportItem source, CollectionChoice currentTarget, ExportRole mode, int pageSize) {
        this(parentShell, source, currentTarget, mode);
        this.pageSize = pageSize;
    }

    @Override
    public void create() {
        super.create();
        // title is read only here, so a setTitle call after create does not change the shell text.
        getShell().setText(title);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // JFace builds the button bar after the dialog area inside createContents. This is the
        // first point where the OK button exists, so OK is disabled here until a valid collection
        // is picked.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = createBaseDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        StyledString currentSourceDescription = new StyledString("");
        // With no source, the description stays empty and addHeader omits the subtitle line. A
        // source whose collection is null shows "no source selected" after the prefix.
        if (source != null)
            currentSourceDescription = switch (mode) {
                case TARGET -> new StyledString("Selected source: ")
                        .append(source.getCollection() == null ? new StyledString("no source selected") : source.getDescription());
                case SOURCE -> new StyledString("Current source: ")
                        .append(source.getCollection() == null ? new StyledString("no source selected") : source.getDescription());
            };
        addHeader(area, "Choose " + mode.getDescription() + " collection", currentSourceDescription);
        Composite selectorArea = new Composite(area, SWT.NONE);
        selectorArea.setLayout(GridLayoutBuilder.createCentered().columns(1).spacing(0, 0).margins(5, 5).build());
        selectorArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        createSelectorArea(selectorArea);
        // Created after the selector so the error bar sits below the tree. onSelectionChanged
        // checks it for null because the viewer may report a selection before this line runs.
        messagePanel = new ErrorMessageBar(selectorArea, SWT.NONE);
        SwtUtils.relayout(area);
        return area;
    }

    protected Composite createBaseDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }

    @Override
    protected Point getInitialSize() {
        // Width is 800 for TARGET or 700 for SOURCE on Windows, and 1000 or 900 elsewhere. Height
        // is 550. Both are converted through SwtUtils, so SOURCE on a platform other than Windows
        // starts at toPixelsX(900) wide.
        return new Point(SwtUtils.toPixelsX(Platform.isWindows() ? mode == ExportRole.TARGET ? 800 : 700 : mode == ExportRole.TARGET ? 1000 : 900),
                SwtUtils.toPixelsY(550));
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle parent = getParentShell().getBounds();
        // Centers the dialog on the parent shell. For a parent at x=100 that is 1200 wide and a
        // dialog 800 wide, x = (1200-800)/2+100 = 300. A dialog larger than its parent gets a
        // coordinate left of or above the parent's origin.
        int x = (parent.width - initialSize.x) / 2 + parent.x;
        int y = (parent.height - initialSize.y) / 2 + parent.y;
        return new Point(x, y);
    }

    /**
     * Two nested composites supply the outer indent and the inner insets. The subtitle is added
     * only when the description has non-blank text.
     */
    protected void addHeader(Composite parent, String title, StyledString description) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0).spacing(0, 0).build());
        header.setLayoutData(GridDataBuilder.createAligned()
                .indent(4, 4)
                .grab(true, false)
                .build());

        Composite area = new Composite(header, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .insets(14, 14, 16, 15)
                .spacing(0, 3)
                .build());
        area.setLayoutData(GridDataBuilder.createAligned()
                .indent(4, 4)
                .grab(true, false)
                .build());
        Label mainTitle = new Label(area, SWT.LEFT);
        mainTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        mainTitle.setText(title);
        mainTitle.setLayoutData(GridDataBuilder.createAligned().grab(true, false).build());
        if (!StringUtils.isBlank(description.getString())) {
            PathTextField subTitle = new PathTextField(area, SWT.NONE);
            subTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
            subTitle.setStyledText(description);
            subTitle.setLayoutData(GridDataBuilder.createAligned().grab(true, false).build());
        }
        SwtUtils.relayout(header);
    }

    protected void createSelectorArea(Composite parent) {
        Composite selectorArea = new Composite(parent, SWT.NONE);
        selectorArea.setLayout(GridLayoutBuilder.create()
                .insets(0, 0, 0, 0)
                .build());
        selectorArea.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .indent(4, 4)
                .build());
        // Both viewers load the connection named by target's key and report selections to
        // onSelectionChanged; only the SOURCE viewer gets pageSize. init runs only after selector
        // is assigned.
        selector = switch (mode) {
            case TARGET -> new TargetTreeViewer(selectorArea, false, this::onSelectionChanged, AppWindow.getInstance().getConnectionManager().loadConnection(target.getKey(), false));
            case SOURCE -> new ExportTreeViewer(selectorArea, false, pageSize, this::onSelectionChanged, AppWindow.getInstance().getConnectionManager().loadConnection(target.getKey(), false));
        };
        selector.init();
    }

    /**
     * Walks the selection in order and accepts the first item that is a collection and not the
     * source, then returns. Items equal to the source show an error and are skipped, so a later
     * item can still be accepted. If nothing is accepted, OK is disabled and target keeps its
     * previous value.
     */
    private void onSelectionChanged(IStructuredSelection selection) {
        // hide error message (if there is one shown)
        if (messagePanel != null && messagePanel.isErrorShown()) messagePanel.hideError();
        for(Object selected: selection.toList()) {
            // Items must be both ConnectionTreeNode and CollectionInfo; anything else in the selection is
            // ignored.
            if (selected instanceof ConnectionTreeNode && selected instanceof CollectionInfo) {
                CollectionInfo ci = (CollectionInfo)selected;
                if (isSameAsSource(ci)) {
                    // show warning
                    if (mode == ExportRole.SOURCE)
                        messagePanel.showError("Selected collection is the current source collection");
                    if (mode == ExportRole.TARGET)
                        messagePanel.showError("The target collection cannot be the same as the source collection");
                    continue;
                }
                // CollectionNode items become TreeCollectionChoice targets; other collection infos become
                // OtherCollectionChoice targets.
                if (ci instanceof CollectionNode) {
                    // A CollectionNode becomes a TreeCollectionChoice, and any other
                    // CollectionInfo becomes an OtherCollectionChoice. Both keep the connection
                    // id, database name and collection name.
                    target = new TreeCollectionChoice(ci.getConnection().getId(),
                            ci.getDatabase().getDatabaseName(), ci.getName());
                } else {
                    target = new OtherCollectionChoice(ci.getConnection().getId(),
                            ci.getDatabase().getDatabaseName(), ci.getName());
                }
                getButton(IDialogConstants.OK_ID).setEnabled(true);
                return;
            }
        }
        // getButton returns null before the button bar exists, which can happen when the viewer
        // reports a selection during init.
        if (getButton(IDialogConstants.OK_ID) != null)
            getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    public CollectionChoice getTarget() {
        return target;
    }

    private boolean isSameAsSource(CollectionInfo ci) {
        // Only a CollectionItem source can match. The match compares connection id, database name
        // and collection name, so other ExportItem kinds never block a selection.
        return source instanceof CollectionItem &&
               ((CollectionItem) source).isSameCollection(ci.getConnection().getId(),
                                      ci.getDatabase().getDatabaseName(),
                                      ci.getName());
    }

    /**
     * Returns this for chaining, for example new ExportTargetDialog(...).setTitle(t).open().
     */
    public ExportTargetDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
