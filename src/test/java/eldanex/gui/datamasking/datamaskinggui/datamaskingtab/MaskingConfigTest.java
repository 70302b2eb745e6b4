/*
 * Builds a small mapping tree and checks how MaskingConfig turns it into rules and applies them to
 * BSON documents. The tree is customers with name, age and an embedded address holding city. The
 * tests cover masking only values whose type matches a rule, and moving, removing and restoring
 * mappings. They also check that copy, toMap with fromMap and an XML round trip of a whole task
 * keep rule options. Two tests build the tree from a sample document through
 * SqlExportFactory.buildSchema to reach binary, timestamp, null and dotted-name fields.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.junit.jupiter.api.Test;

import app.task.AbstractTask;
import app.task.DataMaskingTask;
import app.utils.SqlExportFactory;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.stream.CommandBuilder;

/**
 * The mapping tree of a masking configuration and how its rules mask a document.
 */
class MaskingConfigTest {

    /** customers { name: string, age: int, address: { city: string } } */
    private static MaskingConfig config() {
        // The root field has no parent; each child is created with its parent and also added to
        // that parent's ObjectSchema, so both links exist for the tree MaskingConfig builds.
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        fields.getFields().add(new SchemaField(root, "age", ScalarSchemaType.intType));
        ObjectSchema addressFields = ObjectSchema.create();
        SchemaField address = new SchemaField(root, "address", addressFields);
        addressFields.getFields().add(new SchemaField(address, "city", ScalarSchemaType.stringType));
        fields.getFields().add(address);
        return new MaskingConfig(root);
    }

    /**
     * Uses each child mapping's toString, which the assertions expect to be the field name.
     */
    private static List<String> names(FieldMapping node) {
        return node.getChildren().stream().map(FieldMapping::toString).collect(Collectors.toList());
    }

    @Test
    void rulesMaskOnlyValuesOfTheirTypeAndReachNestedFields() {
        MaskingConfig config = config();
        config.applyMasking();

        // age is given a string here while the schema says int, to show that the int rule leaves a
        // value of another type alone.
        Document masked = config.apply(new Document("name", "Alice").append("age", "forty")
                .append("address", new Document("city", "Bern")));

        // Each type's first masking method is NULL_OUT; a string age has no rule and stays, and the
        // embedded document is masked through its field.
        assertEquals(null, masked.get("name"));
        assertTrue(masked.containsKey("name"));
        assertEquals("forty", masked.get("age"));
        assertEquals(null, ((Document) masked.get("address")).get("city"));
        // Three rules, matching the three scalar fields name, age and city.
        assertEquals(3, config.getRules().size());

        // skipMasking removes every rule, so apply hands values back unchanged.
        config.skipMasking();
        assertTrue(config.getRules().isEmpty());
        assertEquals("Bob", config.apply(new Document("name", "Bob")).get("name"));
    }

    @Test
    void mappingsMoveAndAreRemovedAndRestoredInPlace() {
        MaskingConfig config = config();
        // Index 1 is age, the second child in the order config() added them.
        FieldMapping age = config.getRoot().getChildren().get(1);

        // redo on age is expected to move it to the front; a second redo at the front reports
        // false, and undo is expected to report true.
        assertTrue(age.redo());
        assertEquals(List.of("age", "name", "address"), names(config.getRoot()));
        assertFalse(age.redo());
        assertTrue(age.undo());

        // removeMapping returns true for a child, and restoreMapping puts the same mapping back at
        // the given index, here its old position 1; the root cannot be removed and gives false.
        assertTrue(config.removeMapping(age));
        assertEquals(List.of("name", "address"), names(config.getRoot()));
        config.restoreMapping(age, 1);
        assertEquals(List.of("name", "age", "address"), names(config.getRoot()));
        assertFalse(config.removeMapping(config.getRoot()));
    }

    @Test
    void aCopyAndASavedConfigKeepTheRulesWithTheirOptions() {
        MaskingConfig config = config();
        MaskingRule nameRule = config.getRoot().getChildren().get(0).getTypes().get(0);
        // With two characters shown, "Alice" becomes "Al***": the kept prefix plus one star per
        // hidden character.
        nameRule.setMethod(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
        ((ShowFirstCharsInfo) nameRule.getOptions()).setShowFirstCharsValue(2);
        config.setFieldFilter(FieldFilter.MASKED);

        MaskingConfig copy = config.copy();
        MaskingConfig restored = MaskingConfig.fromMap(config.toMap());
        // Changing the original rule after copying and saving shows that neither the copy nor the
        // saved map shares the rule object: both still mask with the two-character option.
        nameRule.setMethod(MaskingMethod.NOT_MASKED);

        for (MaskingConfig other : List.of(copy, restored)) {
            assertEquals("Al***", other.apply(new Document("name", "Alice")).get("name"));
            assertEquals(FieldFilter.MASKED, other.getFieldFilter());
            assertEquals(List.of("name", "age", "address"), names(other.getRoot()));
        }
        // derive gives a config whose root takes the name passed in, here orders.
        assertEquals("orders", MaskingConfig.derive(config, "orders").getRoot().toString());
    }

    /** A task whose rule subtracts a percentage is saved and read back with it (saving threw). */
    @Test
    void aTaskWithAPercentageRuleIsSavedAndReadBack() {
        MaskingConfig config = config();
        MaskingRule ageRule = config.getRoot().getChildren().get(1).getTypes().get(0);
        // PercentInfo(50, false) is a fixed 50 percent, stored under the method's key in the
        // rule's method infos.
        ageRule.setMethod(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER);
        ageRule.getMethodInfos().put(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER, new PercentInfo(50, false));
        MaskingJob job = new MaskingJob();
        MaskingUnit unit = MaskingUnit.create(job, "shop", "customers");
        unit.setConfig(config);
        job.getUnits().add(unit);

        // The task goes through toXml and AbstractTask.fromXml, and the cast expects fromXml to
        // give back a DataMaskingTask.
        DataMaskingTask read = (DataMaskingTask) AbstractTask.fromXml(new DataMaskingTask("Masking", job).toXml(), null);

        // An age of 40 minus 50 percent gives 20, so the percentage survived the round trip.
        assertEquals(20, read.getMaskingJob().getUnits().get(0).getConfig().apply(new Document("age", 40)).get("age"));
    }

    /** The mapping tree of the document as the scan of a masking unit builds it. */
    private static MaskingConfig scanned(Document document) {
        // The sample document is turned into a tree with CommandBuilder.fromDocument and handed to
        // buildSchema as a one-document list; the root takes the name customers.
        return new MaskingConfig(SqlExportFactory.buildSchema("customers", List.of(CommandBuilder.fromDocument(document)), true, true, true));
    }

    /** "Exclude field" takes out binary, timestamp and null values too (they were left in). */
    @Test
    void rulesMaskBinaryTimestampAndNullValues() {
        Document document = new Document("photo", new Binary(new byte[] { 1, 2 })).append("seen", new BsonTimestamp(100, 1)).append("note", null);
        MaskingConfig config = scanned(document);
        // Each field's first type rule is set to EXCLUDE_FIELD, so all three fields are dropped
        // and an empty document remains.
        config.getRoot().getChildren().forEach(field -> field.getTypes().get(0).setMethod(MaskingMethod.EXCLUDE_FIELD));

        assertEquals(new Document(), config.apply(document));
    }

    /** Fields whose names hold dots are masked, at the top and in an embedded document (they were left). */
    @Test
    void rulesMaskFieldsWhoseNamesHoldDots() {
        // Both e.mail and zip.code must be treated as single keys, not paths; the expected
        // document keeps both keys with null values after applyMasking.
        MaskingConfig config = scanned(new Document("e.mail", "a@b.ch").append("home", new Document("zip.code", "3000")));
        config.applyMasking();

        assertEquals(new Document("e.mail", null).append("home", new Document("zip.code", null)),
                config.apply(new Document("e.mail", "a@b.ch").append("home", new Document("zip.code", "3000"))));
    }
}
