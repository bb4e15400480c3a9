/*
 * Holds one element of a server JSON array: loadData copies IDSala and Nome at pos into the
 * fields, and on a bad index or missing key it logs and leaves the fields as before.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Modal;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;

public class Sala implements Serializable{
    public String id;
    public String nome;


    public void loadData(JSONArray jsonArray, int pos) {
        try{

            this.id=jsonArray.getJSONObject(pos).getString("IDSala");
            this.nome=jsonArray.getJSONObject(pos).getString("Nome");

        }catch (Exception ex){
            Log.i("CITYPIZZA","Error parse data SALA "+ex.getMessage()+"  "+ex.getStackTrace());
        }
    }
}
