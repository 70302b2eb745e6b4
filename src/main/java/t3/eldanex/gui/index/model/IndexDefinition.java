/*
 * Keeps an index's keys and options as editable document trees and a text index's weights as a
 * separate list of fields. Every option accessor goes through a Document form of the options tree.
 * Each write converts the tree, changes one key and builds a new tree from the result, so a setter
 * replaces the options tree. toIndexOptions turns the definition into driver IndexOptions, taking
 * weights from the list. copy, equals and the structural check all compare the Document forms.
 */
package t3.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import app.utils.CollationParseException;
import app.utils.DocumentUtils;
import app.utils.document.DocField;
import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.stream.CommandBuilder;

/**
 * What an index is made of, as the index dialogs edit it: the keys document (field: direction or
 * type) and the options document, in the field names of the createIndexes command (unique,
 * sparse, hidden, expireAfterSeconds, collation, partialFilterExpression, default_language ...).
 */
public class IndexDefinition {

    /**
     * Both trees start empty, so a definition made with the no-argument constructor can be read
     * and edited without null checks.
     */
    private RootNode fields = new RootNode();
    private RootNode options = new RootNode();
    /** The weighted fields of a text index, as the text index panel lists them. */
    private List weights = new ArrayList();

    public IndexDefinition() {
    }

    public IndexDefinition(Document keys, Document options) {
        // A null keys or options document counts as empty, and options go through setOptions so
        // that weights stored in them fill the weights list.
        this.fields = CommandBuilder.fromDocument(keys == null ? new Document() : keys);
        setOptions(CommandBuilder.fromDocument(options == null ? new Document() : options));
    }

    /** The keys document. */
    public RootNode getFields() {
        return fields;
    }

    public void setFields(RootNode fields) {
        this.fields = fields;
    }

    /** The keys document, as the createIndex command takes it. */
    public RootNode getKeysDocument() {
        return fields;
    }

    public RootNode getOptions() {
        return options;
    }

    /** Weights among the options (as the Index JSON dialog sets them) become the index's weights. */
    public void setOptions(RootNode options) {
        this.options = options;
        // The list is replaced only when weights are present; options without weights leave the
        // current list as it was. Each entry becomes an int field: {title: 10} gives the field
        // title with value 10.
        Document fieldWeights = optionsDocument().get("weights", Document.class);
        if (fieldWeights != null) {
            weights = new ArrayList();
            fieldWeights.forEach((field, weight) -> weights.add(new DocField(field, FieldType.NUMBER_INT, weight)));
        }
    }

    private Document optionsDocument() {
        // Each option read converts the whole options tree to a Document.
        return CommandBuilder.toDocument(options);
    }

    private Object getOption(String name) {
        return optionsDocument().get(name);
    }

    /** Sets an option, or removes it when the value is null. */
    private void setOption(String name, Object value) {
        Document document = optionsDocument();
        if (value == null) {
            document.remove(name);
        } else {
            document.put(name, value);
        }
        // options now refers to the tree built from the changed document, so code holding an
        // earlier getOptions result must fetch it again to see the change.
        options = CommandBuilder.fromDocument(document);
    }

    private boolean isOption(String name) {
        // Only a stored Boolean true counts; a missing option, false, or another type such as 1
        // reads as false.
        return Boolean.TRUE.equals(getOption(name));
    }

    private Integer getIntOption(String name) {
        Object value = getOption(name);
        // A non-number, such as the string "2", reads as null, like a missing option; a double is
        // truncated, so 3.9 gives 3.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    private Double getDoubleOption(String name) {
        Object value = getOption(name);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public String getName() {
        return (String) getOption("name");
    }

    public void setName(String name) {
        // A null or empty name removes the option instead of storing an empty string.
        setOption("name", name == null || name.isEmpty() ? null : name);
    }

    public boolean isBackground() {
        return isOption("background");
    }

    public void setBackground(boolean background) {
        // Flags store only true, and false removes the key, so an unset flag and a false one give
        // equal definitions.
        setOption("background", background ? Boolean.TRUE : null);
    }

    public boolean isUnique() {
        return isOption("unique");
    }

    public void setUnique(boolean unique) {
        setOption("unique", unique ? Boolean.TRUE : null);
    }

    public boolean isSparse() {
        return isOption("sparse");
    }

    public void setSparse(boolean sparse) {
        setOption("sparse", sparse ? Boolean.TRUE : null);
    }

    public boolean isHidden() {
        return isOption("hidden");
    }

    public void setHidden(boolean hidden) {
        setOption("hidden", hidden ? Boolean.TRUE : null);
    }

    /** Seconds after which documents expire (TTL index), or null. */
    public Long getExpireAfter() {
        Object value = getOption("expireAfterSeconds");
        // Any number type reads as a long: an Int32 3600 gives 3600L.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    public void setExpireAfter(Long seconds) {
        setOption("expireAfterSeconds", seconds);
    }

    public DocObject getCollation() {
        // The node is read from the tree directly; a collation stored as anything but an object
        // gives null.
        DocNode node = options.findChild("collation");
        return node instanceof DocObject ? (DocObject) node : null;
    }

    public void setCollation(Document collation) {
        setOption("collation", collation);
    }

    public DocObject getPartialFilterExpression() {
        DocNode node = options.findChild("partialFilterExpression");
        return node instanceof DocObject ? (DocObject) node : null;
    }

    public void setPartialFilterExpression(RootNode filter) {
        // The filter tree is stored in its Document form, and null removes the option.
        setOption("partialFilterExpression", filter == null ? null : CommandBuilder.toDocument(filter));
    }

    public List getWeights() {
        return weights;
    }

    public void setWeights(List weights) {
        // Replaces the list only; the options tree keeps whatever weights it held.
        this.weights = weights;
    }

    public String getDefaultLanguage() {
        return (String) getOption("default_language");
    }

    public void setDefaultLanguage(String language) {
        setOption("default_language", language);
    }

    public String getLanguageOverride() {
        return (String) getOption("language_override");
    }

    public void setLanguageOverride(String field) {
        setOption("language_override", field == null || field.isEmpty() ? null : field);
    }

    public Integer getTextIndexVersion() {
        return getIntOption("textIndexVersion");
    }

    /** 0 stands for the server's default version and sets none. */
    public void setTextIndexVersion(int version) {
        // Negative versions are dropped as well, so -1 sets none, the same as 0.
        setOption("textIndexVersion", version > 0 ? version : null);
    }

    public Integer getSphereVersion() {
        return getIntOption("2dsphereIndexVersion");
    }

    public void setSphereVersion(Integer version) {
        setOption("2dsphereIndexVersion", version);
    }

    public Integer getBitPrecision() {
        return getIntOption("bits");
    }

    public void setBitPrecision(Integer bits) {
        setOption("bits", bits);
    }

    public Double getUpperBound() {
        return getDoubleOption("max");
    }

    public void setUpperBound(Double max) {
        setOption("max", max);
    }

    public Double getLowerBound() {
        return getDoubleOption("min");
    }

    public void setLowerBound(Double min) {
        setOption("min", min);
    }

    public Double getBucketSize() {
        return getDoubleOption("bucketSize");
    }

    public void setBucketSize(Double bucketSize) {
        setOption("bucketSize", bucketSize);
    }

    /**
     * The options for the createIndex call.
     *
     * @throws CollationParseException when the collation holds a value the server can't take
     */
    public IndexOptions toIndexOptions() throws CollationParseException {
        // Unset flags pass as false, and unset values pass as null.
        IndexOptions indexOptions = new IndexOptions()
                .background(isBackground())
                .unique(isUnique())
                .sparse(isSparse())
                .hidden(isHidden())
                .name(getName())
                .defaultLanguage(getDefaultLanguage())
                .languageOverride(getLanguageOverride())
                .textVersion(getTextIndexVersion())
                .sphereVersion(getSphereVersion())
                .bits(getBitPrecision())
                .min(getLowerBound())
                .max(getUpperBound())
                .bucketSize(getBucketSize());
        // Set only when present, because this builder call takes a long with a TimeUnit and not a
        // nullable value; 3600 becomes 3600 seconds.
        if (getExpireAfter() != null) {
            indexOptions.expireAfter(getExpireAfter(), TimeUnit.SECONDS);
        }
        Object partialFilter = getOption("partialFilterExpression");
        // Only a Document is passed on; a partial filter stored as any other type is left out.
        if (partialFilter instanceof Document) {
            indexOptions.partialFilterExpression((Document) partialFilter);
        }
        Object collation = getOption("collation");
        if (collation instanceof Document) {
            // The conversion may throw; toCollation turns that into the checked
            // CollationParseException.
            indexOptions.collation(toCollation((Document) collation));
        }
        // Weights come from the list and not from the options, so a weights entry left in the
        // options tree is not sent. List fields title 10 and body 2 give {title: 10, body: 2}.
        if (!weights.isEmpty()) {
            Document fieldWeights = new Document();
            weights.forEach(weight -> fieldWeights.append(((DocNode) weight).getName(), ((DocNode) weight).getValue()));
            indexOptions.weights(fieldWeights);
        }
        return indexOptions;
    }

    private static Collation toCollation(Document document) throws CollationParseException {
        try {
            return DocumentUtils.toCollation(document);
        } catch (RuntimeException e) {
            // Any runtime failure becomes a CollationParseException that carries the same message.
            throw new CollationParseException(e.getMessage());
        }
    }

    /** A copy the dialogs edit, leaving this definition as it was. */
    public IndexDefinition copy() {
        // The copy's trees are built from the Document forms of this one's keys and options.
        // Assigning the weights after construction makes this definition's list win over weights
        // held in the options. The new list holds the same entry objects.
        IndexDefinition copy = new IndexDefinition(CommandBuilder.toDocument(fields), optionsDocument());
        copy.weights = new ArrayList(weights);
        return copy;
    }

    /** The copy the JSON dialog edits. */
    public IndexDefinition getWorkingCopy() {
        return copy();
    }

    /**
     * True when only the hidden flag differs, which is changed on the index as it is (collMod); any
     * other change needs the index dropped and created again.
     */
    public boolean isStructurallyDifferent(IndexDefinition other) {
        Document mine = optionsDocument();
        Document theirs = other.optionsDocument();
        // hidden is removed from both options before the comparison, so {unique: true, hidden:
        // true} and {unique: true} match here.
        mine.remove("hidden");
        theirs.remove("hidden");
        // hidden must also differ, so two fully equal definitions give false.
        return isHidden() != other.isHidden() && CommandBuilder.toDocument(fields).equals(CommandBuilder.toDocument(other.fields)) && mine.equals(theirs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IndexDefinition)) return false;
        IndexDefinition other = (IndexDefinition) o;
        // Keys and options compare in their Document forms, and the weights lists compare element
        // by element in order.
        return CommandBuilder.toDocument(fields).equals(CommandBuilder.toDocument(other.fields))
                && optionsDocument().equals(other.optionsDocument())
                && Objects.equals(weights, other.weights);
    }

    @Override
    public int hashCode() {
        // Weights are left out of the hash, which stays consistent with equals because equal
        // definitions still hash alike.
        return Objects.hash(CommandBuilder.toDocument(fields), optionsDocument());
    }
}
