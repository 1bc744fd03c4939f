/*
 * Shows the caller's list of IklanModel items as cards, each with its title, a price formatted for
 * the Indonesian locale, a location, a coloured condition badge and a masked image. Each card can
 * open a detail screen, an edit screen or a delete flow. The list given to the constructor is held
 * as is, read by getItemCount and onBindViewHolder, and shrunk by a successful Firestore delete,
 * after which every row is rebound. Delete puts up a progress dialog and a confirmation dialog
 * together. The progress dialog is closed by "Tidak" or by the outcome of the delete.
 */
package com.renrotec.ridriver.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.activity.DetailIklanActivity;
import com.renrotec.ridriver.activity.TambahIklanActivity;
import com.renrotec.ridriver.model.IklanModel;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class IklanSayaAdapter extends RecyclerView.Adapter<IklanSayaAdapter.ViewHolder> {

    /**
     * Assigned, not copied, so the item the delete handler removes also leaves the caller's list.
     */
    private List<IklanModel> iklanModelList;
    private Context context ;
    /**
     * Read only by the delete flow, which targets the "iklan" collection.
     */
    private FirebaseFirestore firestoreDB;

    public IklanSayaAdapter(List<IklanModel> iklanModelList, Context context, FirebaseFirestore firestoreDB) {
        this.iklanModelList = iklanModelList;
        this.context = context;
        this.firestoreDB = firestoreDB;
    }

    @Override
    public int getItemCount() {
        return iklanModelList.size();
    }

    @NonNull
    @Override
    public IklanSayaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_iklan_saya, parent, false);
        return new IklanSayaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IklanSayaAdapter.ViewHolder holder, int position) {

        // Rows follow the list's own order, and position indexes it directly.
        final IklanModel iklanModel = iklanModelList.get(position);
        String judul = iklanModel.getJudul();
        String alamat = iklanModel.getAlamat();
        // harga must be a plain decimal integer string. Long.parseLong throws on null, empty
        // text, separators or values above 9223372036854775807, and the throw stops this bind.
        String harga = iklanModel.getHarga();
        String kondisi = iklanModel.getKondisi();
        String imageurl = iklanModel.getImageurl();

        //merubah format dari string menjadi integer
        long amount = Long.parseLong(harga);
        // Currency output, meaning its symbol, grouping and decimals, comes from the platform's
        // locale data for language "in", country "ID". For example, harga "15000" parses to 15000L
        // and is formatted as 15000.0.
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah  = NumberFormat.getCurrencyInstance(localeID);

        holder.judul.setText(judul);
        // The long is widened to double for format(double). Values above 2^53 can lose their last
        // digits in that step.
        holder.harga.setText(formatRupiah.format((double)amount));
        holder.lokasi.setText(alamat);
        // Only the exact, case-sensitive text "Bekas" gets the red background, and every other
        // value gets green. A null kondisi throws here. The text colour is the same in both
        // branches.
        if (kondisi.equals("Bekas")){
            holder.kondisi.setBackgroundResource(R.drawable.bg_text_red);
            holder.kondisi.setTextColor(context.getResources().getColor(R.color.kondisi));
            holder.kondisi.setText(kondisi);
        } else {
            holder.kondisi.setBackgroundResource(R.drawable.bg_text_green);
            holder.kondisi.setTextColor(context.getResources().getColor(R.color.kondisi));
            holder.kondisi.setText(kondisi);
        }

        // Clips the loaded picture to the shape of the img_news drawable. A new transformation is
        // built on every bind.
        MaskTransformation transformation = new MaskTransformation(context, R.drawable.img_news);

        // Loads asynchronously. fit() waits for the ImageView's measured size, and into() replaces
        // any earlier request on the same view, so a recycled card gets this item's image.
        Picasso.get()
                .load(imageurl)
                .fit()
                .transform(transformation)
                .into(holder.iklanImg);

        Log.d("Iklan ", String.valueOf(iklanModel));

        // Listeners are set again on every bind so they capture this row's iklanModel, not the
        // item the holder showed before.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailIklanActivity.class);
                // putExtra with this object compiles only because IklanModel is Serializable or
                // Parcelable. The receiver reads it back under the key "iklan".
                intent.putExtra("iklan", iklanModel);
                intent.putExtra("from", "mine");
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.bEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TambahIklanActivity.class);
                intent.putExtra("iklan", iklanModel);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.bDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Final so the dialog and Firestore callbacks below can dismiss it.
                final ProgressDialog Dialog;

                Dialog = new ProgressDialog(context);
                Dialog.setCancelable(false);
                Dialog.setCanceledOnTouchOutside(false);
                Dialog.setMessage("Menghapus Iklan...");
                // Shown before the user answers and kept up behind the confirmation until one of
                // the paths below dismisses it.
                Dialog.show();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Peringatan !");
                builder.setMessage("Anda yakin ingin menghapus iklan ini ?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The document id comes from the model. delete() is asynchronous, and the
                        // listeners run on the main thread, so they can touch views and the list.
                        firestoreDB.collection("iklan").document(iklanModel.getId())
                                .delete()
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        Dialog.dismiss();
                                        // Removal goes by equals on the held list.
                                        // notifyDataSetChanged then rebinds every row, so
                                        // positions stay consistent.
                                        iklanModelList.remove(iklanModel);
                                        notifyDataSetChanged();
                                        Toast.makeText(context,"Berhasil menghapus iklan",Toast.LENGTH_SHORT).show();

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Dialog.dismiss();
                                // On failure the list and rows are left unchanged.
                                Toast.makeText(context,"Gagal menghapus iklan",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes both the progress dialog and the confirmation.
                        Dialog.dismiss();
                        dialog.dismiss();
                    }
                });

                // Back and outside taps cannot close the confirmation, so the progress dialog is
                // only dismissed through one of the button paths.
                builder.setCancelable(false);
                builder.create().show();
            }
        });

    }

    /**
     * Looks up each view once per inflated row so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView judul, harga, lokasi, kondisi;
        public ImageView iklanImg;
        public ImageButton bEdit, bDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.iklan_lay);
            judul = itemView.findViewById(R.id.iklan_judul);
            harga = itemView.findViewById(R.id.iklan_harga);
            lokasi = itemView.findViewById(R.id.iklan_lokasi);
            kondisi = itemView.findViewById(R.id.iklan_kondisi);
            iklanImg = itemView.findViewById(R.id.iklan_img);
            bEdit = itemView.findViewById(R.id.edit_iklanSaya);
            bDelete = itemView.findViewById(R.id.hapus_iklanSaya);

        }

    }
}
