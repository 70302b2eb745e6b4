/*
 * Supplies JAAS with a single required Kerberos login module entry for any application name. The
 * options let the module use the local ticket cache and, when that fails, ask for credentials
 * through the callback handler.
 */
package t3.utils.connman.prompt;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class KerberosLoginConfiguration extends Configuration {
    Map options;
    private AppConfigurationEntry entry;

    public KerberosLoginConfiguration() {
        this.options = new HashMap();
        this.options.put("useTicketCache", "true");
        // With prompting allowed, a missing ticket leads the module to ask the callback handler,
        // such as KerberosCallbackHandler, for a username and password.
        this.options.put("doNotPrompt", "false");

        this.entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, this.options);
    }

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
        // The application name is ignored; every lookup returns the same entry.
        return new AppConfigurationEntry[]{this.entry};
    }
}
