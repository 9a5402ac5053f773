/*
 * Holds the one process-wide CryptoService that both mappers use for encrypted fields, starting as
 * the no-op service until one is set.
 */
package de.brilanix.crypto;

public final class CryptoRegistry {

    /**
     * Volatile, so a service set on one thread is seen by mapping code on other threads.
     */
    private static volatile CryptoService cryptoService = CryptoService.noop();

    private CryptoRegistry() {
    }

    public static void setCryptoService(CryptoService service) {
        if (service == null) {
            throw new IllegalArgumentException("CryptoService must not be null");
        }
        cryptoService = service;
    }

    public static CryptoService getCryptoService() {
        return cryptoService;
    }
}
