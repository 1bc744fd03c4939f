/*
 * Shows the caller's list of NewsModel items as cards with title, detail, publisher, relative time
 * and a masked image, plus edit and delete buttons. Edit opens NewsActivity with the item as the
 * "news" extra. Delete puts up a progress dialog and a confirmation dialog together. On "Ya" it
 * deletes the item's document from the "news" collection and, on success, removes the item from
 * the held list and rebinds every row. The list given to the constructor is held without copying,
 * so that removal also changes the caller's list.
 */
package com.renrotec.ridriver.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.renrotec.ridriver.activity.NewsActivity;
import com.renrotec.ridriver.model.NewsModel;
import com.renrotec.ridriver.utils.TimeAgo;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class NewsSayaAdapter extends RecyclerView.Adapter<NewsSayaAdapter.ViewHolder> {

    /**
     * Held by reference, so the caller's list loses the item on a successful delete too.
     */
    private List<NewsModel> newsModelList;
    private Context context ;
    /**
     * Used only by the delete flow.
     */
    private FirebaseFirestore firestoreDB;

    public NewsSayaAdapter(List<NewsModel> newsModelList, Context context, FirebaseFirestore firestoreDB) {
        this.newsModelList = newsModelList;
        this.context = context;
        this.firestoreDB = firestoreDB;
    }

    @Override
    public int getItemCount() {
        return newsModelList.size();
    }

    @NonNull
    @Override
    public NewsSayaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_newsaya_row, parent, false);
        return new NewsSayaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsSayaAdapter.ViewHolder holder, int position) {

        final NewsModel newsModel = newsModelList.get(position);
        newsModel.getId();
        newsModel.getPublisher();

        holder.judul.setText(newsModel.getJudul());
        holder.detail.setText(newsModel.getDetail());
        holder.nama.setText(newsModel.getPublisher());

        // A null getDate throws here. The millisecond value is turned into relative text by
        // TimeAgo.
        String timeString = TimeAgo.getTimeAgo(newsModel.getDate().getTime());
        holder.time.setText(timeString);

        // Masks the picture to the img_news drawable, and a new transformation is built per bind.
        MaskTransformation transformation = new MaskTransformation(context, R.drawable.img_news);
        Picasso.get()
                .load(newsModel.getImageUrl())
                .fit()
                .transform(transformation)
                .into(holder.newsImg);

        // Reassigned on every bind so the listener captures this row's newsModel.
        holder.editNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsActivity.class);
                // The receiver reads the item back under "news". putExtra accepts it only because
                // NewsModel is Serializable or Parcelable.
                intent.putExtra("news", newsModel);
                // Needed so startActivity works from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.deleteNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Final so the nested callbacks can dismiss it.
                final ProgressDialog Dialog;

                Dialog = new ProgressDialog(context);
                // Only outside taps are blocked. setCancelable is not called, so the back key can
                // still close this progress dialog.
                Dialog.setCanceledOnTouchOutside(false);
                Dialog.setMessage("Menghapus Berita...");
                // Shown before the user answers, behind the confirmation.
                Dialog.show();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Peringatan !");
                builder.setMessage("Anda yakin ingin menghapus berita ini ?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses the model's id as the document id. The delete is asynchronous, and
                        // its listeners run on the main thread.
                        firestoreDB.collection("news").document(newsModel.getId())
                                .delete()
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        Dialog.dismiss();
                                        // Removes by equals. notifyDataSetChanged then rebinds all
                                        // rows so positions line up again.
                                        newsModelList.remove(newsModel);
                                        notifyDataSetChanged();
                                        Toast.makeText(context,"Berhasil menghapus berita",Toast.LENGTH_SHORT).show();

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Dialog.dismiss();
                                // On failure the list and the rows stay as they were.
                                Toast.makeText(context,"Gagal menghapus berita",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes both dialogs.
                        Dialog.dismiss();
                        dialog.dismiss();
                    }
                });

                // The confirmation cannot be dismissed without choosing one of its two buttons.
                builder.setCancelable(false);
                builder.create().show();
            }
        });

    }

    /**
     * Holds each card's views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView judul, detail, time, nama;
        public ImageView newsImg;
        public ImageButton editNews, deleteNews;

        public ViewHolder(View itemView) {
            super(itemView);

            judul = itemView.findViewById(R.id.news_judul);
            detail = itemView.findViewById(R.id.news_isi);
            time = itemView.findViewById(R.id.news_waktu);
            nama = itemView.findViewById(R.id.news_nama);
            newsImg = itemView.findViewById(R.id.news_img);
            editNews = itemView.findViewById(R.id.news_edit);
            deleteNews = itemView.findViewById(R.id.news_delete);

        }

    }
}
