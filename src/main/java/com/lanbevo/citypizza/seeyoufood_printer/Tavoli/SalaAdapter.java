/*
 * Binds a list of Sala to one layout, writing each Sala's nome into the txtSala text view. getView
 * builds the view for the selected item and getDropDownView builds each row of the dropdown list.
 * Both inflate the same resource, so the closed and open states look alike.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbevo.citypizza.seeyoufood_printer.Modal.Sala;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.util.List;

public class SalaAdapter extends ArrayAdapter<Sala> {
    int crtLayout;
    private List<Sala> items;
    private Context context;
    private int wCol;
    private CheckedTextView lastChecked;
    public  String typeCaller;




    /**
     * resource is both the layout passed to ArrayAdapter and the one inflated below. It must
     * contain a TextView with id txtSala, or setText has no view to work on.
     */
    public SalaAdapter(Context context, List<Sala> items, int wCol, int resource, String caller) {

        super(context, resource, items);
        this.crtLayout = resource;
        this.items = items;
        this.context = context;
        this.wCol =  wCol;
        this.typeCaller = caller;




    }

    /**
     * Overridden so that dropdown rows show nome in txtSala instead of ArrayAdapter's default text
     * for the item.
     */
    @Override
    public View getDropDownView(int position,  View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(crtLayout, parent, false);



        final Sala p = items.get(position);


        TextView tt = (TextView) v.findViewById(R.id.txtSala);
        tt.setText(p.nome);



        return v;

    }

    /**
     * Every call inflates a new view, and convertView is not reused.
     */
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(crtLayout, parent, false);



        final Sala p = items.get(position);


	    TextView tt = (TextView) v.findViewById(R.id.txtSala);
	    tt.setText(p.nome);






        return v;

    }

}
