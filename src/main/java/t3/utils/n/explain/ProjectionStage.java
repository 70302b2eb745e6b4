package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ProjectionStageSnippet;

/**
 * PROJECTION stage, with a single projection snippet as its child.
 */
public class ProjectionStage extends t3.utils.plan.DocumentStage {
    public ProjectionStage(t3.utils.plan.ExplainContext context, Document stageDoc) {
        super(context, stageDoc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ProjectionStageSnippet(this));
    }
}
