/*
 * Mutable holder for one product, read by FragmentTaomMenu: menu_id ties it to a MenuListNote
 * category, and a yulduz equal to "1" puts it in the btn_yulduzcha list. Every field is a String
 * except qoldiq, which is a double. The constructor and setters store values as given, with no
 * parsing or null checks.
 */
package com.ixteria.WisePosAnor.Notes;

public class ProductNote {
    private String id ;
    private String menu_id;
    private String taom_id;
    private String taom_nomi;
    private String narxi;
    private String izox;
    private String rasm;
    private String yulduz;
    private String bez_foiz;
    private double qoldiq;
    private String bez_qoldiq;


    /**
     * Ten of the eleven parameters are Strings, so swapping two of them still compiles. Callers
     * must keep this order, with qoldiq tenth, between bez_foiz and bez_qoldiq.
     */
    public ProductNote(String id, String menu_id, String taom_id, String taom_nomi, String narxi, String izox, String rasm, String yulduz, String bez_foiz, double qoldiq, String bez_qoldiq) {
        this.id = id;
        this.menu_id = menu_id;
        this.taom_id = taom_id;
        this.taom_nomi = taom_nomi;
        this.narxi = narxi;
        this.izox = izox;
        this.rasm = rasm;
        this.yulduz = yulduz;
        this.bez_foiz = bez_foiz;
        this.qoldiq = qoldiq;
        this.bez_qoldiq = bez_qoldiq;
    }

    public String getBez_foiz() {
        return bez_foiz;
    }

    public void setBez_foiz(String bez_foiz) {
        this.bez_foiz = bez_foiz;
    }



    public double getQoldiq() {
        return qoldiq;
    }

    public void setQoldiq(double qoldiq) {
        this.qoldiq = qoldiq;
    }

    public String getBez_qoldiq() {
        return bez_qoldiq;
    }

    public void setBez_qoldiq(String bez_qoldiq) {
        this.bez_qoldiq = bez_qoldiq;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getTaom_id() {
        return taom_id;
    }

    public void setTaom_id(String taom_id) {
        this.taom_id = taom_id;
    }

    public String getTaom_nomi() {
        return taom_nomi;
    }

    public void setTaom_nomi(String taom_nomi) {
        this.taom_nomi = taom_nomi;
    }

    public String getNarxi() {
        return narxi;
    }

    public void setNarxi(String narxi) {
        this.narxi = narxi;
    }

    public String getIzox() {
        return izox;
    }

    public void setIzox(String izox) {
        this.izox = izox;
    }

    public String getRasm() {
        return rasm;
    }

    public void setRasm(String rasm) {
        this.rasm = rasm;
    }

    public String getYulduz() {
        return yulduz;
    }

    public void setYulduz(String yulduz) {
        this.yulduz = yulduz;
    }



}
