/*
 * Wraps another JDBC Driver and forwards each Driver method to it with the same arguments and
 * result, so the wrapper can stand wherever a Driver is expected. Its one extra method reports
 * whether the wrapped driver is of a given class.
 */
package convert.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

class DelegatingDriver implements Driver {
    private final Driver delegate;

    /**
     * The delegate is stored as given; isDelegateClass and every forwarded call dereference it.
     */
    public DelegatingDriver(Driver delegate) {
        this.delegate = delegate;
    }

    /**
     * Compares the wrapped driver's exact runtime class name, so neither a subclass nor a simple
     * name without its package matches.
     */
    public boolean isDelegateClass(String className) {
        return delegate.getClass().getName().equals(className);
    }

    @Override
    public Connection connect(String url, Properties properties) throws SQLException {
        return delegate.connect(url, properties);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return delegate.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
        return delegate.getPropertyInfo(url, properties);
    }

    @Override
    public int getMajorVersion() {
        return delegate.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return delegate.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return delegate.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return delegate.getParentLogger();
    }
}
