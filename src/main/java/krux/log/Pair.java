package krux.log;

/**
 * Mutable pair. Both fields are public and either may be null.
 */
public final class Pair<U, V> {
    public U first;       // The first field of a pair.
    public V second;      // The second field of a pair.

    public Pair(U first, V second) {
        this.first = first;
        this.second = second;
    }
}
