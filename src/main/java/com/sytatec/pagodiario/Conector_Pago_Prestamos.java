/*
 * Carries one loan payment as ten strings fixed at construction and read back through getters,
 * with no parsing or checks, so amounts and dates keep whatever text they were built with.
 * Custom_Adapter_Pago_Pres shows each value in a card and colors the row by estado.
 */
package com.sytatec.pagodiario;

public class Conector_Pago_Prestamos {

    private String id, id_prestamo, id_cliente, fechapago, fechaabono, abono, deuda,
            numerocuota, estado, tipo;

    /**
     * Arguments are positional strings, so swapping two of them still compiles and shows values in
     * the wrong fields.
     */
    public Conector_Pago_Prestamos(String id, String id_prestamo, String id_cliente, String fechapago, String fechaabono,
                                   String abono, String deuda, String numerocuota, String estado, String tipo) {
        this.id = id;
        this.id_prestamo = id_prestamo;
        this.id_cliente = id_cliente;
        this.fechapago = fechapago;
        this.fechaabono = fechaabono;
        this.abono = abono;
        this.deuda = deuda;
        this.numerocuota = numerocuota;
        this.estado = estado;
        this.tipo = tipo;
    }

    public String getId() {
        return id;
    }

    public String getId_prestamo() {
        return id_prestamo;
    }

    public String getId_cliente() {
        return id_cliente;
    }

    public String getFechapago() {
        return fechapago;
    }

    public String getFechaabono() {
        return fechaabono;
    }

    public String getAbono() {
        return abono;
    }

    public String getDeuda() {
        return deuda;
    }

    public String getNumerocuota() {
        return numerocuota;
    }

    public String getEstado() {
        return estado;
    }

    public String getTipo() {
        return tipo;
    }
}
