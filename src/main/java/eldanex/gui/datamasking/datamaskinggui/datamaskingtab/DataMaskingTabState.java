package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.thoughtworks.xstream.XStream;

/**
 * The saved state of a data masking tab, as kept in the program's XML stores.
 */
public class DataMaskingTabState {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void registerConverters(XStream stream) {
        stream.alias("DataMaskingTabState", DataMaskingTabState.class);
    }
}
