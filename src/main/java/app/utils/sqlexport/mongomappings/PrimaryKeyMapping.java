/*
 * Base for primary-key strategies attached to a Mapping. A strategy counts as bound only while its
 * parent Mapping is bound and holds this exact object as its key strategy. So read delegates to
 * the subclass's readBound only then, and returns an empty result otherwise. The requested key
 * name starts as ID and is saved and restored under requestedPrimaryKeyName. fromMap picks the
 * concrete subclass from the type entry.
 */
package app.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import app.utils.document.DocNode;

public abstract class PrimaryKeyMapping extends BindableMapping {
    /**
     * The default key name.
     */
    public final String DEFAULT_KEY_NAME = "ID";

    private String keyName;

    public PrimaryKeyMapping() {
        this.keyName = DEFAULT_KEY_NAME;
    }

    public PrimaryKeyMapping(PrimaryKeyMapping other) {
        super(other);
        this.keyName = other.keyName;
    }

    public abstract PrimaryKeyMapping copy();

    @Override
    public boolean isBound() {
        boolean result = false;
        // The identity check means a copy, or a strategy the parent has replaced, reports unbound.
        Mapping parent = (Mapping) getParentElement();
        if (null != parent && parent.isBound()) {
            result = parent.getPrimaryKeyStrategy() == this;
        }
        return result;
    }

    @Override
    public FieldMapping getMappingNode() {
        Mapping parent = (Mapping) getParentElement();
        return null == parent ? null : parent.getMappingNode();
    }

    public abstract SqlColumn createFieldMapping();

    @Override
    public final LoadResult read(SqlRecordSession session, DocNode document) {
        if (this.isBound()) {
            return readBound(session, document);
        }
        return LoadResult.empty();
    }

    @Override
    protected void onBind() {
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String name) {
        assignKeyName(name);
        notifyChanged();
    }

    protected void assignKeyName(String name) {
        this.keyName = name;
    }

    /**
     * Only a MappingBase parent is refreshed; any other parent, or none, gets no notification.
     */
    protected void notifyChanged() {
        Mapping modelRoot = (Mapping) getParentElement();
        if (modelRoot instanceof MappingBase) {
            ((MappingBase)modelRoot).refresh();
        }
    }

    protected abstract void collectFields(List columns);

    @Override
    protected abstract LoadResult readBound(SqlRecordSession session, DocNode document);

    @Override
    protected Map toMap() {
        Map data = new HashMap();
        data.put("requestedPrimaryKeyName", keyName);
        return data;
    }

    @Override
    protected void loadFromMap(Map data) {
        keyName = (String)data.get("requestedPrimaryKeyName");
    }

    /**
     * Types other than AUTOMATIC and REFERENCE, a missing type included, yield null, so callers
     * must handle a null strategy.
     */
    public static PrimaryKeyMapping fromMap(Mapping parent, Map data) {
        String type = (String)data.get("type");
        if ("AUTOMATIC".equals(type)) {
            return AutoIncrementMapping.fromMap(parent, data);
        } else if ("REFERENCE".equals(type)) {
            return ReferenceMapping.load(parent, data);
        } else {
            return null;
        }
    }

    @Override
    public MappingElement copyElement() {
        return copy();
    }

}
