/*
 * Shows the caller's list of NewsModel items as read-only cards with title, detail text,
 * publisher, relative time and a masked image. The list is held as passed, so getItemCount and
 * each bind reflect the caller's current contents. Each holder looks up its views once, and
 * binding fills them for the item at that position.
 */
package com.renrotec.ridriver.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.model.NewsModel;
import com.renrotec.ridriver.utils.TimeAgo;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<NewsModel> newsModelList;
    private Context context ;
    private FirebaseFirestore firestoreDB;

    public NewsAdapter(List<NewsModel> newsModelList, Context context, FirebaseFirestore firestoreDB) {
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
    public NewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_berita, parent, false);
        return new NewsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsAdapter.ViewHolder holder, int position) {

        final NewsModel newsModel = newsModelList.get(position);
        newsModel.getId();

        holder.judul.setText(newsModel.getJudul());
        holder.detail.setText(newsModel.getDetail());
        holder.nama.setText(newsModel.getPublisher());

        // getDate must be non-null. Its millisecond value goes to TimeAgo, which returns the text
        // shown.
        String timeString = TimeAgo.getTimeAgo(newsModel.getDate().getTime());
        holder.time.setText(timeString);

        // Clips each picture to the img_news drawable's shape. A new transformation is made per
        // bind.
        MaskTransformation transformation = new MaskTransformation(context, R.drawable.img_news);
        // Loads asynchronously, and into() replaces any earlier request on this view, so a
        // recycled card shows this item's image.
        Picasso.get()
                .load(newsModel.getImageUrl())
                .fit()
                .transform(transformation)
                .into(holder.newsImg);

    }

    /**
     * Finds the card's views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView judul, detail,time,nama;
        public ImageView newsImg;

        public ViewHolder(View itemView) {
            super(itemView);

            judul = itemView.findViewById(R.id.beritaJudul);
            detail = itemView.findViewById(R.id.beritaIsi);
            time = itemView.findViewById(R.id.beritaWaktu);
            nama = itemView.findViewById(R.id.beritaDriver);
            newsImg = itemView.findViewById(R.id.beritaGambar);

        }

    }
}
