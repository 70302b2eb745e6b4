/*
 * Shows the legacy UUID byte orders as radio buttons, one per entry of CHOICES, and stores the
 * picked one as the UUID representation preference. createControls builds the label and the radios
 * and then calls apply, which ticks the button matching the stored value. save writes the
 * representation of whichever button is ticked.
 */
package t3.utils.gui.collectionview.prefs;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.UuidRepresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Legacy UUID page: the byte order used to read and write UUIDs stored with the legacy binary
 * subtype 3, which depends on the driver that wrote them.
 */
public class UuidEncodingPage extends FilterablePanel {

    /**
     * CHOICES and LABELS are matched by index, so they must stay the same length and order. The
     * button array is sized from CHOICES.
     */
    private static final List<UuidRepresentation> CHOICES = Arrays.asList(UuidRepresentation.JAVA_LEGACY,
        UuidRepresentation.C_SHARP_LEGACY, UuidRepresentation.PYTHON_LEGACY);
    private static final List<String> LABELS = Arrays.asList("Java legacy byte order",
        ".NET legacy byte order", "Python legacy byte order");

    private Button[] choiceButtons;

    public UuidEncodingPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 5).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addEntry(() -> {
            String text = "Encoding of legacy UUIDs (binary subtype 3):";
            Label label = new Label(composite, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });
        choiceButtons = new Button[CHOICES.size()];
        for (int i = 0; i < choiceButtons.length; i++) {
            final String text = LABELS.get(i);
            // The loop index is copied into a final local so the supplier lambda can capture it.
            final int index = i;
            addEntry(() -> {
                choiceButtons[index] = new Button(composite, SWT.RADIO);
                choiceButtons[index].setText(text);
                return new Pair<>(text, choiceButtons[index]);
            });
        }
        // apply dereferences every choiceButtons entry, so it must run after the suppliers above
        // have created the buttons.
        apply();
    }

    @Override
    protected void save() {
        for (int i = 0; i < choiceButtons.length; i++) {
            // With no button ticked, nothing is written and the stored value stays.
            if (choiceButtons[i].getSelection()) {
                AppPreferences.getInstance().setUuidRepresentation(CHOICES.get(i));
            }
        }
    }

    @Override
    protected void apply() {
        UuidRepresentation stored = AppPreferences.getInstance().getUuidRepresentation();
        for (int i = 0; i < choiceButtons.length; i++) {
            // Enum constants compare by identity. A stored PYTHON_LEGACY ticks only index 2, and a
            // value outside CHOICES leaves every radio cleared.
            choiceButtons[i].setSelection(CHOICES.get(i) == stored);
        }
    }

    @Override
    public void resetToDefaults() {
        // Reloads the stored choice, as apply does.
        apply();
    }
}
