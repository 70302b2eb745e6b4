package app.storage.pool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

/**
 * Middleware class that manages the lifecycle of {@link HistoryDataSource} delegates and distributes access
 * to them on a per request basis.
 */
public class DatabaseManager {

    /**
     * The main map that caches all the data sources for later reuse.
     */
    private static final ConcurrentHashMap < String, HistoryDataSource > databases = new ConcurrentHashMap <>();
    /**
     * The locked database names whose access is exclusive and only available if a user has acquired the access via reserve.
     */
    private static final ConcurrentHashMap < String, HistoryDataSource > pendingDatabases = new ConcurrentHashMap <>();
    /**
     * The lock used to protect both maps from race conditions.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Condition that is signalled when a reserved database has been released.
     */
    private static final Condition available = lock.newCondition();

    /**
     * Acquires access to the specified database by returning an existing data source or creating a new one and returning it.
     * Waits as long as the database is reserved.
     *
     * @param name the name of the database to which the connection should be opened
     * @return see description
     * @throws DataAccessException if no access to the database can be gained
     */
    public static HistoryDataSource acquire(String name) {
        try {
            lock.lock();
            // Both maps are keyed by full JDBC URLs. acquire, acquireWithTimeout and delete build
            // the key with buildUrl. reserve and release prefix only the scheme to the given name.
            String url = buildUrl(name);
            // One condition serves every database, so a release of any name wakes all waiters. The
            // loop rechecks this URL after each wake-up and waits without limit while it stays
            // reserved. await gives up the lock while waiting.
            while (pendingDatabases.containsKey(url)) {
                available.await();
            }
            // The check and the insert run under the lock, so each URL gets one data source.
            // Creating it opens the file, and a failure surfaces as DataAccessException.
            if (!databases.containsKey(url)) {
                databases.put(url, new HistoryDataSource(url));
            }
            return databases.get(url);
        } catch (Exception ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tries to acquire access to the specified database within the specified time and unit. It returns
     * immediately, if the database isn't reserved. Otherwise, it waits up to the specified time for a release and
     * throws a {@link TimeoutException}, if the database is still reserved then.
     *
     * @param name    the name of the database to which the connection should be opened
     * @param timeout the maximum time to gain access
     * @param unit    the unit in which time is measured
     * @return see description
     * @throws TimeoutException if access to the database couldn't be gained until the timeout is reached
     */
    public static HistoryDataSource acquireWithTimeout(String name, long timeout, TimeUnit unit) throws TimeoutException {
        try {
            lock.lock();
            String url = buildUrl(name);
            long nanos = unit.toNanos(timeout);
            // The map is checked again after each wake-up and after a timeout, because a release
            // may have happened just as the time ran out.
            while (pendingDatabases.containsKey(url)) {
                if (nanos <= 0L) {
                    throw new TimeoutException("Access to this database can not be gained, since it's in exclusive use already.");
                }
                nanos = available.awaitNanos(nanos);
            }
            if (!databases.containsKey(url)) {
                databases.put(url, new HistoryDataSource(url));
            }
            return databases.get(url);
        } catch (InterruptedException | SQLException ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gives the requester exclusive access to the database for the time period until the database is
     * being released again. The access is only granted if other threads have not acquired access to the database yet.
     * If the access is granted, an object handle is returned, if not, an empty container is returned.
     *
     * @param name the name of the database to which the connection should be opened
     * @return see description
     */
    public static Optional < HistoryDataSource > reserve(String name) {
        try {
            String url = "jdbc:sqlite:" + name;
            lock.lock();
            // A reservation is refused, not waited for, if the database is already acquired or
            // already reserved. The data source is created at once, and release must follow.
            if (databases.containsKey(url) || pendingDatabases.containsKey(url)) {
                return Optional.empty();
            }
            if (!pendingDatabases.containsKey(url)) {
                pendingDatabases.put(url, new HistoryDataSource(url));
            }
            return Optional.ofNullable(pendingDatabases.get(url));
        } catch (Exception ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deletes the database from the caches and also deletes the underlying file.
     *
     * @param name the database name that's being removed
     */
    public static void delete(String name) {
        try {
            lock.lock();
            // Both sources are closed before the file is removed. Removing a reservation here
            // signals no waiters; only release does.
            HistoryDataSource source = databases.remove(buildUrl(name));
            if (source != null) source.close();
            HistoryDataSource pendingSource = pendingDatabases.remove(buildUrl(name));
            if (pendingSource != null) pendingSource.close();
            // The path matches buildUrl without the scheme.
            deleteFile(Path.of(HistoryDataSource.HISTORY_DIR + File.separator + name + ".db"));
        } catch (Exception ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Queries if the specified database has already been opened.
     *
     * @param name the database url
     * @return if the database is open.
     */
    public static boolean isOpen(String name) {
        try {
            lock.lock();
            // The raw argument is compared with keys that are full JDBC URLs, as built by
            // buildUrl.
            return databases.containsKey(name);
        } catch (Exception ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Closes all open databases and its connections, and removes them from the cache.
     */
    public static void closeAll() {
        try {
            lock.lock();
            // Waiters are not signalled here.
            databases.forEach((name, history) -> history.close());
            pendingDatabases.forEach((name, history) -> history.close());
            databases.clear();
            pendingDatabases.clear();
        } catch (Exception ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Releases a reserved database by closing its data source and wakes up all threads waiting for access.
     *
     * @param name name of the reserved database
     */
    public static void release(String name) {
        try {
            lock.lock();
            String url = "jdbc:sqlite:" + name;
            HistoryDataSource source = pendingDatabases.remove(url);
            if (source != null) source.close();
            // Waiters are signalled even when nothing was reserved under this name. Each waiter
            // rechecks its own URL.
            available.signalAll();
        } catch (Exception ex) {
            Logger.error(ex);
            throw new DataAccessException(ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Permanently deletes the file without moving it anywhere.
     *
     * @param path the physical path to the destination
     */
    private static void deleteFile(Path path) {
        try {
            // A file that does not exist is not an error.
            Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a complete sqlite URL.
     *
     * @param name the database file name with which a URL for sqlite will be built
     * @return the complete URL including the protocol to sqlite.
     */
    private static String buildUrl(String name) {
        // For example, the name "abc" gives "jdbc:sqlite:" + HISTORY_DIR + separator + "abc.db".
        return "jdbc:sqlite:" + HistoryDataSource.HISTORY_DIR + File.separator + name + ".db";
    }

}
