/*
 * Mutable holder for one chat record: the constructor sets id, mensaje, fecha and tipo in that
 * order, and each field's lowercase getter and setter pass values through unchanged, with no
 * checks on null or content.
 */
package com.obdavex.alina.Class;

public class ChatClass {

    private int id;
    private String mensaje, fecha, tipo;

    public ChatClass(int id, String mensaje, String fecha, String tipo) {
        this.id = id;
        this.mensaje = mensaje;
        this.fecha = fecha;
        this.tipo = tipo;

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


    public String getmensaje() {
        return mensaje;
    }

    public void setmensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String gettipo() {
        return tipo;
    }

    public void settipo(String tipo) {
        this.tipo = tipo;
    }
}
