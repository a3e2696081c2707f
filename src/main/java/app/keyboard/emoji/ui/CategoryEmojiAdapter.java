/*
 * Supplies the shared emoji grid adapter with one category, copying the names into a new list and
 * keeping the given icon-ID list, which must line up with the names by index.
 */
package app.keyboard.emoji.ui;

import android.content.Context;

import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardService;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoryEmojiAdapter extends EmojiBaseAdapter {
    public CategoryEmojiAdapter(Context context, String[] emojiNames, ArrayList<Integer> emojiResIds) {
        super((MaoKeyboardService) context);
        this.emojiNames = new ArrayList<>(Arrays.asList(emojiNames));
        this.emojiResIds = emojiResIds;
    }
}
