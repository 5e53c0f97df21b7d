/*
 * Pairs a title and a summary string; hasFirst only checks that first is non-null.
 */
package app.content;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String title, String summary) {
        this.first = title;
        this.second = summary;
    }

    public boolean hasFirst() {
        return first != null;
    }
}
