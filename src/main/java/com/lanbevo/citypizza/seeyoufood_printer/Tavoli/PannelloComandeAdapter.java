/*
 * Renders each Tavolo of a list as one row showing its dishes and its order total. getView decodes
 * the packed dish string elencoPietanze into HTML, writing quantity and dish name, then added
 * variations in green and removed ones in red, then an optional grey note. It fills the price view
 * from prezzoComanda through Utility.getPriceFormat.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Tavoli;

import android.content.Context;
import android.text.Html;
import android.util.Log;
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
import java.util.StringTokenizer;

public class PannelloComandeAdapter extends ArrayAdapter<Tavolo> {
    int crtLayout;
    private List<Tavolo> items;
    private Context context;
    private int wCol;
    private CheckedTextView lastChecked;
    public  String typeCaller;




    public PannelloComandeAdapter(Context context, List<Tavolo> items, int wCol, int resource,String caller) {

        super(context, resource, items);
        this.crtLayout = resource;
        this.items = items;
        this.context = context;
        this.wCol =  wCol;
        this.typeCaller = caller;



    }

    /**
     * A new row is inflated on every call and convertView is never reused, so each visible row
     * costs one inflation.
     */
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(crtLayout, parent, false);



        final Tavolo p = items.get(position);

        // Dishes are separated by "%%", each one as qty|name[|variations]
        StringTokenizer st = new StringTokenizer(p.elencoPietanze,"%%");


        // StringTokenizer treats "%%" as a set of delimiter characters, so each single '%'
        // separates dishes and a run of them yields no empty token. Each dish needs at least qty
        // and name, or the second nextToken throws NoSuchElementException. Example:
        // "2|Margherita|olive$1,aglio$0" becomes " 2x Margherita<br/>" followed by a small block
        // holding a green "+olive" line and a red "-aglio" line, each indented by five spaces.
        String strTot = "";

        while(st.hasMoreTokens()) {

            String temp = st.nextToken();

            StringTokenizer st2 = new StringTokenizer(temp,"|");

            String qta = st2.nextToken();
            String strPietanza = st2.nextToken();
            String strVariazioni = "";
            if(st2.hasMoreTokens()) {
                strVariazioni = st2.nextToken();
                StringTokenizer st3 = new StringTokenizer(strVariazioni,",");

                strVariazioni = "";


                while(st3.hasMoreTokens()) {

                    String variazione = st3.nextToken();

                    Log.i("GINGU","strVariazioni --> "+variazione);
                    // Each variation is name$flag, flag "1" means added
                    StringTokenizer st4 = new StringTokenizer(variazione,"$");

                    String nome = st4.nextToken();
                    // Every variation must carry a "$" and a flag after it. Any flag other than
                    // "1", such as "0", is shown as a removal in red.
                    String add = st4.nextToken();

                    if (add.equals("1")) {

                        strVariazioni += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#009933'>+" + nome + "</font><br/>";
                    }
                    else
                    {
                        strVariazioni += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#c7001b'>-" + nome + "</font><br/>";

                    }



                }

                strVariazioni = "<small>"+strVariazioni+"</small>";

            }


            strTot+=" <font color='#dd6567'>"+qta+"x</font> "+strPietanza+"<br/>"+strVariazioni;
        }

        // note must be non-null, because equals is called on it. An empty note adds nothing to the
        // row.
        if (!p.note.equals("")) {

            strTot+="<font color='#999999'><small>Note: "+p.note+"</small></font>";

        }

        TextView tt = (TextView) v.findViewById(R.id.txtNomePietanza);
        tt.setText(Html.fromHtml(strTot));

        TextView tt1 = (TextView) v.findViewById(R.id.txtPrice);



        // Concatenating with "" turns the formatted price into text, so setText takes a
        // CharSequence and never a resource id.
        tt1.setText(""+ Utility.getPriceFormat(p.prezzoComanda));


        return v;

    }

}
