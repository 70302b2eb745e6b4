/*
 * Describes a grant as a resource scope plus a list of entries; clone fills a fresh grant through
 * copyTo, which gives the target its own resource and its own entries list.
 */
package t3.utils.permission;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * A resource together with the entries granted on it.
 */
public class PrivilegeGrant implements Cloneable {

  public PrivilegeGrant() 
  {
    resource = ResourceId.of("", "");
  }

  public PrivilegeGrant(ResourceId resource)
  {
    this.resource = resource;
  }

  public ResourceId getResource() {
    return resource;
  }

  public void setResource(ResourceId resource) {
    this.resource = resource;
  }

  public List getEntries() {
    return entries;
  }

  public void setEntries(List entries) {
    this.entries = entries;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    PrivilegeGrant clone = new PrivilegeGrant();
    copyTo(clone);
    return clone;
  }

  public void copyTo(PrivilegeGrant grant) { 
    try {
      // ResourceId clones field by field, and its fields are booleans and strings, so the copy
      // shares nothing changeable.
      grant.resource = (ResourceId) this.resource.clone();
    } catch (CloneNotSupportedException ex) {       
    }
    // The entry objects themselves stay shared between both grants.
    grant.entries = new ArrayList(this.entries);
  }

  public static Image getIcon()
  {
    return ImageRegistry.getImage(IconName.Privilege);
  }
  
  protected ResourceId resource;
  protected List entries = new ArrayList();  
  
}
