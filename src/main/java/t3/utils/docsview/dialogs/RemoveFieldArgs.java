package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * What the remove field dialog is opened with: the field, the current query shown as a hint, and
 * whether the query has a skip and a limit that the removal may take into account.
 */
public class RemoveFieldArgs {
    final Shell shell;
    final String fieldName;
    final String queryText;
    final boolean skipEnabled;
    final boolean limitEnabled;

    public RemoveFieldArgs(Shell shell, String fieldName, String queryText, boolean skipEnabled, boolean limitEnabled) {
        this.shell = shell;
        this.fieldName = fieldName;
        this.queryText = queryText;
        this.skipEnabled = skipEnabled;
        this.limitEnabled = limitEnabled;
    }
}
