/*
 * Dialog with three editors, each of which leaves its field null to mean no change: a text field
 * for the target database, and two combos whose first entry is an empty Optional. Each editor's
 * listener writes its field as the user edits, so the getters return the last choice after the
 * dialog closes, or null if that editor never fired.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.InsertionMode;
import app.utils.gui.EnumComboBox;
import app.utils.gui.TextChangeListener;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Dialog for changing the target database, insertion mode and job inclusion.
 */
class DatabaseInsertDialog extends BaseDialog {

	/**
	 * Null means no change; the three fields are written only by the editor listeners.
	 */
	private String targetDatabase;
	private InsertionMode insertionMode;
	private Boolean includedInJob;

	public DatabaseInsertDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override public Control createDialogArea(final Composite parent) {
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		final Composite editArea = new Composite(dialogArea, SWT.NONE);
		editArea.setLayoutData(GridDataBuilder.create().build());
		editArea.setLayout(GridLayoutBuilder.create().columns(2).build());

		addLabel(editArea, "Target database");
		final LabeledTextField targetField = new LabeledTextField(editArea, "(no change)", SWT.BORDER);
		targetField.setLayoutData(createGridData());
		// An empty value is stored as null, so clearing the text returns to no change.
		targetField.addTextChangeListener((TextChangeListener) () -> {
			targetDatabase = targetField.getValue().orElse(null);
		});

		addLabel(editArea, "Insertion mode");
		// Options are an empty Optional followed by one Optional per InsertionMode; the label
		// function shows the empty one as '(no change)'.
		final EnumComboBox insertionModeCombo = new EnumComboBox(
				editArea,
				toOptionList(InsertionMode.values()),
				(Function<Optional, String>) optional -> optional.isPresent() ? ((InsertionMode) optional.get()).toLongDescription() : "(no change)"
		);
		insertionModeCombo.setLayoutData(createGridData());
		// Selecting the first entry stores null.
		insertionModeCombo.setOnSelect((Consumer<Optional>) optional -> {
			insertionMode = (InsertionMode) optional.orElse(null);
		});

		addLabel(editArea, "Included in job");
		// Same scheme with Boolean options, listed as '(no change)', 'Included', 'Excluded'.
		final EnumComboBox includedCombo = new EnumComboBox(
				editArea,
				toOptionList(true, false),
				(Function<Optional, String>) optional -> {
					if (optional.isPresent()) {
						return (Boolean) optional.get() ? "Included" : "Excluded";
					} else {
						return "(no change)";
					}
				}
		);
		includedCombo.setLayoutData(createGridData());
		includedCombo.setOnSelect((Consumer<Optional>) optional -> {
			includedInJob = (Boolean) optional.orElse(null);
		});

		return dialogArea;
	}

	private static void addLabel(final Composite parent, final String text) {
		final Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
		label.setText(text);
	}

	private GridData createGridData() {
		return GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build();
	}

	/**
	 * Empty Optional first, then each item wrapped, so toOptionList(true, false) gives [empty,
	 * Optional.of(true), Optional.of(false)]; a null item makes Optional.of throw.
	 */
	private static List toOptionList(final Object... items) {
		final List list = new ArrayList();
		list.add(Optional.empty());
		for (final Object item : items) {
			list.add(Optional.of(item));
		}
		return list;
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public InsertionMode getInsertionMode() {
		return insertionMode;
	}

	public Boolean getIncludedInJob() {
		return includedInJob;
	}

}
