package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ProjectionDefaultSnippet;

/**
 * PROJECTION_DEFAULT stage, with a single default projection snippet as its child.
 */
public class ProjectionDefaultStage extends t3.utils.plan.DocumentStage {
    public ProjectionDefaultStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ProjectionDefaultSnippet(this));
    }
}
