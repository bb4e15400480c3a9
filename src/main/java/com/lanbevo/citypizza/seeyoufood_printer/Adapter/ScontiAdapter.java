/*
 * Shows each Sconti discount rule as a ListView row: its time window, percentage, type, the menu
 * sections it covers and its weekdays. Weekday digits are rewritten into Italian abbreviations,
 * and rules whose abilitato flag is "0" are drawn semi-transparent. Each row is inflated fresh
 * from the constructor's layout.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sconti;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.util.List;

public class ScontiAdapter extends ArrayAdapter<Sconti> {
    private List<Sconti> items;
    int crtLayout;
    private Context context;
    int resource;

    public ScontiAdapter(Context context, List<Sconti> items, int layout) {
        super(context, layout, items);
        this.crtLayout = layout;
        this.items = items;
        this.context = context;
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(crtLayout, parent, false);

        Sconti s = items.get(position);

        TextView tv = rowView.findViewById(R.id.oraInizio);
        tv.setText("Dalle " + s.oraInizio);
        Log.i("ALBE s.oraInizio)", s.oraInizio);

        tv = rowView.findViewById(R.id.oraFine);
        tv.setText("  alle " + s.oraFine);

        tv = rowView.findViewById(R.id.sconto);
        // Sconto "10" gives "10% su ", followed on screen by the tipo field.
        tv.setText(s.sconto+"% su ");

        tv = rowView.findViewById(R.id.tipo);
        tv.setText(s.tipo);

        tv = rowView.findViewById(R.id.sezioniMenu);
        tv.setText("Valido solo per " + s.sezioniMenu);
        // An empty sezioniMenu replaces the "Valido solo per" text with the all-sections label and
        // sets its colour.
        if(s.sezioniMenu.equals("")) {
            tv.setText("Valido per tutte le sezioni");
            tv.setTextColor(Color.parseColor("#333333"));
        }

        tv = rowView.findViewById(R.id.giorniSettimana);
        // Digits are swapped one at a time, and the abbreviations contain no digits, so no replace
        // touches an earlier result. For example, "135" becomes "Lun35", then "Lun Mer5", then
        // "Lun Mer Ven". Characters other than 0 to 6 pass through unchanged.
        String myStr=s.giorniSettimana.replace("0", "Dom").
                replace("1", "Lun").
                replace("2", " Mar").
                replace("3", " Mer").
                replace("4", " Gio").
                replace("5", " Ven").
                replace("6", " Sab");
        tv.setText(myStr);
        Log.i("ALBE myStr)", myStr);

        if(s.abilitato.equals("0")){
            // Alpha 0.4 dims the whole row. Any value other than "0" leaves the row fully opaque.
            rowView.setAlpha(0.4f);
        }

        return rowView;
    }
}
