package app.emoji;

import java.util.ArrayList;

/**
 * Subclasses fill these five lists; the getters return the same list objects, so changes made by
 * callers are shared.
 */
public abstract class IndexLists {
    protected ArrayList<Integer> primaryIds, secondaryIds, tertiaryIds, lengths, scores;

    public ArrayList<Integer> getScores() {
        return scores;
    }

    public ArrayList<Integer> getLengths() {
        return lengths;
    }

    public ArrayList<Integer> getTertiaryIds() {
        return tertiaryIds;
    }

    public ArrayList<Integer> getSecondaryIds() {
        return secondaryIds;
    }

    public ArrayList<Integer> getPrimaryIds() {
        return primaryIds;
    }
}
