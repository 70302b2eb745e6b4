package t3.eldanex.mongodb.query;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.widgets.Combo;

/**
 * Proposes the given field names while the user types in a combo: the names that start with the
 * typed text.
 */
class ArrayFieldCompleter {

  private final ContentProposalAdapter adapter;

  ArrayFieldCompleter(Combo combo, String[] names) {
    SimpleContentProposalProvider provider = new SimpleContentProposalProvider(names);
    provider.setFiltering(true);
    adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null, null);
    adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    adapter.setPropagateKeys(true);
  }

  /** Stops proposing; the combo keeps its text. */
  void detach() {
    adapter.setEnabled(false);
  }
}
