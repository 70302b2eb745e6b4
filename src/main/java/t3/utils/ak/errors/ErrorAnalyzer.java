/*
 * Entry point for checking a data model: each analyze call builds a fresh ErrorCollector over the
 * model and wraps its diagnostics in an ErrorReport. The collector reads column lists through the
 * metadata provider kept here.
 */
package t3.utils.ak.errors;

import com.mongodb.lang.Nullable;

import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.MetadataProvider;

public class ErrorAnalyzer {

    final MetadataProvider metadata;

    public ErrorAnalyzer(
            @Nullable MetadataProvider metadata) {
        this.metadata = metadata;
    }

    public ErrorReport analyze(DataModel model) {
        ErrorCollector collector = new ErrorCollector(this, model);
        return new ErrorReport(collector.collect());
    }
}
