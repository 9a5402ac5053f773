/*
 * Defines the relational test entity that JobFlow and the SQLite cache, encryption and validation
 * tests store: each field uses a different FieldType, indexes are declared on the class over one
 * and two fields and on the email field, and the name is an indexed column. fill sets every field
 * but the key, visits and active, values lists all fields for comparing a saved instance with one
 * read back, and change alters the fields that the update checks look at.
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

/** Test entity with every field type, all index forms and every validation rule; the key is not its first field and its column has a capital letter. */
@DatabaseTable(name = "accounts", supportedTypes = {DatabaseType.SQLITE, DatabaseType.POSTGRESQL, DatabaseType.MYSQL})
@Index(name = "idx_accounts_born", fields = "born")
@Index(name = "idx_accounts_active_visits", fields = {"active", "visits"})
public class Account implements JobEntity {
    // JSON column built by fill from the name; for "alice" it holds {"tags": ["alice"]}.
    @DatabaseField(column = "doc", type = FieldType.JSON)
    public String doc;

    // Null until save assigns it; EncryptionTest sorts raw rows by this column, accountId, to get
    // insert order.
    @PrimaryKey(autoIncrement = true)
    @DatabaseField(column = "accountId", type = FieldType.INT)
    public Integer id;

    // ValidationTest saves the name " " and expects both rules reported, blank first, then short
    // because one character is under the minimum of 3.
    @DatabaseField(column = "user_name", indexed = true)
    @Validation(rule = Rule.NOT_BLANK, message = "name blank")
    @Validation(rule = Rule.MIN_LENGTH, value = "3", message = "name short")
    public String name;

    @Index(name = "idx_accounts_email")
    @DatabaseField(column = "email", type = FieldType.EMAIL)
    @Validation(rule = Rule.EMAIL, message = "email invalid")
    @Validation(rule = Rule.UNIQUE, message = "email taken")
    public String email;

    // Stored through the current CryptoService; MAX_LENGTH 20 lets 20 characters pass and fails
    // 21.
    @DatabaseField(column = "secret", type = FieldType.ENCRYPTED)
    @Validation(rule = Rule.NOT_NULL, message = "secret missing")
    @Validation(rule = Rule.MAX_LENGTH, value = "20", message = "secret long")
    public String secret;

    @DatabaseField(column = "created", type = FieldType.TIMESTAMP)
    public LocalDateTime created;

    @DatabaseField(column = "born", type = FieldType.DATE)
    public LocalDate born;

    // change stores 5_000_000_000, above the int maximum of 2,147,483,647, so the column must hold
    // a long.
    @DatabaseField(column = "visits", type = FieldType.LONG)
    public Long visits;

    // Precondition for values: balance must be non-null, which fill ensures, because values calls
    // stripTrailingZeros on it.
    @DatabaseField(column = "balance", type = FieldType.DECIMAL)
    public BigDecimal balance;

    @DatabaseField(column = "active", type = FieldType.BOOLEAN)
    public Boolean active;

    /** Leaves visits and active null, which change then sets. */
    public static <T extends Account> T fill(T account, String name) {
        // The name goes into the JSON text without escaping; the tests only pass plain names.
        account.doc = "{\"tags\": [\"" + name + "\"]}";
        account.name = name;
        account.email = name + "@example.org";
        account.secret = "pw-" + name;
        account.created = LocalDateTime.of(2024, 5, 6, 7, 8, 9);
        account.born = LocalDate.of(1990, 12, 31);
        account.balance = new BigDecimal("1234.5");
        return account;
    }

    @Override
    public Object key() {
        return id;
    }

    /** The decimal is compared without trailing zeros where the store pads it to its scale. */
    @Override
    public List<Object> values() {
        // The order matches the field declarations, so lists from two instances compare field by
        // field.
        return Arrays.asList(doc, id, name, email, secret, created, born, visits, balance.stripTrailingZeros(), active);
    }

    @Override
    public void change(String name, boolean active) {
        this.name = name;
        this.active = active;
        // A value beyond int range checks that the LONG column keeps all 64 bits.
        visits = 5_000_000_000L;
        balance = new BigDecimal("-0.25");
        // 29 February 2000 is a valid leap day, so a DATE column that shifted the day would show
        // up.
        born = LocalDate.of(2000, 2, 29);
    }
}
