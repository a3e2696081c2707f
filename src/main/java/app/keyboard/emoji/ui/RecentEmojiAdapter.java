/*
 * Drives the recent-emoji page from entries held in a RecentIconStore. The constructor opens a
 * store, reads its entries, and turns each entry's text and icon code into the name and
 * drawable-ID lists that the base adapter draws from. getView keeps the base view but replaces its
 * listeners. A tap commits the text and counts up or inserts the entry, and a long press deletes
 * the entry and rebuilds the grid.
 */
package app.keyboard.emoji.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.prefs.KeyboardPrefs;
import app.recent.RecentEntry;
import app.recent.RecentIconStore;
import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardService;

import java.util.ArrayList;

public class RecentEmojiAdapter extends EmojiBaseAdapter {

    private RecentIconStore recentEntryStore;
    /**
     * In-memory copy of the stored entries: taps update it together with the store, and
     * refreshItems rebuilds the displayed lists from it.
     */
    private ArrayList<RecentEntry> recentEmojis;

    public RecentEmojiAdapter(Context context) {
        super((MaoKeyboardService) context);

        this.recentEntryStore = new RecentIconStore(context);
        this.recentEntryStore.open();
        // The raw cast requires listEntries to return an ArrayList at runtime.
        this.recentEmojis = (ArrayList) this.recentEntryStore.listEntries();

        refreshItems(this.recentEmojis);
    }

    private void refreshItems(ArrayList<RecentEntry> entries) {
        this.emojiNames = new ArrayList<String>();
        this.emojiResIds = new ArrayList<Integer>();

        for (RecentEntry entry : entries) {
            this.emojiNames.add(entry.getText());
            int resId = KeyboardPrefs.getEmojiDrawableId(this.keyboardService, entry.getIcon());
            this.emojiResIds.add(Integer.valueOf(resId));
        }
    }

    public RecentEmojiAdapter setEmojis(ArrayList<RecentEntry> entries) {
        this.refreshItems(entries);
        return this;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        this.recentEntryStore.close();
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String emojiCode = KeyboardPrefs.toEmojiCode(this.keyboardService, String.valueOf(this.emojiResIds.get(position)));

        // Because this replaces the base listener, recordIcon is not called here; an existing
        // entry is matched by its text and its count goes up instead.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardPrefs.setEmojiViewStale(true);
                keyboardService.commitTextWithFeedback(emojiNames.get(position));
                boolean isRecent = false;

                for (int i = 0; i < recentEmojis.size(); ++i) {
                    if (recentEmojis.get(i).getText().equals(emojiNames.get(position))) {
                        isRecent = true;
                        recentEntryStore.incrementIcon(emojiCode);
                        recentEmojis.get(i).setCount(recentEmojis.get(i).getCount() + 1);
                        break;
                    }
                }

                if (!isRecent) {
                    // If insertIcon returns null, the tapped emoji is not added to the in-memory
                    // list.
                    RecentEntry recentEntry = recentEntryStore.insertIcon(emojiNames.get(position), emojiCode);
                    if (recentEntry != null) {
                        recentEmojis.add(recentEntry);
                    }
                }
            }
        });
        final RecentEmojiAdapter adapter = this;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                KeyboardPrefs.setEmojiViewStale(true);
                // position indexes recentEmojis directly; e.g. a long press on the third tile
                // deletes entry 2, and the refresh shifts every later tile down one place.
                recentEntryStore.deleteById(recentEmojis.get(position).getId());
                recentEmojis.remove(position);
                GridView grid = (GridView) parent;
                setEmojis(recentEmojis);
                // Setting the adapter again makes the grid rebind all tiles from the shortened
                // lists.
                grid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        return view;
    }
}
