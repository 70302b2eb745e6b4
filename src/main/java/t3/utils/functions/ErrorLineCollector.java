/*
 * Parse tree visitor that records, as strings, the line numbers of syntax error nodes into a
 * shared set, keeping at most MongoFunctionStore.MAX_ERRORS distinct lines.
 */
package t3.utils.functions;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.jsparser.ErrorNodeVisitor;

class ErrorLineCollector extends ErrorNodeVisitor {
    final MongoFunctionStore store;
    final Set<String> lineNumbers;
    
    ErrorLineCollector(MongoFunctionStore store, Set<String> lineNumbers) {
        this.store = store;
        this.lineNumbers = lineNumbers;
    }
    
    @Override
    public void visitErrorNode(final ErrorNode node) {
        if (lineNumbers.size() < MongoFunctionStore.MAX_ERRORS) {
            lineNumbers.add(node.getSymbol().getLine() + "");
        }// otherwise do nothing
    }
}
