/*
 * Provides the six pages of the emoji keyboard to a ViewPager: a recent-emoji grid followed by
 * five category grids. The constructor builds every page view once by wrapping an emoji adapter in
 * an EmojiGridBuilder, and the adapter keeps those views for its whole lifetime. instantiateItem
 * and destroyItem add and remove these same views on the stored ViewPager rather than creating new
 * ones. Page titles come from a parallel name array.
 */
package app.keyboard.emoji.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.emoji.EmojiCategories;
import app.emoji.IndexLists;
import it.ixranix.tmktaikeyboard.emojikeyboard.view.EmojiGridBuilder;

import java.util.ArrayList;

public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * Page titles and the page count both come from this array, so its order and length must match
     * the order in which the constructor adds pages.
     */
    private final String[] categoryNames = new String[]{"recent", "people", "things", "nature",  "places" , "symbols"};
    private ArrayList<View> pageViews;
    private ViewPager viewPager;
    /**
     * Passed unchanged as the last argument of every addView call in instantiateItem.
     */
    private int layoutParamsFlag = 0;

    public EmojiPagerAdapter(Context mainContext, ViewPager viewPager, int layoutFlag) {
        this.viewPager = viewPager;
        this.layoutParamsFlag = layoutFlag;
        this.pageViews = new ArrayList<View>();

        // The category name arrays are static fields of EmojiCategories, while the icon-ID lists
        // come from a fresh EmojiCategories instance through the IndexLists interface.
        IndexLists emojiIcons = createEmojiIcons();
        // The recent page is added first, matching "recent" at index 0; its adapter loads the
        // stored entries when it is built here.
        this.pageViews.add(new EmojiGridBuilder(mainContext, new RecentEmojiAdapter(mainContext))
                .createGridView());
        this.pageViews.add(new EmojiGridBuilder(mainContext, new CategoryEmojiAdapter(mainContext,
                EmojiCategories.PEOPLE, emojiIcons.getPeopleIcons()))
                .createGridView());

        this.pageViews.add(new EmojiGridBuilder(mainContext, new CategoryEmojiAdapter(mainContext,
                EmojiCategories.THINGS, emojiIcons.getThingsIcons()))
                .createGridView());

        this.pageViews.add(new EmojiGridBuilder(mainContext, new CategoryEmojiAdapter(mainContext,
                EmojiCategories.NATURE, emojiIcons.getNatureIcons()))
                .createGridView());

        this.pageViews.add(new EmojiGridBuilder(mainContext, new CategoryEmojiAdapter(mainContext,
                EmojiCategories.PLACES, emojiIcons.getPlacesIcons()))
                .createGridView());

        this.pageViews.add(new EmojiGridBuilder(mainContext, new CategoryEmojiAdapter(mainContext,
                EmojiCategories.SYMBOLS, emojiIcons.getSymbolsIcons()))
                .createGridView());
    }

    private IndexLists createEmojiIcons() {
        return new EmojiCategories();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is removed from the viewPager held here, not from the container argument;
        // instantiateItem adds it the same way.
        this.viewPager.removeView(this.pageViews.get(position));
    }

    @Override
    public int getCount() {
        return this.categoryNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.categoryNames[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object key) {
        // instantiateItem returns the page view itself as the key, so identity comparison matches a
        // page to its key.
        return view == key;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        this.viewPager.addView(this.pageViews.get(position), position, this.layoutParamsFlag);
        return this.pageViews.get(position);
    }

}
