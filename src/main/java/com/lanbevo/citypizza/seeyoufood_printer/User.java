/*
 * Holds a customer's identity and contact data. Every field starts as an empty string, so reading
 * one never gives null unless null is assigned. Ordine.loadData sets only nome, cognome, phone and
 * address.
 */
package com.lanbevo.citypizza.seeyoufood_printer;

import java.io.Serializable;

public class User implements Serializable {
    public String id = "";
    public String email = "";
    public String nome = "";
    public String cognome = "";
    public String phone = "";
    public String token = "";
    public String role = "";
    public String address = "";

    public User() {

    }

    public void initData(String id, String nome, String email, String token, String role, String phone, String cognome, String address) {
        this.id = id;
        this.nome = nome;
        this.email=email;
        this.token = token;
        this.role = role;
        this.phone = phone;
        this.cognome = cognome;
        this.address = address;
    }
}
