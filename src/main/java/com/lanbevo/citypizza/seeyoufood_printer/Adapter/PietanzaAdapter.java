/*
 * Builds one ListView row per Pietanza from the layout passed to the constructor, showing
 * quantity, item text and unit price. Each getView call inflates a fresh row and fills its three
 * text fields from the item at that position.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.Pietanza;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.util.List;

public class PietanzaAdapter extends ArrayAdapter<Pietanza> {
    private List<Pietanza> items;
    int crtLayout;
    private Context context;

    //CUSTOM ADAPTER
    public PietanzaAdapter(Context context, List<Pietanza> items,int layout) {
        super(context,layout, items);
        this.crtLayout=layout;
        this.items=items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row.
        View rowView = inflater.inflate(crtLayout, parent, false);

        Pietanza p = items.get(position);

        TextView tv = rowView.findViewById(R.id.quantita);
        // Quantity 2 shows as "2x".
        tv.setText(p.quantita+"x");

        tv = rowView.findViewById(R.id.tipoProd);
        tv.setText(p.value);
        Log.i("ALBE p.value)",p.value);

        tv= rowView.findViewById(R.id.prezzoUnita);
        // Price 4.5 shows as "€ 4.50", using the default locale's decimal separator.
        tv.setText("€ "+String.format("%.2f", p.price));

        return rowView;
    }
}
