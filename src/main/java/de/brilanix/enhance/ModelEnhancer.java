/*
 * Produces a runtime ByteBuddy subclass of an entity's class whose save, update and delete calls
 * are sent to EntityOperations, with the proxy object itself as the argument. enhance generates
 * and loads that subclass, then creates a new instance through its no-arg constructor. Nothing is
 * copied across, so the returned object carries none of the given instance's field values.
 */
package de.brilanix.enhance;

import de.brilanix.core.EntityOperations;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.This;
import net.bytebuddy.matcher.ElementMatchers;

public final class ModelEnhancer {

    private ModelEnhancer() {
    }

    public static <T> T enhance(T instance) {
        Class<?> type = instance.getClass();
        try {
            // Generates and loads a new subclass on every call, with no caching; the type must
            // allow subclassing and accept injection into its own class loader.
            Class<?> enhanced = new ByteBuddy()
                    .subclass(type)
                    .method(ElementMatchers.named("save"))
                    .intercept(MethodDelegation.to(OperationInterceptor.class))
                    .method(ElementMatchers.named("update"))
                    .intercept(MethodDelegation.to(OperationInterceptor.class))
                    .method(ElementMatchers.named("delete"))
                    .intercept(MethodDelegation.to(OperationInterceptor.class))
                    .make()
                    .load(type.getClassLoader(), ClassLoadingStrategy.Default.INJECTION)
                    .getLoaded();

            @SuppressWarnings("unchecked")
            T created = (T) enhanced.getDeclaredConstructor().newInstance();
            return created;
        } catch (Exception e) {
            throw new RuntimeException("Enhancement failed for " + type.getName(), e);
        }
    }

    public static final class OperationInterceptor {
        public static boolean save(@This Object self) {
            return EntityOperations.save(self);
        }

        public static boolean update(@This Object self) {
            return EntityOperations.update(self);
        }

        public static boolean delete(@This Object self) {
            return EntityOperations.delete(self);
        }
    }
}
