/*
 * Exercises the driver-to-driver chat under Robolectric. The tests find another driver by phone
 * number in CariPertemananActivity, open MessageActivity, send messages and see them listed in
 * ListChatActivity. Each test creates driver accounts and Firestore documents, logs in through the
 * real login screen, then moves between screens by starting whatever intent the previous screen
 * fired. Friend and chat-list entries live under driver/{email}/teman and driver/{email}/chatlist,
 * keyed by the other driver's email, while messages go to the top-level chat collection. The row
 * helper lays lists out so RecyclerView binds rows before their views are read.
 */
package com.renrotec.ridriver.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;
import com.renrotec.ridriver.adapter.ChatAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TestSupport {
    /**
     * Emails of the other drivers; every test here logs in as EMAIL from TestSupport.
     */
    static final String SARI = "sari@mail.com", ANDI = "andi@mail.com";

    @Test
    public void findingADriverMakesAFriendAndOpensTheirChat() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        addDriver(SARI, "Sari", "+6281299990000", -6.3, 106.9);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_cariTeman).performClick();
        CariPertemananActivity cari = startNext(main);
        // The number is typed with a leading 0 and is expected to find the driver stored with the
        // +62 form.
        type(cari, R.id.teman_find, "081299990000");
        idle();
        assertEquals("Nomor ditemukan", text(cari, R.id.teman_text));
        View found = row(cari, R.id.teman_result, 0);
        assertEquals("Sari", text(found, R.id.teman_nama));
        assertEquals("+6281299990000", text(found, R.id.teman_nomor));

        // Clicking the result stores the found driver under the signed-in driver's teman
        // collection, keyed by their email, and opens MessageActivity titled with their name.
        found.performClick();
        assertEquals("Sari", doc("driver/" + EMAIL + "/teman", SARI).getString("nama"));
        MessageActivity chat = startNext(cari);
        assertEquals("Sari", chat.getSupportActionBar().getTitle());
        send(chat, "Halo Sari");

        // The chat list reached from MainActivity shows the friend's name, the last message sent
        // and Baru saja for a message just written.
        main.findViewById(R.id.main_chat).performClick();
        View item = row(startNext(main), R.id.chat_list, 0);
        assertEquals("Sari", text(item, R.id.chatList_username));
        assertEquals("Halo Sari", text(item, R.id.chatList_message));
        assertEquals("Baru saja", text(item, R.id.chatList_waktu));
    }

    @Test
    public void aReplyIsListedByNumberAndAnsweredOnTheRight() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        addDriver(ANDI, "Andi", "+628111222333", -6.3, 106.9);
        // Andi wrote five days ago, as his MessageActivity writes it.
        long then = System.currentTimeMillis() - 5 * 24 * 3600 * 1000L;
        // The date field is written in GMT with the pattern yyyy/MM/dd H:mm:ss z, the same form
        // the order chat test uses.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy/MM/dd H:mm:ss z");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, Object> reply = new HashMap<>();
        reply.put("sender", ANDI);
        reply.put("receiver", EMAIL);
        reply.put("message", "Siap, meluncur");
        reply.put("date", gmt.format(new Date(then)));
        reply.put("timestamp", then);
        reply.put("isseen", false);
        reply.put("status", "text");
        FirebaseFirestore.getInstance().collection("chat").add(reply);
        Map<String, Object> entry = new HashMap<>();
        entry.put("email", ANDI);
        entry.put("date", new Date(then));
        // This chatlist entry, keyed by the sender's email, is what puts the conversation into the
        // signed-in driver's list.
        FirebaseFirestore.getInstance().collection("driver/" + EMAIL + "/chatlist").document(ANDI).set(entry);

        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_chat).performClick();
        ListChatActivity list = startNext(main);
        View item = row(list, R.id.chat_list, 0);
        // There is no teman entry for the sender, so the row and the title show the phone number
        // instead of a name.
        assertEquals("+628111222333", text(item, R.id.chatList_username));
        assertEquals("Siap, meluncur", text(item, R.id.chatList_message));
        SimpleDateFormat day = new SimpleDateFormat("d/M/yyyy");
        day.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        // For an older message the time column shows the day as d/M/yyyy in GMT+7.
        assertEquals(day.format(new Date(then)), text(item, R.id.chatList_waktu));

        item.performClick();
        MessageActivity chat = startNext(list);
        assertEquals("+628111222333", chat.getSupportActionBar().getTitle());
        send(chat, "Oke");
        send(chat, "Ditunggu");
        RecyclerView rv = chat.findViewById(R.id.message_list);
        // One stored reply plus the two sent messages.
        assertEquals(3, rv.getAdapter().getItemCount());
        String[] texts = {"Siap, meluncur", "Oke", "Ditunggu"};
        for (int i = 0; i < 3; i++) {
            View msg = row(chat, R.id.message_list, i);
            assertEquals(texts[i], text(msg, R.id.chat_message));
            // Row 0 is the received reply on the left; rows 1 and 2 were sent and sit on the
            // right.
            assertEquals(i == 0 ? ChatAdapter.MSG_TYPE_LEFT : ChatAdapter.MSG_TYPE_RIGHT,
                    rv.getChildViewHolder(msg).getItemViewType());
            // Each time shows hours and minutes, e.g. 9:05 or 14:30.
            assertTrue(text(msg, R.id.chat_time).matches("\\d{1,2}:\\d\\d"));
        }
        // This formatter uses the JVM default time zone, unlike the GMT+7 day shown in the list.
        assertEquals(new SimpleDateFormat("H:mm").format(new Date(then)), text(row(chat, R.id.message_list, 0), R.id.chat_time));
        // Sending also writes the reverse entry under the other driver's chatlist, keyed by the
        // signed-in email, with a Date.
        assertEquals(EMAIL, doc("driver/" + ANDI + "/chatlist", EMAIL).getString("email"));
        assertTrue(doc("driver/" + ANDI + "/chatlist", EMAIL).get("date") instanceof Date);

        // ListChatActivity is still alive under MessageActivity; laying it out again shows its row
        // refreshed to the latest message.
        item = row(list, R.id.chat_list, 0);
        assertEquals("Ditunggu", text(item, R.id.chatList_message));
        assertEquals("Baru saja", text(item, R.id.chatList_waktu));
    }

    @Test
    public void chatWithNoMessageYetAndClosedListStayQuiet() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        String andi = addDriver(ANDI, "Andi", "+628111222333", -6.3, 106.9).getUid();
        Map<String, Object> entry = new HashMap<>();
        entry.put("email", ANDI);
        entry.put("date", new Date());
        FirebaseFirestore.getInstance().collection("driver/" + EMAIL + "/chatlist").document(ANDI).set(entry);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_chat).performClick();
        // Uses the controller instead of startNext so the test can later drive pause, stop and
        // destroy.
        ActivityController<ListChatActivity> list =
                Robolectric.buildActivity(ListChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        assertEquals("Tidak Ada Obrolan", text(row(list.get(), R.id.chat_list, 0), R.id.chatList_message));

        // Closed, the list follows the drivers no more.
        RecyclerView rv = list.get().findViewById(R.id.chat_list);
        list.pause().stop().destroy();
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        FirebaseFirestore.getInstance().collection("driver").document(andi).update("status", "online");
        idle();
        // assertSame checks that the update did not swap in a new adapter, so no list callback ran
        // after destroy.
        assertSame(adapter, rv.getAdapter());
    }

    @Test
    public void unknownNumberFindsNothingAndEmptyMessageIsNotSent() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        String sari = addDriver(SARI, "Sari", "+6281299990000", -6.3, 106.9).getUid();
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_cariTeman).performClick();
        CariPertemananActivity cari = startNext(main);
        type(cari, R.id.teman_find, "0899000000");
        idle();
        assertEquals(View.GONE, cari.findViewById(R.id.teman_text).getVisibility());
        assertNull(((RecyclerView) cari.findViewById(R.id.teman_result)).getAdapter());

        type(cari, R.id.teman_find, "081299990000");
        idle();
        // A change to the found driver's document while the search is live must still leave
        // exactly one row.
        FirebaseFirestore.getInstance().collection("driver").document(sari).update("status", "online");
        idle();
        assertEquals(Arrays.asList("Sari"), shown(cari, R.id.teman_result, R.id.teman_nama));
        row(cari, R.id.teman_result, 0).performClick();
        MessageActivity chat = startNext(cari);
        // A message of only spaces is refused with a toast, and nothing is written to chat.
        send(chat, "  ");
        assertEquals("Pesan tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseFirestore.getInstance().collection("chat").get().getResult().isEmpty());

        // After a number that finds no one, Sari's change does not bring her back.
        type(cari, R.id.teman_find, "0899000000");
        idle();
        // This update is the kind a still-active listener from the earlier search would react to;
        // the list must stay empty.
        FirebaseFirestore.getInstance().collection("driver").document(sari).update("status", "aktif");
        idle();
        assertTrue(shown(cari, R.id.teman_result, R.id.teman_nama).isEmpty());
        assertEquals(View.GONE, cari.findViewById(R.id.teman_text).getVisibility());
    }

    private static void send(MessageActivity chat, String message) {
        // Types into message_text and presses send; idle() lets the Firestore write and the list
        // refresh finish.
        type(chat, R.id.message_text, message);
        chat.findViewById(R.id.message_send).performClick();
        idle();
    }

    private static DocumentSnapshot doc(String collection, String id) {
        // getResult throws IllegalStateException if the get task has not completed.
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    /** Lays the list out and returns the row showing the given position. */
    private static View row(android.app.Activity activity, int list, int position) {
        // A position with no bound row gives null and throws NullPointerException here.
        return laidOut(activity, list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads from the window's decor view, so a view anywhere in the activity's window is
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }
}
