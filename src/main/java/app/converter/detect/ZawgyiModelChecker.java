/*
 * Loads a Markov model from a raw app resource and uses it to classify text. The constructor opens
 * the stream, builds the model from it and closes the stream whether loading succeeds or fails.
 * isZawgyi passes the text to the model with the flag false and compares the resulting probability
 * with 0.9.
 */
package app.converter.detect;

import android.content.Context;

import it.ixranix.tmktaikeyboard.R;

import java.io.IOException;
import java.io.InputStream;

public class ZawgyiModelChecker {
    private final MarkovModel model;

    public ZawgyiModelChecker(Context context) {
        try {
            InputStream modelStream = context.getResources().openRawResource(R.raw.zawgyiunicodemodel);
            try {
                if (modelStream == null)
                    throw new IOException("Model file zawgyiUnicodeModel.dat not found");
                this.model = new MarkovModel(modelStream);
            } catch (Throwable throwable) {
                try {
                    if (modelStream != null)
                        try {
                            modelStream.close();
                        } catch (Throwable throwable1) {
                            throwable.addSuppressed(throwable1);
                        }
                    throw throwable;
                } catch (IOException e) {
                    throw new RuntimeException("Could not load Markov model from resource file", e);
                }
            }
            if (modelStream != null)
                modelStream.close();
        } catch (IOException e) {
            throw new RuntimeException("Could not load Markov model from resource file", e);
        }
    }

    private double modelScore(String text) {
        return scoreText(text, false);
    }

    private double scoreText(String text, boolean maximized) {
        return this.model.probability(text, maximized);
    }

    public boolean isZawgyi(String text) {
        return (modelScore(text) > 0.9D);
    }
}
