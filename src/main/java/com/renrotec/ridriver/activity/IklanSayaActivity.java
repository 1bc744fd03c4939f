/*
 * Shows the signed-in user's documents from the Firestore "iklan" collection in a live list,
 * newest first, with a loading spinner and an empty-state label. Each lifecycle entry (onCreate,
 * onStart, onResume) calls GetDataProcess, which removes any earlier snapshot listener before
 * attaching a new one, so one listener stays active. Each snapshot event rebuilds the list and
 * adapter from scratch. onDestroy removes the last listener.
 */
package com.renrotec.ridriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.IklanSayaAdapter;
import com.renrotec.ridriver.model.IklanModel;

import java.util.ArrayList;
import java.util.List;

public class IklanSayaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter iklanAdapter;
    TextView kosong;
    Button addIklan;
    FirebaseFirestore firestore;
    ProgressBar progressBar;
    /**
     * Read once, when the activity instance is constructed; every query below filters on this
     * user's uid.
     */
    FirebaseUser driver = FirebaseAuth.getInstance().getCurrentUser();
    String nama, nomor, email, url;

    ListenerRegistration listenerRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iklan_saya);

        initComp();

        // getStringExtra returns null for a key the launching intent did not supply, so these
        // fields may stay null.
        try {
            nama = getIntent().getStringExtra("nama");
            nomor = getIntent().getStringExtra("telp");
            email = getIntent().getStringExtra("email");
            url = getIntent().getStringExtra("imageurl");
        } catch (Exception e) {

            e.printStackTrace();
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The back arrow only finishes this activity.
        toolbar.setNavigationOnClickListener(v -> finish());


        // A grid with a span count of 1 lays the items out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(gridLayoutManager);

        GetDataProcess(driver.getUid());

        // The add screen is opened on top of this one; returning to this screen runs onStart and
        // onResume, which re-attach the query.
        addIklan.setOnClickListener(v -> {
            Intent jual = new Intent(IklanSayaActivity.this, TambahIklanActivity.class);
            startActivity(jual);
        });
    }

    private void initComp() {

        recyclerView = findViewById(R.id.list_iklanSaya);
        kosong = findViewById(R.id.iklan_empty);
        addIklan = findViewById(R.id.tambah_iklanSaya);
        progressBar = findViewById(R.id.iklan_loading);

        firestore = FirebaseFirestore.getInstance();
    }

    public void GetDataProcess(String idPenjual){
        // The spinner stays visible until the first snapshot event hides it in either branch
        // below.
        progressBar.setVisibility(View.VISIBLE);
        kosong.setVisibility(View.GONE);

        // Filters on one field and sorts on another, so Firestore needs a composite index on
        // id_penjual and timestamp. Results come newest first, and the listener runs on every
        // later change too, until the next call or onDestroy removes it.
        if (listenerRegistration != null) listenerRegistration.remove();
        listenerRegistration = firestore.collection("iklan")
                .whereEqualTo("id_penjual", idPenjual)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                        // A listen error is only logged; execution continues, and with a null
                        // snapshot the empty-state branch runs.
                        if (e != null){
                            Log.d("ListenerSnapshotIklan", "onEvent: ListenFailed : " + e.toString());
                        }
                        List<IklanModel> listIklan = new ArrayList<>();

                        // A fresh adapter is built on every event, before the list is filled; it
                        // is attached to the view only after the loop, so the view never shows a
                        // half-built list.
                        iklanAdapter = new IklanSayaAdapter(listIklan, IklanSayaActivity.this, firestore);
                        // Covers both a failed listen (null) and a query with zero matches; either
                        // way the label shows.
                        if (queryDocumentSnapshots == null || queryDocumentSnapshots.isEmpty()){
                            recyclerView.setAdapter(iklanAdapter);
                            iklanAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            kosong.setVisibility(View.VISIBLE);
                        }else {
                            for (DocumentSnapshot snapshot: queryDocumentSnapshots){
                                IklanModel modelIklan = snapshot.toObject(IklanModel.class);
                                // The document id is not part of the mapped fields, so it is
                                // copied onto each model here, keeping each item tied to its
                                // Firestore document.
                                modelIklan.setId(snapshot.getId());
                                listIklan.add(modelIklan);
                            }
                            recyclerView.setAdapter(iklanAdapter);
                            iklanAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            kosong.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetDataProcess(driver.getUid());
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetDataProcess(driver.getUid());
    }

    @Override
    protected void onDestroy() {
        // Non-null here because onCreate has already called GetDataProcess; this detaches the
        // listener so no events reach the destroyed views.
        listenerRegistration.remove();
        super.onDestroy();
    }
}
