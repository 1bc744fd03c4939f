/*
 * Shows ChatModel messages in a RecyclerView, with the current user's messages on the right and
 * other senders' on the left. getItemViewType picks one of four layouts from the sender and the
 * status field, and onCreateViewHolder inflates the matching one. onBindViewHolder fills it with
 * the message and a local time, and on the last row only, a read status. Tapping the urgent icon
 * opens MapActivity at the message's coordinates.
 */
package com.renrotec.ridriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.activity.MapActivity;
import com.renrotec.ridriver.model.ChatModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * The sender decides left or right, and status location picks the _loc layout of that side.
     */
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;
    public static final int MSG_TYPE_LEFT_LOC = 2;
    public static final int MSG_TYPE_RIGHT_LOC = 3;
    private Context context;
    private List<ChatModel> chatModelList;
    FirebaseUser fuser;

    public ChatAdapter(List<ChatModel> chatModelList, Context context) {
        this.chatModelList = chatModelList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return chatModelList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MSG_TYPE_RIGHT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_chat_right , parent, false);
            return new ViewHolder(view);
        }else if (viewType == MSG_TYPE_RIGHT_LOC){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_chat_right_loc , parent, false);
            return new ViewHolder(view);
        }else  if (viewType == MSG_TYPE_LEFT_LOC){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_chat_left_loc , parent, false);
            return new ViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_chat_left , parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatModel chatModel = chatModelList.get(position);
        String sender = chatModel.getSender();
        String receiver = chatModel.getReceiver();
        String message = chatModel.getMessage();
        String date = chatModel.getDate();

        String time = null;

        // Stored dates are read as GMT in the form yyyy/MM/dd H:mm:ss z and shown as H:mm in the
        // device time zone, so 13:05:00 GMT shows as 20:05 on a device at UTC+7. If parsing fails,
        // time stays null.
        SimpleDateFormat input = new SimpleDateFormat("yyyy/MM/dd H:mm:ss z");
        input.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date parse = input.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("H:mm");
            output.setTimeZone(TimeZone.getDefault());
            time = output.format(parse);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.message.setText(message);
        holder.time.setText(time);

        // Only the last message shows dibaca or terkirim. Other rows hide the status view, which
        // matters because holders are reused across positions.
        if (position == chatModelList.size() -1){
            holder.isseen.setVisibility(View.VISIBLE);
            if (chatModel.isIsseen()){
                holder.isseen.setText("dibaca");
            }else {
                holder.isseen.setText("terkirim");
            }
        }else {
            holder.isseen.setVisibility(View.GONE);
        }

        // The listener captures this row's chatModel, so the map opens at the coordinates of the
        // message that was tapped.
        holder.urgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MapActivity.class);

                intent.putExtra("longitude", chatModel.getLongitude());
                intent.putExtra("latitude", chatModel.getLatitude());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Holds the four views, looked up by id in whichever layout was inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView message, time, isseen ;
        public ImageView urgent;

        public ViewHolder(View itemView) {
            super(itemView);

            message = itemView.findViewById(R.id.chat_message);
            time    = itemView.findViewById(R.id.chat_time);
            isseen  = itemView.findViewById(R.id.chat_status);
            urgent  = itemView.findViewById(R.id.chat_urgent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The current user is fetched on every call. A message counts as the user's own when its
        // sender equals the user's uid or email, so an own message with status location gives
        // MSG_TYPE_RIGHT_LOC (3).
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        if (chatModelList.get(position).getSender().equals(fuser.getUid()) || chatModelList.get(position).getSender().equals(fuser.getEmail())){
            if (chatModelList.get(position).getStatus().equals("location")){
                return MSG_TYPE_RIGHT_LOC;
            }else {
                return MSG_TYPE_RIGHT;
            }
        }else {
            if (chatModelList.get(position).getStatus().equals("location")){
                return MSG_TYPE_LEFT_LOC;
            }else {
                return MSG_TYPE_LEFT;
            }
        }
    }
}
