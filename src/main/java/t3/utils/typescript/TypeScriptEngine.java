package t3.utils.typescript;

import java.io.IOException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.query.completion.support.CompletionKinds;

/**
 * This engine hosts the TypeScript compiler.
 * It can be used to do code completion, formatting, etc.
 */
public class TypeScriptEngine {

    private static TypeScriptEngine instance;
    private boolean available;
    private Throwable startupError;
    private Engine graalEngine;
    Context graalContext;
    VirtualFileSystem virtualFileSystem;
    /**
     * All GraalJs work is submitted to this single thread, so the context is only ever used from
     * one thread at a time.
     */
    private ExecutorService executor;

    private volatile boolean warmedUp;

    /**
     * Set while an interrupt task is queued or running. callEngine and runOnEngine wait on it
     * before submitting new work.
     */
    private volatile Future interruptFuture;

    /**
     * 30000 ms, or 30 s, limits each engine call and each wait on a pending interrupt.
     */
    private static final long CALL_TIMEOUT_MILLIS = 30000;

    /**
     * Actions held until markWarmedUp. Being a HashSet, it runs a runnable added twice only once,
     * and keeps no order.
     */
    private final Set pendingWarmUpActions = new HashSet();

    private TypeScriptEngine () {
        available = false;
        ensureExecutor();
    }

    private void ensureExecutor() {
        // Recreates the executor after shutdown, so startup works again once shutdown has run.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> new NamedThread(r, "TypeScriptEngineThread"));
        }
    }

    public static TypeScriptEngine getInstance () {
        if (instance == null) {
            instance = new TypeScriptEngine();
        }

        return instance;
    }

    public Future startup() {
        return startup(z -> {});
    }

    public Future startup(final StartupCallback callback) {
        ensureExecutor();
        // The context is built and the services are loaded on the engine thread, the same thread
        // that later runs calls. available stays false if anything throws.
        return executor.submit(() -> {
            try {
                graalEngine = Engine.newBuilder().build();
                graalContext = Context.newBuilder("js")
                    .engine(graalEngine)
                    .allowHostAccess(
                        HostAccess.newBuilder().allowPublicAccess(true)
                            .allowAllImplementations(true).allowAllClassImplementations(true)
                            .allowArrayAccess(true).allowListAccess(true).allowMapAccess(true)
                            .build())
                    .allowHostClassLookup(className -> true)
                    .option("js.foreign-object-prototype", "true")
                    .build();
                virtualFileSystem = new VirtualFileSystem();

                initLanguageServices();

                available = true;

            } catch (Exception e) {
                startupError = e;
                Logger.error(e, "Exception while starting up TypeScriptEngine.");
            } finally {
                // The callback runs on both success and failure, with the availability flag.
                callback.startupFinished(available);
            }
        });
    }

    /**
     * Starts up the TypeScriptEngine by loading the TypeScript compiler in GraalJs
     * and waits for it to finish within the given timeout.
     *
     * @throws TypeScriptException if anything goes wrong
     */
    public void startupAndWait (Duration timeout) throws TypeScriptException {
        try {
            // A timeout throws but does not cancel the startup task, which keeps running.
            // Interruption restores the thread's flag and returns without an exception.
            startup().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            startupError = e;
            Logger.error(e, "Exception while starting up TypeScriptEngine.");
            throw new TypeScriptException("Exception during startup.", e);
        }
    }

    /**
     * Warms up the TypeScriptEngine by simulating some user actions on a new session.
     */
    public void warmUp () {
        // Uses the unchecked session because warmedUp is not set yet. Returns silently if the
        // engine is unavailable. This method does not set warmedUp; markWarmedUp must be called
        // separately.
        final TypeScriptSession session;
        try {
            session = createSessionUnchecked();
        } catch (TypeScriptException e) {
            return;
        }

        // simulate an empty document and run completion, formatting, etc on it
        try {
            // Every failure in the warm-up steps is swallowed, so warm-up never throws.
            session.updateSource(" ");

            CompletionInfo info = session.getCompletions(0);
            if (info != null) {
                // Only entries whose kind is supported are passed to the formatter as keys.
                List keys = ((List<CompletionEntry>) info.getEntries()).stream()
                    .filter(f -> CompletionKinds.SUPPORTED_KINDS.contains(f.getKind()))
                    .map(CompletionEntry::getName)
                    .collect(Collectors.toList());

                session.getFormattedEdits(0, keys);
            }
        } catch (TypeScriptException e) {
            // ignored
        }

        // simulate input and look up a range on it
        try {
            session.updateSource("var _3t=0;");

            // Range 0..4 on "var _3t=0;" covers "var ".
            session.getRange(0, 4);
        } catch (TypeScriptException e) {
            // ignored
        }
    }

    /**
     * Get flag warmedUp
     * @return flag
     */
    public boolean isWarmedUp() {
        return warmedUp;
    }

    /**
     * Set flag warmedUp true and run the pending actions
     */
    public synchronized void  markWarmedUp() {
        // Synchronized with whenWarmedUp, so a runnable is either queued before the flag flips and
        // run here, or run directly. None is lost. The actions run on the caller's thread while
        // the lock is held.
        warmedUp = true;

        pendingWarmUpActions.forEach((Consumer<Runnable>) Runnable::run);
        pendingWarmUpActions.clear();
    }

    /**
     * Runs the action at once if already warmed up; otherwise it is deferred to markWarmedUp.
     */
    public synchronized void whenWarmedUp(Runnable runnable) {
        if (!warmedUp) {
            pendingWarmUpActions.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Shuts down the TypeScriptEngine by closing the GraalJs context and engine.
     */
    public Future shutdown() {
        return shutdown(z -> {});
    }

    public Future shutdown(final StartupCallback callback) {
        // Needs a live executor, so it only works after startup and before a completed shutdown.
        return executor.submit(() -> {
            try {
                if (graalContext != null) {
                    // close(true) cancels running executions. The context is closed before the
                    // engine it was built on.
                    graalContext.close(true);
                }
                if (graalEngine != null) {
                    graalEngine.close(true);
                }
                // Shuts down the executor from inside its own task; queued calls are discarded.
                executor.shutdownNow();
                available = false;
            } catch (Exception e) {
                startupError = e;
                Logger.error(e, "Exception while shutting down TypeScriptEngine.");
            } finally {
                // The callback receives true when the engine is no longer available.
                callback.startupFinished(!available);
            }
        });
    }

    /**
     * Shuts down the TypeScriptEngine by closing the GraalJs context and engine
     * and waits for it to finish within the given timeout.
     *
     * @throws TypeScriptException if anything goes wrong
     */
    public void shutdownAndWait (Duration timeout) throws TypeScriptException {
        try {
            shutdown().get(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            startupError = e;
            Logger.error(e, "Exception while shutting down TypeScriptEngine.");
            throw new TypeScriptException("Exception during shutdown.", e);
        }
    }

    /**
     * Gets the error that occurred during startup (if any).
     * @return the startup error, null if nothing bad happened during startup
     */
    public Throwable getStartupError () {
        return startupError;
    }

    /**
     * Creates and returns a new TypeScriptSession.
     * The engine must have been warmed up before this method can be called.
     *
     * @return a new session
     * @throws TypeScriptException if the engine has not been warmed up yet
     */
    public TypeScriptSession createSession () throws TypeScriptException {
        checkWarmedUp();
        return new TypeScriptSession();
    }

    /**
     * Creates and returns a new TypeScriptSession.
     * This method does not check whether the engine has been warmed up.
     *
     * @return a new session
     * @throws TypeScriptException if the engine is not available
     */
    private TypeScriptSession createSessionUnchecked () throws TypeScriptException {
        checkAvailable();
        return new TypeScriptSession();
    }

    /**
     * Waits for a pending interruption of the context to finish before new calls are made.
     * @throws ExecutionException if an error occurs
     * @throws InterruptedException if the thread gets interrupted while waiting
     * @throws TimeoutException if there was a timeout while waiting
     */
    private void awaitInterrupt() throws ExecutionException, InterruptedException, TimeoutException {
        // check if an interruption is still running
        Future pending = interruptFuture;
        if (pending != null && !pending.isDone()) {
            // The wait is limited to 30 s. A timeout reaches the callers as a TypeScriptException.
            pending.get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Interrupts the underlying GraalJs context.
     */
    final synchronized void interruptContext() {

        // At most one interrupt task is pending at a time.
        if (interruptFuture != null && !interruptFuture.isDone()) {
            return;
        }

        // Runs off the engine thread, so it can interrupt a call that is running there.
        interruptFuture = CompletableFuture.runAsync(() -> {
            try {
                // The interrupt waits up to one second. interruptFuture is cleared only on
                // success; after a failure it stays set but done, so later calls do not wait on
                // it.
                graalContext.interrupt(Duration.of(1, ChronoUnit.SECONDS));
                interruptFuture = null;
                Logger.debug("GraalJs context calls interrupted");
            } catch (Exception e) {
                Logger.error(e, "GraalJs context fails to interrupt");
            }
        });
    }

    /**
     * Calls the given function synchronously on the engine's thread.
     * Waits for the result of the function call max. 30 seconds.
     *
     * @param call the function to call
     * @return the return value of the called function
     * @throws TypeScriptException if an error occurs
     */
    final Object callEngine (Callable call) throws TypeScriptException {
        try {
            awaitInterrupt();

            // Blocks for up to 30 s. On timeout, the call keeps running on the engine thread.
            return executor.submit(call).get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TypeScriptInterruptedException("Call to GraalJs interrupted.", e);
        } catch (Exception e) {
            // Timeouts, and exceptions thrown by the call itself (wrapped in ExecutionException),
            // all become TypeScriptException.
            throw new TypeScriptException("Failed to complete call to GraalJs.", e);
        }
    }

    /**
     * Same as callEngine, for calls without a result.
     */
    final void runOnEngine (Runnable call) throws TypeScriptException {
        try {
            awaitInterrupt();

            executor.submit(call).get(CALL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TypeScriptInterruptedException("Call to GraalJs interrupted.", e);
        } catch (Exception e) {
            throw new TypeScriptException("Failed to complete call to GraalJs.", e);
        }
    }

    /**
     * Throws an exception if the TypeScriptEngine is not started up.
     * @throws TypeScriptException if the TypeScriptEngine is not available
     */
    private void checkAvailable () throws TypeScriptException {
        if (!available) {
            throw new TypeScriptException("TypeScriptEngine is not available.");
        }
    }

    /**
     * Throws an exception if the TypeScriptEngine is not warmed up.
     * @throws TypeScriptException if the TypeScriptEngine is not available or not warmed up
     */
    private void checkWarmedUp () throws TypeScriptException {
        // Availability is checked first, so the message names the first condition not met.
        checkAvailable();

        if (!warmedUp) {
            throw new TypeScriptException("TypeScriptEngine is not warmed up yet.");
        }
    }

    final VirtualFileSystem getVirtualFileSystem () {
        return virtualFileSystem;
    }

    private void initLanguageServices() {

        // Entered on the engine thread, since this runs inside the startup task.
        graalContext.enter();

        try {

            // read in the TypeScript services
            Source resourceScript = Source.newBuilder("js", Objects.requireNonNull(
                    TypeScriptEngine.class.getResource("/t3/utils/typescript/typescriptServices.js")))
                .build();
            graalContext.eval(resourceScript);

            Value bindings = graalContext.getBindings("js");

            // route console.log to the host console
            TypeScriptEngine$Console console = new TypeScriptEngine$Console();
            // console.log in scripts is routed to the host Console.
            bindings.getMember("console")
                .putMember("log", graalContext.asValue((Consumer<String>) console::log));

            // read in the TypeScript language service
            Source languageService = Source.newBuilder("js",
                    Objects.requireNonNull(
                        TypeScriptEngine.class.getResource("/t3/utils/typescript/languageService.js")))
                .build();
            graalContext.eval(languageService);

            TypeScriptEngine$LibFunctions libFunctions = new TypeScriptEngine$LibFunctions(virtualFileSystem);

            // Bound only after languageService.js has been evaluated, so that script's top-level
            // code cannot call these while it loads.
            bindings.putMember("readFileContents", graalContext.asValue((Function<String, Object>) libFunctions::readFileContents));
            bindings.putMember("currentWorkingDirectory", graalContext.asValue((Supplier<Object>) libFunctions::currentWorkingDirectory));

        } catch (IOException e) {
            // The wrapper exception reaches startup's catch, which records it as the startup
            // error.
            throw new RuntimeException("Could not init the languages services.", e);
        } finally {
            graalContext.leave();
        }
    }
}
