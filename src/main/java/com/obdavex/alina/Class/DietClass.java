/*
 * Mutable holder for one diet record: the constructor sets an int id, three Strings (nombre,
 * fecha, url) and two more ints, and each field has a getter and setter that pass values through
 * without checks.
 */
package com.obdavex.alina.Class;

public class DietClass {

    private int id;
    private String nombre, fecha, url;
    /**
     * numero_dieta and num_general_dieta are independent ints; nothing in this class relates one
     * to the other or bounds their range.
     */
    private int numero_dieta,num_general_dieta;

    public DietClass(int id, String nombre, String fecha, String url, int numero_dieta, int num_general_dieta) {
        this.id = id;
        this.nombre = nombre;
        this.fecha = fecha;
        this.url = url;
        this.numero_dieta = numero_dieta;
        this.num_general_dieta = num_general_dieta;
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

    public int getnumero_dieta() {
        return numero_dieta;
    }

    public void setnumero_dieta(int numero_dieta) {
        this.numero_dieta = numero_dieta;
    }

    public int getnum_general_dieta() {
        return num_general_dieta;
    }

    public void setnum_general_dieta(int num_general_dieta) {
        this.num_general_dieta = num_general_dieta;
    }
}
