/*
 * Reads a count-prefixed list of DialogScript frames from a DataReader, then plays them in order:
 * start runs the first, update advances the current frame and runs the next once it is done, and
 * handleInput tests keys against the current frame. load must come before start, and start before
 * update.
 */
package unnamed;

import java.io.IOException;

public final class SequencePlayer {
    public DialogScript[] frames;
    private int current;

    public final void load(DataReader in) {
        try {
            byte frameCount = in.readByte();
            this.frames = new DialogScript[frameCount];
            for (int i = 0; i < frameCount; i++) {
                this.frames[i] = new DialogScript();
                this.frames[i].read(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        this.current = 0;
        this.frames[this.current].run();
    }

    public final boolean isFinished() {
        if (this.current >= this.frames.length) {
            return true;
        }
        return false;
    }

    public final void update() {
        this.frames[this.current].advance();
        if (this.frames[this.current].isDone()) {
            this.current++;
            // Past the last frame current equals frames.length, which isFinished reports as
            // finished.
            if (this.current < this.frames.length) {
                this.frames[this.current].run();
            }
        }
    }

    public final boolean handleInput(int keys) {
        if (isFinished()) {
            // Once every frame is done, any keys count as a match.
            return true;
        }
        return this.frames[this.current].matches(keys);
    }
}
