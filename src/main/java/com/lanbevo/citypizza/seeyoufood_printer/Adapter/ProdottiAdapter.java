/*
 * Renders each Prodotti as a ListView row with its title, its price string reformatted to two
 * decimals, and an availability label coloured by the esaurito flag. Rows are inflated fresh for
 * each position from the layout given at construction.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.Classi.Prodotti;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.util.List;

public class ProdottiAdapter extends ArrayAdapter<Prodotti> {
        private List<Prodotti> items;
        int crtLayout;
        private Context context;

        //CUSTOM ADAPTER
        public ProdottiAdapter(Context context, List<Prodotti> items,int layout) {
            super(context,layout, items);
            this.crtLayout=layout;
            this.items=items;
            this.context = context;
        }

    @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(crtLayout, parent, false);

            Prodotti p = items.get(position);

            TextView tv = rowView.findViewById(R.id.nameService);
            tv.setText(p.title);

            tv = rowView.findViewById(R.id.prePro);
            // prezzoProd is text parsed with Double.parseDouble, so "7.5" becomes "7.50 €". A
            // value it rejects, such as "7,5" or an empty string, throws out of getView.
            tv.setText(String.format("%.2f",Double.parseDouble(p.prezzoProd))+ " €");

            tv = rowView.findViewById(R.id.prEsau);
            // The raw flag is always overwritten: "1" yields "esaurito" and every other value
            // "disponibile", each with its own colour.
            tv.setText(p.esaurito);
            if(p.esaurito.equals("1")) {
                tv.setText("esaurito");
                tv.setTextColor(Color.parseColor("#B61515"));
            }else {
                tv.setText("disponibile");
                tv.setTextColor(Color.parseColor("#347336"));
            }

            return rowView;
        }
}
