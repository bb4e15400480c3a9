/*
 * Draws each Sezioni as a CheckedTextView row whose colours follow its selezione flag, then sets
 * the section name. The flag is read on every getView, so after selezione changes on an item, the
 * next redraw of that row shows the new colours.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.lanbevo.citypizza.seeyoufood_printer.Classi.Sezioni;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.util.List;

public class SezioniAdapter extends ArrayAdapter<Sezioni> {
    private List<Sezioni> items;
    private Context context;
    int crtLayout;

    public SezioniAdapter(Context context, List<Sezioni> items, int layout) {
        super(context, layout, items);
        this.crtLayout = layout;
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(crtLayout, parent, false);

        Sezioni s = items.get(position);
       // Selected and unselected rows swap the same light colour between background and text.
       // selezione is a Boolean unboxed here, so a null value would throw, though Sezioni starts
       // it as false.
       if(s.selezione){
           CheckedTextView tv = rowView.findViewById(R.id.nomeSezione);
       tv.setBackgroundColor(Color.parseColor("#94446c"));
           tv.setTextColor(Color.parseColor("#F4F1F1"));
       } else {
           CheckedTextView tv = rowView.findViewById(R.id.nomeSezione);
           tv.setBackgroundColor(Color.parseColor("#F4F1F1"));
           tv.setTextColor(Color.parseColor("#000000"));
       }
        // The name is set after the colour branch, for both states.
        CheckedTextView tv = rowView.findViewById(R.id.nomeSezione);
        tv.setText(s.name);
        Log.i("ALB3","RESULT di s.selezione:"+s.selezione );

        return rowView;
    }
}
