/*
 * Lists drivers as rows of name and phone number, inflated from model_teman with both text fields
 * cached in ViewHolder. Each row's click handler writes a friend record for the signed-in user and
 * then opens MessageActivity for that driver. The list is kept by reference and read on every
 * bind.
 */
package com.renrotec.ridriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.activity.MessageActivity;
import com.renrotec.ridriver.model.DriverModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drivers found by phone number. Tapping one saves them as a friend under
 * driver/{my email}/teman/{their email} and opens the conversation with them.
 */
public class TemanAdapter extends RecyclerView.Adapter<TemanAdapter.ViewHolder> {

    private List<DriverModel> driverModels;
    private Context context;

    public TemanAdapter(List<DriverModel> driverModels, Context context) {
        this.driverModels = driverModels;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_teman, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the anonymous click listener can read the driver bound to this row.
        final DriverModel driverModel = driverModels.get(position);

        holder.nama.setText(driverModel.getNama());
        holder.nomor.setText(driverModel.getNoHp());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signed-in user's email, not the uid, is the parent document id, matching the
                // email used as the friend's document id.
                String myAkun = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, Object> teman = new HashMap<>();
                teman.put("email", driverModel.getEmail());
                teman.put("nama", driverModel.getNama());
                // set replaces the whole document, so tapping the same driver again rewrites the
                // same two fields instead of adding a duplicate; the write is not awaited and the
                // screen opens at once.
                FirebaseFirestore.getInstance().collection("driver").document(myAkun)
                        .collection("teman").document(driverModel.getEmail()).set(teman);

                // The userid extra carries the driver's email, and teman is passed as the string
                // "true", not a boolean.
                Intent intent = new Intent(context, MessageActivity.class);
                intent.putExtra("userid", driverModel.getEmail());
                intent.putExtra("nomor", driverModel.getNoHp());
                intent.putExtra("teman", "true");
                // NEW_TASK lets startActivity run from a Context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", "teman");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return driverModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama, nomor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nama = itemView.findViewById(R.id.teman_nama);
            nomor = itemView.findViewById(R.id.teman_nomor);
        }
    }
}
