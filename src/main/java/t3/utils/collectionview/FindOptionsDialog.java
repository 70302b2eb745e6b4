package t3.utils.collectionview;

import java.util.Objects;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;
import com.mongodb.internal.client.model.FindOptions;

import app.eldanex.gui.EldaNexException;
import app.eldanex.gui.IndexHintComposite;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits the find options of a query that have no field of their own in the query bar: whether the
 * server may use disk, the collation (as a JSON document, empty for none) and, where the index
 * names of the collection are given, the index hint. The options are read on OK, so the getters
 * stay valid after the widgets are disposed.
 */
public class FindOptionsDialog extends Dialog {

	private final FindOptions findOptions;
	private Boolean allowDiskUse;
	private Collation collation;
	private boolean modified;
	private Button diskUseCheck;
	private Text collationText;
	/** The index names of the collection, for the hint; null where the dialog offers no hint. */
	private final Supplier<?> indexNames;
	private BsonValue hint;
	private IndexHintComposite hintComposite;

	public FindOptionsDialog(Shell parentShell, FindOptions findOptions) {
		this(parentShell, findOptions, null);
	}

	public FindOptionsDialog(Shell parentShell, FindOptions findOptions, Supplier<?> indexNames) {
		super(parentShell);
		this.findOptions = findOptions;
		this.allowDiskUse = findOptions.isAllowDiskUse();
		this.collation = findOptions.getCollation();
		this.indexNames = indexNames;
		this.hint = hintOf(findOptions);
	}

	/**
	 * The index hint of the options: an index name, a specification document, or null.
	 */
	public static BsonValue hintOf(FindOptions options) {
		return options.getHintString() != null ? new BsonString(options.getHintString())
				: options.getHint() == null ? null : options.getHint().toBsonDocument();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Find Options");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());

		diskUseCheck = new Button(area, SWT.CHECK);
		diskUseCheck.setText("Allow disk use");
		diskUseCheck.setSelection(Boolean.TRUE.equals(allowDiskUse));
		diskUseCheck.setLayoutData(GridDataBuilder.create().span(2, 1).build());

		new Label(area, SWT.NONE).setText("Collation:");
		collationText = new Text(area, SWT.BORDER);
		collationText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT).build());
		collationText.setMessage("{ locale: \"en\", strength: 2 }");
		if (collation != null) {
			collationText.setText(collation.asDocument().toJson());
		}
		if (indexNames != null) {
			hintComposite = IndexHintComposite.create(area, SWT.NONE, indexNames, null);
			hintComposite.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());
			try {
				hintComposite.setHint(hint);
			} catch (EldaNexException e) {
				MessageDialog.openError(getShell(), "Index Hint", e.getMessage());
			}
		}
		return area;
	}

	/**
	 * A collation that does not parse keeps the dialog open.
	 */
	@Override
	protected void okPressed() {
		Collation newCollation;
		try {
			newCollation = parseCollation(collationText.getText().trim());
		} catch (RuntimeException e) {
			MessageDialog.openError(getShell(), "Invalid Collation", e.getMessage());
			return;
		}
		if (hintComposite != null && hintComposite.getError() != null) {
			MessageDialog.openError(getShell(), "Invalid Index Hint", hintComposite.getError());
			return;
		}
		BsonValue newHint = hintComposite == null ? hint : hintComposite.getHint().orElse(null);
		Boolean newDiskUse = diskUseCheck.getSelection() ? Boolean.TRUE : (allowDiskUse == null ? null : Boolean.FALSE);
		modified = !Objects.equals(newDiskUse, allowDiskUse) || !Objects.equals(newCollation, collation)
				|| !Objects.equals(newHint, hint);
		allowDiskUse = newDiskUse;
		collation = newCollation;
		hint = newHint;
		super.okPressed();
	}

	/**
	 * Builds the collation from its JSON document; empty text means no collation.
	 */
	static Collation parseCollation(String json) {
		if (json.isEmpty()) {
			return null;
		}
		Document doc = Document.parse(json);
		Collation.Builder builder = Collation.builder();
		if (doc.containsKey("locale")) {
			builder.locale(doc.getString("locale"));
		}
		if (doc.containsKey("caseLevel")) {
			builder.caseLevel(doc.getBoolean("caseLevel"));
		}
		if (doc.containsKey("caseFirst")) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
		}
		if (doc.containsKey("strength")) {
			builder.collationStrength(CollationStrength.fromInt(doc.getInteger("strength")));
		}
		if (doc.containsKey("numericOrdering")) {
			builder.numericOrdering(doc.getBoolean("numericOrdering"));
		}
		if (doc.containsKey("alternate")) {
			builder.collationAlternate(CollationAlternate.fromString(doc.getString("alternate")));
		}
		if (doc.containsKey("maxVariable")) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
		}
		if (doc.containsKey("normalization")) {
			builder.normalization(doc.getBoolean("normalization"));
		}
		if (doc.containsKey("backwards")) {
			builder.backwards(doc.getBoolean("backwards"));
		}
		return builder.build();
	}

	/** Whether OK changed any option. */
	public boolean isModified() {
		return modified;
	}

	/**
	 * The options given to the dialog with the edited values.
	 */
	public FindOptions getFindOptions() {
		return findOptions.allowDiskUse(allowDiskUse).collation(collation)
				.hintString(hint instanceof BsonString ? ((BsonString) hint).getValue() : null)
				.hint(hint instanceof BsonDocument ? (BsonDocument) hint : null);
	}
}
