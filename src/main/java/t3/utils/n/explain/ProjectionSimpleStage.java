package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ProjectionSimpleSnippet;

/**
 * PROJECTION_SIMPLE stage, with a single projection simple snippet as its child.
 */
public class ProjectionSimpleStage extends t3.utils.plan.DocumentStage {
    public ProjectionSimpleStage(t3.utils.plan.ExplainContext context, Document stageDoc) {
        super(context, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ProjectionSimpleSnippet(this));
    }
}
