/*
 * Serializable menu section record. selezione starts as false, not null.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Classi;

import java.io.Serializable;

public class Sezioni implements Serializable {
    public String name;
    public String IDService;
    public Boolean selezione=false;
}
