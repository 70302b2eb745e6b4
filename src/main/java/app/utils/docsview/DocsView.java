package app.utils.docsview;

public class DocsView {
}
