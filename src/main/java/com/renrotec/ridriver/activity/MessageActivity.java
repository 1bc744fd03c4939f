/*
 * onCreate reads the signed-in email and the other party's email ("userid") and sets the title,
 * then attaches the send button and a live listener. Each send adds one document to "chat" and
 * writes two chatlist entries. The listener then sees the new document and rebuilds the list, so a
 * sent message appears through the listener, not by a local insert.
 */
package com.renrotec.ridriver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.ChatAdapter;
import com.renrotec.ridriver.model.ChatModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nullable;

/**
 * The conversation between the signed-in driver and another driver, both keyed by email. Sending
 * writes the message to "chat" and the chatlist entry of both drivers that ListChatActivity reads.
 */
public class MessageActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    EditText pesan;
    ImageButton kirim;
    FirebaseFirestore firestore;
    /**
     * myAkun and userid are the emails used in every chat document and chatlist path. nomor is
     * only the starting title, and teman is the text "true" for a friend.
     */
    String myAkun, userid, nomor, teman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        firestore = FirebaseFirestore.getInstance();
        // getCurrentUser must be non-null here, so the screen expects a signed-in user.
        myAkun = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        userid = getIntent().getStringExtra("userid");
        nomor = getIntent().getStringExtra("nomor");
        teman = getIntent().getStringExtra("teman");

        initComp();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(nomor);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A friend is shown by name, read from the driver document that carries this email.
        if ("true".equals(teman)) {
            // The lookup matches the email field, not the document id. If several documents match,
            // the last one's name wins; with none, the nomor title stays.
            firestore.collection("driver").whereEqualTo("email", userid).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapshots) {
                            for (DocumentSnapshot doc : snapshots) {
                                getSupportActionBar().setTitle(doc.getString("nama"));
                            }
                        }
                    });
        }

        kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces counts as empty.
                String message = pesan.getText().toString().trim();
                if (message.isEmpty()) {
                    Toast.makeText(MessageActivity.this, "Pesan tidak boleh kosong", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(myAkun, userid, message);
                    // The box is cleared at once; the writes are not awaited.
                    pesan.setText("");
                }
            }
        });

        readMessage();
    }

    public void initComp() {
        recyclerView = findViewById(R.id.message_list);
        pesan = findViewById(R.id.message_text);
        kirim = findViewById(R.id.message_send);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages, at the bottom, in view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void sendMessage(String sender, String receiver, String message) {
        // The adapters read the date back with this pattern, in GMT.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd H:mm:ss z");
        // Formatting in GMT makes the stored text the same whatever the sender's zone, and the z
        // pattern adds the zone name to it.
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        Map<String, Object> chat = new HashMap<>();
        chat.put("sender", sender);
        chat.put("receiver", receiver);
        chat.put("message", message);
        chat.put("date", fmt.format(new Date()));
        // timestamp is the field readMessage orders by, while date is kept as text.
        chat.put("timestamp", System.currentTimeMillis());
        chat.put("isseen", false);
        chat.put("status", "text");
        // add creates a document with a generated id, so two identical messages are two documents.
        firestore.collection("chat").add(chat);

        // Both directions are written, so each driver's list gets an entry keyed by the other's
        // email.
        chatlist(sender, receiver);
        chatlist(receiver, sender);
    }

    /** driver/{owner}/chatlist/{other}: the entry ListChatActivity orders by date. */
    private void chatlist(String owner, String other) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("email", other);
        entry.put("date", new Date());
        // set replaces the entry, so each send moves its date forward and a pair never gets a
        // second entry.
        firestore.collection("driver").document(owner).collection("chatlist").document(other).set(entry);
    }

    /** Oldest first; only the messages between the two drivers are kept. */
    private void readMessage() {
        // Every chat document is fetched and filtered on the client, so any change in "chat"
        // rebuilds this list. Passing the activity removes the listener when it stops.
        firestore.collection("chat").orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // On an error the snapshot is null and the list keeps its last content.
                        if (snapshots == null) {
                            return;
                        }
                        List<ChatModel> chatModels = new ArrayList<>();
                        for (DocumentSnapshot doc : snapshots) {
                            ChatModel chat = doc.toObject(ChatModel.class);
                            // && binds tighter than ||, so a message is kept in either direction:
                            // sender A with receiver B matches both when A views B and when B
                            // views A.
                            if (chat.getSender().equals(myAkun) && chat.getReceiver().equals(userid) ||
                                    chat.getSender().equals(userid) && chat.getReceiver().equals(myAkun)) {
                                chatModels.add(chat);
                            }
                        }
                        // A new adapter on each event replaces the whole list.
                        recyclerView.setAdapter(new ChatAdapter(chatModels, MessageActivity.this));
                    }
                });
    }
}
