/*
 * Lists the news items whose id_publisher is the signed-in driver, newest first by date, and opens
 * NewsActivity to add one. GetDataProcess attaches a Firestore snapshot listener on "news" scoped
 * to this activity; each event builds a fresh list and NewsSayaAdapter from the snapshot and
 * switches between the progress bar, the list and the empty text. It is called from onCreate,
 * onStart and onResume, and every call attaches a listener of its own.
 */
package com.renrotec.ridriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.renrotec.ridriver.adapter.NewsSayaAdapter;
import com.renrotec.ridriver.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

public class BeritaSayaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter newsAdapter;

    TextView kosong;
    ListenerRegistration listenerRegitration;
    Button tambahBerita;
    ProgressBar progressBar;
    /**
     * Read when the activity is constructed, so a driver must be signed in before this screen
     * opens; its uid is the publisher id queried.
     */
    FirebaseUser driver = FirebaseAuth.getInstance().getCurrentUser();
    FirebaseFirestore firestore;
    /**
     * Taken from intent extras; only nama is passed on to NewsActivity.
     */
    String nama, nomor, email, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berita_saya);
        recyclerView = findViewById(R.id.main_listNews);
        kosong = findViewById(R.id.main_emptyNews);
        progressBar = findViewById(R.id.news_loading);
        tambahBerita = findViewById(R.id.tambah_beritaSaya);
        firestore = FirebaseFirestore.getInstance();
        Toolbar my_toolbar = findViewById(R.id.toolbar);
        my_toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(my_toolbar);
        getSupportActionBar().setTitle("");

        my_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // getStringExtra returns null for an extra that was not sent, so any of these may be
            // null.
            nama = getIntent().getStringExtra("nama");
            nomor = getIntent().getStringExtra("telp");
            email = getIntent().getStringExtra("email");
            url = getIntent().getStringExtra("imageurl");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both start hidden; GetDataProcess shows the progress bar while waiting for the first
        // snapshot.
        progressBar.setVisibility(View.GONE);
        kosong.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        tambahBerita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BeritaSayaActivity.this, NewsActivity.class);
                intent.putExtra("nama", nama);
                startActivity(intent);
            }
        });
        GetDataProcess(driver.getUid());
    }

    public void GetDataProcess(String driver_id) {
        progressBar.setVisibility(View.VISIBLE);
        kosong.setVisibility(View.GONE);

        firestore.collection("news")
                .whereEqualTo("id_publisher", driver_id)
                .orderBy("date", Query.Direction.DESCENDING)
                .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // A new list and adapter on every event means the screen always shows
                        // exactly the latest snapshot, with removed items gone.
                        List<NewsModel> list = new ArrayList<>();
                        newsAdapter = new NewsSayaAdapter(list, BeritaSayaActivity.this, firestore);
                        // On an error the adapter made above is never attached, so the list keeps
                        // what it showed before and only the progress bar is hidden.
                        if (e != null) {
                            Log.d("ListenerSnapshotBerita", "onEvent: ListenFailed : " + e.toString());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(BeritaSayaActivity.this, "Terjadi Kesalahan...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        recyclerView.setAdapter(newsAdapter);
                        // An empty result shows the empty text.
                        if (snapshots != null && !snapshots.isEmpty()) {
                            for (DocumentSnapshot doc : snapshots) {
                                NewsModel model = doc.toObject(NewsModel.class);
                                // The document id is copied onto the model, as the adapter
                                // receives only the models.
                                model.setId(doc.getId());
                                list.add(model);
                            }
                            // The adapter was attached before the loop filled the list, so this
                            // refresh is what makes the new items appear.
                            newsAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            kosong.setVisibility(View.GONE);
                        } else {
                            newsAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            kosong.setVisibility(View.VISIBLE);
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
}
