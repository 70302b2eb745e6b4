/*
 * Steps the view back one page by lowering the skip field by the page limit, then reloading.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.text.TextFields;

class PreviousPageButtonListener extends SelectionAdapter
{
    final GridFsView view;

    PreviousPageButtonListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        view.finishEditing();

        final int skip;
        final int limit;
        int previousSkip;

        // Fields that cannot be parsed fall back to the view's default skip and limit.
        skip = TextFields.parseInt(view.skipText, view.defaultSkip);
        limit = TextFields.parseInt(view.limitText, view.defaultLimit);

        // Skip 20 with limit 50 gives -30, which is clamped to 0, so the first page is shown
        // instead of a negative offset.
        previousSkip = skip - limit;
        if(previousSkip < 0)
            previousSkip = 0;

        //Set back the current page
        view.skipText.setText(String.valueOf(previousSkip));

        view.reload();
    }
}
