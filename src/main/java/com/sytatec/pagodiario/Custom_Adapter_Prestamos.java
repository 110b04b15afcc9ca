/*
 * Shows each loan as a card in a list and opens a payment screen when a card is tapped. The
 * ArrayAdapter holds the Conector_Prestamos items, and getView fills a card_prestamos layout from
 * the item at the requested position. The card colour is chosen from the item's getAtraso value. A
 * click listener attached to each row copies the shown texts into a Bundle. It then starts
 * ActividadPagos for loans of type "diario" and ActividadPagoSimple for any other type.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

/**
 * Besides adapting the list, the class acts as a View.OnClickListener that only relays clicks to
 * the listener registered through setOnClickListener.
 */
public class Custom_Adapter_Prestamos extends ArrayAdapter<Conector_Prestamos> implements View.OnClickListener{
    /**
     * This is the same list reference passed to the ArrayAdapter super constructor, so the adapter
     * and this field share one list.
     */
    ArrayList<Conector_Prestamos> conector_prestamos;
    Context context;
    int resource;
    private View.OnClickListener listener;
    public Custom_Adapter_Prestamos(Context context, int resource, ArrayList<Conector_Prestamos> objects) {
        super(context, resource, objects);
        this.conector_prestamos = objects;
        this.context = context;
        this.resource = resource;
    }

    //getView es el encargado de represntar la informacion en el view
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //proceso de inflado
        if(convertView == null) {
            // A new card is inflated only when the list has no recycled view to hand over. Passing
            // parent with false takes its layout params without attaching, because the list view
            // adds the row itself.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.card_prestamos,parent,false);
        }

        //obtener el objeto
        Conector_Prestamos conector_prestamos = getItem(position);
        //representa la informacion (renderizar)
        final TextView _TxtNumPrestamo   = convertView.findViewById(R.id._TxtNumPrestamo);
        _TxtNumPrestamo.setText(conector_prestamos.getId_prestamo());

        final TextView _TxtDniPrestamo   = convertView.findViewById(R.id._TxtDniPrestamo);
        _TxtDniPrestamo.setText(conector_prestamos.getId_cliente());

        final TextView _TxtDeuda   = convertView.findViewById(R.id._TxtDeuda);
        _TxtDeuda.setText(conector_prestamos.getSaldo());

        final TextView _TxtNombrePrest   = convertView.findViewById(R.id._TxtNombrePrest);
        _TxtNombrePrest.setText(conector_prestamos.getNombre());

        final TextView _TxtFechaProxima = convertView.findViewById(R.id._TxtFechaProxima);
        _TxtFechaProxima.setText(conector_prestamos.getFecha_proxima());

        final TextView _TxtCuotasPend = convertView.findViewById(R.id._TxtCuotasPend);
        _TxtCuotasPend.setText(conector_prestamos.getCuotas_pendientes());

        final TextView _TxtEstadoPrestamos = convertView.findViewById(R.id._TxtEstadoPrestamos);
        _TxtEstadoPrestamos.setText(conector_prestamos.getEstado());

        final TextView _Txt_Tipo_PrestamoP = convertView.findViewById(R.id._Txt_Tipo_PrestamoP);
        _Txt_Tipo_PrestamoP.setText(conector_prestamos.getTipo_prestamo());

        final CardView _CardPrestamos   = convertView.findViewById(R.id._CardPrestamos);
        // The colour is reset to white first because a recycled card still carries the colour of
        // the loan it showed before.
        _CardPrestamos.setCardBackgroundColor(Color.WHITE);

        // getAtraso is compared case-sensitively against "hoy", "Si" and "Proximo", and each value
        // sets its own colour. The three strings differ, so at most one branch applies, and any
        // other value leaves the card white.
        if(conector_prestamos.getAtraso().equals("hoy")){
            _CardPrestamos.setCardBackgroundColor(Color.rgb(255,248,140));
        }

        if(conector_prestamos.getAtraso().equals("Si")){
            _CardPrestamos.setCardBackgroundColor(Color.rgb(255,162,140));
        }

        if(conector_prestamos.getAtraso().equals("Proximo")){
            _CardPrestamos.setCardBackgroundColor(Color.rgb(153,255,153));
        }

        // A new listener replaces the old one on every getView call, so a recycled row always
        // opens the loan it now shows. It reads the final TextViews captured for this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Paso de Informacion en extra a otro Activity
                Bundle extras = new Bundle();

                // The extras carry the text currently shown in the card, not the fields of the
                // object. Each key is spelled like the view id it is read from.
                extras.putString("_TxtNumPrestamo", _TxtNumPrestamo.getText().toString());
                extras.putString("_TxtNombrePrest", _TxtNombrePrest.getText().toString());
                extras.putString("_TxtCuotasPend", _TxtCuotasPend.getText().toString());
                extras.putString("_TxtDeuda", _TxtDeuda.getText().toString());
                extras.putString("_TxtDniPrestamo", _TxtDniPrestamo.getText().toString());
                extras.putString("_Txt_Tipo_PrestamoP",_Txt_Tipo_PrestamoP.getText().toString());

                // Only the exact string "diario" goes to ActividadPagos. Any other loan type,
                // including a different capitalisation, opens ActividadPagoSimple.
                if (conector_prestamos.getTipo_prestamo().equals("diario"))
                {
                    // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already
                    // in the task. Android finishes the activities above it and delivers the new
                    // extras through onNewIntent instead of stacking a second copy.
                    Intent intent = new Intent(getContext(), ActividadPagos.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getContext(), ActividadPagoSimple.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }



            }
        });

        //retornar la vista
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are passed on only when an outer listener has been set; with none, they are
        // dropped.
        if( listener != null)
            listener.onClick(v);
    }

    /**
     * Only the adapter-level onClick above uses this listener; the per-row listeners set in
     * getView do not call it.
     */
    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }
}
