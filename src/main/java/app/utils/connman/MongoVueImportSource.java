/*
 * Imports connections from another tool's XML configuration. parseConnections deserializes the
 * text into an ArrayOfMConnection, which converts each entry to a connection object, and any parse
 * or type failure becomes an ImportException. Element names in that text resolve to these classes
 * only through the aliases that registerAliases installs on an XStream instance. On Windows,
 * default file locations are derived from three environment folders, while other platforms get
 * none; one shared instance is reached through getInstance.
 */
package app.utils.connman;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.XStreamSerializer;

/**
 * Import from MongoVUE configuration files.
 */
public class MongoVueImportSource extends ConnectionImportSource {

    /**
     * Eagerly created singleton; the private constructor keeps other code from making more
     * instances.
     */
    private static MongoVueImportSource INSTANCE = new MongoVueImportSource();

    @Override
    public List<ConnectionInfoBase> parseConnections(String mongoVueConnections) throws ImportException {
        Logger.debug(mongoVueConnections);
        try {
            // A well-formed document whose root is another type fails the cast, and malformed XML
            // raises XStreamException; both are wrapped as ImportException without extra logging.
            ArrayOfMConnection arrayOfMConnection = (ArrayOfMConnection) XStreamSerializer.fromXML(mongoVueConnections);
            return arrayOfMConnection.getConnections();
        } catch (XStreamException | ClassCastException xse) {
            throw new ImportException(xse);
        } catch (Exception e) {
            Logger.error(e);
            throw new ImportException(e, "Unexpected exception");
        }
    }

    /**
     * Register XStream aliases for all relevant classes.
     *
     * @param xStream the serializer, i.e. the XStream instance.
     */
    public static void registerAliases(XStream xStream) {
        xStream.alias("ArrayOfMConnection", ArrayOfMConnection.class);
        // Implicit collection: MConnection elements sit directly under the root and are gathered
        // into the connections field with no wrapping element.
        xStream.addImplicitCollection(ArrayOfMConnection.class, "connections");
        xStream.alias("MConnection", MConnection.class);
    }

    @Override
    public String getName() {
        return "MongoVue";
    }

    /**
     * Lists all default locations for connections.xml.
     *
     * @return list of default locations of connections.xml.
     */
    protected List listConfigFiles() {
        // Example: with APPDATA and TEMP set and LOCALAPPDATA unset or empty, two candidate paths
        // result, each ending in the tool's folder and connections.xml.
        if (Platform.isWindows()) {
            return Arrays.asList(System.getenv("APPDATA"), System.getenv("LOCALAPPDATA"), System.getenv("TEMP"))
                         .stream()
                         .filter((p) -> p != null && !p.isEmpty())
                         .map((p) -> Paths.get(p, "MongoVUE", "connections.xml"))
                         .collect(Collectors.toList());
        } else {
            // Other platforms have no default location, so no default files are offered.
            return Collections.emptyList();
        }
    }

    public static MongoVueImportSource getInstance() {
        return INSTANCE;
    }

    private MongoVueImportSource() {
    }

    /**
     * Test harness.
     *
     * @param args (unused)
     */
    public static void main(String[] args) {
        // Sample with five entries, one of them carrying a username, an SSH tunnel and a key file,
        // to check that parsing yields five connections.
        String connections = "<?xml version=\"1.0\"?>\n"
                + "<ArrayOfMConnection xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "  <MConnection Name=\"localhost\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                + "  <MConnection Name=\"172.19.4.82\" Server=\"172.19.4.82\" Port=\"27017\" Username=\"sampleuser\" Password=\"t\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"true\" SshHost=\"sshostaddres\" SshUsername=\"usernamessh\" SshPass=\"m\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"X:\\AnalysisController.java\" />\n"
                + "  <MConnection Name=\"db-server.example\" Server=\"db-server.example\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                + "  <MConnection Name=\"rsT1\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"PrimaryPreferred\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                + "  <MConnection Name=\"rsss\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\" IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\" SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
                + "</ArrayOfMConnection>% ";

        // The inherited getConnections call runs before parsing, and its result is ignored.
        MongoVueImportSource.getInstance().getConnections();
        try {
            List<ConnectionInfoBase> result = MongoVueImportSource.getInstance().parseConnections(connections);
            System.out.println("Expecting 5 connections:\n");
            result.forEach(System.out::println);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Iterable getDefaultFiles() {
        // Default files are the Windows locations from listConfigFiles, or none elsewhere.
        return listConfigFiles();
    }

}
