/*
 * Lists payments: getView fills a card_pago_prestamos row from each Conector_Pago_Prestamos,
 * colors the estado text, and makes the row open Actividad_Ticket_Abono for any payment whose
 * shown estado is not 'Pendiente'. The ticket receives the loan number, client id, installment
 * number and amount taken from the row's TextViews, so what the row shows is what the ticket gets.
 * Like the client adapters, it always inflates its own layout whatever resource the constructor
 * got.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class Custom_Adapter_Pago_Pres extends ArrayAdapter<Conector_Pago_Prestamos> implements View.OnClickListener {

    Context context;
    int resource;
    ArrayList<Conector_Pago_Prestamos> conector_pago_prestamos;
    private View.OnClickListener listener;

    public Custom_Adapter_Pago_Pres(@NonNull Context context, int resource, @NonNull ArrayList<Conector_Pago_Prestamos> conector_pago_prestamos) {
        super(context, resource, conector_pago_prestamos);
        this.conector_pago_prestamos =conector_pago_prestamos;
        this.context=context;
        this.resource=resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A recycled row is reused; every text, the estado color and the click listener are set
        // again below, so nothing from its previous item stays.
        if(convertView == null){
            convertView= ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.card_pago_prestamos, parent, false);
        }

        Conector_Pago_Prestamos currentLead = getItem(position);
        final TextView _Txt_numerocuota= (TextView) convertView.findViewById(R.id._Txt_numerocuota);
        _Txt_numerocuota.setText(currentLead.getNumerocuota());

        final TextView _Txt_id_prest= (TextView) convertView.findViewById(R.id._Txt_id_prest);
        // This field shows the payment's own id from getId, while _Txt_id_prestamo below shows the
        // loan id that the ticket receives.
        _Txt_id_prest.setText(currentLead.getId());

        final TextView _Txt_fechapago= (TextView) convertView.findViewById(R.id._Txt_fechapago);
        _Txt_fechapago.setText(currentLead.getFechapago());

        final TextView _Txt_fechaabono= (TextView) convertView.findViewById(R.id._Txt_fechaabono);
        _Txt_fechaabono.setText(currentLead.getFechaabono());

        final TextView _Txt_abono= (TextView) convertView.findViewById(R.id._Txt_abono);
        _Txt_abono.setText(currentLead.getAbono());

        final TextView _Txt_estado= (TextView) convertView.findViewById(R.id._Txt_estado);
        _Txt_estado.setText(currentLead.getEstado());

        // Green for 'Pagada', red for 'Pendiente'. Any other estado gets the default color of the
        // row's other texts, also when the row view is reused. A null estado throws here.
        _Txt_estado.setTextColor(_Txt_fechaabono.getTextColors());
        if (currentLead.getEstado().equals("Pagada")){
            _Txt_estado.setTextColor(Color.parseColor("#35682d"));
        }

        if (currentLead.getEstado().equals("Pendiente")){
            _Txt_estado.setTextColor(Color.parseColor("#FF0000"));
        }

        final TextView _Txt_id_prestamo= (TextView) convertView.findViewById(R.id._Txt_id_prestamo);
        _Txt_id_prestamo.setText(currentLead.getId_prestamo());

        final TextView _Txt_id_cliente= (TextView) convertView.findViewById(R.id._Txt_id_cliente);
        _Txt_id_cliente.setText(currentLead.getId_cliente());

        TextView _Txt_tipo= (TextView) convertView.findViewById(R.id._Txt_tipo);
        _Txt_tipo.setText(currentLead.getTipo());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check uses the displayed text, so only an exact 'Pendiente' blocks the tap;
                // 'Pagada', 'Parcial' or any other value opens the ticket.
                if (!_Txt_estado.getText().toString().equals("Pendiente")) {

                    Bundle bundle = new Bundle();
                    bundle.putString("_TxtNumPrestamo", _Txt_id_prestamo.getText().toString());
                    // Name and cuotasQuePago are sent as empty strings, so the keys exist and
                    // Bundle.getString returns "" for them rather than null.
                    bundle.putString("_TxtNombrePrest", "");
                    bundle.putString("_TxtDniPrestamo", _Txt_id_cliente.getText().toString());
                    bundle.putString("_TxtNumeroCuota",_Txt_numerocuota.getText().toString());
                    // The amount goes as the row's text, exactly as it came from getAbono, without
                    // parsing or formatting.
                    bundle.putString("_TxtMontoAbonar",_Txt_abono.getText().toString());
                    bundle.putString("cuotasQuePago", "");

                    // With SINGLE_TOP and CLEAR_TOP together, an Actividad_Ticket_Abono already in
                    // the task has the activities above it finished and gets this intent through
                    // onNewIntent instead of being recreated.
                    Intent intent = new Intent(getContext(), Actividad_Ticket_Abono.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Forwards a click to the listener given through setOnClickListener; without one it does
        // nothing.
        if (listener != null)
            listener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
