/*
 * Reads a square float matrix from a binary stream and serves lookups by (from, to) index. The
 * constructor checks a fixed magic long and a version int of 0, then reads a short size n and n
 * rows in a sparse form. equals and hashCode compare the full contents, so two matrices read from
 * equal data are equal.
 */
package app.converter.detect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class WeightMatrix {
    private final float[][] weights;

    WeightMatrix(InputStream inputStream) throws IOException {
        DataInputStream dis = new DataInputStream(inputStream);
        long magic = dis.readLong();
        if (magic != 4777546601416578592L)
            throw new IOException(String.format("Unexpected magic number; expected %016X but got %016X", 4777546601416578592L, magic));
        int version = dis.readInt();
        if (version != 0)
            throw new IOException(String.format("Unexpected serial version number; expected %08X but got %08X", 0, version));
        short ninputs = dis.readShort();
        float[][] weights = new float[ninputs][ninputs];
        short i;
        // Each row: count of explicit entries, a default value, then (column, value) pairs
        for (i = 0; i < ninputs; i = (short) (i + 1)) {
            float defaultValue;
            short nupdates = dis.readShort();
            // A row with no explicit entries carries no default in the stream and is filled with
            // 0.
            if (nupdates == 0) {
                defaultValue = 0.0F;
            } else {
                defaultValue = dis.readFloat();
            }
            short updateNum = -1;
            // Example with ninputs 3, nupdates 1, default 0.5 and column 2: at j 0 the index 2 is
            // read, columns 0 and 1 get 0.5, and at j 2 the value 0.9 is read, giving 0.5, 0.5,
            // 0.9. Column indices must rise within a row, since an index already passed is never
            // matched and its value is never read.
            for (short j = 0; j < ninputs; j = (short) (j + 1)) {
                if (nupdates > 0 && updateNum < j) {
                    updateNum = dis.readShort();
                    nupdates = (short) (nupdates - 1);
                }
                if (updateNum == j) {
                    weights[i][j] = dis.readFloat();
                } else {
                    weights[i][j] = defaultValue;
                }
            }
        }
        this.weights = weights;
    }

    float valueAt(int from, int to) {
        return this.weights[from][to];
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WeightMatrix))
            return false;
        return Arrays.deepEquals(this.weights, ((WeightMatrix) other).weights);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(this.weights);
    }
}
