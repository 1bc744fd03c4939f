package com.renrotec.ridriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renrotec.ridriver.model.DriverModel;

import java.util.List;

public class TemanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public TemanAdapter(List<DriverModel> driverModels, Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
