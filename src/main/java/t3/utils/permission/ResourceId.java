/*
 * Represents a privilege scope in one of three exclusive forms: the whole cluster, any resource,
 * or a database/collection pair. The setters keep the forms exclusive by clearing the others
 * whenever one is switched on, and the static factories build each form through those setters on a
 * private constructor.
 */
package t3.utils.permission;

/**
 * Resource scope of a privilege: the cluster, any resource, or a database and collection.
 * static methods when creating a new ResourceId-Object:
 * <ul>
 *   <li>ResourceId.clusterScope() </li>
 *   <li>ResourceId.anyResourceScope()</li>
 *   <li>ResourceId.of(database, collection)</li>
 * </ul>
 */
public class ResourceId  implements Cloneable {

  /** Returns a ResourceId object for the complete cluster (cluster: true) */
  public static ResourceId clusterScope()
  {
    ResourceId id = new ResourceId();
    id.setCluster(true);
    return id;
  }
  
  public static ResourceId anyResourceScope()
  {
    ResourceId id = new ResourceId();
    id.setAnyResource(true);
    return id;
  }

  public static ResourceId of(String database, String collection) 
  {
    ResourceId result = new ResourceId();
    result.setDatabase(database);
    result.setCollection(collection);
    return result;
  }

  private ResourceId() {}

  public boolean isCluster() {
    return cluster;
  }

  public void setCluster(boolean cluster) {
    this.cluster = cluster;
    // The other fields are cleared only when the flag is turned on; setCluster(false) leaves
    // database and collection as they are.
    if (this.cluster)
    {
      this.anyResource = false;
      this.database = "";
      this.collection = "";
    }
  }

  public boolean isAnyResource() {
    return anyResource;
  }

  public void setAnyResource(boolean anyResource) {
    this.anyResource = anyResource;
    if (this.anyResource)
    {
      this.cluster = false;
      this.database = "";
      this.collection = "";
    }
  }

  public String getDatabase() {
    return database;
  }

  public void setDatabase(String database) {
    // Null is stored as the empty string, so getDatabase never returns null. An empty name leaves
    // both flags untouched, e.g. of("", "") keeps cluster and anyResource false.
    this.database = (database != null) ? database : "";
    if (this.database.length() > 0)
    {
      this.cluster = false;
      this.anyResource = false;
    }
  }

  public String getCollection() {
    return collection;
  }

  public void setCollection(String collection) {
    this.collection = (collection != null) ? collection : "";
    if (this.collection.length() > 0)
    {
      this.cluster = false;
      this.anyResource = false;
    }
  }    
  
  public String toShortString()
  {
    // Cluster is tested first, so a cluster scope prints "Cluster" whatever else is set; a pair
    // "admin", "users" prints DB: "admin" Coll: "users".
    if (this.isCluster())
      return "Cluster"; 
    else
      if (this.isAnyResource())
        return "anyResource";
      else
        return String.format("DB: \"%s\" Coll: \"%s\"", database, collection);
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone(); 
  }
  
  protected boolean cluster = false;
  protected boolean anyResource = false;
  protected String database = "";
  protected String collection = "";  
}
