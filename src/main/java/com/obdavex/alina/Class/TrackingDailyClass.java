/*
 * Mutable holder for one daily tracking record: the constructor takes id and five Strings in the
 * order nombre, cantidad, equivalencia, color, archivo, and the getters and setters store and
 * return them without checks.
 */
package com.obdavex.alina.Class;

public class TrackingDailyClass {

    private int id;
    /**
     * cantidad and equivalencia are Strings, so nothing here parses them as numbers; the accessors
     * for these five fields are capitalized while getid and setid are not.
     */
    private String nombre, cantidad, equivalencia, color,archivo;

    public TrackingDailyClass(int id, String nombre, String cantidad, String equivalencia, String color, String archivo) {
        this.id = id;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.equivalencia = equivalencia;
        this.color = color;
        this.archivo = archivo;


    }

    public String getArchivo() {
        return archivo;
    }

    public void setArchivo(String archivo) {
        this.archivo = archivo;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEquivalencia() {
        return equivalencia;
    }

    public void setEquivalencia(String equivalencia) {
        this.equivalencia = equivalencia;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }
}
