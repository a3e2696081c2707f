/*
 * Builds grid views that show the items of a caller-supplied adapter. The constructor stores the
 * context and adapter, and each createGridView call returns a new auto-fitting GridView bound to
 * that same adapter.
 */
package it.ixranix.tmktaikeyboard.emojikeyboard.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class EmojiGridBuilder {
    private Context context;
    private BaseAdapter adapter;

    public EmojiGridBuilder(Context context, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public View createGridView() {
        GridView view = new GridView(context);
        // 50 dp is converted to pixels with the display density, e.g. 100 px at density 2.0, and
        // AUTO_FIT then fits as many such columns as the width allows.
        view.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));
        view.setNumColumns(GridView.AUTO_FIT);
        view.setAdapter(adapter);
        return view;
    }

}
