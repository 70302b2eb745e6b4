/*
 * Turns a named plan node into a stage with a single field snippet.
 */
package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.FieldSnippet;

public class FieldStageNode extends t3.utils.plan.NamedPlanNode {
    public FieldStageNode(t3.utils.plan.ExplainContext context, String name, Document doc) {
        super(context, name, doc);
    }

    @Override
    public List buildChildStages() {
        String name = this.getField();
        // Strips only the first character, so "$price" becomes "price" while "$$x" becomes "$x".
        if (name.startsWith("$")) {
            name = name.substring(1);
        }

        return List.of(new FieldSnippet(name, this));
    }
}
