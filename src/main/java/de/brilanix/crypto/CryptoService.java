package de.brilanix.crypto;

/**
 * Encrypts field values before they are stored and decrypts them when read; the cipher is the
 * caller's, handed in through QueryLib.setCryptoService.
 */
public interface CryptoService {
    /**
     * decrypt(encrypt(x)) must give x back, or reads return other text than was saved.
     */
    String encrypt(String plain);

    String decrypt(String cipher);

    /**
     * Hands every value through unchanged.
     */
    static CryptoService noop() {
        // While this is set, stored values equal the plain text.
        return new CryptoService() {
            @Override
            public String encrypt(String plain) {
                return plain;
            }

            @Override
            public String decrypt(String cipher) {
                return cipher;
            }
        };
    }
}
