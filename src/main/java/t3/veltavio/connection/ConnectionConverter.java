/*
 * Serializes SqlConnectionInfo to and from XStream's node tree, adding SQL-specific nodes to the
 * shared fields that the base converter handles. marshal lets the base class write its fields
 * first, then writes six child nodes for database, service name, format, role, custom properties
 * and the trust flag. On reading, readField handles one node name at a time: the base class gets
 * first claim, the switch here handles the SQL nodes, and false is returned for anything else.
 * newHandler goes through newWriter, which gives each node name a ReportWriter bound to this
 * converter.
 */
package t3.veltavio.connection;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import convert.veltavio.SqlFormat;
import app.utils.connman.SchemaAction;
import app.utils.connman.ConnectionConverterBase;

public class ConnectionConverter extends ConnectionConverterBase {


    protected ConnectionConverter() {
        super();
    }

    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        // equals rather than isAssignableFrom, so subclasses of SqlConnectionInfo are not claimed
        // by this converter.
        return type.equals(SqlConnectionInfo.class); // the only supported type
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        SqlConnectionInfo connection = (SqlConnectionInfo) value;

        super.marshal(connection, writer, context);


        writer.startNode("database");
        // Database is written as raw node text, while the nodes below go through convertAnother
        // and use whichever converter XStream picks for each value's type.
        writer.setValue(connection.database);
        writer.endNode();
        writer.startNode("serviceName");
        context.convertAnother(connection.serviceName);
        writer.endNode();

        writer.startNode("sqlFormat");
        context.convertAnother(connection.format);
        writer.endNode();

        writer.startNode("role");
        context.convertAnother(connection.roleString);
        writer.endNode();

        writer.startNode("customProperties");
        context.convertAnother(connection.properties);
        writer.endNode();

        writer.startNode("trustServerCertificate");
        context.convertAnother(connection.trustServerCertificate);
        writer.endNode();

    }


    @Override
    @SuppressWarnings("unchecked")
    protected boolean readField(String nodeName, HierarchicalStreamReader reader,
                                UnmarshallingContext context, SchemaAction action) {
        // A node name the base class accepts never reaches the switch, so base fields win over any
        // SQL field with the same name.
        if (super.readField(nodeName, reader, context, action)) {
            return true;
        }
        SqlConnectionInfo connection = (SqlConnectionInfo) action.getTarget();
        switch (nodeName) {
            case "database":
                connection.database = reader.getValue();
                break;
            case "serviceName":
                connection.serviceName = reader.getValue();
                break;
            case "sqlFormat":
                connection.format = SqlFormat.fromString(reader.getValue());
                break;
            case "role":
                connection.roleString = reader.getValue();
                break;
            case "customProperties":
                // The converted result is cast unchecked to Map<String, String>, which is why the
                // method suppresses unchecked warnings.
                connection.properties = (Map<String, String>) context.convertAnother(context, Map.class);
                break;
            case "trustServerCertificate":
                // parseBoolean returns true only for "true" in any letter case; anything else,
                // including null, gives false.
                connection.trustServerCertificate = Boolean.parseBoolean(reader.getValue());
                break;
            default:
                // False tells the caller this node was not consumed.
                return false;
        }
        return true;
    }

    protected ReportWriter newWriter(String nodeName) {
        return new ReportWriter(this, nodeName);
    }

    @Override
    protected SchemaAction newHandler(String nodeName) {
        return newWriter(nodeName);
    }
}
