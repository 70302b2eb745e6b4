/*
 * Builds a two-column panel with a bold title, a status line that counts masked fields, and a
 * toolbar button that opens the masking editor. All of it reads the export options of the
 * ExportUnitTab controller. The constructor builds the widgets at once. updateStatusText and
 * updateMaskingItemState re-read the controller's options each time they are called, and they skip
 * work once their widgets are disposed. setVisible hides the panel by excluding it from the grid
 * layout, and when hiding it also switches masking off in the export options before resetting the
 * text.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.DocumentLoader;
import app.utils.TextUtils;
import t3.eldanex.gui.datamasking.MaskingSupport;
import t3.utils.export.ui.ExportUnitTab;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;

public class DataMaskingPanel {
    final ExportUnitTab controller;
    final Shell shell;

    /**
     * Assigned in buildUi, so it is set once the constructor returns. setVisible casts its layout
     * data to GridData, which relies on the GridDataBuilder result set in buildUi.
     */
    Composite panel;
    private Label statusLabel;
    private ToolItem maskingItem;

    public DataMaskingPanel(Composite parent, ExportUnitTab controller, Shell shell) {
        this.controller = controller;
        this.shell = shell;

        buildUi(parent);
    }

    private void buildUi(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.createCentered().columns(2).equalWidth(false).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        SwtUtils.applyPadding(panel, new Point(2, 1));

        // TITLE
        Label panelTitleLabel = new Label(panel, SWT.NONE);
        panelTitleLabel.setText("Data Masking");
        panelTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        panelTitleLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        // STATUS LABEL
        statusLabel = new Label(panel, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());
        // maskingItem has not been created yet at this point. The status text is refreshed again
        // after the masking editor's listener runs and when the panel is hidden.
        updateStatusText();

        // TOOLBAR
        ToolBar maskingToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(panel);
        maskingToolBar.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        maskingToolBar.setLayout(GridLayoutBuilder.createCentered().columns(2).spacing(2, 0).build());

        maskingItem = new IncrementalToolItem(this, maskingToolBar, SWT.PUSH);
        maskingItem.setImage(ImageRegistry.getImage(IconName.DataMasking));
        maskingItem.setText("Open field masking editor");
        // The listener attaches the controller to this panel's shell and then calls
        // updateStatusText, so the count reflects the rules edited there.
        maskingItem.addSelectionListener(new OpenMaskingEditorListener(this));
        // Enablement follows the source at this moment. Nothing in this class listens for source
        // changes, so callers must call updateMaskingItemState again after changing the source.
        updateMaskingItemState();

    }

    public ToolItem getMaskingItem() {
        return maskingItem;
    }

    /**
     * Enabled only when the unit's source can be masked (MaskingSupport). Does nothing once
     * the item is disposed.
     */
    public void updateMaskingItemState() {
        if (SwtUtils.isAlive(maskingItem)) {
            maskingItem.setEnabled(
                    MaskingSupport.supportsMasking(controller.getExportOptions().getSource())
            );
        }
    }

    public void updateStatusText() {
        // Returns without change if either widget is disposed, so calls that arrive after the
        // panel is torn down are harmless.
        if (SwtUtils.isDisposed(statusLabel) || SwtUtils.isDisposed(maskingItem)) return;

        // In editions that are not Ultimate, only the edition notice is shown and the masking
        // config is never read.
        if (!DocumentLoader.isUltimate()) {
            statusLabel.setText("This option is currently only supported in the Ultimate Edition of Example Suite");
        } else {
            MaskingConfig template = controller.getExportOptions().getMaskingConfigs().getConfig();
            if (template != null) {
                // The count is the number of rules in the config. For example, 1 gives "There is 1
                // field masked" and 3 gives "There are 3 fields masked", with pluralize choosing
                // the noun form. Zero rules and a null config both give the "no masked fields"
                // text.
                int maskedFieldCount = template.getRules().size();
                if (maskedFieldCount == 0) {
                    statusLabel.setText("There are currently no masked fields");
                } else {
                    statusLabel.setText("There " + (maskedFieldCount > 1 ? "are" : "is") + " " + maskedFieldCount + " " + TextUtils.pluralize("field", maskedFieldCount) + " masked");
                }
            } else {
                statusLabel.setText("There are currently no masked fields");
            }
        }
    }

    public void setVisible(boolean visible) {
        panel.setVisible(visible);
        GridData layoutData = (GridData) panel.getLayoutData();
        // exclude makes the grid layout leave out the hidden panel so it takes no space; the
        // parent layout at the end applies the change.
        layoutData.exclude = !visible;

        if (!visible) {
            // Hiding forces masking off, so a hidden panel cannot leave masking active. Showing
            // the panel again does not turn it back on.
            controller.getExportOptions().setMaskingEnabled(false); // reset masking state in export options if it was set
            updateStatusText(); // reset status text
        }

        // Without this relayout, siblings would not move into or out of the freed space until some
        // later layout pass.
        panel.getParent().layout();
    }
}
