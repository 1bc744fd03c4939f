/*
 * Shows one order's conversation in a dialog and sends new text messages into the shared chat
 * collection. onCreateView reads the two ids, wires the send button and registers a live query;
 * every snapshot rebuilds the list, so a sent message appears only when Firestore delivers it
 * back. The registration is kept in a field and removed in onDestroyView, so the listener lives as
 * long as the view.
 */
package com.renrotec.ridriver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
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

/**
 * Chat with the order's passenger. The arguments' "dataBundle" holds the passenger id and the
 * order id; the messages of this order between the driver and that passenger show oldest first.
 * Each message carries "orderId" besides the chat fields.
 */
public class ChatFragment extends DialogFragment {
    RecyclerView recyclerView;
    EditText tPesan;
    Button btn_kirim;
    FirebaseFirestore firestore;
    ListenerRegistration listenerRegistration;
    /**
     * myId is the signed-in user's uid; idUser and orderID come from the arguments and stay fixed
     * for the life of the view.
     */
    String myId, idUser, orderID;

    public static ChatFragment newInstance(String title) {
        return new ChatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = view.findViewById(R.id.chatOrder_list);
        tPesan = view.findViewById(R.id.chatOrder_text);
        btn_kirim = view.findViewById(R.id.chatOrder_kirim);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        firestore = FirebaseFirestore.getInstance();
        // AccOrderActivity sets the arguments right after show(), before the view is made.
        String[] data = getArguments().getStringArray("dataBundle");
        // The array needs at least two entries; with fewer this throws before the view is
        // returned.
        idUser = data[0];
        orderID = data[1];
        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a message of only spaces counts as empty and is refused.
                String pesan = tPesan.getText().toString().trim();
                if (pesan.isEmpty()) {
                    Toast.makeText(getActivity(), "Pesan tidak boleh kosong...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The date field is only display text in GMT; ordering uses the millisecond
                // timestamp.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd H:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                Map<String, Object> chat = new HashMap<>();
                chat.put("sender", myId);
                chat.put("receiver", idUser);
                chat.put("message", pesan);
                chat.put("date", format.format(new Date()));
                chat.put("timestamp", System.currentTimeMillis());
                chat.put("isseen", false);
                chat.put("status", "text");
                chat.put("orderId", orderID);
                // add creates a document with a generated id; the input is cleared without waiting
                // for the write to finish.
                firestore.collection("chat").add(chat);
                tPesan.setText("");
            }
        });

        // Firestore filters by order and sorts by timestamp; pairing an equality filter with
        // orderBy on another field needs a composite index.
        listenerRegistration = firestore.collection("chat").whereEqualTo("orderId", orderID)
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        // On an error the snapshot is null and the list on screen is left as it
                        // was.
                        if (value == null) {
                            return;
                        }
                        List<ChatModel> chatList = new ArrayList<>();
                        for (DocumentSnapshot document : value) {
                            ChatModel chatModel = document.toObject(ChatModel.class);
                            // && binds tighter than ||, so a message is kept when it goes either
                            // way between the two parties; for example sender idUser with receiver
                            // myId is kept, while sender idUser with any other receiver is
                            // dropped.
                            if (chatModel.getSender().equals(myId) && chatModel.getReceiver().equals(idUser) ||
                                    chatModel.getSender().equals(idUser) && chatModel.getReceiver().equals(myId)) {
                                chatList.add(chatModel);
                            }
                        }
                        recyclerView.setAdapter(new ChatAdapter(chatList, getActivity()));
                        // The newest message is last, so this scrolls to the bottom.
                        recyclerView.scrollToPosition(chatList.size() - 1);
                    }
                });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listenerRegistration.remove();
    }
}
