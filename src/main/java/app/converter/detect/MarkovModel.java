package app.converter.detect;

import java.io.IOException;
import java.io.InputStream;

// Compile placeholder; the real reader replaces it.
public class MarkovModel {
    public MarkovModel(InputStream inputStream) throws IOException {
    }

    public double probability(String text, boolean maximized) {
        return 0;
    }
}
