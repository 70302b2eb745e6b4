/*
 * Starts an in-memory MongoDB server on a free local port, connects to it and stores one document
 * in shop.orders, so a SQL session on that database has a collection and a field name to offer.
 * The propose helper asks the completion source for proposals with the cursor at the end of a
 * plain text document, applies each one and collects the display strings in the order given. The
 * test then checks the proposals with the connection, and again with no connection and automatic
 * proposals off.
 */
package t3.eldanex.mongodb.sql.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.sql.parser.session.SessionConfig;
import t3.utils.sql.parser.session.SqlSession;

/**
 * Proposals of the SQL editor: SQL words and the names of the session's database.
 */
class CompletionSourceTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
        // The insert creates both the database and the collection, giving the name "orders" and
        // the field "ordered" to match the prefix "or".
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen").append("ordered", 3));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    private static List<String> propose(CompletionSource source, String text) {
        org.eclipse.jface.text.Document document = new org.eclipse.jface.text.Document(text);
        // The proxy answers only getDocument; every other viewer call returns null.
        ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
                new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> "getDocument".equals(method.getName()) ? document : null);
        List<String> proposals = new ArrayList<>();
        // An offset of text.length() puts the cursor after the last typed word, so "or" or "wh" is
        // the prefix being completed.
        for (ICompletionProposal proposal : source.computeCompletionProposals(viewer, text.length())) {
            proposal.apply(document);
            proposals.add(proposal.getDisplayString());
        }
        return proposals;
    }

    @Test
    void proposesWordsAndNamesThatStartWithTheTypedText() {
        SqlSession session = new SqlSession(null);
        session.setConfig(new SessionConfig(connection, "shop", "orders"));
        CompletionSource source = new CompletionSource(new DataSource(session), true);
        // The names of the session's database ("ordered", "orders") come before the SQL words, and
        // "or" matches the upper-case words as well.
        assertEquals(List.of("ordered", "orders", "OR", "ORDER BY"), propose(source, "select * from or"));

        // Without a connection only the SQL words are offered; automatic proposals can be turned off.
        session.setConfig(new SessionConfig(null, "shop", null));
        source.setAutoProposals(false);
        assertEquals(List.of("WHERE"), propose(source, "select * from orders wh"));
        assertNull(source.getCompletionProposalAutoActivationCharacters());
    }
}
