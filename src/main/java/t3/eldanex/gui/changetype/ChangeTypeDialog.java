package t3.eldanex.gui.changetype;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.TextUtils;
import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.transform.ReschemaTransform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Changes the type of a target field. It shows the types found in the source field with their
 * share, lets the user pick the new type and the value used where a source value cannot be
 * converted (empty for null), which is itself turned into the new type.
 */
public class ChangeTypeDialog extends BaseDialog {
	/** The types a field can be changed to; UNKNOWN keeps the source's type. */
	private static final List<FieldType> TYPES = Arrays.asList(FieldType.UNKNOWN, FieldType.STRING, FieldType.NUMBER,
			FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE,
			FieldType.OBJECT_ID, FieldType.OBJECT, FieldType.ARRAY);

	private final ExpressionNode field;
	private final String sectionPath;
	private final Map<FieldType, Double> sourceTypes;
	private Combo typeCombo;
	private Text fallbackText;
	private FieldType newType;
	private Object fallbackValue;

	public ChangeTypeDialog(Shell parentShell, ExpressionNode field, String sectionPath, Map<FieldType, Double> sourceTypes) {
		super(parentShell, false);
		this.field = field;
		this.sectionPath = sectionPath;
		this.sourceTypes = sourceTypes;
		setDialogTitle("Change type");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 10).build());
		area.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		new Label(area, SWT.NONE).setText("Field:");
		new Label(area, SWT.NONE).setText(field.getPath() + (sectionPath.isEmpty() ? "" : " (from " + sectionPath + ")"));

		new Label(area, SWT.NONE).setText("Types in source:");
		StringBuilder found = new StringBuilder();
		for (Map.Entry<FieldType, Double> entry : sourceTypes.entrySet()) {
			if (found.length() > 0) {
				found.append(", ");
			}
			found.append(entry.getKey().getDescription()).append(" (").append(TextUtils.formatNumber(entry.getValue())).append(")");
		}
		new Label(area, SWT.NONE).setText(found.length() == 0 ? FieldType.UNKNOWN.getDescription() : found.toString());

		new Label(area, SWT.NONE).setText("New type:");
		typeCombo = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);
		typeCombo.setItems(TYPES.stream().map(type -> type == FieldType.UNKNOWN ? "No change" : type.getDescription())
				.toArray(String[]::new));
		typeCombo.select(Math.max(0, TYPES.indexOf(field.getFieldType())));

		new Label(area, SWT.NONE).setText("Value when conversion fails:");
		fallbackText = new Text(area, SWT.BORDER);
		fallbackText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		fallbackText.setMessage("null");
		if (field.getDefaultValue() instanceof Date) {
			// shown as okPressed reads a date back
			fallbackText.setText(((Date) field.getDefaultValue()).toInstant().toString());
		} else if (field.getDefaultValue() != null) {
			fallbackText.setText(field.getDefaultValue().toString());
		}
		return area;
	}

	@Override
	protected void okPressed() {
		newType = TYPES.get(typeCombo.getSelectionIndex());
		try {
			fallbackValue = fallbackText.getText().isEmpty() ? null : ReschemaTransform.convert(fallbackText.getText(), newType);
		} catch (RuntimeException e) {
			DialogUtils.showError(getShell(), "Change type", "The value can't be turned into " + newType.getDescription() + ".");
			return;
		}
		super.okPressed();
	}

	public FieldType getNewType() {
		return newType;
	}

	/** The value used where a source value cannot be converted; null when none was given. */
	public Object getFallbackValue() {
		return fallbackValue;
	}
}
