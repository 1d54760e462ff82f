/*
 * Mutable holder for one appointment record: the constructor sets id, fecha, estatus and numero in
 * that order, and the lowercase getters and setters pass values through unchanged.
 */
package com.obdavex.alina.Class;

public class MyAppointmentsClass {

    private int id;
    /**
     * numero is a String here, unlike the int numero in TrackingClass, so it is never parsed or
     * range-checked.
     */
    private String fecha,estatus,numero;

    public MyAppointmentsClass(int id, String fecha, String estatus, String numero) {
        this.id = id;
        this.fecha = fecha;
        this.estatus = estatus;
        this.numero = numero;
    }

    public String getestatus() {
        return estatus;
    }

    public void setestatus(String estatus) {
        this.estatus = estatus;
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


    public String getnumero() {
        return numero;
    }

    public void setnumero(String numero) {
        this.numero = numero;
    }
}
