/*
 * Supplies list rows that each show a label, a value and an icon image taken from three parallel
 * arrays at the same position. The row count comes from the values array, and every row is
 * inflated fresh from the activity_list_view layout.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixranix.tmktaikeyboard.R;

public class ItemListAdapter extends BaseAdapter {


    LayoutInflater inflater;
    String labels[];
    String values[];
    int icons[];

    public ItemListAdapter(Context context, String[] labels, String[] values, int[] icons) {
        this.labels = labels;
        this.values=  values;
        this.icons = icons;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only values sets the count, so labels and icons must hold at least values.length
        // entries, or getView throws at the higher positions.
        return values.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.activity_list_view, null);
        TextView label = row.findViewById(R.id.textAsk);
        TextView value = row.findViewById(R.id.textValue);
        ImageView icon = row.findViewById(R.id.iconView);

        label.setText(labels[position]);
        value.setText(values[position]);
        icon.setImageResource(icons[position]);


        return row;
    }
}
