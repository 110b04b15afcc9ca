/*
 * Carries one loan row as nine strings: client, name, balance, loan id, next date, pending
 * installments, estado, atraso and loan type, stored once by the constructor and read back
 * unchanged through getters. Nothing is parsed or checked, so numbers and dates keep the text they
 * were built with.
 */
package com.sytatec.pagodiario;

public class Conector_Prestamos {

    private String id_cliente, nombre, saldo, id_prestamo, fecha_proxima, cuotas_pendientes,
     estado, atraso, tipo_prestamo;

    /**
     * tipo_prestamo is the last argument here; all arguments are strings, so a wrong order
     * compiles without error.
     */
    public Conector_Prestamos(String id_cliente, String nombre, String saldo, String id_prestamo,
                              String fecha_proxima, String cuotas_pendientes, String estado,
                              String atraso, String tipo_prestamo) {
        this.id_cliente = id_cliente;
        this.nombre = nombre;
        this.saldo = saldo;
        this.id_prestamo = id_prestamo;
        this.fecha_proxima = fecha_proxima;
        this.cuotas_pendientes = cuotas_pendientes;
        this.estado = estado;
        this.atraso = atraso;
        this.tipo_prestamo = tipo_prestamo;
    }

    public String getTipo_prestamo() {
        return tipo_prestamo;
    }

    public String getId_cliente() {
        return id_cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public String getSaldo() {
        return saldo;
    }

    public String getId_prestamo() {
        return id_prestamo;
    }

    public String getFecha_proxima() {
        return fecha_proxima;
    }

    public String getCuotas_pendientes() {
        return cuotas_pendientes;
    }


    public String getEstado() {
        return estado;
    }

    public String getAtraso() {
        return atraso;
    }
}
