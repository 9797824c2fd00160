/*
 * Holds a short value and its string label, both publicly mutable.
 */
package unnamed;

public final class NameEntry {
    public short value;
    public String label;

    public NameEntry(short value, String label) {
        this.value = value;
        this.label = label;
    }
}
