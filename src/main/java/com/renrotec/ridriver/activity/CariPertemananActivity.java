/*
 * Looks up drivers by phone number as the user types. Each change normalizes the input, replaces
 * the previous Firestore snapshot listener with one on the "driver" collection filtered by noHp,
 * and shows matches through TemanAdapter. The listener registration is shared state: it is removed
 * before every new query and again in onDestroy.
 */
package com.renrotec.ridriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.TemanAdapter;
import com.renrotec.ridriver.model.DriverModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class CariPertemananActivity extends AppCompatActivity {
    Intent intent;

    EditText search;
    TextView hasil;
    String nomor,myAkun;
    ImageButton find;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    ListenerRegistration registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_teman);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in user is required here; getUid is called on the current user without a check.
        myAkun = user.getUid();

        findView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cari Pertemanan");
        toolbar.setElevation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Access a Firebase instance from your Activity
        final List<DriverModel> userModels = new ArrayList<>();
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        hasil.setVisibility(View.GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field skips this block, so the last query's listener and list stay
                // as they were.
                if (s.length() > 0) {
                    if (search.getText().toString().substring(0,1).equals("0")) {
                        // A leading 0 becomes the +62 prefix, e.g. "08123" is queried as
                        // "+628123".
                        nomor = "+62" + search.getText().toString().substring(1);
                    } else {
                        // Any other input is matched verbatim, so "+628123" and "08123" find the
                        // same driver.
                        nomor = search.getText().toString();
                    }
                    // Each keystroke replaces the previous query's snapshot listener; the shown
                    // list is emptied until the new query answers.
                    userModels.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    if (registration != null) registration.remove();

                    hasil.setVisibility(View.GONE);
                    registration = firestore.collection("driver").whereEqualTo("noHp", nomor)
                            .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                @Override
                                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                                    // Error events and empty results change nothing, so a number
                                    // with no match leaves the list empty and hasil hidden.
                                    if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {

                                        // The listener fires again whenever the matching documents
                                        // change, so the list is rebuilt from scratch on each
                                        // event.
                                        userModels.clear();
                                        for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                                            DriverModel model = snapshot.toObject(DriverModel.class);
                                            userModels.add(model);
                                        }

                                        // A fresh adapter is attached on every event rather than
                                        // notifying the old one.
                                        adapter = new TemanAdapter(userModels, CariPertemananActivity.this);
                                        recyclerView.setAdapter(adapter);

                                        hasil.setText("Nomor ditemukan");
                                        hasil.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops Firestore updates from reaching views of a destroyed activity.
        if (registration != null) registration.remove();
    }

    public void findView() {
        hasil = findViewById(R.id.teman_text);
        search = findViewById(R.id.teman_find);
        find = findViewById(R.id.teman_btn);
        recyclerView = findViewById(R.id.teman_result);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }
}
