/*
 * Builds one titled block of three radio options for locating a tool executable. The options are
 * the copy bundled with the application, the one on PATH, or a user-chosen file entered in a text
 * field with a file picker. Small listener classes in the package react to the radios and the
 * picker by calling back into this panel. resolveSelected turns the selected radio into a tool
 * spec, and setVersion updates the bundled option's label with a detected version.
 */
package t3.utils.connman.ui;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.tools.BundledTool;
import t3.utils.tools.OnPathTool;
import t3.utils.tools.ToolFactory;
import t3.utils.tools.ToolSpec;
import t3.utils.tools.ToolVersion;
import t3.utils.tools.UserSpecifiedTool;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import app.utils.AppInfo;
import app.utils.Platform;

public class ToolPathPanel {

    private final String toolName;
    private Composite root;
    private Button bundledButton;
    /**
     * These fields are package-private so FilePickerListener can switch the radio selection and
     * fill in the path.
     */
    Button pathButton;
    Button customButton;
    private ToolBar pickerToolBar;
    private ToolItem pickerItem;
    /**
     * Created lazily on Linux the first time the picker is disabled, and disposed together with
     * the picker item.
     */
    private Image disabledPickerImage;
    private Composite pathRow;
    Text pathText;


    /**
     * Rejects a null or empty tool name with a RuntimeException before any widget is created. The
     * name appears in every label and in tool resolution.
     */
    protected ToolPathPanel(Composite parent, String toolName) {
        if (Strings.isNullOrEmpty(toolName)) {
            throw new RuntimeException("toolName cannot be null or empty");
        }
        this.toolName = toolName;
        buildUi(parent);
    }

    /**
     * A two-column grid lets the bundled radio either span both columns or share its row with an
     * info button.
     */
    public Composite buildUi(Composite container) {

        root = new Composite(container, SWT.NONE);
        root.setLayout(GridLayoutBuilder.create().margins(-1, 0).build());
        root.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite headerComp = new Composite(root, SWT.NONE);
        headerComp.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());
        headerComp.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label dumpLabel = new Label(headerComp, SWT.NONE);
        dumpLabel.setText(StringUtils.capitalize(toolName));
        dumpLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite panelComp = new Composite(root, SWT.NONE);
        panelComp.setLayout(GridLayoutBuilder.create()
            .spacing(5, 5)
            .margins(5, 5)
            .columns(2)
            .build()
        );
        panelComp.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        bundledButton = new Button(panelComp, SWT.RADIO);
        bundledButton.setText(bundledLabel(null));
        bundledButton.addSelectionListener(new BundledOptionListener(this));

        // Without a bundled tool, the radio is disabled and takes one column, leaving the second
        // column for an info button that explains why.
        if (!ToolFactory.isBundledAvailable(toolName)) {
            bundledButton.setEnabled(false);
            bundledButton.setLayoutData(GridDataBuilder.createSpanned().build());
            ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(panelComp);
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
            ToolItem infoItem = new ToolItem(toolBar, SWT.PUSH);
            infoItem.setImage(ImageRegistry.get(IconName.Info));
            infoItem.addSelectionListener(new InfoPopupListener(this, panelComp, toolBar));
        } else {
            bundledButton.setLayoutData(GridDataBuilder.createSpanned().span(2, 1).build());
        }

        pathButton = new Button(panelComp, SWT.RADIO);
        pathButton.setLayoutData(GridDataBuilder.createSpanned().span(2, 1).build());
        pathButton.setText("Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathOptionListener(this));

        customButton = new Button(panelComp, SWT.RADIO);
        customButton.setLayoutData(GridDataBuilder.createSpanned().span(2, 1).build());
        customButton.setText("Use the following '" + toolName + "' executable:");

        // The text field and the picker share one row. Both start disabled and become usable only
        // when the custom option is chosen.
        pathRow = new Composite(panelComp, SWT.NONE);
        pathRow.setLayout(GridLayoutBuilder.createNoMargins().columns(2).spacing(0,0).build());
        pathRow.setLayoutData(GridDataBuilder.createSpanned().span(2, 1).grab(true, false).align(SWT.FILL, SWT.FILL).build());

        pathText = (Text) WidgetFactory2.TEXT.create(pathRow);
        pathText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        pathText.setEnabled(false);

        customButton.addSelectionListener(new CustomPathOptionListener(this));

        pickerToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(pathRow);
        pickerToolBar.setLayoutData(GridDataBuilder.create().build());
        pickerItem = new ToolItem(pickerToolBar, SWT.PUSH);
        pickerItem.setImage(ImageRegistry.get(IconName.FilePicker));
        // The picker listener gets the outer container, whose shell parents the file dialog.
        pickerItem.addSelectionListener(new FilePickerListener(this, container));

        pickerToolBar.setEnabled(false);

        return root;
    }

    /**
     * For example, version 100.5 gives "Use the 'mongodump' executable (ver. 100.5) bundled with "
     * followed by the application name. A null or empty version drops the bracketed part.
     */
    private String bundledLabel(String version) {
        return "Use the '" + toolName + "' executable " + (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version + ") ") + "bundled with " + AppInfo.getName();
    }

    public void setVersion(String version) {

        // Version detection finishes on a background thread, so the widgets may already be
        // disposed when this runs.
        if (bundledButton.isDisposed() || root.isDisposed()) {
            return;
        }

        bundledButton.setText(bundledLabel(version));
        // The label's length changes, so the layout is recomputed for all descendants.
        root.layout(true, true);
    }

    /**
     * Called by the radio listeners, select, setEnabled and reset. Only the text field and the
     * picker tool bar are affected.
     */
    final void setPathControlsEnabled(boolean enabled) {
        pathText.setEnabled(enabled);
        pickerToolBar.setEnabled(enabled);
        // On Linux the picker icon is swapped for a greyed copy by hand. ToolItem.isEnabled also
        // reflects the tool bar's state, so it turns false right after the tool bar is disabled.
        if (Platform.isLinux()) {
            if (!pickerItem.isEnabled() && pickerItem.getImage() != null) {
                if (disabledPickerImage == null) {
                    disabledPickerImage = SwtUtils.toDisabledImage(ImageRegistry.get(IconName.FilePicker));
                    pickerItem.addDisposeListener(e -> disabledPickerImage.dispose());
                }
                pickerItem.setImage(disabledPickerImage);
            } else {
                pickerItem.setImage(ImageRegistry.get(IconName.FilePicker));
            }
        }
    }

    /**
     * Programmatic setSelection fires no selection event, so the custom case enables the path
     * controls itself. A null or unrecognised spec falls back to the bundled option.
     */
    public void select(ToolSpec tool) {
        if (tool instanceof BundledTool) {
            bundledButton.setSelection(true);
        } else if (tool instanceof OnPathTool) {
            pathButton.setSelection(true);
        } else if (tool instanceof UserSpecifiedTool) {
            customButton.setSelection(true);
            setPathControlsEnabled(true);
            pathText.setText(tool.getExecutablePath());
        } else {
            bundledButton.setSelection(true);
        }
    }

    /**
     * Radios are checked in display order, and the version only matters for the bundled choice.
     * Returns null when nothing is selected.
     */
    ToolSpec resolveSelected(ToolVersion version) {
        if (bundledButton.getSelection()) {
            return ToolFactory.resolve(toolName, version);

        } else if (pathButton.getSelection()) {
            return ToolFactory.onPath(toolName);

        } else if (customButton.getSelection()) {
            return ToolFactory.userSpecified(toolName, pathText.getText());

        }
        return null;
    }

    static ToolPathPanel createMongodump(Composite parent) {
        return new ToolPathPanel(parent, "mongodump");
    }

    static ToolPathPanel createMongorestore(Composite parent) {
        return new ToolPathPanel(parent, "mongorestore");
    }

    /**
     * The bundled option stays disabled if no bundled tool exists, whatever the argument. The path
     * controls follow the custom radio: with enabled true but the PATH radio selected, the text
     * field and picker remain disabled.
     */
    public void setEnabled(boolean enabled) {
        boolean bundledAvailable = ToolFactory.isBundledAvailable(toolName);
        bundledButton.setEnabled(bundledAvailable && enabled);
        customButton.setEnabled(enabled);
        setPathControlsEnabled(customButton.getSelection() && enabled);
        pathButton.setEnabled(enabled);
    }

    /**
     * Leaves no option selected, so resolveSelected returns null until one is chosen again.
     */
    public void reset() {
        bundledButton.setSelection(false);
        pathButton.setSelection(false);
        customButton.setSelection(false);
        pathText.setText("");
        bundledButton.setSelection(false);
        setPathControlsEnabled(false);
    }
}
