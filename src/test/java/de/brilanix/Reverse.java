package de.brilanix;

import de.brilanix.crypto.CryptoService;

/** A caller's cipher for the tests: the text reversed. */
public class Reverse implements CryptoService {
    @Override
    public String encrypt(String plain) {
        return plain == null ? null : new StringBuilder(plain).reverse().toString();
    }

    @Override
    public String decrypt(String cipher) {
        // Reversal is its own inverse: abc gives cba and back again.
        return encrypt(cipher);
    }
}
