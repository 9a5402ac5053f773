/*
 * main creates the target folder, removes any old database, registers SQLite and Book, and builds
 * a BookRepository proxy. It saves one book through the entity and one through the repository,
 * reads one back, updates it, calls both name-derived queries, deletes the second book and lists
 * what is left; each step prints the call's result beside the entity.
 */
package de.brilanix.example;

import de.brilanix.annotations.DatabaseField;
import de.brilanix.annotations.DatabaseTable;
import de.brilanix.annotations.PrimaryKey;
import de.brilanix.annotations.Validation;
import de.brilanix.core.DatabaseEntity;
import de.brilanix.core.EntityManager;
import de.brilanix.database.QueryLib;
import de.brilanix.repository.CrudRepository;
import de.brilanix.repository.RepositoryFactory;
import de.brilanix.types.DatabaseType;
import de.brilanix.types.FieldType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Stores books in a SQLite file under target/ and prints what each call gives back. */
public class Example {

    /**
     * Supports only SQLite, so registration picks the SQLite connection that main registers first.
     */
    @DatabaseTable(name = "books", supportedTypes = DatabaseType.SQLITE)
    public static class Book implements DatabaseEntity {
        @PrimaryKey(autoIncrement = true)
        @DatabaseField(column = "id", type = FieldType.INT)
        public Integer id;

        /**
         * An indexed column that must not be blank; a blank title would make save throw.
         */
        @DatabaseField(column = "title", indexed = true)
        @Validation(rule = Validation.Rule.NOT_BLANK, message = "title must not be blank")
        public String title;

        @DatabaseField(column = "pages", type = FieldType.INT)
        public Integer pages;

        public Book() {
        }

        Book(String title, int pages) {
            this.title = title;
            this.pages = pages;
        }

        @Override
        public String toString() {
            return "Book{id=" + id + ", title='" + title + "', pages=" + pages + "}";
        }
    }

    /**
     * findByTitle and existsByTitle are resolved from their names against the title column.
     */
    public interface BookRepository extends CrudRepository<Book, Integer> {
        List<Book> findByTitle(String title);

        boolean existsByTitle(String title);
    }

    public static void main(String[] args) throws Exception {
        // The folder must exist before SQLite can create the file, and deleting the old file keeps
        // rows from a previous run out of the output.
        Files.createDirectories(Path.of("target"));
        Files.deleteIfExists(Path.of("target/example.db"));
        QueryLib.registerSqlite("jdbc:sqlite:target/example.db");
        QueryLib.registerEntities(Book.class);
        BookRepository books = RepositoryFactory.create(BookRepository.class, Book.class);

        Book dune = new Book("Dune", 412);
        Book emma = new Book("Emma", 474);
        // save fills dune.id, so the printed book shows the assigned key.
        System.out.println("saved:   " + dune.save() + " " + dune);
        System.out.println("saved:   " + books.save(emma) + " " + emma);
        System.out.println("found:   " + EntityManager.findById(Book.class, dune.id).orElseThrow());

        dune.pages = 896;
        // Reading again after update shows the new page count, 896.
        System.out.println("updated: " + dune.update() + " " + EntityManager.findById(Book.class, dune.id).orElseThrow());
        System.out.println("findByTitle(\"Emma\"): " + books.findByTitle("Emma"));
        System.out.println("existsByTitle(\"Dune\"): " + books.existsByTitle("Dune"));

        // The object still holds its fields after delete, so the print shows what was removed.
        System.out.println("deleted: " + emma.delete() + " " + emma);
        // findById with the deleted id shows what the repository returns for a missing row.
        System.out.println("after delete, findById: " + books.findById(emma.id));
        // Only Dune is left.
        System.out.println("all:     " + books.findAll());
    }
}
