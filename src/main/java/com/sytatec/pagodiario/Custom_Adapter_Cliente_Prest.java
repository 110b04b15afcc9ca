/*
 * Lists clients for picking one to lend to: getView fills a card_clientes row with each
 * Conector_Clientes' id, name and balance, and a tap opens Actividad_Crear_Prestamo with that
 * client's id and nombre. The row layout is always card_clientes, whatever resource id the
 * constructor got.
 */
package com.sytatec.pagodiario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class Custom_Adapter_Cliente_Prest extends ArrayAdapter<Conector_Clientes> implements View.OnClickListener{

    Context context;
    int resource;
    ArrayList<Conector_Clientes> conector_clientes;
    private View.OnClickListener listener;

    public Custom_Adapter_Cliente_Prest(@NonNull Context context, int resource, @NonNull ArrayList<Conector_Clientes> conector_clientes) {
        super(context, resource, conector_clientes);
        this.conector_clientes=conector_clientes;
        this.context=context;
        this.resource=resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Inflates only when no recycled row is given; a reused row has every text and its click
        // listener set again below.
        if(convertView == null){
            convertView= ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.card_clientes, parent, false);
        }

        Conector_Clientes currentLead=getItem(position);
        final TextView _TxtDniLis= (TextView) convertView.findViewById(R.id._TxtDniLis);
        _TxtDniLis.setText(currentLead.getId_cliente());

        final TextView _TxtClienteLis= (TextView) convertView.findViewById(R.id._TxtClienteLis);
        _TxtClienteLis.setText(currentLead.get_nombre());

        TextView _TxtDeudaLis= (TextView) convertView.findViewById(R.id._TxtDeudaLis);
        _TxtDeudaLis.setText(currentLead.get_saldo());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle= new Bundle();
                // Values are read from the row's TextViews at tap time, and these hold the id and
                // name last bound to that row.
                bundle.putString("id",_TxtDniLis.getText().toString());
                bundle.putString("nombre",_TxtClienteLis.getText().toString());
                Intent intent=new Intent(getContext(),Actividad_Crear_Prestamo.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // Actividad_Crear_Prestamo in the task before that instance receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Forwards a click to the listener set through setOnClickListener and does nothing while
        // none is set.
        if (listener != null)
            listener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
