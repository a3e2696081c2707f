/*
 * In-memory copy of one row of the recent table. Changing the count here does not touch the
 * database; RecentIconStore.incrementIcon writes the raised count back by id.
 */
package app.recent;

public class RecentEntry {

    private String icon;
    private long count;
    private long id;
    private String text;

    public RecentEntry(String text, String icon, long count, long id) {
        this.count = count;
        this.icon = icon;
        this.id = id;
        this.text = text;
    }

    public long getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void incrementCount() {
        this.count = count + 1;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
