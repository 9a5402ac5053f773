/*
 * Unchecked exception that reports failed validation with a single message.
 */
package de.brilanix.validation;

public final class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
