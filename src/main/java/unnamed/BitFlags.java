/*
 * Holds an int bit set and sets, clears and tests groups of bits by mask.
 */
package unnamed;

public class BitFlags {
    public int m_Flags;

    public BitFlags() {
        m_Flags = 0;
    }
    
    public BitFlags(int flags) {
        m_Flags = flags;
    }

    public final void addFlags(int val) {
        m_Flags |= val;
    }

    public final void removeFlags(int val) {
    	m_Flags &= ~val;
    }
    
    public final boolean hasFlags(int val) {
        // True only if every bit of val is set, so a mask of 0 always passes.
        return (m_Flags & val) == val;
    }

    public static boolean containsFlags(int flags, int val) {
        return (flags & val) == val;
    }
}
