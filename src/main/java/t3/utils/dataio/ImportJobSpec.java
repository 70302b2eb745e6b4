/*
 * Describes one import: a type label, the document source, the sink that receives documents and an
 * optional file path. The fields are package-visible and set only by the constructors.
 */
package t3.utils.dataio;

import java.nio.file.Path;

import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.transfer.docs.sink.DocumentBase;

class ImportJobSpec {
    String type;
    DocumentSource source;
    DocumentBase handler;
    Path filePath;

    public ImportJobSpec(String type, DocumentSource source, DocumentBase handler, Path filePath){
        this.type = type;
        this.source = source;
        this.handler = handler;
        this.filePath = filePath;
    }

    /**
     * Leaves filePath null, so hasPath returns false.
     */
    public ImportJobSpec(String type, DocumentSource source, DocumentBase handler){
        this.type = type;
        this.source = source;
        this.handler = handler;
    }

    /**
     * This form leaves type null, so getType returns null.
     */
    public ImportJobSpec(DocumentSource source, DocumentBase handler, Path filePath){
        this.source = source;
        this.handler = handler;
        this.filePath = filePath;
    }

    public boolean hasPath(){
        return filePath != null;
    }

    public Path getPath(){
        return filePath;
    }

    public DocumentSource getSource(){
        return source;
    }

    /**
     * The handler is exposed as the sink.
     */
    public DocumentBase getSink() { return handler; }

    public String getType() {
        return type;
    }
}
