package gov.drarorio.services.util;

/**
 * Helpers for building hash codes one field at a time: each call folds a value into the running
 * result.
 */
public class HashCode {

    private static final int MULTIPLIER = 37;

    /**
     * Fold an int value into the running hash.
     *
     * @param seed  the hash so far
     * @param value the value to add
     * @return the new hash
     */
    public static int hash(int seed, int value) {
        // Example: hash(hash(17, 1), 2) = 37 * (37 * 17 + 1) + 2 = 23312. Int overflow wraps
        // around without error.
        return MULTIPLIER * seed + value;
    }

    /**
     * Fold an object into the running hash. Null counts as 0; an array uses its own hashCode,
     * which goes by identity, not by content.
     *
     * @param seed  the hash so far
     * @param value the value to add, may be null
     * @return the new hash
     */
    public static int hash(int seed, Object value) {
        return hash(seed, value == null ? 0 : value.hashCode());
    }
}
