/*
 * Holds one shared Sconti in a single instance, created on the first mem() call.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Classi;

public class Prova {
    private static Prova _instance;
    public Sconti sconto;
    public static Prova mem(){
        if(_instance == null)
            _instance=new Prova();
            return _instance;
    }
}
