package de.brilanix;

import de.brilanix.core.DatabaseEntity;

import java.util.List;

/** What the job flow needs of a test entity; Account and MongoAccount differ mainly in their key. */
public interface JobEntity extends DatabaseEntity {
    /**
     * The primary key value, whatever its type: Integer for Account, ObjectId for MongoAccount.
     */
    Object key();

    /** Every field's value, for comparing a saved instance with the one read back. */
    List<Object> values();

    /** Sets the name and the active flag, and changes the balance and the birth date. */
    void change(String name, boolean active);
}
