/*
 * Keeps one process-wide secret exponent in a lazily created singleton. createNonce derives the
 * app's public value from it, and generateKey combines it with the device's value. Both must use
 * the same secret, so resetRandnum must not run between sending a nonce and deriving its key.
 */
package com.seltalin.omnicfgprivatelib.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Diffie-Hellman exchange of the configuration commands: the app sends g^r mod p as its nonce
 * (eight hex digits), the device answers with its own g^s mod p, and both sides take
 * (g^s)^r mod p, four bytes, as the key.
 */
class KeyExchange {
    private static final BigInteger P = BigInteger.valueOf(4294967291L); // largest prime below 2^32
    private static final BigInteger G = BigInteger.valueOf(5);
    private static KeyExchange instance;
    private final SecureRandom random = new SecureRandom();
    private BigInteger randnum;

    private KeyExchange() {
        resetRandnum();
    }

    static synchronized KeyExchange getInstance() {
        if (instance == null) {
            instance = new KeyExchange();
        }
        return instance;
    }

    /** Picks a new secret for the next exchange */
    void resetRandnum() {
        // Gives a secret in the range 2 to 2^31 + 1, from the low 31 bits of a secure random long.
        randnum = BigInteger.valueOf(2 + (random.nextLong() & 0x7FFFFFFFL));
    }

    String createNonce() {
        // The result is below p and so below 2^32, which always fits in eight hex digits; %08x
        // pads small values with leading zeros.
        return String.format("%08x", G.modPow(randnum, P).longValue());
    }

    byte[] generateKey(int deviceNonce) {
        // The mask reads the int as unsigned, so a nonce arriving as -1 is taken as 0xFFFFFFFF.
        // getDeviceNonce can return negative ints when its first byte is high.
        long shared = BigInteger.valueOf(deviceNonce & 0xFFFFFFFFL).modPow(randnum, P).longValue();
        // High byte first: 0x0A0B0C0D gives {0x0A, 0x0B, 0x0C, 0x0D}.
        return new byte[]{(byte) (shared >> 24), (byte) (shared >> 16), (byte) (shared >> 8), (byte) shared};
    }
}
