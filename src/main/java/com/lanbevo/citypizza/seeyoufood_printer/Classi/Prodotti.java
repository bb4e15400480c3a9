/*
 * Serializable product record. Price and the esaurito flag are kept as strings and interpreted by
 * ProdottiAdapter, and selezione starts false.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Classi;

import java.io.Serializable;

public class Prodotti implements Serializable {
    public String title;
    public String name;
    public String IDService;
    public String IDResource;
    public String esaurito;
    public String prezzoProd;
    public Boolean selezione=false;

}
