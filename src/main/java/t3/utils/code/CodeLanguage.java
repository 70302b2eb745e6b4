package t3.utils.code;

/**
 * The languages that code editors highlight. NO_LANGUAGE is plain text.
 */
public enum CodeLanguage {
    NO_LANGUAGE,
    JAVA_JSON,
    SQL,
    CSHARP,
    PHP,
    PYTHON,
    RUBY
}
