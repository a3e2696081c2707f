/*
 * Abstract holder for five lists of integer icon indices, one per category. The getters return the
 * field itself, so callers share, and can change, the stored list; each is null until assigned.
 */
package app.emoji;

import java.util.ArrayList;

public abstract class IndexLists {
    protected ArrayList<Integer> placesIcons, thingsIcons, peopleIcons, symbolsIcons, natureIcons;

    public ArrayList<Integer> getNatureIcons() {
        return natureIcons;
    }

    public ArrayList<Integer> getSymbolsIcons() {
        return symbolsIcons;
    }

    public ArrayList<Integer> getPeopleIcons() {
        return peopleIcons;
    }

    public ArrayList<Integer> getThingsIcons() {
        return thingsIcons;
    }

    public ArrayList<Integer> getPlacesIcons() {
        return placesIcons;
    }
}
