/*
 * Holds the process-wide ValidatorService, which starts as DefaultValidator, and the volatile
 * field lets other threads see a replacement.
 */
package de.brilanix.validation;

public final class ValidatorRegistry {

    private static volatile ValidatorService validator = new DefaultValidator();

    private ValidatorRegistry() {}

    public static void setValidator(ValidatorService service) {
        // Rejecting null keeps getValidator from ever returning null.
        if (service == null) throw new IllegalArgumentException("ValidatorService must not be null");
        validator = service;
    }

    public static ValidatorService getValidator() {
        return validator;
    }
}
