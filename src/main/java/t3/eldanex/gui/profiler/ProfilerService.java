package t3.eldanex.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DBObject;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.profiler.model.ProfilingStatus;
import t3.eldanex.gui.profiler.support.ProfilerCommands;
import t3.eldanex.gui.profiler.support.ProfilerFlags;
import t3.utils.permission.Action;
import t3.utils.permission.PrivilegeGrant;
import t3.utils.permission.Role;
import t3.utils.tasks.BackgroundExecutors;
import t3.utils.tasks.TaskRegistry;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager;
import app.utils.connman.model.ServerDescription;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ProgressBinder;
import app.utils.docsview.ResultsListener;
import t3.utils.query.CursorQuery;
import t3.utils.stream.fetch.BoundedRetriever;
import t3.utils.stream.fetch.RetrievalListener;
import t3.utils.stream.fetch.SampledRetriever;

/**
 * Service layer for the Profiler. Exposes the functions used for getting and
 * setting profiling status.
 */
public class ProfilerService {

    /**
     * Returns the {@link ProfilingStatus} for the specified connection and name.
     * If profiling status cannot be retrieved, throws an exception.
     *
     * @param connection target {@link OpenConnection}.
     * @param name       name of the database with which to get the status.
     * @return {@link ProfilingStatus} of the connection.
     * @throws ProfilerException if status cannot be retrieved.
     */
    public ProfilingStatus getProfilingStatus(final OpenConnection connection, final String name) {

        // Both arguments are checked before any command is sent.
        if (null == connection) {
            throw new IllegalArgumentException("Connection cannot be null or blank");
        }

        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("Database name cannot be null or blank");
        }

        MongoDatabase database = connection.getDatabase(name);
        // A profile level of -1 reads the current settings without changing them.
        DBObject command = BasicDBObjectBuilder.start().add("profile", -1).get();

        try {

            // The cast selects the runCommand(Bson) overload for the legacy DBObject.
            Document result = database.runCommand((Bson) command);

            // A null result falls through to UNABLE_TO_GET_PROFILING_STATUS.
            if (result != null) {
                return ProfilerCommands.parseStatus(result);
            }

        } catch (MongoCommandException mce) {

            // unsupported
            if ((mce.getErrorCode() == 8000
                    && (mce.getErrorMessage().contains("CMD_NOT_ALLOWED")
                    || mce.getErrorMessage().contains("CMD_NOT_ALLOWED: profile")))
                    || (mce.getErrorCode() == 115
                    && mce.getErrorCodeName().contains("CommandNotSupported"))
                    || (mce.getErrorCode() == 303
                    && (mce.getMessage().contains("Profile") || mce.getMessage().contains("slow query logger")))) {

                // These are the codes and messages treated as "profiling not available on this
                // server". Code 8000 with CMD_NOT_ALLOWED lands here, so this check must stay
                // ahead of the permission check.
                throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
            }

            // no permission
            if (mce.getErrorCode() == 13 || mce.getErrorCode() == 8000) {
                // Any other 8000, and every 13, is reported as a permission problem.
                throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
            }
        }

        // A null result or an unrecognised command error ends here. Other exception types reach
        // the caller unchanged.
        throw new ProfilerException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
    }

    /**
     * Sets the {@link ProfilingStatus} for the specified connection and name. If
     * profiling status cannot be set, throws a {@link ProfilerException}.
     *
     * @param conn    target {@link OpenConnection}.
     * @param target  name of a database to set the status for.
     * @param filter  any additional settings for profiling.
     * @param enabled whether to enable profiling.
     * @return {@link ProfilingStatus} of the connection.
     */
    public ProfilingStatus setProfilingStatus(
            final OpenConnection conn,
            final String target,
            final Document filter,
            final boolean enabled)
            throws ProfilerException {

        if (null == conn) {
            throw new IllegalArgumentException("Connection cannot be null or blank");
        }

        if (StringUtils.isBlank(target)) {
            throw new IllegalArgumentException("Database name cannot be null or blank");
        }

        MongoDatabase database = conn.getDatabase(target);
        // Level 1 turns profiling on with the given filter, and 0 turns it off. The filter is sent
        // in both cases.
        int level = enabled ? 1 : 0;
        BasicDBObjectBuilder builder = BasicDBObjectBuilder.start().add("profile", level).add("filter", filter);

        DBObject command = builder.get();

        try {
            Document result = database.runCommand((Bson) command);

            if (result != null) {
                // The status is read back with a second command instead of being parsed from this
                // reply. That read can throw on its own.
                return getProfilingStatus(conn, target);
            }
        } catch (MongoCommandException mce) {

            // unsupported
            if ((mce.getErrorCode() == 8000
                    && (mce.getErrorMessage().contains("CMD_NOT_ALLOWED")
                    || mce.getErrorMessage().contains("CMD_NOT_ALLOWED: profile")))
                    || (mce.getErrorCode() == 115
                    && mce.getErrorCodeName().contains("CommandNotSupported"))
                    || (mce.getErrorCode() == 303
                    && (mce.getMessage().contains("Profile") || mce.getMessage().contains("slow query logger")))) {

                throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
            }

            // no permission
            if (mce.getErrorCode() == 13 || mce.getErrorCode() == 8000) {
                throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
            }
        } catch (ProfilerException pe) {
            throw pe;
        } catch(Exception e) {
            // Exceptions other than MongoCommandException and ProfilerException reach the caller
            // wrapped in IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        // Reached on a null result or an unrecognised command error.
        throw new ProfilerException(ProfilerMessage.UNABLE_TO_SET_PROFILING_STATUS);
    }

    /**
     * Parses the MongoDB user role and returns the {@link ProfilerFlags}.
     *
     * @return byte containing profiling flags relating to Profiler capabilities
     */
    public byte getProfilingFlags(final OpenConnection conn, final String target) {
        // The result is a bit set of ProfilerFlags. conn and target must be non-null, while the
        // role may be null.
        byte flags = 0;

        List<PrivilegeGrant> grants = new ArrayList<>();

        if (null != conn.getRole()) {

            // Only the grants of the sub-roles are gathered.
            for (Role subRole : conn.getRole().getSubRoles()) {
                grants.addAll(subRole.getResources());
            }

        } else {
            // A connection without a role is treated as unrestricted.
            flags |= ProfilerFlags.UNRESTRICTED;
        }

        for (PrivilegeGrant grant : grants) {

            String database = grant.getResource().getDatabase();
            boolean isProfileCollection = "system.profile".equals(grant.getResource().getCollection());

            // A grant with an empty database name applies to every database, the target included.
            boolean appliesToDatabase = target.equals(database) || "".equals(database);

            // View data
            if (grant.getEntries().contains(new Action("find")) && isProfileCollection
                    && appliesToDatabase) {
                // Viewing needs find on system.profile in the target database.
                flags |= ProfilerFlags.CAN_VIEW;
            }

            // Toggle profiling
            if (grant.getEntries().contains(new Action("enableProfiler")) && appliesToDatabase) {
                // Toggling needs enableProfiler on any resource in the target database.
                flags |= ProfilerFlags.CAN_TOGGLE;
            }

            // Unrestricted, although either view or toggle might be set, too
            if (appliesToDatabase
                    && (isProfileCollection || "".equals(grant.getResource().getCollection()))
                    && grant.getEntries().contains(new Action("anyAction"))) {
                // anyAction counts only on system.profile or on every collection, where the
                // collection name is empty.
                flags |= ProfilerFlags.UNRESTRICTED;
            }
        }

        if (flags == 0) {
            // NO_PRIVILEGES is set only when no other flag was. For example, find on a different
            // collection leaves flags at 0.
            flags |= ProfilerFlags.NO_PRIVILEGES;
        }

        return flags;
    }

    /**
     * Returns a styled status message for the given status.
     *
     * @param status {@link ProfilingStatus}
     * @return {@link StyledString}
     */
    public StyledString getStatusMessage(final ProfilingStatus status) {
        // An active status has no message. Every other status gets the OFF message.
        if (status.isProfilingOn() && null != status) {
            return null;
        }
        return ProfilerMessage.OFF.getStyledFullMessage();
    }

    /**
     * Starts loading the first page of results in the background.
     */
    public void startPageLoad(
            final OpenConnection conn,
            final CursorQuery query,
            final int pageSize,
            final int totalCount,
            final ResultsListener view) {

        // The page size is clamped to at least 1, so 0 becomes 1.
        int pSize = Math.max(pageSize, 1);
        long total = totalCount;
        DocumentHandle workerHandle = new DocumentHandle(query);

        RetrievalListener listener = this.createResultsCallback(view, workerHandle);
        // The first page always starts at offset 0.
        SampledRetriever daemon = new SampledRetriever(conn, query, 0, pSize, (int) total, listener);
        // The handle goes into the view before the retriever is submitted.
        view.setHandle(workerHandle);
        Future<?> future = BackgroundExecutors.immediateExecutor.submit(daemon);
        TaskRegistry.register(workerHandle, future, daemon);
        ProgressBinder.bind(view, daemon, future, workerHandle);
    }

    /**
     * Loads the given page of results in the background and returns its handle,
     * or null if there is no query.
     */
    public DocumentHandle loadNextPage(
            final OpenConnection conn,
            final CursorQuery query,
            final int startPos,
            final int limit,
            final int pageSize,
            final ResultsListener view) {

        // With no query, no task is started and the caller gets null.
        if (query == null) {
            return null;
        }

        // The logged pair is the start position and the page size, not the limit.
        Logger.debug(String.format("retrieving next page (%d , %d)", startPos, pageSize));

        // create a callback/handle for this iteration
        DocumentHandle workerHandle = new DocumentHandle(query);
        RetrievalListener listener = this.createResultsCallback(view, workerHandle);
        BoundedRetriever retriever = new BoundedRetriever(conn, query, startPos, limit, pageSize, listener);

        Future<?> future = BackgroundExecutors.immediateExecutor.submit(retriever);
        TaskRegistry.register(workerHandle, future, retriever);

        ProgressBinder.bind(view, retriever, future, workerHandle);

        return workerHandle;
    }

    private RetrievalListener createResultsCallback(
            ResultsListener view, DocumentHandle handle) {
        return new ResultsCallback(this, view, handle);
    }

    /**
     * Returns null when no replica is selected or the factory returns none. A ConnectionException
     * is rethrown as a plain Exception whose message names the member.
     */
    public OpenConnection connectReplicaMember(ServerDescription member, Connection2 selectedReplica) throws Exception {

        final ConnectionManager connectionManager = ConnectionManager.getInstance();

        try {
            if (null == selectedReplica) {
                return null;
            }

            OpenConnection connection3 =
                    connectionManager
                            .getConnectionFactory()
                            .create(selectedReplica, null, member);

            if (null != connection3) {
                return connection3;
            } else {
                return null;
            }
        } catch (ConnectionException ex) {
            // The format takes two %s values, the member and the cause's message. Only that
            // message is kept, not the cause itself.
            throw new Exception(
                    String.format(
                            ProfilerMessage.ERROR_CONNECTING_REPLICA_MEMBER.getMessage(),
                            member.toString(),
                            ex.getMessage()));
        } catch (Exception e) {
            throw e;
        }
    }
}
