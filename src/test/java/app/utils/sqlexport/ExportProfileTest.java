/*
 * Round-trips an export profile and a single SQL object through their map forms. Each test builds
 * some state, saves it with toMap, rebuilds it with fromMap and compares the result. The checks
 * cover binding identity, custom DDL text and the default and custom flags.
 */
package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;
import convert.veltavio.SqlFormat;

/**
 * The SQL export's type profile: a reloaded profile must give a mapping back the binding it chose,
 * with the user's own DDL text.
 */
class ExportProfileTest {

    @Test
    void reloadedProfileKeepsBindingIdsAndCustomTypes() {
        // Any format serves here, since the reloaded format is compared with this one rather than
        // with a fixed value.
        ExportProfile profile = new ExportProfile(SqlFormat.values()[0]);
        ExportBinding text = profile.getDefaultObject(SqlType.TEXT);
        text.getObject().setCustomValue("VARCHAR(40)");
        SqlObject custom = new SqlObject(SqlType.INT64);
        // The false flag marks this binding as not a default type, and the reloaded copy must keep
        // that flag.
        ExportBinding customBinding = new ExportBinding(custom, UUID.randomUUID(), false);
        profile.addCustomObject(customBinding);

        ExportProfile reloaded = ExportProfile.fromMap(profile.toMap());

        assertEquals(profile.getSqlFormat(), reloaded.getSqlFormat());
        // The reloaded profile must hold one default binding for each SqlType constant.
        assertEquals(SqlType.values().length, reloaded.getDefaultObjects().size());
        ExportBinding reloadedText = reloaded.getDefaultObject(SqlType.TEXT);
        // The reloaded binding must equal the one taken before saving, so a mapping that chose it
        // still finds it.
        assertEquals(text, reloadedText);
        assertTrue(reloadedText.getObject().isCustom());
        assertEquals("VARCHAR(40)", reloadedText.getObject().getCustomValue());
        assertEquals(1, reloaded.getCustomObjects().size());
        ExportBinding reloadedCustom = reloaded.getCustomObjects().get(0);
        assertEquals(customBinding, reloadedCustom);
        assertFalse(reloadedCustom.isDefaultType());
        assertFalse(reloadedCustom.getObject().isCustom());
        assertEquals(SqlType.INT64, reloadedCustom.getObject().getSqlType());
    }

    @Test
    void resetCustomValueGoesBackToTheDefaultType() {
        SqlObject object = new SqlObject(SqlType.TEXT);
        object.setCustomValue("CHAR(2)");
        // The case under test is resetting after setting: the reloaded object must not keep the
        // CHAR(2) text as a custom value.
        object.resetCustomValue();

        SqlObject reloaded = SqlObject.fromMap(object.toMap());

        assertFalse(reloaded.isCustom());
        assertEquals(SqlType.TEXT, reloaded.getSqlType());
    }
}
