package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import app.utils.connman.OpenConnection;
import t3.utils.query.AggregateQuery;

/**
 * A view that shows what the aggregation editor runs for it: the input or the output of a stage,
 * or the output of the whole pipeline.
 */
public interface StageResultView
{
    /**
     * Shows the documents of the cursor, which the query returned in the given time.
     *
     * @param modifiedQuery the query as it was actually run, or null when it was run unchanged
     */
    void displayCursor(OpenConnection cnn, MongoCursor cursor, Duration queryTime, AggregateQuery query,
                       AggregateQuery modifiedQuery, PipelineViewMode viewMode);

    /**
     * Shows that the query is running, then runs the callback.
     */
    void displayDataThen(OpenConnection cnn, PipelineViewMode viewMode, Runnable callback);

    /**
     * Clears the documents shown.
     */
    void displayData(OpenConnection cnn, PipelineViewMode viewMode);

    /**
     * Enables or disables running the view's query, as its stage is in or out of the pipeline.
     */
    void setStageEnabled(PipelineViewMode viewMode, boolean enabled);
}
