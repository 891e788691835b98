/*
 * Mutable holder of twelve String fields, all public, so code can read and write them directly as
 * well as through the getters and setters. Nothing is parsed or checked: Soni, Narxi and foiz stay
 * Strings exactly as passed.
 */
package com.ixteria.WisePosAnor.Notes;

public class Zakaz_note {
  public   String Id;
  public   String zakaz_id;
  public   String taom_id;
  public   String Soni;
  public   String Narxi;
  public   String vaqti;
  public   String Nomi;
  public   String user_id;
  public String foiz;
  public String fio;
  public String izox;
  public String usluga;

    /**
     * The parameters follow the field declaration order, id first and usluga last, and since all
     * twelve are Strings a swapped pair still compiles. Java names are case-sensitive, so id and
     * Id are different names and the unqualified assignments reach the fields.
     */
    public Zakaz_note(String id, String zakaz_id, String taom_id, String soni, String narxi, String vaqti, String nomi, String user_id, String foiz, String fio, String izox, String usluga) {
        Id = id;
        this.zakaz_id = zakaz_id;
        this.taom_id = taom_id;
        Soni = soni;
        Narxi = narxi;
        this.vaqti = vaqti;
        Nomi = nomi;
        this.user_id = user_id;
        this.foiz = foiz;
        this.fio = fio;
        this.izox = izox;
        this.usluga = usluga;
    }

    public String getUsluga() {
        return usluga;
    }

    public void setUsluga(String usluga) {
        this.usluga = usluga;
    }

    public String getId() {
        return Id;
    }

    /**
     * Id, Soni, Narxi and Nomi differ from their setter parameters only by case, which is why
     * these setters work without this.
     */
    public void setId(String id) {
        Id = id;
    }

    public String getZakaz_id() {
        return zakaz_id;
    }

    public void setZakaz_id(String zakaz_id) {
        this.zakaz_id = zakaz_id;
    }

    public String getTaom_id() {
        return taom_id;
    }

    public void setTaom_id(String taom_id) {
        this.taom_id = taom_id;
    }

    public String getSoni() {
        return Soni;
    }

    public void setSoni(String soni) {
        Soni = soni;
    }

    public String getNarxi() {
        return Narxi;
    }

    public void setNarxi(String narxi) {
        Narxi = narxi;
    }

    public String getVaqti() {
        return vaqti;
    }

    public void setVaqti(String vaqti) {
        this.vaqti = vaqti;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFoiz() {
        return foiz;
    }

    public void setFoiz(String foiz) {
        this.foiz = foiz;
    }

    public String getFio() {
        return fio;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public String getIzox() {
        return izox;
    }

    public void setIzox(String izox) {
        this.izox = izox;
    }
}
