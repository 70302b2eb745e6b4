/*
 * Base for mapping elements that attach to a parent element: onBind runs when a parent is set on
 * an unparented element, and subclasses supply bound state, reading and map round-tripping.
 */
package app.utils.sqlexport.mongomappings;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BindableMapping implements MappingElement {
   private MappingElement boundParent;

   public BindableMapping() {
   }

   /**
    * The copy starts with the same parent, so a later setParentElement on it does not run onBind.
    */
   public BindableMapping(BindableMapping other) {
      this.boundParent = other.boundParent;
   }

   protected abstract void onBind();

   @Override
   public MappingElement getParentElement() {
      return boundParent;
   }

   @Override
   public void setParentElement(MappingElement parent) {
      // onBind runs only when going from no parent to a parent; swapping one parent for another
      // skips it, while clearing to null and then setting a parent runs it again.
      boolean wasBound = this.boundParent != null;
      this.boundParent = parent;
      if (this.boundParent != null && !wasBound)
         onBind();
   }

   @Override
   public abstract boolean isBound();

   /**
    * An unbound element yields an empty list; otherwise the mapping node fills a fresh list.
    */
   public final List collectNodes() {
      List list = new ArrayList();
      if (isBound())
         getMappingNode().collectElements(list);
      return list;
   }

   public abstract LoadResult read(SqlRecordSession session, DocNode sec);

   protected abstract LoadResult readBound(SqlRecordSession session, DocNode sec);

   protected abstract Map toMap();

   /**
    * Restores state from the map.
    */
   protected abstract void loadFromMap(Map map);
}
