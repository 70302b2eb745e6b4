/*
 * Turns a find command that came with shell error output into a FindQuery bound to the connection,
 * keeping the original shell command and output. A secondary query is also parsed from the script
 * text; it is optional, so any failure leaves it null. buildFindQuery always copies filter,
 * projection, skip and limit, and copies each other cursor setting only when the command holds a
 * value for it.
 */
package t3.utils.query.result;

import t3.utils.collectionview.FindScriptParser;
import app.utils.connman.OpenConnection;
import t3.utils.query.FindQuery;
import t3.utils.shell.model.FindCommand;
import t3.utils.shell.model.ShellCommand;
import t3.utils.shell.model.ShellOutput;

public class FindQueryRedirect extends ExecutionResult {

    private final ShellCommand shellCommand;
    private final FindQuery findQuery;
    private FindQuery secondaryFindQuery;

    public FindQueryRedirect(ShellCommand shellCommand,
                             ShellOutput shellOutput,
                             OpenConnection connection,
                             FindCommand findCommand) {
        super(shellOutput);
        this.shellCommand = shellCommand;
        this.findQuery = buildFindQuery(findCommand);
        findQuery.setConnection(connection);

        try {
            // Any exception, including the NullPointerException that setConnection would throw if
            // parseScript returned null, leaves the secondary query null. Callers of
            // getSecondaryFindQuery must therefore check for null.
            this.secondaryFindQuery = FindScriptParser.parseScript(shellCommand.getScript());
            secondaryFindQuery.setConnection(connection);
        } catch (Exception e) {
            this.secondaryFindQuery = null;
        }
    }

    public ShellCommand getShellCommand() {
        return shellCommand;
    }

    public FindQuery getFindQuery() {
        return findQuery;
    }

    public FindQuery getSecondaryFindQuery() {
        return secondaryFindQuery;
    }

    private static FindQuery buildFindQuery(FindCommand cmd) {
        FindQuery query = FindQuery.forCollection(cmd.getDatabase(), cmd.getCollection());
        query.setFilterAndProjection(cmd.getFilter(), cmd.getProjection());
        // A null or empty sort document means setSort is not called at all.
        if (cmd.getSort() != null && !cmd.getSort().isEmpty()) {
            query.setSort(cmd.getSort());
        }
        query.setSkip(cmd.getSkip());
        query.setLimit(cmd.getLimit());

        // Each optional setting is applied only when present; otherwise the query keeps whatever
        // value it already has.
        cmd.getMaxTimeMs().ifPresent(query::setMaxTimeMs);
        cmd.getNoCursorTimeout().ifPresent(query::setNoCursorTimeout);
        cmd.getAllowPartialResults().ifPresent(query::setAllowPartialResults);
        cmd.getBatchSize().ifPresent(query::setBatchSize);
        cmd.getCollation().ifPresent(query::setCollation);
        cmd.getHint().ifPresent(query::setHint);
        cmd.getMax().ifPresent(query::setMax);
        cmd.getMin().ifPresent(query::setMin);
        cmd.getReturnKey().ifPresent(query::setReturnKey);
        cmd.getShowRecordId().ifPresent(query::setShowRecordId);

        return query;
    }

    @Override
    public String toString() {
        return "FindQueryRedirect{" +
                "shellCommand=" + shellCommand +
                ", findQuery=" + findQuery +
                "} " + super.toString();
    }
}
