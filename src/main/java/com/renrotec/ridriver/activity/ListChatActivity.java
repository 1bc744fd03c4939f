/*
 * Lists the drivers the signed-in user has chatted with by joining two live Firestore queries. A
 * listener on the user's chatlist subcollection, newest date first, refills chatList on each
 * change and then calls ListChat. ListChat replaces any earlier listener on the whole driver
 * collection with a new one. That listener keeps only drivers whose email appears in chatList,
 * copies the chat date onto each, and hands them to a fresh ListChatAdapter. The driver document's
 * status field is set to online on resume and offline on destroy, when both listeners are also
 * removed.
 */
package com.renrotec.ridriver.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.ListChatAdapter;
import com.renrotec.ridriver.model.ChatlistModel;
import com.renrotec.ridriver.model.DriverModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListChatActivity extends AppCompatActivity {

    /**
     * Must be signed in when onCreate runs, because its email keys the chatlist path there.
     */
    FirebaseUser user;
    FirebaseFirestore firestore;
    /**
     * Points at the chatlist subcollection after onCreate and at the driver collection after
     * ListChat; the listeners keep their own queries, so reassigning it does not affect them.
     */
    CollectionReference collectionReference;

    RecyclerView recyclerView;
    /**
     * Null unless the launching intent carried a notif extra; onBackPressed uses it to choose
     * where back leads.
     */
    String notif;
    /**
     * Package name of the messenger app that the list_messenger button launches; the store URIs
     * below repeat it inline.
     */
    String MesengerUrl = "com.renrotec.rodamessanger";

    /**
     * Shared by the two listeners: the chatlist listener rewrites it, and the driver listener
     * reads it as the filter for the join.
     */
    private List<ChatlistModel> chatList;
    /**
     * Holds the joined result of the latest driver event; ListChat assigns a new list on each
     * call.
     */
    private List<DriverModel> mUsers;
    /**
     * Both are removed in onDestroy; driverRegistration is also swapped out on every chatlist
     * event.
     */
    private ListenerRegistration chatlistRegistration, driverRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chat);

        // Held in a final local so the click listener below can ask it for the messenger's launch
        // intent.
        final PackageManager packageManager = this.getPackageManager();

        Toolbar back = findViewById(R.id.toolbar);
        back.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(back);

        getSupportActionBar().setTitle("");

        back.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
        * Recylcerview
        * */
        recyclerView = findViewById(R.id.chat_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        /*
        * Inisiasi Firebase
        * */
        firestore = FirebaseFirestore.getInstance();
        user      = FirebaseAuth.getInstance().getCurrentUser();

        // getStringExtra returns null for a missing extra rather than throwing, so notif simply
        // stays null then.
        try {
            notif     = getIntent().getStringExtra("notif");
        } catch (Exception e){
            e.printStackTrace();
        }

        chatList = new ArrayList<>();

        findViewById(R.id.list_messenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null when the package is not installed, which sends the user to the store
                // listing instead.
                Intent LaunchIntent = packageManager.getLaunchIntentForPackage(MesengerUrl);

                if (LaunchIntent != null){
                    startActivity(LaunchIntent);
                } else {
                    // The market: scheme needs an installed store app to handle it; if
                    // startActivity throws, the same listing opens through the web URL.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renrotec.rodamessanger")));
                    } catch (Exception e){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renrotec.rodamessanger")));
                    }
                }
            }
        });

        /*
        * Get Chat field
        * */
        collectionReference = firestore.collection("driver").document(user.getEmail()).collection("chatlist");
        // Fires once with the current documents and again on every change, ordered newest date
        // first.
        chatlistRegistration = collectionReference.orderBy("date", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
                // the snapshot is null when the listener reports an error
                if (documentSnapshots == null) {
                    return;
                }
                // Clearing first makes each event a full replacement, so deleted chats drop out
                // instead of piling up.
                chatList.clear();
                for (DocumentSnapshot doc : documentSnapshots){
                    ChatlistModel model = doc.toObject(ChatlistModel.class);
                    chatList.add(model);
                    Log.d("List", String.valueOf(model.getDate() + model.getEmail()));
                }

                // The join must run only after chatList is refilled, because the driver listener
                // filters against it.
                ListChat();
            }
        });
    }

    /**
     * Joins the driver collection with chatList by email. For each driver document it scans every
     * chat entry, and a match copies that entry's date onto the driver model and adds it. Because
     * the outer loop walks driver documents, mUsers follows the driver collection's order. A
     * driver listed twice in chatList is added twice as the same object, so both rows carry the
     * date of the later entry.
     */
    private void ListChat() {
        mUsers = new ArrayList<>();
        collectionReference = firestore.collection("driver");
        // Each chatlist event replaces the previous join's listener.
        if (driverRegistration != null) driverRegistration.remove();
        driverRegistration = collectionReference.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
                // the snapshot is null when the listener reports an error
                if (documentSnapshots == null) {
                    return;
                }
                // Each driver event rebuilds the list in full from the chatList that is current at
                // that moment.
                mUsers.clear();
                for (DocumentSnapshot doc : documentSnapshots){
                    DriverModel model = doc.toObject(DriverModel.class);
                    for (ChatlistModel mChat : chatList){
                        // cari email yang sma dengan field chatlist
                        if (model.getEmail().equals(mChat.getEmail())){
                            model.setDate(mChat.getDate());
                            mUsers.add(model);
                            Log.d("List", String.valueOf(mChat.getDate() + mChat.getEmail()));
                        }
                    }
                }
                // run adapter
                ListChatAdapter adapter = new ListChatAdapter(true, getApplicationContext());
                recyclerView.setAdapter(adapter);
                adapter.addAll(mUsers);
            }
        });
    }

    /**
     * Writes the given value into the status field of the driver document keyed by the current
     * user's email. update changes only that field and fails when the document does not exist;
     * either outcome only reaches the log.
     */
    private void status(final String status){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("status", status);

        firestore.collection("driver").document(firebaseUser.getEmail())
                .update("status", status)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("ListChat", "User Online");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("ListChat", "User offline", e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to this screen marks the driver online again.
        status("online");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chatlistRegistration is set unconditionally in onCreate, whereas driverRegistration
        // exists only after the first chatlist event.
        chatlistRegistration.remove();
        if (driverRegistration != null) driverRegistration.remove();
        // recycles the rows, which removes their last-message listeners
        recyclerView.setAdapter(null);

        // Written after the listeners are gone; the write finishes asynchronously and only logs
        // its outcome.
        status("offline");
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; when a notif extra was given, MainActivity is started so
        // back leads to the main screen.
        super.onBackPressed();

        if (notif != null && !notif.equals("")){
            startActivity(new Intent(this, MainActivity.class));
        } else {
            finish();
        }
    }
}
