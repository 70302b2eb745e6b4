/*
 * Legend dialog that explains the colours used for comparison results, with one label row for each
 * diff category it was given. The constructor without a title shows every category, and the other
 * shows only the listed ones under a custom title. createDialogArea checks each category in a
 * fixed order and builds a full-width label coloured from the theme or the document colour
 * constants. It then sets the shell title and packs the panel. The only button is Close, bound to
 * the OK id.
 */
package app.compare2;

import static app.compare2.DiffCategory.DIFFERING;
import static app.compare2.DiffCategory.FIELDS_EXCLUDED;
import static app.compare2.DiffCategory.MATCH_FIELDS;
import static app.compare2.DiffCategory.NO_DIFF;
import static app.compare2.DiffCategory.SOURCE_ONLY;
import static app.compare2.DiffCategory.TARGET_ONLY;
import static app.utils.document.DocumentColours.differingColour;
import static app.utils.document.DocumentColours.sourceOnlyColour;
import static app.utils.document.DocumentColours.targetOnlyColour;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;

public class SyncDialog extends BaseDialog {

    /**
     * Holds the categories to show: an EnumSet of all values, or an immutable Set.of the varargs.
     */
    private final Set<DiffCategory> selectedCategories;

    /**
     * Resolved once, when the class loads, from the calling thread's display; Display.getCurrent
     * returns null off the UI thread, so the class must first be used on the UI thread.
     */
    private static final Color primaryBackground = Theme.color("primary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    /**
     * Default shell title, kept unless the titled constructor replaces it.
     */
    private String title = "Synchronize Documents";

    public SyncDialog(final Shell parentShell) {
        super(parentShell);
        // All six categories are selected, so every legend row appears.
        this.selectedCategories = EnumSet.allOf(DiffCategory.class);
    }

    public SyncDialog(Shell schemaAnalysisResultsEditor, String title, DiffCategory... diffCategories) {
        super(schemaAnalysisResultsEditor);
        // Set.of throws on duplicate or null categories, so callers must pass each category at
        // most once; passing none gives an empty legend.
        this.selectedCategories = Set.of(diffCategories);
        this.title = title;


    }


    @Override
    protected void createButtonsForButtonBar(final Composite parent) {

        // a single Close button
        createButton(parent, IDialogConstants.OK_ID, "Close", true);

    }


    @Override
    protected Control createDialogArea(final Composite parent) {
        LegendPanel composite = new LegendPanel(parent, SWT.NONE);
        Display display = Display.getCurrent();
        // Rows always appear in this declaration order, whatever order the categories were passed
        // in.
        if (selectedCategories.contains(DIFFERING)) {
            // createLegendRow
            Label label = new Label(composite, SWT.NULL);
            GridData data = GridDataBuilder.create()
                    .grab(true, false).build();
            label.setLayoutData(data);
            label.setText("Differing document/field pair");
            // The colour comes from the same document colour constant, so the legend swatch
            // matches the colour of differing rows.
            label.setBackground(differingColour);
            label.setForeground(Theme.color("text", display.getSystemColor(SWT.COLOR_BLACK)));
        }

        if (selectedCategories.contains(SOURCE_ONLY)) {
            // createLegendRow
            Label label = new Label(composite, SWT.NULL);
            GridData data = GridDataBuilder.create()
                    .grab(true, false).build();
            label.setLayoutData(data);
            label.setText("Document/field with no target match");
            label.setBackground(sourceOnlyColour);
            label.setForeground(Theme.color("text", display.getSystemColor(SWT.COLOR_BLACK)));
        }

        if (selectedCategories.contains(TARGET_ONLY)) {
            // createLegendRow
            Label label = new Label(composite, SWT.NULL);
            GridData data = GridDataBuilder.create()
                    .grab(true, false).build();

            label.setLayoutData(data);
            label.setText("Document/field with no source match");
            label.setBackground(targetOnlyColour);
            label.setForeground(Theme.color("text", display.getSystemColor(SWT.COLOR_BLACK)));
        }


        if (selectedCategories.contains(MATCH_FIELDS)) {
            // createLegendRow
            Label label = new Label(composite, SWT.NULL);
            GridData data = GridDataBuilder.create()
                    .grab(true, false).build();
            label.setLayoutData(data);
            label.setText("Match fields");
            // In the dark theme this row gets the primary background; otherwise it keeps the
            // label's default background, and only its text colour marks it.
            if (ThemeSettings.instance.isDarkTheme()) {
                label.setBackground(primaryBackground);
            }
            label.setForeground(Theme.color("dcs-match-field-text", display.getSystemColor(SWT.COLOR_BLUE)));
        }

        if (selectedCategories.contains(FIELDS_EXCLUDED)) {
            // createLegendRow
            Label label = new Label(composite, SWT.NULL);
            GridData data = GridDataBuilder.create()
                    .grab(true, false).build();
            label.setLayoutData(data);
            label.setText("Fields excluded from the analysis");
            // The nested lookup, with system gray as its own default, is passed as the default for
            // the tertiary-background lookup.
            label.setBackground(Theme.color("tertiary-background",
                    Theme.color("dcs-field-excluded-background", display.getSystemColor(SWT.COLOR_GRAY))));
            // This row's text is a fixed dark gray, not a themed colour as in the other rows.
            label.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
        }

        if (selectedCategories.contains(NO_DIFF)) {
            // createLegendRow
            Label label = new Label(composite, SWT.NULL);
            GridData data = GridDataBuilder.create()
                    .grab(true, false).build();
            label.setLayoutData(data);
            label.setText("No difference between source and target");
            label.setBackground(Theme.color("secondary-background", display.getSystemColor(SWT.COLOR_WHITE)));
            label.setForeground(Theme.color("text", display.getSystemColor(SWT.COLOR_BLACK)));

        }
        // The title goes on the dialog's shell, which is reached through the panel once the rows
        // exist.
        Shell shell = composite.getShell();
        shell.setText(title);
        // pack sizes the panel to fit the rows that were actually built before it is returned.
        composite.pack();
        return composite;

    }

}
