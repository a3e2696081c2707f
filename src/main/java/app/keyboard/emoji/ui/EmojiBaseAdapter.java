/*
 * Displays a grid of emoji icons and types the matching text when one is tapped. Subclasses fill
 * emojiNames and emojiResIds as index-aligned lists: getCount follows the names, and getView reads
 * both by position. getView reuses or creates a padded ImageView, binds the icon and the key
 * background, and sets a click listener. That listener commits the text through the keyboard
 * service and records the emoji in the recent store opened by the constructor.
 */
package app.keyboard.emoji.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.prefs.KeyboardPrefs;
import app.recent.RecentIconStore;
import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardService;

import java.util.ArrayList;

public abstract class EmojiBaseAdapter extends BaseAdapter {
    /**
     * The count comes from this list, so emojiResIds needs at least as many entries or getView
     * fails on the last positions.
     */
    protected ArrayList<String> emojiNames;
    protected ArrayList<Integer> emojiResIds;
    protected MaoKeyboardService keyboardService = null;

    private RecentIconStore recentStore;

    public EmojiBaseAdapter(MaoKeyboardService service) {
        this.keyboardService = service;
        this.recentStore = new RecentIconStore(this.keyboardService);
        this.recentStore.open();
    }

    @Override
    public int getCount() {
        return this.emojiNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            imageView = new ImageView(this.keyboardService);
            // 10dp is converted using the screen density, e.g. 20px at density 2.0, which gives
            // 20px left and right and 24px top and bottom.
            int padding = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.keyboardService.getResources()
                            .getDisplayMetrics());
            imageView.setPadding(padding,
                    (int) ((float) padding * 1.2), padding,
                    (int) ((float) padding * 1.2));
            imageView.setAdjustViewBounds(true);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(this.emojiResIds.get(position).intValue());
        imageView.setBackgroundResource(KeyboardPrefs.getKeyBackground(this.keyboardService));
        // A new listener is set on every bind, recycled views included, so the captured position
        // always matches the icon shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardPrefs.setEmojiViewStale(true);
                keyboardService.commitTextWithFeedback(emojiNames.get(position));
                String emojiCode = KeyboardPrefs.toEmojiCode(keyboardService, String.valueOf(emojiResIds.get(position)));
                recentStore.recordIcon(emojiNames.get(position), emojiCode);
            }
        });
        return imageView;
    }
}
