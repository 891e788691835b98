/*
 * Mutable holder of eight private String fields, each with a getter and setter, and values are
 * stored as given with no parsing or checks. It shares its first seven fields with StolLis but
 * names its last one shot_raqam and has no summa or izox.
 */
package com.ixteria.WisePosAnor.Notes;

public class StolNote {
    private String stol_id;
    private String stol_nomi;
    private String vaqti;
    private String user_id;
    private String zakaz_id;
    private String holati;
    private String fio;
    private String shot_raqam;


    /**
     * All eight parameters are Strings, so the compiler cannot catch two swapped arguments; the
     * last one is stored in shot_raqam.
     */
    public StolNote(String stol_id, String stol_nomi, String vaqti, String user_id, String zakaz_id, String holati, String fio, String shot_raqam) {
        this.stol_id = stol_id;
        this.stol_nomi = stol_nomi;
        this.vaqti = vaqti;
        this.user_id = user_id;
        this.zakaz_id = zakaz_id;
        this.holati = holati;
        this.fio = fio;
        this.shot_raqam=shot_raqam;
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

    public String getShot_raqam() {
        return shot_raqam;
    }

    public void setShot_raqam(String shot_raqam) {
        this.shot_raqam = shot_raqam;
    }

}
