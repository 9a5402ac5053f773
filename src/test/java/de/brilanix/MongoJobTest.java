package de.brilanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.brilanix.core.ConnectionRegistry;
import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.enhance.ModelEnhancer;
import de.brilanix.repository.RepositoryFactory;
import de.brilanix.types.DatabaseType;
import de.brilanix.validation.ValidationException;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 10 on MongoDB; mongo-java-server's memory backend stands in for the server. */
class MongoJobTest {

    @Test
    @SuppressWarnings("unchecked")
    void everyJobRunsOnMongo() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        try {
            QueryLib.registerMongo("mongodb://127.0.0.1:" + address.getPort(), "test");
            QueryLib.setCryptoService(new Reverse());
            QueryLib.registerEntities(MongoAccount.class);
            MongoCollection<Document> collection = ConnectionRegistry.require(DatabaseType.MONGODB)
                    .mongoClient().getDatabase("test").getCollection("accounts");
            List<String> indexes = collection.listIndexes().map(ix -> ix.getString("name")).into(new ArrayList<>());
            assertTrue(indexes.containsAll(List.of("idx_user_name", "idx_accounts_born",
                    "idx_accounts_active_visits", "idx_accounts_email")), indexes.toString());

            AccountRepository<MongoAccount, ObjectId> repo =
                    RepositoryFactory.create(AccountRepository.class, MongoAccount.class);
            MongoAccount plain = MongoAccount.fill(new MongoAccount(), "alice");
            MongoAccount enhanced = MongoAccount.fill(ModelEnhancer.enhance(new MongoAccount()), "bob");
            assertTrue(plain.save());
            assertTrue(repo.save(enhanced));
            assertNotNull(plain.id);
            assertNotEquals(plain.id, enhanced.id);
            assertEquals("ecila-wp", collection.find(new Document("_id", plain.id)).first().getString("secret"));
            for (MongoAccount a : List.of(plain, enhanced)) {
                assertEquals(a.values(), EntityManager.findById(MongoAccount.class, a.id).orElseThrow().values());
            }

            MongoAccount copy = MongoAccount.fill(new MongoAccount(), "alice");
            assertThrows(ValidationException.class, copy::save);
            plain.balance = new BigDecimal("-0.25");
            plain.active = false;
            plain.born = LocalDate.of(2000, 2, 29);
            enhanced.name = "robert";
            assertTrue(plain.update());
            assertTrue(repo.update(enhanced));
            for (MongoAccount a : List.of(plain, enhanced)) {
                assertEquals(a.values(), repo.findById(a.id).orElseThrow().values());
            }

            assertEquals(2, repo.findAll().size());
            assertEquals(List.of(enhanced.id), repo.findByNameAndActive("robert", true).stream().map(a -> a.id).toList());
            assertTrue(repo.findByNameAndActive("alice", true).isEmpty());
            assertTrue(repo.existsByEmail("alice@example.org"));
            assertFalse(repo.existsByEmail("nobody@example.org"));

            assertTrue(plain.delete());
            assertFalse(plain.delete());
            assertTrue(repo.delete(enhanced));
            assertTrue(EntityManager.findById(MongoAccount.class, plain.id).isEmpty());
            assertTrue(EntityManager.findById(MongoAccount.class, enhanced.id).isEmpty());
        } finally {
            server.shutdownNow();
        }
    }
}
