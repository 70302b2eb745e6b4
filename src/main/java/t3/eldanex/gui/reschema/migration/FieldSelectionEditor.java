package t3.eldanex.gui.reschema.migration;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.RootNode;
import t3.eldanex.gui.changetype.FieldTreePanel;

/**
 * The field tree with its filter and check boxes, as the "Add target collection" wizard uses it:
 * the consumer gets the check state of each source field.
 */
public class FieldSelectionEditor extends FieldTreePanel {

	public FieldSelectionEditor(Composite holder, RootNode docModel, Consumer checker) {
		super(holder, docModel, checker);
	}
}
