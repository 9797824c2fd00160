import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The UI layout: /res/uiform.bin (rows of cells) and /res/uires.bin (their frames). */
class UiForm {
    static final int ROWS = 40, COLS = 48;

    static void writeAll() throws IOException {
        MakeResources.W w = new MakeResources.W();
        w.s(0);
        w.s(ROWS);
        for (int r = 0; r < ROWS; r++) {
            w.s(COLS);
            for (int c = 0; c < COLS; c++) {
                int x = (c % 6) * 40, y = (c / 6) * 40;
                // 18 fields: [3] frame, [9] x, [10] y (less the 32, 56 the reader adds), [11] w, [12] h, [16] selected frame
                w.s(0, 0, 0, 0, 0, 0, 0, 0, 0, x - 32, y - 56, 40, 40, 0, 0, 0, 0, 0);
            }
        }
        w.save("res/uiform.bin");

        List<byte[]> meshes = new ArrayList<>();
        MakeResources.Mesh m = new MakeResources.Mesh();
        m.fill(1, 0);
        meshes.add(m.bytes());
        MakeResources.pack("res/uires.bin", meshes, new ArrayList<>());
    }
}
