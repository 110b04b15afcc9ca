/*
 * Holds one client's id, name and balance as plain strings given to the constructor, which the
 * client list adapters read through its getters to fill each row.
 */
package com.sytatec.pagodiario;

public class Conector_Clientes {
    private String id_cliente,_nombre, _saldo,_tlf;

    public Conector_Clientes(String id_cliente, String nombre, String saldo) {
        this.id_cliente = id_cliente;
        this._nombre = nombre;
        this._saldo= saldo;
    }

    public String get_nombre(){
        return _nombre;
    }

    public String getId_cliente(){
        return id_cliente;
    }

    public String get_saldo(){
        return _saldo;
    }
}
