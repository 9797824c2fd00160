/*
 * A plain mutable record that pairs a Unit target with animation ids, repeat and keep counts, and
 * a delay.
 */
package unnamed;

public final class ItemSlot {
    public Unit target;
    public short prevAnim;
    public int anim;
    public int repeats;
    public int keepAnim;
    public int delay;
}
