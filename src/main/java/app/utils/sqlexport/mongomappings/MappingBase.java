/*
 * Holds the shared relationship state of a field mapping: a requested table name or an ancestor to
 * inherit the table from, the resolved SqlTable and a primary key strategy. Binding to the owning
 * FieldMapping fills in defaults, and each setter updates state and then asks the owning node to
 * propagate the change. resolveTable picks the table from the script source, the inheritance
 * ancestor or the parent node, and reports changed nodes into a list. toMap and loadFromMap
 * round-trip the state, storing the ancestor as a 1-based level up the parent chain.
 */
package app.utils.sqlexport.mongomappings;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlTable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class MappingBase extends BindableMapping implements Mapping {
   /**
    * Null when the table is inherited; setting a name clears inheritFromMapping, so at most one of
    * the two is set after setRequestedTable, setInheritFrom or onBind.
    */
   private String requestedTableName;
   private FieldMapping inheritFromMapping; // ancestor whose table is used when no table name is requested
   /**
    * Set only by resolveTable and cleared by releaseTable.
    */
   private SqlTable table;
   private PrimaryKeyMapping primaryKeyStrategy;

   protected MappingBase() {}

   public abstract MappingBase copy();

   /**
    * A copy, so the caller never shares this relationship.
    */
   @Override
   public Mapping unwrap() {
      return copy();
   }

   /**
    * The key strategy is copied and re-parented to this copy. Because the copy keeps the source's
    * parent, onBind does not later replace that strategy.
    */
   protected MappingBase(MappingBase other) {
      super(other);
      requestedTableName = other.requestedTableName;
      inheritFromMapping = other.inheritFromMapping;
      if (other.primaryKeyStrategy != null) {
         primaryKeyStrategy = other.primaryKeyStrategy.copy();
         primaryKeyStrategy.setParentElement(this);
      }
   }

   @Override
   protected void onBind() {
      // computeTableName joins the owning node's qualified name with "_"; only a null result makes
      // the relationship inherit from the owning node's parent.
      requestedTableName = computeTableName();
      if (requestedTableName != null) {
         inheritFromMapping = null;
      } else
         inheritFromMapping = ((FieldMapping)getParentElement()).getParent();
      // Any earlier strategy is replaced by an auto-increment key sized by the owning node's
      // depth.
      primaryKeyStrategy = new AutoIncrementMapping(((FieldMapping)getParentElement()).getDepth());
      primaryKeyStrategy.setParentElement(this);
   }

   @Override
   public boolean isBound() {
      // A node whose relationship was replaced by another mapping reports this one as unbound, so
      // read then returns an empty result.
      FieldMapping node = (FieldMapping)getParentElement();
      return node != null && node.isBound() && node.getRelationship() == this;
   }

   @Override
   public FieldMapping getMappingNode() {
      FieldMapping node = (FieldMapping)getParentElement();
      if (node == null)
         return null;
      return node.getMappingNode();
   }

   @Override
   public String getTableName() {
      return requestedTableName;
   }

   @Override
   public void setTableName(String tableName) {
      setRequestedTable(tableName);
      refresh();
   }

   @Override
   public void setParentMapping(FieldMapping parent) {
      setInheritFrom(parent);
      refresh();
   }

   @Override
   public FieldMapping getInheritFromMapping() {
      return inheritFromMapping;
   }

   @Override
   public FieldMapping getTableOwner() {
      FieldMapping owner = (FieldMapping)getParentElement();
      // When the relationship is not self-mapped, the owner is found through the inheritance
      // ancestor's own relationship, recursively, or else it is the owning node's parent.
      if (isSelfMapped())
         return owner;
      FieldMapping inherited = getInheritFromMapping();
      if (inherited == null)
         return owner.getParent();
      else
         return inherited.getRelationship().getTableOwner();
   }

   @Override
   public SqlTable getTable() {
      return table;
   }

   protected void setRequestedTable(String requestedTable) {
      // Relationships that are not self-mapped ignore the request entirely.
      if (!isSelfMapped())
         return;

      this.requestedTableName = requestedTable;
      inheritFromMapping = null;
   }

   protected void setInheritFrom(FieldMapping inheritFrom) {
      // The requested name is always cleared, but the ancestor is kept only if it is a candidate;
      // with the default empty candidate list, inheritFromMapping stays as it was.
      requestedTableName = null;
      if (getCandidates().contains(inheritFrom))
         this.inheritFromMapping = inheritFrom;
   }

   protected String computeTableName() {
      return ((FieldMapping)getParentElement()).getQualifiedName("_");
   }

   @Override
   public PrimaryKeyMapping getPrimaryKeyStrategy() {
      return primaryKeyStrategy;
   }

   @Override
   public void setPrimaryKeyStrategy(PrimaryKeyMapping strategy) {
      // The old strategy is detached only when a different one replaces it, so setting the same
      // strategy again keeps it parented.
      if (this.primaryKeyStrategy != null && this.primaryKeyStrategy != strategy)
         this.primaryKeyStrategy.setParentElement(null);
      this.primaryKeyStrategy = strategy;
      if (this.primaryKeyStrategy != null)
         this.primaryKeyStrategy.setParentElement(this);
      refresh();
   }

   @Override
   public List getCandidates() {
      // mappings whose table may be inherited; none by default
      return Collections.emptyList();
   }

   /**
    * Resolution order: the requested name looked up in the script source (self-mapped only), then
    * the inheritance ancestor's table, then the parent node's table, else null.
    */
   protected SqlTable resolveTable(final List list) {
      FieldMapping node = (FieldMapping)getParentElement();
      // Without an owning node or a script source, the current table is returned unchanged and
      // nothing is added to the list.
      if (node == null || node.getScriptSource() == null)
         return table;

      SqlTable resolved = null;
      final ScriptSource source = node.getScriptSource();

      boolean selfMapped = isSelfMapped();
      if (requestedTableName != null && selfMapped) {
         resolved = source.findTable(requestedTableName);
      } else if (inheritFromMapping != null) {
         resolved = inheritFromMapping.getTable();
      } else if (node.getParent() != null) {
         resolved = node.getParent().getTable();
      }

      // A strategy cleared by loadFromMap is recreated here as an auto-increment key.
      if (primaryKeyStrategy == null) {
         primaryKeyStrategy = new AutoIncrementMapping(node.getDepth());
         primaryKeyStrategy.setParentElement(this);
      }

      // Objects.equals treats two nulls as equal, so the owning node is reported only when the
      // resolved table really changes.
      if (!Objects.equals(table, resolved))
         list.add((FieldMapping)getParentElement());
      table = resolved;

      primaryKeyStrategy.collectElements(list);

      return table;
   }

   protected void releaseTable() {
      // Non-self-mapped relationships keep their reference untouched; only a self-mapped one
      // releases and clears its table.
      if (!isSelfMapped())
         return;

      if (table != null)
         table.release();
      table = null;
   }

   protected SqlTable getParentTable() {
      FieldMapping node = (FieldMapping)getParentElement();
      if (node.getParent() == null)
         return null;
      return node.getParent().getTable();
   }

   @Override
   public void collectKeys(List list) {
      // Collects nothing until onBind or resolveTable sets a key strategy.
      if (primaryKeyStrategy != null)
         primaryKeyStrategy.collectFields(list);
   }

   @Override
   public final LoadResult read(SqlRecordSession session, DocNode sec) {
      if (isBound())
         return readBound(session, sec);
      return LoadResult.empty();
   }

   protected LoadResult readDefault(SqlRecordSession session, DocNode sec) {
      LoadResult result = LoadResult.empty();
      PrimaryKeyMapping strategy = getPrimaryKeyStrategy();
      // Only a self-mapped relationship with a strategy reads its key; otherwise the result stays
      // empty.
      if (isSelfMapped() && strategy != null)
         result = strategy.read(session, sec);
      return result;

   }

   protected void refresh() {
      FieldMapping node = (FieldMapping)getParentElement();
      // Does nothing while unparented; the node is passed as the source of its own change.
      if (node != null)
         node.propagateChange(node);
   }

   @Override
   public Map toMap() {
      Map map = new HashMap();
      // The requested name is stored even when null.
      map.put("requestedTableName", requestedTableName);
      if (inheritFromMapping != null)
         map.put("parentMappingToInheritTableFromLevel", Integer.toString(getLevel(inheritFromMapping)));
      if (primaryKeyStrategy != null)
         map.put("primaryKeyStrategy", primaryKeyStrategy.toMap());
      return map;
   }

   @Override
   protected void loadFromMap(Map map) {
      requestedTableName = (String)map.get("requestedTableName");
      String level = (String)map.get("parentMappingToInheritTableFromLevel");
      FieldMapping parent = null;
      if (level != null) {
         try {
            int parsed = Integer.parseInt(level);
            // Level 1 is the owning node itself and level 0 means not found, so both, like an
            // unparsable string, leave no ancestor.
            if (parsed > 1)
               parent = getAncestor(parsed);
         } catch (NumberFormatException e) {
         }
      }
      inheritFromMapping = parent;

      PrimaryKeyMapping strategy = null;
      Map strategyMap = (Map)map.get("primaryKeyStrategy");
      if (strategyMap != null)
         strategy = PrimaryKeyMapping.fromMap(this, strategyMap);
      // A missing strategy map clears the strategy rather than keeping the current one.
      primaryKeyStrategy = strategy;
   }

   protected int getLevel(FieldMapping ancestor) {
      int level = 0, depth = 0;
      FieldMapping current = (FieldMapping)getParentElement();
      while (current != null) {
         depth++;
         if (current == ancestor) {
            level = depth;
            break;
         }
         current = current.getParent();
      }
      // Returns 0 when the ancestor is not on the chain.
      return level;
   }

   protected FieldMapping getAncestor(int level) {
      int count = 0;
      FieldMapping node = (FieldMapping)getParentElement();
      while (node != null) {
         if (++count == level)
            return node;
         node = node.getParent();
      }
      return null;
   }

   protected static MappingBase bind(FieldMapping parent, MappingBase mapping, Map map) {
      // The parent must be set first: onBind writes defaults that loadFromMap then overwrites, and
      // getAncestor needs the parent chain to resolve a stored level.
      mapping.setParentElement(parent);
      mapping.loadFromMap(map);
      return mapping;
   }

   public static MappingBase create(FieldMapping parent, Map map) {
      // Enum.valueOf throws for a missing or unknown "type" value.
      RelationshipType type = RelationshipType.valueOf((String)map.get("type"));
      switch (type) {
         case EMBED:
            return EmbedMapping.fromMap(parent, map);
         case LINK_ON_CHILD:
            return ChildLinkMapping.fromMap(parent, map);
         case LINK_ON_PARENT:
            return ParentLinkMapping.load(parent, map);
         case DETACH:
            return RelationMapping.fromMap(parent, map);
      }

      // Reached only for a type constant with no case above.
      return null;
   }
}
