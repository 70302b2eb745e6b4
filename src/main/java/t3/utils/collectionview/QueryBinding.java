/*
 * Connects a CodeEditor to a MongoQuery through a HintController. setPanel must come before
 * setFlag or bindQuery, since both use getPanel() directly. The query is created on the first
 * bindQuery and reused after that.
 */
package t3.utils.collectionview;

import java.util.Optional;

import t3.eldanex.mongodb.query.panel.HintController;
import t3.eldanex.mongodb.query.panel.MongoQuery;
import t3.utils.editor.code.CodeEditor;
import t3.utils.completion.QueryMode;
import t3.utils.shell.completion.model.QuerySource;

public class QueryBinding {

    private final QueryMode connection;
    private CodeEditor panel;
    MongoQuery query;

    public QueryBinding(QueryMode connection) {
        this.connection = connection;
    }

    public CodeEditor getPanel() {
        return panel;
    }

    public void setPanel(CodeEditor panel) {
        this.panel = panel;
    }

    /**
     * Casts the editor's current hint, so a hint of any other type throws ClassCastException.
     */
    private HintController getMongoPanelQuery() {
        return (HintController) getPanel().getHint();
    }

    public void setFlag(boolean flag) {

        // Does nothing while the editor has no hint.
        Optional.ofNullable(getMongoPanelQuery())
                .ifPresent(mpq -> {
                    mpq.applyFlag(flag);
                });
    }

    public MongoQuery getQuery() {
        return query;
    }

    public void bindQuery(QuerySource source, boolean boldText, int position) {
        // Later calls keep the first query even when given another source; only the hint
        // controller and the position are replaced.
        if (query == null) {
            query = MongoQuery.create(source, connection);
        }

        getPanel().setHintController(new HintController(query, boldText));
        getPanel().setPosition(position);
    }
}
