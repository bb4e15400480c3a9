/*
 * Holds a delivery time option read from the JSON object at index i: its id and time text.
 * oradisable is never set here, and testoStampa starts empty.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class Orario implements Serializable {

    //orario
    public String id;
    public String value;
    public String oradisable;
    public String testoStampa = "";

    public void loadData(JSONArray listaR,int i) {
        try {

            id          = listaR.getJSONObject(i).getString("IDTempoConsegna");
            value       = listaR.getJSONObject(i).getString("Tempo");

        } catch (Exception ex){
            // Fields not yet read keep their previous values.
            Log.i("CITYPIZZA","Error parse data"+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }
}
