/*
 * Holds a scripted sequence of ids, each of which needs a set number of advances, and loads it
 * with read(). run() restarts the sequence and shows the title. matches() tells whether an id is
 * the current step, and advance() counts progress, showing nextTitle once the last step completes.
 */
package unnamed;

import java.io.IOException;

public final class DialogScript {
    public String title;
    public String nextTitle;
    public int[] ids;
    public byte[] counts;
    private int index;
    private int count;

    /**
     * Layout is two strings, a byte count, then an int id and a byte count for each step. An
     * IOException is printed and leaves the fields partly filled.
     */
    public final void read(DataReader reader) {
        try {
            this.title = reader.readString();
            this.nextTitle = reader.readString();
            byte size = reader.readByte();
            this.ids = new int[size];
            this.counts = new byte[size];

            for (int i = 0; i < size; ++i) {
                this.ids[i] = reader.readInt();
                this.counts[i] = reader.readByte();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void run() {
        this.index = 0;
        this.count = 0;
        if (this.title != null && !this.title.equals("")) {
            GameScreen.showMessage(this.title, true);
        }

    }

    public final boolean isDone() {
        if (this.index >= this.ids.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only valid while isDone() is false, because it indexes counts. Example: counts {2,1} finish
     * after three calls.
     */
    public final void advance() {
        ++this.count;
        if (this.count >= this.counts[this.index]) {
            ++this.index;
            this.count = 0;
            if (this.index >= this.ids.length && this.nextTitle != null && !this.nextTitle.equals("")) {
                GameScreen.showMessage(this.nextTitle);
            }
        }

    }

    public final boolean matches(int id) {
        if (this.isDone()) {
            return true;
        } else if (this.ids[this.index] == id) {
            return true;
        }

        return false;
    }
}
