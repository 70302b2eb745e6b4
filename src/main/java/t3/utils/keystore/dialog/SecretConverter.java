/*
 * XStream converter for EncryptedSecret. It writes a VERSION marker, then the encrypted bytes and
 * the IV as child nodes, and reads them back into a new secret without decrypting anything.
 */
package t3.utils.keystore.dialog;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

public class SecretConverter implements Converter {

    /**
     * Outside the package only subclasses can call this; EncryptedSecret.registerConverters
     * creates the instance it registers.
     */
    protected SecretConverter() {}


    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        EncryptedSecret secret = (EncryptedSecret)source;
        writer.startNode("VERSION");
        context.convertAnother(1);
        writer.endNode();

        writer.startNode("encrypted");
        context.convertAnother(secret.cipherText);
        writer.endNode();

        writer.startNode("iv");
        context.convertAnother(secret.iv);
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        EncryptedSecret secret = new EncryptedSecret();

        byte[] cipherText = null;
        byte[] iv = null;

        // skip the VERSION node
        reader.moveDown();
        reader.moveUp();

        // The skip above drops the first child whatever its name, so marshal must keep writing
        // VERSION first.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            switch (reader.getNodeName()) {
                case "encrypted":
                    // The empty placeholder secret serves only as the parent object for XStream's
                    // byte[] conversion.
                    cipherText = (byte[]) context.convertAnother(secret, byte[].class);
                    break;
                case "iv":
                    iv = (byte[]) context.convertAnother(secret, byte[].class);
                    break;
                default:
                    Logger.warn("Ignored value: " + "{0}:{1}", reader.getNodeName(), reader.getValue());
                    break;
            }
            reader.moveUp();
        }

        // A missing encrypted or iv node leaves that field null in the result; unknown nodes were
        // logged and skipped.
        return new EncryptedSecret(cipherText, iv);
    }

    @Override
    public boolean canConvert(Class type) {
        // Exact class match, so subclasses of EncryptedSecret are not handled by this converter.
        return type.equals(EncryptedSecret.class);
    }

}
