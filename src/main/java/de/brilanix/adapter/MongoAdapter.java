/*
 * Stores entities as BSON documents in MongoDB, with one collection per entity table name that is
 * looked up again on each call. A DocumentMapper converts entities to documents and back, and the
 * document's "_id" field is the key used by update, delete and lookup. Driver exceptions are not
 * caught here, so they reach the caller unwrapped.
 */
package de.brilanix.adapter;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.result.DeleteResult;

import de.brilanix.mapper.DocumentMapper;
import de.brilanix.meta.EntityMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

public final class MongoAdapter implements PersistenceAdapter {

    private final MongoClient client;
    private final String databaseName;
    private final DocumentMapper documentMapper;

    public MongoAdapter(MongoClient client, String databaseName) {
        this.client = client;
        this.databaseName = databaseName;
        this.documentMapper = new DocumentMapper();
    }

    @Override
    public boolean insert(EntityMeta meta, Object entity) {
        MongoCollection<Document> collection = collection(meta);
        Document document = documentMapper.toDocument(meta, entity);
        collection.insertOne(document);

        // insertOne adds an "_id" when the mapped document lacks one, so reading it back lets the
        // entity receive a driver-generated id.
        Object id = document.get("_id");
        if (id != null) {
            meta.primaryKeyField().setter().accept(entity, id);
        }
        // Always true; a failed insert surfaces as an exception from insertOne.
        return true;
    }

    @Override
    public boolean update(EntityMeta meta, Object entity) {
        MongoCollection<Document> collection = collection(meta);
        Object id = meta.primaryKeyField().getter().apply(entity);
        // A null id throws here, whereas delete returns false for the same case.
        if (id == null) {
            throw new IllegalStateException("ID required for update");
        }
        Document document = documentMapper.toDocument(meta, entity);
        // replaceOne swaps the whole document; like the JDBC adapter, false when none matched.
        return collection.replaceOne(new Document("_id", id), document).getMatchedCount() > 0;
    }

    @Override
    public boolean delete(EntityMeta meta, Object entity) {
        MongoCollection<Document> collection = collection(meta);
        Object id = meta.primaryKeyField().getter().apply(entity);
        // Returns false without querying the database.
        if (id == null) {
            return false;
        }
        DeleteResult result = collection.deleteOne(new Document("_id", id));
        return result.getDeletedCount() > 0;
    }

    @Override
    public <T> Optional<T> findById(EntityMeta meta, Object id, Class<T> type) {
        MongoCollection<Document> collection = collection(meta);
        // first() yields null when no document matches, which becomes an empty Optional.
        Document document = collection.find(new Document("_id", id)).first();
        if (document == null) {
            return Optional.empty();
        }
        return Optional.of(documentMapper.fromDocument(document, meta, type));
    }

    @Override
    public <T> List<T> queryByFields(EntityMeta meta, Class<T> type, String[] columns, Object[] values) {
        MongoCollection<Document> collection = collection(meta);
        Document filter = new Document();
        // Pairs up to the shorter array, combined as equality conditions joined by AND;
        // {"name","age"} with {"Ann"} gives {name: "Ann"}, and null arrays leave an empty filter
        // that matches every document.
        if (columns != null && values != null) {
            for (int i = 0; i < Math.min(columns.length, values.length); i++) {
                filter.append(columns[i], values[i]);
            }
        }
        List<T> result = new ArrayList<>();
        // The cursor is closed when it is read to the end or the mapping fails.
        try (MongoCursor<Document> cursor = collection.find(filter).iterator()) {
            while (cursor.hasNext()) {
                Document doc = cursor.next();
                result.add(documentMapper.fromDocument(doc, meta, type));
            }
        }
        return result;
    }

    @Override
    public <T> List<T> findAll(EntityMeta meta, Class<T> type) {
        MongoCollection<Document> collection = collection(meta);
        List<T> result = new ArrayList<>();
        try (MongoCursor<Document> cursor = collection.find().iterator()) {
            while (cursor.hasNext()) {
                Document doc = cursor.next();
                result.add(documentMapper.fromDocument(doc, meta, type));
            }
        }
        return result;
    }

    @Override
    public void ensureSchema(EntityMeta meta) {
        // Mongo does not require table creation; collections are implicit.
        collection(meta);
    }

    @Override
    public void ensureIndexes(EntityMeta meta) {
        MongoCollection<Document> collection = collection(meta);
        meta.indexes().forEach(idx -> {
            Document keys = new Document();
            // The order of the fields sets the key order of a compound index.
            for (String field : idx.fields()) {
                keys.append(field, 1); // ascending
            }
            IndexOptions options = new IndexOptions().unique(idx.unique()).name(idx.name());
            collection.createIndex(keys, options);
        });
    }

    /**
     * Getting the database and the collection only builds handles; MongoDB creates the collection
     * on its first write.
     */
    private MongoCollection<Document> collection(EntityMeta meta) {
        MongoDatabase db = client.getDatabase(databaseName);
        return db.getCollection(meta.tableName());
    }
}
