/*
 * Mutable holder for one document record with plain getters and setters;
 * GenericDocuments.mostrarLista builds one per element of the server's data array.
 */
package com.obdavex.alina.Class;

public class DocumentsClass {

    private int id;
    private String fecha, nombre, url;

    /**
     * Since the three String parameters share a type, swapping two of them compiles and silently
     * mislabels fields.
     */
    public DocumentsClass(int id, String fecha, String nombre, String url) {
        this.id = id;
        this.fecha = fecha;
        this.nombre = nombre;
        this.url = url;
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

    public String getnombre() {
        return nombre;
    }

    public void setnombre(String nombre) {
        this.nombre = nombre;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }
}
