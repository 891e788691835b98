/*
 * Mutable holder whose fields are all public Strings, so they can be read and written directly or
 * through the getters and setters. Nothing is parsed or checked, so soni and narxi stay as passed.
 */
package com.ixteria.WisePosAnor.Notes;

public class Sotuv {
    public String user_id;
    public String taom_id;
    public String Nomi;
    public String  zakaz_id;
    public String soni;
    public String narxi;
    public String vaqti;

    /**
     * The parameter order differs from the field order: zakaz_id comes second here but fourth
     * among the fields, so positional callers must follow this signature rather than the
     * declarations.
     */
    public Sotuv(String userid, String zakaz_id, String taom_id, String nomi, String soni, String narxi, String vaqti){
        this.user_id=userid;
        this.taom_id=taom_id;
        this.Nomi=nomi;
        this.zakaz_id=zakaz_id;
        this.soni=soni;
        this.narxi=narxi;
        this.vaqti=vaqti;
    }

    public String getTaom_id() {
        return taom_id;
    }

    public void setTaom_id(String taom_id) {
        this.taom_id = taom_id;
    }

    public String getZakaz_id() {
        return zakaz_id;
    }

    public void setZakaz_id(String zakaz_id) {
        this.zakaz_id = zakaz_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getSoni() {
        return soni;
    }

    public void setSoni(String soni) {
        this.soni = soni;
    }

    public String getNarxi() {
        return narxi;
    }

    public void setNarxi(String narxi) {
        this.narxi = narxi;
    }

    public String getVaqti() {
        return vaqti;
    }

    public void setVaqti(String vaqti) {
        this.vaqti = vaqti;
    }
}
