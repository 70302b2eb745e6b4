package t3.utils.mapping;

import java.util.List;

import t3.utils.datamodel.Dataset;

/**
 * Lists what a dataset of a data model holds: the names of its columns.
 */
public interface ChildResolver {

    List<String> childrenOf(Dataset dataset);
}
