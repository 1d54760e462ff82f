/*
 * Mutable holder for one record: the constructor takes an int id plus five Strings in the order
 * imagen, rubro, ideal, real, condicion, and each field has a lowercase getter and setter with no
 * validation.
 */
package com.obdavex.alina.Class;

public class ConditionClass {

    private int id;
    private String imagen, rubro, ideal, real, condicion;

    /**
     * Because the five String parameters share one type, a caller that swaps two of them still
     * compiles and silently stores each value in the wrong field.
     */
    public ConditionClass(int id, String imagen, String rubro, String ideal, String real, String condicion) {
        this.id = id;
        this.imagen = imagen;
        this.rubro = rubro;
        this.ideal = ideal;
        this.real = real;
        this.condicion = condicion;
    }

    public String getcondicion() {
        return condicion;
    }

    public void setcondicion(String condicion) {
        this.condicion = condicion;
    }

    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }


    public String getideal() {
        return ideal;
    }

    public void setideal(String ideal) {
        this.ideal = ideal;
    }

    public String getimagen() {
        return imagen;
    }

    public void setimagen(String imagen) {
        this.imagen = imagen;
    }

    public String getreal() {
        return real;
    }

    public void setreal(String real) {
        this.real = real;
    }

    public String getrubro() {
        return rubro;
    }

    public void setrubro(String rubro) {
        this.rubro = rubro;
    }
}
