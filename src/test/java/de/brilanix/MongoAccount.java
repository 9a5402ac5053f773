/*
 * The MongoDB counterpart of Account: the store assigns the ObjectId in _id on save, there is no
 * JSON field, and fewer validation rules are used. Unlike Account's fill, this fill also sets
 * visits and active, and values compares the decimal unchanged.
 */
package de.brilanix;

import de.brilanix.annotations.DatabaseField;
import de.brilanix.annotations.DatabaseTable;
import de.brilanix.annotations.Index;
import de.brilanix.annotations.PrimaryKey;
import de.brilanix.annotations.Validation;
import de.brilanix.annotations.Validation.Rule;
import de.brilanix.types.DatabaseType;
import de.brilanix.types.FieldType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.bson.types.ObjectId;

/** The test entity for MongoDB: the store makes the key. */
@DatabaseTable(name = "accounts", supportedTypes = DatabaseType.MONGODB)
@Index(name = "idx_accounts_born", fields = "born")
@Index(name = "idx_accounts_active_visits", fields = {"active", "visits"})
public class MongoAccount implements JobEntity {
    // No autoIncrement; fill leaves the id null, and JobFlow requires it to be set after save.
    @PrimaryKey
    @DatabaseField(column = "_id")
    public ObjectId id;

    // Only MIN_LENGTH here; JobFlow.INDEXES also lists idx_user_name, which matches this column.
    @DatabaseField(column = "user_name", indexed = true)
    @Validation(rule = Rule.MIN_LENGTH, value = "3", message = "name short")
    public String name;

    // Field-level index on email, plus UNIQUE, which rejects a second "alice".
    @Index(name = "idx_accounts_email")
    @DatabaseField(column = "email", type = FieldType.EMAIL)
    @Validation(rule = Rule.UNIQUE, message = "email taken")
    public String email;

    // MongoJobTest reads the raw document and expects Reverse's output, "lorac-wp" for carol.
    @DatabaseField(column = "secret", type = FieldType.ENCRYPTED)
    public String secret;

    @DatabaseField(column = "created", type = FieldType.TIMESTAMP)
    public LocalDateTime created;

    @DatabaseField(column = "born", type = FieldType.DATE)
    public LocalDate born;

    @DatabaseField(column = "visits", type = FieldType.LONG)
    public Long visits;

    @DatabaseField(column = "balance", type = FieldType.DECIMAL)
    public BigDecimal balance;

    @DatabaseField(column = "active", type = FieldType.BOOLEAN)
    public Boolean active;

    public static <T extends MongoAccount> T fill(T account, String name) {
        account.name = name;
        account.email = name + "@example.org";
        account.secret = "pw-" + name;
        account.created = LocalDateTime.of(2024, 5, 6, 7, 8, 9);
        account.born = LocalDate.of(1990, 12, 31);
        // 5_000_000_000 is above the int maximum, so the stored number must stay 64-bit.
        account.visits = 5_000_000_000L;
        account.balance = new BigDecimal("1234.5");
        account.active = true;
        return account;
    }

    @Override
    public Object key() {
        return id;
    }

    @Override
    public List<Object> values() {
        // balance is compared as stored, with no trailing zeros stripped.
        return Arrays.asList(id, name, email, secret, created, born, visits, balance, active);
    }

    @Override
    public void change(String name, boolean active) {
        // visits is left as fill set it; only the name, flag, balance and date change.
        this.name = name;
        this.active = active;
        balance = new BigDecimal("-0.25");
        born = LocalDate.of(2000, 2, 29);
    }
}
