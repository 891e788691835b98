/*
 * Mutable holder of ten private String fields, each with a getter and setter. Its first seven
 * fields match StolNote's; it then adds shot_nomer, summa and izox, where StolNote has only
 * shot_raqam. Values are stored as given, with no parsing or checks.
 */
package com.ixteria.WisePosAnor.Notes;

public class StolLis {
    private String stol_id;
    private String stol_nomi;
    private String vaqti;
    private String user_id;
    private String zakaz_id;
    private String holati;
    private String fio;
    private String shot_nomer;
    private String summa;
    private String izox;



    /**
     * All ten parameters are Strings, so a swapped pair still compiles. The leading order stol_id,
     * stol_nomi, vaqti, user_id, zakaz_id, holati, fio matches StolNote's constructor, followed by
     * shot_nomer, summa and izox.
     */
    public StolLis(String stol_id, String stol_nomi, String vaqti, String user_id, String zakaz_id, String holati, String fio, String shot_nomer, String summa, String izox) {
        this.stol_id = stol_id;
        this.stol_nomi = stol_nomi;
        this.vaqti = vaqti;
        this.user_id = user_id;
        this.zakaz_id = zakaz_id;
        this.holati = holati;
        this.fio = fio;
        this.shot_nomer = shot_nomer;
        this.summa = summa;
        this.izox = izox;
    }

    public String getIzox() {
        return izox;
    }

    public void setIzox(String izox) {
        this.izox = izox;
    }

    public String getStol_id() {
        return stol_id;
    }

    public void setStol_id(String stol_id) {
        this.stol_id = stol_id;
    }

    public String getStol_nomi() {
        return stol_nomi;
    }

    public void setStol_nomi(String stol_nomi) {
        this.stol_nomi = stol_nomi;
    }

    public String getVaqti() {
        return vaqti;
    }

    public void setVaqti(String vaqti) {
        this.vaqti = vaqti;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getZakaz_id() {
        return zakaz_id;
    }

    public void setZakaz_id(String zakaz_id) {
        this.zakaz_id = zakaz_id;
    }

    public String getHolati() {
        return holati;
    }

    public void setHolati(String holati) {
        this.holati = holati;
    }

    public String getFio() {
        return fio;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public String getShot_nomer() {
        return shot_nomer;
    }

    public void setShot_nomer(String shot_nomer) {
        this.shot_nomer = shot_nomer;
    }

    public String getSumma() {
        return summa;
    }

    public void setSumma(String summa) {
        this.summa = summa;
    }


}
