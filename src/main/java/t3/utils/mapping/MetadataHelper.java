package t3.utils.mapping;

import java.util.Collections;
import java.util.List;

import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.Dataset;

/**
 * Reads the columns of datasets from a metadata provider that may be missing (no connection).
 */
public class MetadataHelper {

    private final MetadataProvider provider;

    public MetadataHelper(MetadataProvider provider) {
        this.provider = provider;
    }

    /**
     * The dataset's column names; none without a provider. Throws when the dataset can't be read.
     */
    public List<String> columnsOf(Dataset dataset) {
        return provider == null ? Collections.emptyList() : provider.getColumns(dataset);
    }
}
