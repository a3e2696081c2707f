package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixranix.tmktaikeyboard.R;

/**
 * Backs a list with three parallel arrays. The row count comes from values alone, so labels and
 * icons must be at least as long as values.
 */
public class ItemListAdapter extends BaseAdapter {


    LayoutInflater inflater;
    String labels[];
    String values[];
    int icons[];

    public ItemListAdapter(Context context, String[] result1, String[] result2, int[] result3) {
        labels = result1;
        values=  result2;
        icons = result3;

        inflater = (LayoutInflater) LayoutInflater.from(context);;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    /**
     * getItem and getItemId carry no data, so callers must look up a row through the arrays by
     * position.
     */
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
        // A new row is inflated on every call. convertView is not reused.
        View vi = inflater.inflate(R.layout.activity_list_view, null);
        TextView label = (TextView) vi.findViewById(R.id.textAsk);
        TextView value = (TextView) vi.findViewById(R.id.textValue);
        ImageView icon = (ImageView) vi.findViewById(R.id.iconView);

        label.setText(labels[position]);
        value.setText(values[position]);
        icon.setImageResource(icons[position]);


        return vi;
    }
}
