/*
 * Mutable holder for one tracking record with an int id, an int numero and a String fecha;
 * getNumero uses a capital N while the other accessors are lowercase.
 */
package com.obdavex.alina.Class;

public class TrackingClass {

    private int id,numero;
    private String fecha;

    public TrackingClass(int id, int numero, String fecha) {
        this.id = id;
        this.numero = numero;
        this.fecha = fecha;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public String getfecha() {
        return fecha;
    }

    public void setfecha(String fecha) {
        this.fecha = fecha;
    }

    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }

}
