/*
 * Serializable discount rule with every value held as a string, as ScontiAdapter shows it. sezioni
 * starts as an empty list, not null.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Classi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sconti implements Serializable {

    public String oraInizio;
    public String oraFine;
    public String sconto;
    public String sezioniMenu;
    public String tipo;
    public String giorniSettimana;
    public String abilitato;
    public String IDScontistica;
    public List<Sezioni> sezioni = new ArrayList<>();
}
