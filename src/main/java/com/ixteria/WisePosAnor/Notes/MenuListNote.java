/*
 * Holds a menu_id and a menu_nomi. FragmentTaomMenu matches products to a category by comparing
 * this menu_id with ProductNote's menu_id, and shows menu_nomi as the dialog heading.
 */
package com.ixteria.WisePosAnor.Notes;

public class MenuListNote {
    private String menu_id;
    private String menu_nomi;

    public MenuListNote(String menu_id, String menu_nomi) {
        this.menu_id = menu_id;
        this.menu_nomi = menu_nomi;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getMenu_nomi() {
        return menu_nomi;
    }

    public void setMenu_nomi(String menu_nomi) {
        this.menu_nomi = menu_nomi;
    }
}
