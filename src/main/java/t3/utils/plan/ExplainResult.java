package t3.utils.plan;

import java.util.List;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.mongo.ResponseChecker;

/**
 * The reply of an explain command with its plan parsed into a tree of execution stages.
 */
public class ExplainResult {

    private final Document document;

    private final ExecutionStage rootStage;

    private final boolean failed;

    private ExplainResult(Document document, ExecutionStage rootStage, boolean failed) {
        this.document = document;
        this.rootStage = rootStage;
        this.failed = failed;
    }

    /**
     * Parses the server's reply to an explain command. A reply that is not ok still gives a
     * result, marked as failed.
     *
     * @param response  The reply
     * @param server    The server the explain ran on; its collection statistics are not read,
     *                  so no byte estimates are made
     * @return  The result
     */
    public static ExplainResult fromResponse(Document response, Connection2 server) {
        final String namespace = response.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
        final ExplainContext context = new ExplainContext(null, namespace);
        // An aggregation's reply lists its stages in order, each fed by the one before it.
        ExecutionStage root = null;
        for (Object stage : response.get("stages") instanceof List ? (List<?>) response.get("stages") : List.of()) {
            final ExecutionStage next = ExecutionStage.parse(context, (Document) stage);
            if (root != null) {
                next.addChild(root);
            }
            root = next;
        }
        return new ExplainResult(response, root != null ? root : ExecutionStage.parse(context, response), !ResponseChecker.isOk(response));
    }

    /**
     * The reply as the server sent it.
     */
    public Document getDocument() {
        return document;
    }

    public ExecutionStage getRootStage() {
        return rootStage;
    }

    public boolean isFailed() {
        return failed;
    }
}
