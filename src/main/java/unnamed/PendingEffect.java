/*
 * Builds one Character per attribute count that ParticleData reports for an id, from either a Unit
 * or a Character, each given its index. getLiveEntities returns a compact copy of the entries not
 * flagged 256; destroy disposes every entry and nulls the array, so it must be the last call.
 */
package unnamed;

public final class PendingEffect {
    private Character[] entries;

    public PendingEffect(short id, Unit unit) {
        this.entries = new Character[ParticleData.getAttrCount(id)];
        for (short i = 0; i < this.entries.length; i = (short) (i + 1)) {
            this.entries[i] = new Character(id, unit, i);
        }
    }

    public PendingEffect(short id, Character character) {
        this.entries = new Character[ParticleData.getAttrCount(id)];
        for (short i = 0; i < this.entries.length; i = (short) (i + 1)) {
            this.entries[i] = new Character(id, character, i);
        }
    }

    public final Character[] getLiveEntities() {
        int count = 0;
        Character[] result = new Character[this.entries.length];
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i] != null && !this.entries[i].flags.hasFlags(256)) {
                result[count++] = this.entries[i];
            }
        }
        // Trimming leaves no null slots: five entries with two flagged yield a length-three array.
        Character[] trimmed = new Character[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    public final void destroy() {
        for (short i = 0; i < this.entries.length; i = (short) (i + 1)) {
            this.entries[i].dispose();
            // Clearing each slot drops references to disposed entries.
            this.entries[i] = null;
        }
        this.entries = null;
    }
}
