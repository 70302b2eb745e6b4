/*
 * Holds one PageState; its only constructor is private.
 */
package app.utils.pagedtable;

public class PagingStateHolder {
    private PageState pagingState;

    private PagingStateHolder() {
    }


}
