package t3.utils.collectionview;

import java.util.List;

import org.eclipse.swt.widgets.Label;

/**
 * Shows the "No matches found." message only while there are no results.
 */
class MatchCountListener implements FindQueryController.ResultsListener {

    final FindQueryDialog dialog;
    final Label message;

    MatchCountListener(FindQueryDialog dialog, Label message) {
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void resultsChanged(List results) {
        message.setVisible(results.isEmpty());
    }
}
