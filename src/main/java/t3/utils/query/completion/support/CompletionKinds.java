package t3.utils.query.completion.support;

import java.util.Set;

/**
 * The kinds of TypeScript completion entries that the editors offer.
 */
public class CompletionKinds {

    /**
     * Kind names as the TypeScript language service gives them.
     */
    public static final Set<String> SUPPORTED_KINDS = Set.of(
        "property", "method", "function", "var", "let", "const", "local var", "parameter", "keyword");
}
