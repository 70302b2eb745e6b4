package app.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.StatusInfo;

/**
 * Test code only: makes a licence of the Ultimate edition the effective one (no key of the
 * stand-ins gives one), and the free edition again.
 */
public final class PaidEditions {

    private PaidEditions() {
    }

    /** With paid set, the Ultimate edition is in force; otherwise none, as in the free edition. */
    public static void set(boolean paid) {
        set(paid ? Edition.ENTERPRISE : null);
    }

    /** Runs the action with the Ultimate edition in force, then the free edition again. */
    public static void run(Runnable action) {
        set(true);
        try {
            action.run();
        } finally {
            set(false);
        }
    }

    /** The edition in force; null for none, as in the free edition. */
    public static void set(Edition edition) {
        License license = edition != null ? (License) Proxy.newProxyInstance(License.class.getClassLoader(),
                new Class<?>[] { License.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getEdition":
                        return edition;
                    case "getEditions":
                        return EnumSet.of(edition);
                    case "getStatus":
                        return StatusInfo.active(edition.name());
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
                                : method.getReturnType() == boolean.class ? false : null;
                    }
                }) : null;
        try {
            Field effective = AppInfo.class.getDeclaredField("effectiveLicense");
            Field loaded = AppInfo.class.getDeclaredField("licenseLoaded");
            effective.setAccessible(true);
            loaded.setAccessible(true);
            effective.set(null, license);
            loaded.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
