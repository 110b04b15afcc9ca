/*
 * Shows the client list: getView fills a card_clientes row from each Conector_Clientes with id,
 * name and balance, and a tap on a row opens actividad_clientes with that client's id and nombre
 * as extras. It matches Custom_Adapter_Cliente_Prest in layout and binding but starts a different
 * activity and adds no intent flags.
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

public class Custom_Adapter_Clientes extends ArrayAdapter<Conector_Clientes> implements View.OnClickListener {

    Context context;
    int resource;
    ArrayList<Conector_Clientes> conector_clientes;
    private View.OnClickListener listener;

    public Custom_Adapter_Clientes(@NonNull Context context, int resource, @NonNull ArrayList<Conector_Clientes> conector_clientes) {
        super(context, resource, conector_clientes);
        this.conector_clientes=conector_clientes;
        this.context=context;
        this.resource=resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses a recycled row when given; its texts and click listener are replaced below, so it
        // shows and opens the current client.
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
            public void onClick(View v) {

                Bundle bundle= new Bundle();
                // The extras come from the TextViews at tap time, so they match the item last
                // bound to this row.
                bundle.putString("id",_TxtDniLis.getText().toString());
                bundle.putString("nombre",_TxtClienteLis.getText().toString());
                Intent intent=new Intent(getContext(),actividad_clientes.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Passes a click on to the listener from setOnClickListener, if one is set.
        if (listener != null)
            listener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
