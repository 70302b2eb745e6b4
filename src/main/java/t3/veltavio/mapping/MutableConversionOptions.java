/*
 * Mutable ConversionOptions holding an array mode, a bad-field strategy, a null strategy and a
 * sub-document flag. An instance starts from defaults or is copied from any ConversionOptions, is
 * changed through its setters, and can be saved with toMap and restored with fromMap. Those two
 * methods must agree on key names and on the version number.
 */
package t3.veltavio.mapping;

import java.util.HashMap;
import java.util.Map;

import convert.veltavio.ConversionOptions;
import app.utils.document.ArrayCreationMode;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;

public class MutableConversionOptions implements ConversionOptions {
    private static final int VERSION = 1;
    private ArrayCreationMode arrayStrategy;
    private BadFieldStrategy badFieldStrategy;
    private NullStrategy nullStrategy;
    private boolean allowSubDocuments;

    /**
     * Defaults are EXACT for arrays, NULL for bad fields and for nulls, and sub-documents allowed.
     */
    public MutableConversionOptions() {
        this.arrayStrategy = ArrayCreationMode.EXACT;
        this.badFieldStrategy = BadFieldStrategy.NULL;
        this.nullStrategy = NullStrategy.NULL;
        this.allowSubDocuments = true;
    }

    /**
     * Each field is first set to its default and then overwritten by the source's getter, so the
     * result mirrors the source; a null source throws NullPointerException at the first getter
     * call.
     */
    public MutableConversionOptions(ConversionOptions options) {
        this.arrayStrategy = ArrayCreationMode.EXACT;
        this.badFieldStrategy = BadFieldStrategy.NULL;
        this.nullStrategy = NullStrategy.NULL;
        this.allowSubDocuments = true;
        this.arrayStrategy = options.getArrayStrategy();
        this.badFieldStrategy = options.getBadFieldStrategy();
        this.nullStrategy = options.getNullStrategy();
        this.allowSubDocuments = options.isAllowSubDocuments();
    }

    public static MutableConversionOptions from(ConversionOptions options) {
        return new MutableConversionOptions(options);
    }

    @Override
    public ArrayCreationMode getArrayStrategy() {
        return this.arrayStrategy;
    }

    @Override
    public boolean isAllowSubDocuments() {
        return this.allowSubDocuments;
    }

    @Override
    public BadFieldStrategy getBadFieldStrategy() {
        return this.badFieldStrategy;
    }

    @Override
    public NullStrategy getNullStrategy() {
        return this.nullStrategy;
    }

    /**
     * Setters accept null without checks; a null strategy later makes toMap fail when it calls
     * name().
     */
    public void setArrayStrategy(ArrayCreationMode arrayStrategy) {
        this.arrayStrategy = arrayStrategy;
    }

    public void setBadFieldStrategy(BadFieldStrategy badFieldStrategy) {
        this.badFieldStrategy = badFieldStrategy;
    }

    public void setAllowSubDocuments(boolean allowSubDocuments) {
        this.allowSubDocuments = allowSubDocuments;
    }

    public void setNullStrategy(NullStrategy nullStrategy) {
        this.nullStrategy = nullStrategy;
    }

    public Map toMap() {
        HashMap map = new HashMap();
        // fromMap reads this entry first and accepts only 1, so any change to the keys written
        // below must be made to the reads in fromMap too.
        map.put("version", 1);
        map.put("arrayStrategy", this.arrayStrategy.name());
        map.put("badFieldStrategy", this.badFieldStrategy.name());
        // The key is nullSqlFieldStrategy, and fromMap reads that same key.
        map.put("nullSqlFieldStrategy", this.nullStrategy.name());
        map.put("isAllowSubDocuments", this.allowSubDocuments);
        return map;
    }

    public static MutableConversionOptions fromMap(Map map) {
        // Unboxing needs a version entry holding an Integer; a missing key throws
        // NullPointerException, and another type throws ClassCastException.
        int version = ((Integer)map.get("version")).intValue();
        MutableConversionOptions options = new MutableConversionOptions();
        if (version == 1) {
            // valueOf needs the exact constant name as written by name() in toMap; an unknown name
            // throws IllegalArgumentException.
            options.setArrayStrategy(ArrayCreationMode.valueOf((String)map.get("arrayStrategy")));
            options.setBadFieldStrategy(BadFieldStrategy.valueOf((String)map.get("badFieldStrategy")));
            options.setNullStrategy(NullStrategy.valueOf((String)map.get("nullSqlFieldStrategy")));
            // A missing flag unboxes null and throws NullPointerException.
            options.allowSubDocuments = (Boolean)map.get("isAllowSubDocuments");
            return options;
        } else {
            // Any version other than 1 is refused, even though the defaults were already built.
            throw new UnsupportedOperationException();
        }
    }
}
