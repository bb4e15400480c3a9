/*
 * Builds an ingredient record from the JSON object at index i of an array: name, id, type, an
 * exclusive flag, and an active flag that also sets the price. Parsing stops at the first failure,
 * which is logged. The el view field is not set here.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.util.Log;
import android.widget.CheckedTextView;

import java.io.Serializable;

import org.json.JSONArray;

public class Ingrediente implements Serializable {

    public String nome;
    public String id;
    public CheckedTextView el;
    public Boolean diBase;
    public Boolean active;
    public double prezzo;

    public String IDTipoIngrediente;
    public String TipoIngrediente;

    public Boolean isEsclusive;

    public void loadData(JSONArray listaR,int i) {
        try {

            nome        = listaR.getJSONObject(i).getString("Name");
            id          = listaR.getJSONObject(i).getString("IDIngrediente");

            // Active "0" makes the ingredient neither base nor active; any other value, e.g. "1",
            // makes it both.
            if (listaR.getJSONObject(i).getString("Active").equals("0")) {
                diBase = false;
                active = false;
            } else {
                diBase = true;
                active = true;
            }
            // Base ingredients cost 0 and Prezzo is not read. For others, Prezzo must parse as a
            // number, or the exception skips the type and Molteplicita fields.
            if(diBase == true){
                prezzo = 0;
            } else {
                prezzo = Double.parseDouble(listaR.getJSONObject(i).getString("Prezzo"));
            }

            IDTipoIngrediente   = listaR.getJSONObject(i).getString("IDTipoIngrediente");
            TipoIngrediente     = listaR.getJSONObject(i).getString("TipoIngrediente");


            // Only Molteplicita "S" sets isEsclusive true.
            if (listaR.getJSONObject(i).getString("Molteplicita").equals("S")) {
                isEsclusive = true;
            } else {
                isEsclusive = false;
            }

        } catch (Exception ex){
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }

}
