package t3.utils.export;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Each strategy lists the copy modes it offers; the default must be one of them, or the constant
 * fails to initialize.
 */
public enum CopyStrategy {

    // offeredCopyModes: which CopyModes to offer
    // defaultCopyMode: which CopyMode to use by default
    DEFAULT(Lists.newArrayList(CopyMode.APPEND, CopyMode.REPLACE_TARGET, CopyMode.CREATE_NEW_TARGET)), // classic case, simply copy A->B
    REPLACE_ONLY(Lists.newArrayList(CopyMode.REPLACE_TARGET)), // just replace A->B
    COPY_INTO_SELF(Lists.newArrayList(CopyMode.APPEND, CopyMode.CREATE_NEW_TARGET), CopyMode.CREATE_NEW_TARGET), // special case for copying into self
    DUPLICATE(Lists.newArrayList(CopyMode.CREATE_NEW_TARGET)), // create a duplicate of a collection
    ;

    final List offeredCopyModes;
    final CopyMode defaultCopyMode;

    // the first offered mode is the default
    CopyStrategy(final List offeredCopyModes) {
        // The first listed mode becomes the default, so list order matters; an empty list would
        // throw here.
        this(offeredCopyModes, (CopyMode) offeredCopyModes.get(0));
    }

    CopyStrategy(final List offeredCopyModes, final CopyMode defaultCopyMode) {
        Validate.isTrue(offeredCopyModes.contains(defaultCopyMode));
        // A read-only copy of the list, so later changes to the argument do not affect the offered
        // modes.
        this.offeredCopyModes = Collections.unmodifiableList(Lists.newArrayList(offeredCopyModes));
        this.defaultCopyMode = defaultCopyMode;
    }
}
