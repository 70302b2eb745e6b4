package t3.utils.mapping;

import java.util.List;

import t3.utils.datamodel.Source2;

/**
 * Lists what a dataset of a data model holds: the names of its columns.
 */
public interface ChildResolver {

    List<String> childrenOf(Source2 dataset);
}
