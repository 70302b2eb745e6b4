/*
 * Base type for history entries that hold either query text or, for folder entries, a name, plus a
 * last-used instant, the user who modified it and an optional connection reference. An item is
 * flattened by toPropertyMap into a string-keyed map. toMap then blanks some parent ids, and toXml
 * writes that map out with XStream. createResource reads such XML back, builds a node through the
 * context's query type constructor and attaches the context's parent id. restoreConnection turns
 * the stored "target" JSON string back into a CollectionRef.
 */
package t3.eldanex.gui.history;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.reschema.CollectionRef;
import app.sharing.AccountKey;
import t3.sharing.AppContext;
import app.sharing.ConnectionType;
import app.sharing.QueryType;
import app.sharing.ResourceNode;
import app.utils.ItemNames;
import app.utils.TextUtils;
import app.utils.XStreamSerializer;
import t3.utils.json.GsonProvider;

/**
 * A history item keeps a query, the time the query was last used and an optional
 * reference to its connection.
 */
public abstract class AbstractHistoryItem extends ResourceNode
{

  public static ItemNames typeName() {
        return new ItemNames("query", "queries");
    }

    public ItemNames describeType() {
        return AbstractHistoryItem.typeName();
    }

    protected AbstractHistoryItem()
  {
  }

  protected String    text;
  private   Instant   timestamp;
  private   String    modifiedBy;
  protected String    name;
  protected CollectionRef connection = null;

  public AbstractHistoryItem(String queryText, Instant timestamp)
  {
    init(queryText, timestamp);
  }

  /**
   * Null text is rejected. A FolderItem keeps the text as its name and any other item keeps it as
   * query text. Each call assigns a fresh random UUID, so two items built from the same text still
   * differ in id and are never equal.
   */
  private void init(String queryText, Instant timestamp) {
    if (queryText == null) {
      throw new IllegalArgumentException("AbstractHistoryItem text cannot be null!");
    }
    // folders keep the given text as their name
    if (this instanceof FolderItem) {
      this.name = queryText;
    }
    else {
      this.text = queryText;
    }
    setId(UUID.randomUUID());
    setLastUsed(timestamp);
  }

  public static String timestampKey() {
    return "timestamp";
  }

  /**
   * Map key of the field modifiedBy.
   */
  public static String modifiedByKey() {
    return "modifiedBy";
  }

  /**
   * Map key of the field name.
   */
  public static String nameKey() {
    return "name";
  }

  public static String targetKey() {
    return "target";
  }

  /**
   * The "target" value is the JSON string written by toPropertyMap. Gson returns connectionID as a
   * plain string, so it is converted to a UUID before CollectionRef.fromMap sees it. Without the
   * key, the current connection is left untouched.
   */
  protected void restoreConnection(Map map) {
    if (map.containsKey(targetKey())) {
      Map connMap = GsonProvider.getGson().fromJson((String) map.get(targetKey()), Map.class);
      connMap.put("connectionID", UUID.fromString((String) connMap.get("connectionID")));
      setConnection(CollectionRef.fromMap(connMap));
    }
  }

  public static String idKey() {
    return "id";
  }

  public static String parentIdKey() {
    return "parentId";
  }

  public String getEscapedName() {
    return TextUtils.escape(this.name);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  public abstract QueryType getResourceType();
  public abstract SourceRegistry getResource();

  public CollectionRef getConnection()
  {
    return connection;
  }

  public void setConnection(CollectionRef connectionRef)
  {
    connection = connectionRef;
  }

  @Override
  public void setLastUsed(Instant time)
  {
    timestamp = time;
  }

  @Override
  public Instant getLastUsed()
  {
    return timestamp;
  }

  @Override
  public String getModifiedBy() {
    return modifiedBy;
  }

  @Override
  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  public boolean containsText(String fragment)
  {
    if (fragment == null)
    {
        return false;
    }
    return text != null && text.contains(fragment);
  }

  /**
   * Only leading and trailing whitespace is ignored, so "select 1 " matches " select 1". Two items
   * with null text, such as two folders, count as having the same text.
   */
  public boolean hasSameText(AbstractHistoryItem item)
  {
    if (item == null) return false;
    if ((text == null) && (item.text == null)) return true;
    if (text == null || item.text == null) return false;
    return text.trim().equals(item.text.trim());
  }

  /**
   * The query text is stored under the type-specific key from getResourceType, not a fixed key.
   * getLastUsed must be non-null here because toEpochMilli is called on it. A null id becomes "",
   * and the connection is written only when set.
   */
  public Map toPropertyMap() {
    Map entry = new HashMap();
    entry.put(nameKey(), name);
    entry.put(getResourceType().getSpecificTypeString(), text);
    entry.put(timestampKey(), getLastUsed().toEpochMilli());
    entry.put(idKey(), getId() != null ? getId().toString() : "");
    entry.put(parentIdKey(), TextUtils.uuidToString(getParentId()));
    entry.put(modifiedByKey(), getModifiedBy());
    if (connection != null) {
      entry.put(targetKey(), GsonProvider.getGson().toJson(connection.toMap()));
    }
    return entry;
  }

  /**
   * A blank parent id passes through unchanged. A non-blank one must parse as a UUID, and when
   * SourceRegistry.containsUuid reports it, the parent id is written as "". For example, a parent
   * id of "" stays "", while a listed registry UUID turns into "".
   */
  public Map toMap() {
    Map map = toPropertyMap();
    Object parentIdVal = map.get(parentIdKey());
    if (!StringUtils.isBlank((String) parentIdVal)) {
      UUID parentId = UUID.fromString((String) parentIdVal);
      if (SourceRegistry.containsUuid(parentId)) {
        map.put(parentIdKey(), "");
      }
    }
    return map;
  }

  @Override
  public String toString()
  {
    return text;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AbstractHistoryItem that = (AbstractHistoryItem) o;
    return Objects.equals(text, that.text) && Objects.equals(name, that.name) && Objects.equals(this.getId(), that.getId()) && Objects.equals(this.getParentId(), that.getParentId()) && Objects.equals(connection, that.connection);
  }

  /**
   * Hashing on text alone stays consistent with equals, because items that are equal always share
   * the same text.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(text);
  }

  @Override
  public ConnectionType getType2() {
    return ConnectionType.BOOKMARK;
  }

  @Override
  public boolean isFolder()
  {
    return false;
  }

  public String toXml() {
    return XStreamSerializer.newXStream().toXML(toMap());
  }

  public String getTypeString() {
    return getResourceType().getSpecificTypeString();
  }

  /**
   * The map decoded from the XML goes, together with a new AtomicBoolean, to the constructor
   * function of the context's query type. The context's parent id must be a UUID string, since
   * UUID.fromString parses it.
   */
  public static ResourceNode createResource(String xml, AppContext context) {
    Map map = (Map)XStreamSerializer.newXStream().fromXML(xml);
    ResourceNode rv = (ResourceNode) context.getQueryType().getConstructor().apply(map, new AtomicBoolean());
    if (context != null) {
      rv.setParentId(UUID.fromString(context.getParentId()));
    }
    return rv;
  }

  @Override
  public AccountKey getNodeType() {
    return getResourceType();
  }
}
