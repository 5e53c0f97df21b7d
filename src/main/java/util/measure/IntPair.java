/*
 * Holds two ints fixed at construction. Only getters exist, so a pair never changes.
 */
package util.measure;

public class IntPair {
    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return this.first;
    }
}
