/*
 * Turns an aggregate command that came with shell error output into an AggregateQuery bound to the
 * given connection, kept alongside the original command and output. buildAggregateQuery copies
 * database, collection, options, hint and the stages in order from the parsed command. A
 * CollationParseException from converting the options propagates out of the constructor, so no
 * redirect is built.
 */
package t3.utils.query.result;

import com.mongodb.AggregationOptions;

import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.CollationParseException;
import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import t3.utils.query.AggregateQuery;
import t3.utils.shell.model.AggregateCommand;
import t3.utils.shell.model.ShellCommand;
import t3.utils.shell.model.ShellOutput;

public class AggregateQueryRedirect extends ExecutionResult {
    private final ShellCommand shellCommand;
    private final AggregateQuery aggregateQuery;

    public AggregateQueryRedirect(ShellCommand shellCommand,
                                  ShellOutput shellOutput,
                                  OpenConnection connection,
                                  AggregateCommand aggregateCommand) throws CollationParseException {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.aggregateQuery = buildAggregateQuery(aggregateCommand);
        // The connection is attached only after the query is fully built from the command.
        aggregateQuery.setConnection(connection);
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public AggregateQuery getAggregateQuery() {
        return aggregateQuery;
    }
    
    private static AggregateQuery buildAggregateQuery(AggregateCommand aggregateCommand) throws CollationParseException {
        AggregateQuery query = AggregateQuery.forCollection(aggregateCommand.getDatabase(), aggregateCommand.getCollection());

        Document opts = aggregateCommand.getOptions();

        AggregationOptions options = DocumentUtils.toAggregationOptions(opts);
        // A missing hint is unwrapped to null, so the query receives null rather than an empty
        // optional.
        BsonValue hint = (BsonValue) DocumentUtils.extractHint(opts).orElse(null);

        query.setOptions(options);
        query.setHint(hint);

        for (Document stage : (List<Document>) aggregateCommand.getStages()) {
            // An empty stage is only logged and is still added, so the stage count and order match
            // the command.
            if (!stage.keySet().iterator().hasNext()) {
                Logger.error("Aggregate redirect query stage is empty: " + stage);
            }

            query.addStage(stage);
        }

        return query;
    }

    @Override
    public String toString() {
        return "AggregateQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", aggregateQuery=" + aggregateQuery +
                "} " + super.toString();
    }
}
