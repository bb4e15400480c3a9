/*
 * Turns each Ordine in the list into a ListView row, copying its date-time, number, delivery time,
 * total, customer name, phone, invoice flag and status into the text fields of the inflated
 * layout. Status and invoice codes become Italian labels, and optional fields are hidden when
 * empty or not requested.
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

import com.lanbevo.citypizza.seeyoufood_printer.Ordine;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.util.List;

public class OrdiniAdapter extends ArrayAdapter<Ordine> {
    private List<Ordine> items;
    int crtLayout;
    private Context context;
    //CUSTOM ADAPTER
    public OrdiniAdapter(Context context, List<Ordine> items, int layout) {
        // The list given to super drives getCount, and getView reads the same reference from
        // items, so positions in both agree.
        super(context, layout, items);
        this.crtLayout = layout;
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used. attachToRoot is false
        // so that the ListView adds the view itself.
        View rowView = inflater.inflate(crtLayout, parent, false);

        Ordine o = items.get(position);

        TextView tv = rowView.findViewById(R.id.dataOra);
        tv.setText(o.dataora);

        tv=rowView.findViewById(R.id.IDOrdine);
        // For id "57" the field reads "N.57".
        tv.setText("N."+o.id);
        Log.i("ALBE o.id)",o.id);

        tv=rowView.findViewById(R.id.tempoConsegna);
        tv.setText(o.orario.value);

        tv= rowView.findViewById(R.id.prezzoTotale);
        // The total is shown with two decimals in the default locale, so 12.5 shows as "Tot. 12.50
        // €", or with a comma where the locale uses one.
        tv.setText("Tot. "+String.format("%.2f",  o.total)+ " €");

        tv = rowView.findViewById(R.id.nominativo);
        tv.setText(o.user.nome+" "+o.user.cognome);

        tv = rowView.findViewById(R.id.fattura);
        tv.setText(o.richiediFattura);
        // Only "1" keeps the field, relabelled. Any other value, including the raw text just set,
        // ends with the view gone.
        if(o.richiediFattura.equals("1")){
            tv.setText("Fattura richiesta");
        }else
            tv.setVisibility(View.GONE);

        tv = rowView.findViewById(R.id.telefono);
        tv.setText("Tel "+o.user.phone);
        // The "Tel " text is set before the check, but an empty phone hides the field entirely.
        if(o.user.phone.equals(""))
            tv.setVisibility(View.GONE);

        tv = rowView.findViewById(R.id.loStato);
        tv.setText(o.status);
        // Codes "1" and "5" each get a label and their own colour. Any other code stays as the raw
        // string in the layout's default colour.
        if(o.status.equals("1")) {
            tv.setText("Ordine Ricevuto");
            tv.setTextColor(Color.parseColor("#347336"));
        }else if(o.status.equals("5")) {
            tv.setText("Ordine Annullato");
            tv.setTextColor(Color.parseColor("#B61515"));
        }
        return rowView;
    }
}
