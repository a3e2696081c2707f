/*
 * Builds the emoji panel for the keyboard service. The constructor inflates a layout and wires a
 * ViewPager of emoji pages with a themed tab strip. It also sets up back and delete buttons that
 * call back into the service. The view itself draws nothing: the service takes the inflated layout
 * from getView, and onMeasure accepts whatever size it is given.
 */
package it.ixranix.tmktaikeyboard.emojikeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.keyboard.emoji.ui.EmojiPagerAdapter;
import app.prefs.KeyboardPrefs;

import it.ixranix.tmktaikeyboard.R;
import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardService;

/**
 * Holds the emoji pages, like MaoReaderView holds the reader: getView hands the service the
 * inflated content, coloured and iconed for the chosen theme.
 */
public class EmojiKeyboardView extends View {

    private LinearLayout rootLayout;
    private MaoKeyboardService keyboardService;

    public EmojiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The context must be the MaoKeyboardService itself or the cast fails, since both buttons
        // need it to reach the service.
        keyboardService = (MaoKeyboardService) context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout belongs to no view tree until the service places
        // what getView returns.
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.emoji_keyboard, null);
        // KeyboardPrefs returns resource ids, used here and below for the background, colours and
        // icons, so the panel follows the theme chosen at the time the view is built.
        rootLayout.setBackgroundResource(KeyboardPrefs.getKeyboardBackgroundColor(context));

        ViewPager viewPager = rootLayout.findViewById(R.id.emoji_pager);
        viewPager.setAdapter(new EmojiPagerAdapter(context, viewPager, ViewGroup.LayoutParams.MATCH_PARENT));
        PagerTabStrip tabStrip = rootLayout.findViewById(R.id.emoji_tabs);
        tabStrip.setTabIndicatorColorResource(KeyboardPrefs.getPrimaryColor(context));
        tabStrip.setTextColor(getResources().getColor(KeyboardPrefs.getKeyIconColor(context)));

        ImageButton backButton = rootLayout.findViewById(R.id.emoji_back);
        backButton.setImageResource(KeyboardPrefs.getKeyboardIcon(context));
        // Back asks the service to rebuild its normal keyboard view, which EmojiKeyboardTest sees
        // as a MaoKeyboardView again.
        backButton.setOnClickListener(v -> keyboardService.refreshKeyboardView());
        ImageButton deleteButton = rootLayout.findViewById(R.id.emoji_delete);
        deleteButton.setImageResource(KeyboardPrefs.getDeleteIcon(context));
        // Delete goes out as a key event, so the editor decides what one press removes; the test
        // shows a whole emoji going at once.
        deleteButton.setOnClickListener(v -> keyboardService.sendKey(KeyEvent.KEYCODE_DEL, 0));
    }

    public View getView() {
        return rootLayout;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the exact sizes from both specs whatever their mode, because this view never holds
        // the content and its own size matters only to its parent.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
