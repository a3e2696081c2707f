/*
 * Drives the emoji panel through a ServiceHarness: it opens the panel with key -130, taps grid
 * items built by the page adapters, and reads recent.db directly to see what the taps recorded.
 * The helpers find a page's GridView by adapter class and build item views straight from the
 * adapter, so the tests do not rely on scrolling.
 */
package app.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.emoji.EmojiCategories;
import app.keyboard.emoji.ui.CategoryEmojiAdapter;
import app.keyboard.emoji.ui.RecentEmojiAdapter;
import it.ixranix.tmktaikeyboard.R;
import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardView;
import it.ixranix.tmktaikeyboard.maokeyboard.ServiceHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest {
    private static final String[] PEOPLE = EmojiCategories.PEOPLE;
    private ServiceHarness h;

    /** Key -130 with the input window shown, as the system shows it, so the pager lays out pages 0 and 1. */
    private View open() throws Exception {
        h.type(-130);
        h.service.showWindow(true);
        ServiceHarness.idle();
        return h.inputView();
    }

    private static GridView grid(View view, Class<?> adapter) {
        // Searches depth-first and returns the first GridView whose adapter is of the given class,
        // or null when none is laid out.
        if (view instanceof GridView && adapter.isInstance(((GridView) view).getAdapter())) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) return found;
        }
        return null;
    }

    private static View item(GridView grid, int position) {
        // Builds a fresh item view with no recycled view, so clicking it runs the adapter's
        // handler for that position.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The rows of recent.db as "text icon count", in insertion order. */
    private List<String> rows() {
        // Flags 0 is OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(h.service.getDatabasePath("recent.db").getPath(), null, 0);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT text, icon, count FROM recent ORDER BY _id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2));
        }
        db.close();
        return rows;
    }

    @Test
    public void emojiKeyShowsTitledPagesTapCommitsAndRecordsBackReturnsDeleteDeletes() throws Exception {
        // Mode 1 with "a" typed first, so the emoji is seen being appended after existing text.
        h = new ServiceHarness(1).type('a');
        View root = open();
        PagerAdapter pages = ((ViewPager) root.findViewById(R.id.emoji_pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
        // The recent page comes first, then the five categories.
        assertEquals(Arrays.asList("recent", "people", "things", "nature", "places", "symbols"), titles);

        // Resetting first means only close-guard errors from this tap are seen, so a cursor left
        // open while recording the tap shows up here.
        ShadowCloseGuard.reset();
        item(grid(root, CategoryEmojiAdapter.class), 1).performClick();
        assertEquals("a\ud83d\ude0a", h.text());
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> e.toString().contains("Cursor")));
        // A first tap stores the emoji, its icon name and a count of 0.
        assertEquals(Arrays.asList("\ud83d\ude0a u1f60a 0"), rows());

        // One delete removes the whole surrogate pair and leaves "a".
        root.findViewById(R.id.emoji_delete).performClick();
        ServiceHarness.idle();
        assertEquals("a", h.text());
        root.findViewById(R.id.emoji_back).performClick();
        assertTrue(h.inputView() instanceof MaoKeyboardView);
    }

    @Test
    public void recentPageListsMostUsedFirstAtMostSixtyTapCountsLongPressRemoves() throws Exception {
        h = new ServiceHarness(1);
        GridView people = grid(open(), CategoryEmojiAdapter.class);
        // Taps 62 distinct people emoji, then two more on position 5 and one on 7, so row 5 has
        // count 2 (0 on insert plus two) and 7 has count 1.
        for (int i = 0; i < 62; i++) item(people, i).performClick();
        for (int i : new int[]{5, 5, 7}) item(people, i).performClick();
        assertEquals(PEOPLE[5] + " u1f603 2", rows().get(5));

        // The taps set sticky, so -130 builds the pages anew from recent.db.
        GridView recent = grid(open(), RecentEmojiAdapter.class);
        // The 62 distinct emoji are cut to 60, both on the page and in the table.
        assertEquals(60, recent.getAdapter().getCount());
        assertEquals(60, rows().size());
        h.editText.setText("");
        // Most used comes first: PEOPLE[5] leads, and tapping it commits it and raises its count
        // to 3.
        item(recent, 0).performClick();
        assertEquals(PEOPLE[5], h.text());
        assertTrue(rows().contains(PEOPLE[5] + " u1f603 3"));

        // Item 1 is PEOPLE[7], the next most used, and a long press removes it from both the page
        // and the table, leaving 59.
        assertTrue(item(recent, 1).performLongClick());
        assertEquals(59, recent.getAdapter().getCount());
        assertEquals(59, rows().size());
        assertTrue(rows().stream().noneMatch(r -> r.startsWith(PEOPLE[7] + " ")));
    }
}
