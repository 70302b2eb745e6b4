/*
 * Maps one connection entry of an imported XML file, whose attributes are all strings, onto a
 * Connection2 through toConnectionInfo, turning text flags and empty-or-not checks into typed
 * settings such as cluster kind, authentication mechanism and SSH method.
 */
package app.utils.connman;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import app.utils.ScriptHost;
import app.utils.connman.model.ServerDescription;
import t3.utils.ssh.SshAuthMethod;

class MConnection implements Serializable, ScriptHost {

    /**
     * Each field is read as an XML attribute named exactly like the field, so the capitalised
     * names must match the attribute names in the file.
     */
    @XStreamAsAttribute
    public String Name = "";
    @XStreamAsAttribute
    public String Server = "";
    @XStreamAsAttribute
    public String Port = "";
    @XStreamAsAttribute
    public String Username = "";
    @XStreamAsAttribute
    public String Password = "";
    @XStreamAsAttribute
    public String DBType = "";
    @XStreamAsAttribute
    public String IsPooled = "";
    @XStreamAsAttribute
    public String MoReadPreference = "";
    @XStreamAsAttribute
    public String SshUseTunnel = "";
    @XStreamAsAttribute
    public String SshHost = "";
    @XStreamAsAttribute
    public String SshUsername = "";
    @XStreamAsAttribute
    public String SshPass = "";
    @XStreamAsAttribute
    public String SshPort = "";
    @XStreamAsAttribute
    public String SshSecurity = "";
    @XStreamAsAttribute
    public String SshKeyFile = "";

    private MConnection() {
    }

    public Connection2 toConnectionInfo() {
        Connection2 info = new Connection2();
        info.setName(Name);
        info.setServerAndPort(Server, Port);
        // Only a single parsed server is treated as standalone; with several servers, the cluster
        // kind is not set here.
        if (info.getServers().size() == 1) {
            info.setClusterKind(ClusterKind.STANDALONE);
            info.setStandaloneServer((ServerDescription) info.getServers().get(0));
        }
        info.setUserName(Username);
        info.setPassword(Password.toCharArray(), true);
        // A non-empty user name selects SHA1; an empty one leaves the mechanism untouched.
        if (!Username.isEmpty()) {
            info.setAuthMechanism(AuthMechanism.SHA1);
        }
        info.setReadPreference(ReadPreferenceMode.fromString(MoReadPreference));
        info.setReadPreferenceTags(Collections.emptyList());
        // parseBoolean yields true only for "true" in any letter case, so an empty or any other
        // value disables SSH.
        info.setSshEnabled(Boolean.parseBoolean(SshUseTunnel));
        info.setSshHost(SshHost);
        info.setSshPort(SshPort);
        info.setSshUserName(SshUsername);
        info.setSshPassword(SshPass.toCharArray(), true);
        // A key file path switches SSH to private key authentication; without one, password
        // authentication is used.
        if (!SshKeyFile.isEmpty()) {
            info.setSshAuthMethod(SshAuthMethod.PRIVATE_KEY);
            info.setSshKeyFile(SshKeyFile);
        } else {
            info.setSshAuthMethod(SshAuthMethod.PASSWORD);
        }

        return info;
    }

    @Override
    public String toString() {
        return Arrays.asList(Name, Server, Port, Username, Password, DBType, IsPooled, MoReadPreference, SshUseTunnel,
                SshHost, SshUsername, SshPass, SshPort, SshSecurity, SshKeyFile).toString() + "\n";
    }
}
