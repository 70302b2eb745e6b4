package app.utils;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's own URL protocols. Java takes one stream handler factory per run, so the first
 * registration installs a factory that asks every registered one in turn; a protocol none of them
 * serves is left to Java's own handlers.
 */
public final class ResourceRegistry {

    private static final List<URLStreamHandlerFactory> factories = new CopyOnWriteArrayList<>();

    private ResourceRegistry() {
    }

    public static synchronized void register(URLStreamHandlerFactory factory) {
        if (factories.isEmpty()) {
            URL.setURLStreamHandlerFactory(ResourceRegistry::createHandler);
        }
        factories.add(factory);
    }

    private static URLStreamHandler createHandler(String protocol) {
        for (URLStreamHandlerFactory factory : factories) {
            URLStreamHandler handler = factory.createURLStreamHandler(protocol);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }
}
