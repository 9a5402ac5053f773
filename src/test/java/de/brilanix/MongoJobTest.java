/*
 * Starts an in-memory MongoDB server, registers it with the reversing cipher and MongoAccount,
 * checks the collection's index names, runs JobFlow, then reads a raw document to see that the
 * secret is stored as cipher text.
 */
package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.brilanix.core.ConnectionRegistry;
import de.brilanix.database.QueryLib;
import de.brilanix.types.DatabaseType;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 10 on MongoDB; mongo-java-server's memory backend stands in for the server. */
class MongoJobTest {

    @Test
    void everyJobRunsOnMongo() {
        MongoServer server = new MongoServer(new MemoryBackend());
        try {
            QueryLib.registerMongo("mongodb://127.0.0.1:" + server.bind().getPort(), "test");
            QueryLib.setCryptoService(new Reverse());
            QueryLib.registerEntities(MongoAccount.class);
            MongoCollection<Document> collection = ConnectionRegistry.require(DatabaseType.MONGODB)
                    .mongoClient().getDatabase("test").getCollection("accounts");
            // listIndexes also returns the default _id index, so containsAll is used and extra
            // names are allowed.
            List<String> indexes = collection.listIndexes().map(ix -> ix.getString("name")).into(new ArrayList<>());
            assertTrue(indexes.containsAll(JobFlow.INDEXES), indexes.toString());

            JobFlow.run(MongoAccount.class, MongoAccount::new, MongoAccount::fill);

            MongoAccount carol = MongoAccount.fill(new MongoAccount(), "carol");
            assertTrue(carol.save());
            // Read with the driver directly, so no decryption happens: "pw-carol" reversed is
            // "lorac-wp".
            assertEquals("lorac-wp", collection.find(new Document("_id", carol.id)).first().getString("secret"));
        } finally {
            // In finally, so the server stops even when a job fails.
            server.shutdownNow();
        }
    }
}
