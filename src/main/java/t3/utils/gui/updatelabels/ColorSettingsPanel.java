/*
 * Shows a one-column table of ColorEntry rows, one for each enum constant passed in items. Each
 * row starts with the colour from current, or from baseSettings when current has none.
 * ColorEntryLabelProvider reads showItemStyles, plainImage and plainColor from this panel, so
 * setEnabled changes showItemStyles and then refreshes the table. The colour dialog, the copy
 * buttons and reset all write into the Category of the shared entries. getEntries returns that
 * same list, so callers read the edited colours from it.
 */
package t3.utils.gui.updatelabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.preferences.dialog.pages.colors.BaseResultsPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The list of kinds of value with their colours. Double-clicking a row of an editable panel picks
 * its colour. While the panel is disabled, the rows show plain, without their colours. Buttons can
 * copy the current colours of other pages.
 */
public class ColorSettingsPanel extends Composite {

    /** Whether rows show their own colours; off while the panel is disabled. */
    boolean showItemStyles = true;
    /** The image and colour of every row while showItemStyles is off. */
    final Image plainImage = null;
    /**
     * Set in the constructor to the system's disabled-foreground colour.
     */
    final Color plainColor;

    /**
     * Gives the colour for kinds that current lacks, and is the source that reset copies from.
     */
    private final ColorSettings baseSettings;
    private final List<ColorEntry> entries = new ArrayList<>();
    private final TableViewer viewer;
    private final Composite copyButtons;

    /**
     * Every element of items must be an Enum constant, or the casts below throw
     * ClassCastException. current and baseSettings must not be null.
     */
    public ColorSettingsPanel(Composite parent, List items, ColorSettings baseSettings, ColorSettings current,
            boolean editable) {
        super(parent, SWT.NONE);
        this.baseSettings = baseSettings;
        this.plainColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        for (Object item : items) {
            RGB rgb = current.getColor((Enum<?>) item);
            // When neither settings object holds a colour for a kind, that row's RGB is null.
            entries.add(new ColorEntry(item, rgb != null ? rgb : baseSettings.getColor((Enum<?>) item)));
        }

        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTable().setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.DEFAULT, 200).build());
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setWidth(300);
        column.setLabelProvider(new ColorEntryLabelProvider(this));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(entries);
        // A non-editable panel gets no double-click picking, but copyFrom and reset can still
        // change its colours.
        if (editable) {
            viewer.addDoubleClickListener(event -> pickColor(
                (ColorEntry) ((IStructuredSelection) event.getSelection()).getFirstElement()));
        }

        copyButtons = new Composite(this, SWT.NONE);
        // The grid starts with zero columns, and setItems adds one per button, so all copy buttons
        // sit in a single row.
        copyButtons.setLayout(GridLayoutBuilder.create().margins(0, 0).numColumns(0).build());
    }

    private void pickColor(ColorEntry entry) {
        // Nothing happens when the double-click has no selected row, or when the panel is
        // disabled.
        if (entry == null || !showItemStyles) {
            return;
        }
        ColorDialog dialog = new ColorDialog(getShell());
        dialog.setRGB(entry.getCategory().getRGB());
        // open returns null when the dialog is cancelled, which leaves the colour unchanged.
        RGB rgb = dialog.open();
        if (rgb != null) {
            entry.getCategory().setRGB(rgb);
            // Only this entry's row is redrawn, so the label provider shows the new colour.
            viewer.refresh(entry);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // showItemStyles must be set before the refresh, so the label provider draws the rows with
        // the new state.
        super.setEnabled(enabled);
        viewer.getTable().setEnabled(enabled);
        showItemStyles = enabled;
        viewer.refresh();
    }

    /**
     * Offers copying the colours of each page given: a button per page.
     */
    public void setItems(List sources) {
        // Each source must be a BaseResultsPanel. Calling setItems again adds more buttons next to
        // the existing ones instead of replacing them.
        for (Object source : sources) {
            BaseResultsPanel page = (BaseResultsPanel) source;
            Button button = new Button(copyButtons, SWT.PUSH);
            button.setText("Copy colors from " + page.getName());
            // getSettings is called when the button is clicked, so it copies the other page's
            // colours as they are at that moment.
            button.addListener(SWT.Selection, e -> copyFrom(page.getSettings()));
            ((org.eclipse.swt.layout.GridLayout) copyButtons.getLayout()).numColumns++;
        }
        // The layout is redone so the new buttons get their size and position.
        layout(true, true);
    }

    private void copyFrom(ColorSettings settings) {
        for (ColorEntry entry : entries) {
            // Kinds missing from the source keep their colour. For example, copying from settings
            // that hold only STRING changes only the STRING row.
            RGB rgb = settings.getColor((Enum<?>) entry.getItem());
            if (rgb != null) {
                entry.getCategory().setRGB(rgb);
            }
        }
        viewer.refresh();
    }

    public List<ColorEntry> getEntries() {
        // This is the live list behind the table, not a copy.
        return entries;
    }

    /** Puts every row back to the default colour. */
    public void reset() {
        // Rows whose kind has no colour in baseSettings keep their current colour.
        copyFrom(baseSettings);
    }
}
