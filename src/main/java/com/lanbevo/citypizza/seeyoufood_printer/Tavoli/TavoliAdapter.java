/*
 * Lists Tavolo entries by name alone, writing nomeTavolo into the txtTavolo view of the layout
 * given as resource. One row is inflated for each getView call.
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

import java.util.List;

public class TavoliAdapter extends ArrayAdapter<Tavolo> {
    int crtLayout;
    private List<Tavolo> items;
    private Context context;
    private int wCol;
    private CheckedTextView lastChecked;
    public  String typeCaller;




    /**
     * resource is inflated for every row and must hold a TextView with id txtTavolo.
     */
    public TavoliAdapter(Context context, List<Tavolo> items, int wCol, int resource,String caller) {

        super(context, resource, items);
        this.crtLayout = resource;
        this.items = items;
        this.context = context;
        this.wCol =  wCol;
        this.typeCaller = caller;




    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(crtLayout, parent, false);



        // position indexes the same list that ArrayAdapter was given, so both agree on the count
        // and order of rows.
        final Tavolo p = items.get(position);


	    TextView tt = (TextView) v.findViewById(R.id.txtTavolo);
	    tt.setText(p.nomeTavolo);






        return v;

    }

}
