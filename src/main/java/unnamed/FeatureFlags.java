package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The script variables (/res/questvar.bin: short n, n initial values) and,
 * per scene, its script table: for each script kind a list of events, each with
 * its condition bytes and its action bytes. Script operands are signed shorts.
 */
public final class FeatureFlags {
    private static short[] initial = new short[0];
    private static short[] values = new short[0];

    private final byte[][][] conditions;
    private final byte[][][] actions;

    public FeatureFlags(byte[][][] conditions, byte[][][] actions) {
        this.conditions = conditions;
        this.actions = actions;
    }

    public final byte[][] getConditions(int kind) {
        return this.conditions[kind];
    }

    public final byte[][] getActions(int kind) {
        return this.actions[kind];
    }

    public static void loadFlags(String path) {
        DataReader reader = new DataReader(path);
        try {
            initial = new short[reader.readShort()];
            for (int i = 0; i < initial.length; i++) {
                initial[i] = reader.readShort();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // reset() runs even when the read fails, so values always has initial's length and starts
        // from the loaded defaults.
        reset();
    }

    public static void reset() {
        values = new short[initial.length];
        System.arraycopy(initial, 0, values, 0, initial.length);
    }

    /** Hands the stored hero mode (variable 11) on when a scene starts. */
    public static void apply() {
        Hero2.setHeroMode(getValue(11));
    }

    public static short getValue(int id) {
        // An id out of range reads as 0, and setValue ignores it, so a script naming an unknown
        // variable does not throw.
        return id >= 0 && id < values.length ? values[id] : 0;
    }

    public static void setValue(int id, short value) {
        if (id >= 0 && id < values.length) {
            values[id] = value;
        }
    }

    /**
     * A save holds exactly values.length shorts, with no count, so loadFlags must run first and a
     * changed variable count breaks older saves.
     */
    public static void read(DataInputStream in) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
    }

    public static void write(DataOutputStream out) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    /** Reads the next operand of a condition, at the condition cursor. */
    public static int readArgument(SpriteFrame frame, int opcode, int index) {
        byte[] data = frame.getPrimaryFrame();
        // The cast keeps 16 bits as a signed short, so the two bytes of 65534 read as -2.
        int value = (short)GameUtils.readBigEndian(data, frame.conditionPos, 2);
        frame.conditionPos += 2;
        return value;
    }

    /** Reads the next operand of an action, at the action cursor. */
    public static int readArgumentAt(SpriteFrame frame, int opcode, int index) {
        byte[] data = frame.getSecondaryFrame();
        // Actions advance loopCount as their cursor, two bytes per operand.
        int value = (short)GameUtils.readBigEndian(data, frame.loopCount, 2);
        frame.loopCount += 2;
        return value;
    }
}
