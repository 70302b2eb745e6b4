package t3.eldanex.mongodb.ui.completion;

import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.swt.widgets.Combo;

/**
 * Proposes the given words while the user types into the combo; the chosen proposal replaces the
 * combo's text.
 */
public class ComboAutoComplete {

	public ComboAutoComplete(Combo combo, String[] proposals) {
		new AutoCompleteField(combo, new ComboContentAdapter(), proposals);
	}
}
