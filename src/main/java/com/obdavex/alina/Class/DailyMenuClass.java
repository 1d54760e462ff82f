/*
 * Mutable holder for one daily menu record: the constructor sets id, tiempo, alimento and color in
 * that order, and the lowercase getters and setters store and return values as given, without
 * checks.
 */
package com.obdavex.alina.Class;

public class DailyMenuClass {

    private int id;
    /**
     * color is kept as a raw String; nothing in this class parses or validates it.
     */
    private String tiempo, alimento, color;

    public DailyMenuClass(int id, String tiempo, String alimento, String color) {
        this.id = id;
        this.tiempo = tiempo;
        this.alimento = alimento;
        this.color = color;
    }

    public String getalimento() {
        return alimento;
    }

    public void setalimento(String alimento) {
        this.alimento = alimento;
    }

    public String getcolor() {
        return color;
    }

    public void setcolor(String color) {
        this.color = color;
    }

    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }

    public String gettiempo() {
        return tiempo;
    }

    public void settiempo(String tiempo) {
        this.tiempo = tiempo;
    }
}
