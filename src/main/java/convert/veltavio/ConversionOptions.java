package convert.veltavio;

import app.utils.document.ArrayCreationMode;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;

/**
 * How SQL rows become documents: arrays, values that fail to convert, SQL NULLs and whether
 * sub-documents may be built.
 */
public interface ConversionOptions {
    ArrayCreationMode getArrayStrategy();

    BadFieldStrategy getBadFieldStrategy();

    NullStrategy getNullStrategy();

    boolean isAllowSubDocuments();
}
