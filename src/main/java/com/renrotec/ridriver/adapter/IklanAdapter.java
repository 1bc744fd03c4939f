/*
 * Shows advertisement listings in a RecyclerView, kept in ascending order of distance by a
 * SortedList. Callers fill it with addAll and empty it with clear. The SortedList callback turns
 * each insertion, removal, move or change into the matching RecyclerView notification.
 * onBindViewHolder formats the price, colors the condition label, loads the masked image with
 * Picasso and opens DetailIklanActivity for the tapped listing.
 */
package com.renrotec.ridriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.util.SortedList;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotec.ridriver.R;
import com.renrotec.ridriver.activity.DetailIklanActivity;
import com.renrotec.ridriver.model.IklanModel;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class IklanAdapter extends RecyclerView.Adapter<IklanAdapter.ViewHolder> {

    private Context context;
    /**
     * The adapter owns this backing store. Its order comes only from the compare callback, never
     * from the order in which items are added.
     */
    private SortedList<IklanModel> iklanModelList;

    public IklanAdapter(Context c){
        this.context = c;
        iklanModelList = new SortedList<>(IklanModel.class, new SortedList.Callback<IklanModel>() {
            @Override
            public int compare(IklanModel o1, IklanModel o2) {
               // Distances are compared as Double values in ascending order, so a listing at 2.5
               // comes before one at 10.
               return Double.valueOf(o1.getDistance()).compareTo(Double.valueOf(o2.getDistance()));
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(IklanModel oldItem, IklanModel newItem) {
                // SortedList uses this to decide whether a replaced item needs onChanged. Only
                // distance is compared, so a listing whose other fields change while its distance
                // stays the same raises no change notification.
                return oldItem.getDistance().equals(newItem.getDistance());
            }

            @Override
            public boolean areItemsTheSame(IklanModel item1, IklanModel item2) {
                // Identity is the listing id: when a new item has the same distance and the same
                // id as an existing one, SortedList replaces the old one instead of adding a
                // duplicate.
                return item1.getId().equals(item2.getId());
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void addAll(List<IklanModel> iklanModels){
        // Batching holds back the notifications from these adds and sends them combined when
        // endBatchedUpdates runs, instead of one per item.
        iklanModelList.beginBatchedUpdates();
        for (int i = 0; i < iklanModels.size(); i++){
            iklanModelList.add(iklanModels.get(i));

        }

        iklanModelList.endBatchedUpdates();
    }

    /**
     * Position refers to the sorted order shown on screen.
     */
    public IklanModel get(int position){
        return iklanModelList.get(position);
    }

    public void clear(){
        iklanModelList.beginBatchedUpdates();
        while (iklanModelList.size() > 0){
            // Removing from the end means the remaining items' indexes never shift during the
            // loop.
            iklanModelList.removeItemAt(iklanModelList.size() - 1);
        }
        iklanModelList.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        return iklanModelList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_iklan_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IklanModel iklanModel = iklanModelList.get(position);
        String judul = iklanModel.getJudul();
        String alamat = iklanModel.getAlamat();
        String harga = iklanModel.getHarga();
        String kondisi = iklanModel.getKondisi();
        String image_url = iklanModel.getImageurl();

        // harga must be a plain integer string that fits in a long; anything else throws
        // NumberFormatException during binding. It is shown as Indonesian rupiah.
        long price = Long.parseLong(harga);
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        holder.judul.setText(judul);
        holder.harga.setText(numberFormat.format((double) price));
        holder.lokasi.setText(alamat);
        // Only the exact text Bekas gets the red background; any other condition gets green. The
        // text color is the same either way.
        if (kondisi.equals("Bekas")){
            holder.kondisi.setBackgroundResource(R.drawable.bg_text_red);
            holder.kondisi.setTextColor(context.getResources().getColor(R.color.kondisi));
            holder.kondisi.setText(kondisi);
        }else {
            holder.kondisi.setBackgroundResource(R.drawable.bg_text_green);
            holder.kondisi.setTextColor(context.getResources().getColor(R.color.kondisi));
            holder.kondisi.setText(kondisi);
        }

        // fit resizes the image to the ImageView's size, and the mask shapes it with the img_news
        // drawable.
        MaskTransformation maskTransformation = new MaskTransformation(context, R.drawable.img_news);
        Picasso.get()
                .load(image_url)
                .fit()
                .transform(maskTransformation)
                .into(holder.iklanImg);

        Log.d("Iklan ", String.valueOf(iklanModel));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailIklanActivity.class);

                // The whole model goes in as the iklan extra. FLAG_ACTIVITY_NEW_TASK lets the
                // start succeed when the adapter's context is not an Activity.
                intent.putExtra("iklan", iklanModel);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Holds the card and its views, looked up once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView judul, harga, kondisi, lokasi;
        public ImageView iklanImg;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.iklan_lay);
            judul = itemView.findViewById(R.id.iklan_judul);
            harga = itemView.findViewById(R.id.iklan_harga);
            lokasi = itemView.findViewById(R.id.iklan_lokasi);
            kondisi = itemView.findViewById(R.id.iklan_kondisi);
            iklanImg = itemView.findViewById(R.id.iklan_img);

        }

    }
}
