// Stand-in for a Neo4j server: starts Neo4j 5.26 in-process from neo4j-harness, Bolt on
// localhost:7687 without authentication, and keeps it running until the process is stopped. The
// data lives in a temporary folder and is gone when it stops.

import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;

public class Neo4jLauncher {

    public static void main(String[] args) throws InterruptedException {
        Neo4j neo4j = Neo4jBuilders.newInProcessBuilder()
                .withDisabledServer()
                .withConfig(BoltConnector.listen_address, new SocketAddress("localhost", 7687))
                .build();
        Runtime.getRuntime().addShutdownHook(new Thread(neo4j::close));
        System.out.println("Neo4j running at " + neo4j.boltURI() + "; stop with Ctrl-C.");
        Thread.currentThread().join();
    }
}
