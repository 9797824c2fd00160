/*
 * Loads a whole classpath resource into a byte array and reads it big-endian through
 * DataInputStream. readString and readBytes are aliases for readUTF and readFully. skip either
 * moves past exactly n bytes or throws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian reader over a whole resource file, held in memory so that
 * skip() always skips exactly the bytes asked for.
 */
public final class DataReader extends DataInputStream {

    public DataReader(String path) {
        super(new ByteArrayInputStream(readAll(path)));
    }

    private static byte[] readAll(String path) {
        InputStream in = DataReader.class.getResourceAsStream(path);
        // A missing resource only logs a line and gives an empty array, so the first read on this
        // reader then throws EOFException.
        if (in == null) {
            System.out.println("missing resource " + path);
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            // A read into a non-empty buffer returns at least 1 byte or -1 at the end. If an
            // IOException occurs, the bytes copied so far are still returned.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public final String readString() throws IOException {
        return readUTF();
    }

    public final void readBytes(byte[] data) throws IOException {
        readFully(data);
    }

    public final long skip(long n) throws IOException {
        long left = n;
        while (left > 0) {
            long done = super.skip(left);
            // The in-memory stream skips 0 bytes once it is at its end; without this check the
            // loop would spin forever.
            if (done <= 0) {
                throw new EOFException();
            }
            left -= done;
        }
        return n;
    }
}
