package t3.utils.typescript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.Main;

/**
 * The program's start starts the TypeScript engine and warms it up, which tells the editors
 * waiting for it; an engine that cannot load the TypeScript services is not marked warmed up.
 */
class TypeScriptEngineStartTest {

    private static boolean servicesShipped() {
        return TypeScriptEngine.class.getResource("/t3/utils/typescript/typescriptServices.js") != null;
    }

    @Test
    void theStartWarmsTheEngineUpAndTellsTheWaitingEditors() throws TypeScriptException {
        Assumptions.assumeTrue(servicesShipped(), "typescriptServices.js is not on the class path");
        AtomicBoolean told = new AtomicBoolean();
        TypeScriptEngine.getInstance().whenWarmedUp(() -> told.set(true));

        Main.startTypeScriptEngine();

        assertTrue(told.get());
        TypeScriptSession session = TypeScriptEngine.getInstance().createSession();
        session.updateSource("var x = [1, 2]; x.");
        assertFalse(session.getCompletions(18).getEntries().isEmpty());
    }

    /** A session's syntax errors are those of its own script (they were those of the script edited last). */
    @Test
    void eachSessionGetsTheSyntaxErrorsOfItsOwnScript() throws TypeScriptException {
        Assumptions.assumeTrue(servicesShipped(), "typescriptServices.js is not on the class path");
        Main.startTypeScriptEngine();
        TypeScriptSession broken = TypeScriptEngine.getInstance().createSession();
        TypeScriptSession sound = TypeScriptEngine.getInstance().createSession();
        broken.updateSource("var x = ;");
        sound.updateSource("var y = 1;");

        assertFalse(broken.getSyntacticDiagnostics().isEmpty());
        assertTrue(sound.getSyntacticDiagnostics().isEmpty());
    }

    @Test
    void anEngineWithoutTheServicesIsNotWarmedUp() {
        Assumptions.assumeFalse(servicesShipped(), "typescriptServices.js is on the class path");
        AtomicBoolean told = new AtomicBoolean();
        TypeScriptEngine.getInstance().whenWarmedUp(() -> told.set(true));

        Main.startTypeScriptEngine();

        assertNotNull(TypeScriptEngine.getInstance().getStartupError());
        assertFalse(told.get());
        assertFalse(TypeScriptEngine.getInstance().isWarmedUp());
    }

    @Test
    void anInterruptStopsTheRunningCall() throws Exception {
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.startup().get();
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            engine.interruptContext();
        }).start();

        // the loop would end by itself after 20 s, before the call's own time limit
        assertThrows(TypeScriptException.class, () -> engine.callEngine(
                () -> engine.graalContext.eval("js", "var end = Date.now() + 20000; while (Date.now() < end) {}")));
    }
}
