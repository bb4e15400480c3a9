/*
 * Shows one row for each merged table entry built by PannelloTavoliActivity: the table name, the
 * number of merged orders and the summed total. When countComande is 0, the row hides the count
 * and shows "In attesa..." instead of the price.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.Modal.Tavolo;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import java.util.List;

public class PannelloTavoliAdapter  extends ArrayAdapter<Tavolo> {
    int crtLayout;
    private List<Tavolo> items;
    private Context context;
    private int wCol;
    private CheckedTextView lastChecked;
    public  String typeCaller;




    public PannelloTavoliAdapter(Context context, List<Tavolo> items, int wCol, int resource,String caller) {

        super(context, resource, items);
        this.crtLayout = resource;
        this.items = items;
        this.context = context;
        this.wCol =  wCol;
        this.typeCaller = caller;




    }

    /**
     * A fresh row is inflated on every call, so convertView plays no part.
     */
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(crtLayout, parent, false);



        final Tavolo p = items.get(position);


	    TextView tt = (TextView) v.findViewById(R.id.txtNomePietanza);
	    tt.setText(p.nomeTavolo);

        TextView tt0 = (TextView) v.findViewById(R.id.txtNumComande);
        tt0.setText(""+p.countComande);

	    TextView tt1 = (TextView) v.findViewById(R.id.txtImportoTotale);
	    // This text is set first and is replaced just below when countComande is 0.
	    tt1.setText(""+ Utility.getPriceFormat(p.prezzoComanda));

        // countComande is 0 only when the entry's first order had no products and no later order
        // was merged into it. For example, a table holding one empty order shows "In attesa...".
        if (p.countComande==0) {
            tt0.setVisibility(View.INVISIBLE);
            tt1.setText("In attesa...");
        }
        else {
            tt0.setVisibility(View.VISIBLE);
        }






        return v;

    }

}
