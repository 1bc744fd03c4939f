/*
 * Lists documents from the Firestore "news" collection, newest "date" first, in a vertical list
 * with a spinner and an empty label. onCreateView sets up the views and opens the snapshot
 * listener through GetDataProcess. onDestroyView removes that listener, so the two calls have to
 * stay paired.
 */
package com.renrotec.ridriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.NewsAdapter;
import com.renrotec.ridriver.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
    private RecyclerView recyclerView;
    TextView kosong;
    ProgressBar progressBar;

    private RecyclerView.Adapter newsAdapter;
    /**
     * Set only by GetDataProcess, which onCreateView calls; onDestroyView relies on that having
     * happened.
     */
    private ListenerRegistration firestoreListener;
    FirebaseFirestore firestore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        recyclerView = view.findViewById(R.id.main_listNews);
        kosong = view.findViewById(R.id.main_emptyNews);
        progressBar = view.findViewById(R.id.news_loading);
        firestore = FirebaseFirestore.getInstance();

        progressBar.setVisibility(View.GONE);
        kosong.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        GetDataProcess();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void GetDataProcess() {
        progressBar.setVisibility(View.VISIBLE);
        // Ordering by "date" means Firestore leaves out documents that have no "date" field. The
        // listener fires again on every change to the collection, until onDestroyView removes it.
        firestoreListener = firestore.collection("news").orderBy("date", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Terjadi Kesalahan...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!value.isEmpty()) {
                    kosong.setVisibility(View.GONE);
                    List<NewsModel> newsModelList = new ArrayList<>();
                    for (DocumentSnapshot snapshot : value) {
                        NewsModel newsModel = snapshot.toObject(NewsModel.class);
                        // toObject fills fields only from the document data, so the id is copied
                        // in here from the snapshot.
                        newsModel.setId(snapshot.getId());
                        newsModelList.add(newsModel);
                    }
                    // A new adapter is built from each snapshot and swapped in, so the list is
                    // redrawn in full on every change; the adapter also receives the Firestore
                    // instance.
                    newsAdapter = new NewsAdapter(newsModelList, getActivity(),firestore);
                    recyclerView.setAdapter(newsAdapter);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Detaching the adapter removes the previous snapshot's rows once the
                    // collection becomes empty.
                    recyclerView.setAdapter(null);
                    kosong.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Ends the live updates so callbacks stop touching this view's widgets.
        firestoreListener.remove();
        super.onDestroyView();
    }
}
