/*
 * Shows DriverModel entries as chat rows, newest date first, kept in a SortedList that forwards
 * every change to the RecyclerView. Items enter through addAll and leave through clear, and both
 * batch their changes. On each bind, a Firestore read under the signed-in user's "teman"
 * subcollection decides whether the row shows the driver's name or number, and what "teman" value
 * a tap passes to MessageActivity. When ischat is true, each bound holder also owns a snapshot
 * listener on the "chat" collection that writes the latest message and its relative time into that
 * row. The listener is removed when the holder is rebound or recycled. theLastMessage and waktu
 * are fields shared by every listener this adapter creates.
 */
package com.renrotec.ridriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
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
import com.renrotec.ridriver.activity.MessageActivity;
import com.renrotec.ridriver.model.ChatModel;
import com.renrotec.ridriver.model.DriverModel;
import com.renrotec.ridriver.utils.SharedPref;
import com.renrotec.ridriver.utils.TimeAgo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;

public class ListChatAdapter extends RecyclerView.Adapter<ListChatAdapter.ViewHolder> {

    /**
     * Keeps its order on every add, so get(position) and adapter positions always agree.
     */
    private SortedList<DriverModel> chatList;
    private Context context;
    /**
     * Fixed at construction and decides, for every row, between chat mode (last message, time,
     * online border) and plain list mode.
     */
    boolean ischat;

    /**
     * Shared across all rows' listeners, not per row. Each onEvent sets and reads them within one
     * run. waktu is not reset afterwards, so it still holds the previous event's value when the
     * next event starts.
     */
    String theLastMessage, waktu;

    public ListChatAdapter(boolean ischat, Context context) {
        this.ischat = ischat;
        this.context = context;

        // Items are sorted and compared by getDate and identified by getEmail, so two drivers with
        // equal dates are both kept. A null date throws.
        chatList = new SortedList<DriverModel>(DriverModel.class, new SortedList.Callback<DriverModel>() {
            @Override
            public int compare(DriverModel o1, DriverModel o2) {
                // Reversed arguments give descending order. If A's date is later than B's,
                // compare(A, B) is negative and A is placed first.
                return o2.getDate().compareTo(o1.getDate());
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position,count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position,count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition,toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position,count);
            }

            @Override
            public boolean areContentsTheSame(DriverModel oldItem, DriverModel newItem) {
                // A changed name or status with an unchanged date counts as the same contents, so
                // no change notification is sent for it.
                return newItem.getDate().equals(oldItem.getDate());
            }

            @Override
            public boolean areItemsTheSame(DriverModel item1, DriverModel item2) {
                // When an added item has the same email and an equal date, it replaces the old
                // entry. With a different date it is placed as a new row, because the sorted
                // search only checks neighbours with equal dates.
                return item2.getEmail().equals(item1.getEmail());
            }

        });
    }

    //for adding a driver list to the adapter
    public void addAll(List<DriverModel> driverList){

        // Change callbacks are held and merged until endBatchedUpdates, so the two calls must stay
        // paired.
        chatList.beginBatchedUpdates();
        // An empty list adds nothing, and a null list throws.
        for (int i=0;i<driverList.size();i++){
            chatList.add(driverList.get(i));
        }
        chatList.endBatchedUpdates();
    }

    /**
     * Index is in sorted order, newest first.
     */
    public DriverModel get(int index) {
        return chatList.get(index);
    }

    public void clear() {
        chatList.beginBatchedUpdates();
        //remove items at end, to avoid unnecessary array shifting
        while (chatList.size() > 0) {
            chatList.removeItemAt(chatList.size() - 1);
        }
        // Sends the collected removals as combined range notifications.
        chatList.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_list_chat, parent, false);
        return new ListChatAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // Position indexes the sorted order.
        final DriverModel driverModel = chatList.get(position);

        // Needs a signed-in user, because getCurrentUser returns null otherwise and getEmail then
        // throws.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final String myAkun = firebaseUser.getEmail();
        SharedPref.readNomorSharedSetting(context,"Nomor","");

        final String nomor = driverModel.getNoHp();
        final String nama = driverModel.getNama();
        final String email = driverModel.getEmail();
        final String imgUrl = driverModel.getImageurl();

        Log.d("Nomor teman = ",nomor + ischat);

        // Reset first so a recycled row does not keep the previous driver's picture while the read
        // below is pending.
        viewHolder.imgProf.setImageResource(R.drawable.profile_default);
        // Reads driver/{myAkun}/teman/{email}. Only a successful read sets the username and the
        // tap action.
        FirebaseFirestore.getInstance().collection("driver")
                .document(myAkun)
                .collection("teman")
                .document(email).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // If a friend document exists, the row shows nama and passes teman "true".
                        // Otherwise it shows the phone number and passes "false".
                        if (documentSnapshot!=null && documentSnapshot.exists()){
                            // A null or empty URL keeps the default picture set above.
                            if (imgUrl!=null && !imgUrl.equals("")){
                                Picasso.get().load(imgUrl).fit().into(viewHolder.imgProf);
                            }
                            viewHolder.username.setText(nama);
                            viewHolder.lay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, MessageActivity.class);
                                    intent.putExtra("userid",email);
                                    intent.putExtra("nomor",nomor);
                                    intent.putExtra("teman","true");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from","list");
                                    context.startActivity(intent);
                                }
                            });
                        }else{
                            if (imgUrl!=null && !imgUrl.equals("")){
                                Picasso.get().load(imgUrl).fit().into(viewHolder.imgProf);
                            }
                            viewHolder.username.setText(nomor);
                            viewHolder.lay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, MessageActivity.class);
                                    intent.putExtra("userid",email);
                                    intent.putExtra("nomor",nomor);
                                    intent.putExtra("teman","false");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from","list");
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                });


        // Chat mode needs a listener per row, so the row can show its own latest message.
        if (ischat){ //jika chat list
            // A rebound row drops the listener of the driver it showed before.
            if (viewHolder.registration != null) viewHolder.registration.remove();
            viewHolder.registration = lastMessage(firebaseUser.getEmail(),email,viewHolder.message,viewHolder.time);
        } else {
            // Plain list mode hides both lines instead of leaving them empty.
            viewHolder.message.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.GONE);
        }

        //online vs offline
        if (ischat){
            // "online" gets its border colour, any other status the layout's grey. getStatus must be
            // non-null when ischat is true.
            if (driverModel.getStatus().equals("online")){
                viewHolder.imgProf.setBorderColor(context.getResources().getColor(R.color.online));
            } else {
                viewHolder.imgProf.setBorderColor(context.getResources().getColor(R.color.offline));
            }
        }

    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder viewHolder) {
        // Stops the listener from writing into views that will be bound to another driver.
        if (viewHolder.registration != null) viewHolder.registration.remove();
    }

    //view holder for a chat list item
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView username, message, time;
        CircleImageView imgProf;
        LinearLayout lay;
        /**
         * Set only in chat mode and removed on rebind or recycling.
         */
        ListenerRegistration registration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.chatList_username);
            message = itemView.findViewById(R.id.chatList_message);
            time = itemView.findViewById(R.id.chatList_waktu);
            imgProf = itemView.findViewById(R.id.chatList_img);
            lay = itemView.findViewById(R.id.chatList_lay);
        }
    }

    /**
     * Listens to the whole chat collection in ascending timestamp order. The last document sent
     * either way between the two accounts wins, which gives the latest message. Each call adds
     * another listener and returns its registration.
     */
    private ListenerRegistration lastMessage(final String myAkun, final String userid, final TextView message, final TextView time){

        // Starts at the sentinel that the switch below treats as no conversation.
        theLastMessage = "default";
        Log.d("ListAdapter",userid);
        //mengambil daftar chat antara saya dengan user lain
        return FirebaseFirestore.getInstance()
                .collection("chat")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // the snapshot is null when the listener reports an error
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        // Every chat document is scanned on each event. getReceiver and getSender
                        // must be non-null on every document, matching or not, or equals throws.
                        for (DocumentSnapshot document : queryDocumentSnapshots) {
                            ChatModel chatModel = document.toObject(ChatModel.class);

                            //membandingkan siapa yang mengirim ke siapa
                            //bila saya yang mengirim dan user lain yang menerima maka ditampilkan
                            //bila user lain yang mengirim dan saya yang menerima maka ditampilkan
                            if (chatModel.getReceiver().equals(myAkun) && chatModel.getSender().equals(userid)||
                                    chatModel.getReceiver().equals(userid) && chatModel.getSender().equals(myAkun)){
                                theLastMessage = chatModel.getMessage();
                                waktu = chatModel.getDate();
                                Log.d("ListAdapter",chatModel.getDate());
                            }
                        }

                        //merubah format waktu sesuai device
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd H:mm:ss z");
                        // Stored dates are strings read as GMT and then turned into relative text
                        // by TimeAgo. On ParseException, waktu keeps the raw stored string. Until a
                        // message has matched, waktu is null and nothing is parsed.
                        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                        if (waktu != null) {
                            try {
                                Date fmtDate = fmt.parse(waktu);
                                // waktu becomes relative text, so the stored date string is no
                                // longer held after this.
                                waktu = TimeAgo.getTimeAgo(fmtDate.getTime());
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // A matching message whose text is exactly "default" is shown as no
                        // conversation. A null message text throws in this switch.
                        switch (theLastMessage) {
                            case "default":
                                message.setText("Tidak Ada Obrolan");
                                // Placeholder shown when no document matched this pair of
                                // accounts.
                                time.setText("00:00");
                                break;

                            default:
                                message.setText(theLastMessage);
                                time.setText(waktu);
                                break;
                        }

                        // Reset so the next event starts from the sentinel again.
                        theLastMessage = "default";
                    }
                });
    }
}
