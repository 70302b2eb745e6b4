package t3.core.storage.session;

import java.sql.SQLException;

/**
 * Work that a {@link DatabaseSession} runs inside one transaction and whose result it returns.
 */
@FunctionalInterface
public interface SessionTask<T> {

    T call() throws SQLException;
}
