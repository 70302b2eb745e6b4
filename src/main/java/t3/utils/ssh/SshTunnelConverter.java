/*
 * XStream converter that writes an SshTunnelConfig as child nodes and reads it back. marshal
 * writes a VERSION node first, then the fields directly rather than through the profile-resolving
 * getters. It adds both secret nodes only when usePassword is set, and profileId only when
 * present. unmarshal consumes the first child as the version, then applies the remaining children
 * by name in any order and logs unknown ones.
 */
package t3.utils.ssh;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.pmw.tinylog.Logger;

import app.utils.connman.model.ServerDescription;
import t3.utils.keystore.dialog.EncryptedSecret;

public class SshTunnelConverter implements Converter
{
  protected SshTunnelConverter()
  {
  }

  @Override
  public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext mc)
  {
  	SshTunnelConfig c = (SshTunnelConfig) value;
  	writer.startNode("VERSION");
  	// This must be the first child, since unmarshal reads its first child as an Integer before the
  	// loop.
  	mc.convertAnother(41);
  	writer.endNode();
  	
  	writer.startNode("enabled");
    writer.setValue("" + c.enabled);
    writer.endNode();

    writer.startNode("server");
    mc.convertAnother(c.server);
    writer.endNode();

    writer.startNode("mode");
    writer.setValue(c.authMode.toString());
    writer.endNode();

    writer.startNode("username");
    writer.setValue(c.username);
    writer.endNode();

    // With usePassword off no userPwd node is written, so the loaded config keeps the empty
    // default password.
    if (c.usePassword)
    {
    	writer.startNode("userPwd");
    	mc.convertAnother(c.password);
    	writer.endNode();
    }

    writer.startNode("privateKeyPath");
    writer.setValue(c.privateKeyPath);
    writer.endNode();

    writer.startNode("privateKeyUsePassword");
    mc.convertAnother(c.privateKeyUsePassword);
    writer.endNode();

    if (c.usePassword)
    {
	    writer.startNode("privateKeyPassword");
	    mc.convertAnother(c.privateKeyPassword);
	    writer.endNode();
    }

    // The saved SSH profile the tunnel is kept in, if any.
    if (c.getProfileId() != null)
    {
    	writer.startNode("profileId");
    	writer.setValue(c.getProfileId());
    	writer.endNode();
    }
  }

	@Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext uc)
  {
    SshTunnelConfig c = new SshTunnelConfig();
    
    // Assumes a first child exists; its value is read as an Integer and not applied to the config.
    reader.moveDown();
    Integer integer = (Integer) uc.convertAnother(c, Integer.class);
    reader.moveUp();

    while (reader.hasMoreChildren())
    {
    	reader.moveDown();
    	switch (reader.getNodeName())
    	{
    	case "enabled":
    		c.setEnabled(Boolean.valueOf(reader.getValue()));
    		break;
    	case "server":
    		c.setServer((ServerDescription) uc.convertAnother(c, ServerDescription.class));
    		break;
    	case "mode":
    		c.setAuthMode(SshAuthMethod.fromString(reader.getValue()));
    		break;
    	case "username":
    		c.setUsername(reader.getValue());
    		break;
    	case "userPwd":
    		c.setPassword((EncryptedSecret) uc.convertAnother(c, EncryptedSecret.class));
    		break;
    	case "privateKeyPath":
    		c.setPrivateKeyPath(reader.getValue());
    		break;
    	case "privateKeyUsePassword":
    		c.setPrivateKeyUsePassword(Boolean.valueOf(reader.getValue()));
    		break;
    	case "privateKeyPassword":
    		c.setPrivateKeyPassword((EncryptedSecret) uc.convertAnother(c, EncryptedSecret.class));
    		break;
    	case "profileId":
    		c.setProfileId(reader.getValue());
    		break;
    	default:
    		// Unknown nodes are skipped rather than failing, so input with extra elements still
    		// loads.
    		Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
    		break;
    	}
    	reader.moveUp();
    }
    // A loaded secret with content turns usePassword on, so saving again still writes the secret
    // nodes. isSet resolves through the profile id read above.
    c.usePassword |= c.isSet();
    return c;
  }
	
	@Override
  public boolean canConvert(Class type)
  {
	  // Only an exact class match is accepted, so subclasses are not converted here.
	  return type.equals(SshTunnelConfig.class);
  }
}
