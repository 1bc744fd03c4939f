/*
 * Drives AccOrderActivity under Robolectric. Each test writes an order document to Firestore,
 * feeds a push message through MyFirebaseMessaging and opens the activity from the notification's
 * content intent. It then checks the screen texts, the map contents and the status fields written
 * back to order/{id} and driver/{uid}. The @Before step points the maps API setting at
 * MapsWebServer and creates the signed-in driver and the passenger users/p1 that orders reference
 * through id_user. The helpers wait on the main looper and on AsyncTask's serial executor, so
 * snapshot listeners and the route task have run before anything is asserted.
 */
package com.renrotec.ridriver.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;
import com.renrotec.ridriver.adapter.ChatAdapter;
import com.renrotec.ridriver.messaging.MyFirebaseMessaging;
import com.renrotec.ridriver.stubs.MapsWebServer;
import com.renrotec.ridriver.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccOrderTest extends TestSupport {
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Uid of the driver created in signIn, used to read that driver's status from driver/{uid}.
     */
    String uid;

    @Before
    public void signIn() {
        // Superclass @Before methods run first, so this runs after the Firestore and auth reset.
        // The setting is saved before any activity opens; the third test later replaces it with a
        // bad path.
        SharedPref.saveSharedSetting(RuntimeEnvironment.getApplication(), "mapsApiUrl", MapsWebServer.start());
        // The driver's location (-6.2, 106.8) is also the pickup point of every order written by
        // openOrder, and its status starts as "aktif".
        uid = addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8).getUid();
        // Signs in directly, because these tests open AccOrderActivity from a notification and
        // never pass through LoginActivity.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        // Passenger that each order names in id_user; its nama is the name the first test expects
        // in orderUserName.
        db.collection("users").document("p1").set(doc("nama", "Siti", "imageurl", ""));
    }

    /**
     * Builds a map from alternating key/value arguments, e.g. doc("a", 1, "b", 2) gives {a=1,
     * b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a non-String
     * key throws ClassCastException.
     */
    private static Map<String, Object> doc(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes order/{id}, delivers its push message and opens what the notification opens. */
    private AccOrderActivity openOrder(String id, String status) {
        // Pickup (-6.2, 106.8) and drop-off (-6.3, 106.9); the route test expects the camera
        // centred between these two points.
        db.collection("order").document(id).set(doc("id_user", "p1", "jemput", "Bogor", "tujuan", "Kebun",
                "jemputLat", -6.2, "jemputLng", 106.8, "antarLat", -6.3, "antarLng", 106.9,
                "price", "Rp 15.000", "distance", "3 km", "status", status));
        // The activity is built from the notification's saved intent rather than from a hand-made
        // one, so the intent's target and extras are the ones the messaging service produced.
        Intent intent = push("orderkey", id);
        assertEquals(AccOrderActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; idle() then lets the order's snapshot listener
        // deliver before the caller reads views.
        AccOrderActivity activity = Robolectric.buildActivity(AccOrderActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent push(String key, String value) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications lets the size check below count only the one this message
        // posts.
        manager.cancelAll();
        // The message always carries userName and message plus the given key, and the key picks
        // the screen: orderkey leads to AccOrderActivity and isTeman to ListChatActivity, as the
        // tests assert.
        Robolectric.buildService(MyFirebaseMessaging.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@gcm.googleapis.com").addData("userName", "Siti")
                        .addData("message", "Halo").addData(key, value).build());
        List<android.app.Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        // Unwraps the Intent held by the notification's PendingIntent so the caller can launch or
        // inspect it.
        return shadowOf(all.get(0).contentIntent).getSavedIntent();
    }

    /** The order map once the route task (on AsyncTask's serial executor) has delivered. */
    private GoogleMap routeMap(AccOrderActivity a) throws Exception {
        // One-element array so the lambda can hand the map out; it is filled only once the looper
        // runs the callback.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.orderMap)).getMapAsync(m -> map[0] = m);
        idle();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this marker counts
        // down only after the route task queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test instead of hanging if the executor does not drain within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the route task's result delivery, which is posted to the main looper after its
        // background work.
        idle();
        return map[0];
    }

    private String status(String collection, String id) {
        // getResult throws IllegalStateException if the get task has not completed, so this relies
        // on the read completing by the time it returns.
        return db.collection(collection).document(id).get().getResult().getString("status");
    }

    private void click(View root, int id) {
        // Each click is followed by idle() so that writes and listeners set off by the button have
        // run before the next assertion.
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void orderIsShownAcceptedDrivenAndFinished() throws Exception {
        // Walks one order through the statuses menunggu, diterima, diPerjalanan and selesai,
        // checking the driver's status alongside.
        AccOrderActivity a = openOrder("o1", "menunggu");
        View v = a.getWindow().getDecorView();
        assertEquals("Siti Bogor Kebun Rp 15.000 3 km", text(v, R.id.orderUserName) + " "
                + text(v, R.id.orderJemput) + " " + text(v, R.id.orderTujuan) + " " + text(v, R.id.orderHarga)
                + " " + text(v, R.id.orderJarak));
        GoogleMap map = routeMap(a);
        // Two markers, one each for pickup and drop-off; the route from MapsWebServer has three
        // points with a corner at (-6.2, 106.9).
        assertEquals(2, map.getMarkers().size());
        assertEquals(Arrays.asList(new LatLng(-6.2, 106.8), new LatLng(-6.2, 106.9), new LatLng(-6.3, 106.9)),
                map.getPolylines().get(0).getPoints());
        // Centre of the two points: (-6.2 + -6.3) / 2 = -6.25 and (106.8 + 106.9) / 2 = 106.85.
        assertEquals(-6.25, map.getCameraTarget().latitude, 1e-9);
        assertEquals(106.85, map.getCameraTarget().longitude, 1e-9);

        click(v, R.id.orderTerima);
        // Accepting sets the order to diterima and the driver to terimaOrder, then reveals
        // layButton.
        assertEquals("diterima terimaOrder", status("order", "o1") + " " + status("driver", uid));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layButton).getVisibility());

        Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=-6.3,106.9"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Navigasi";
        // Registers an activity for the navigation intent to the drop-off point. Without it the
        // package manager resolves nothing and the app shows its toast instead, as the third test
        // checks.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(nav, info);
        click(v, R.id.btnMulai);
        // Only the data URI is compared, the navigation target at the drop-off point.
        assertEquals(nav.getData(), shadowOf(a).getNextStartedActivity().getData());
        // The first press starts navigation, moves the order to diPerjalanan and relabels
        // txtMulai.
        assertEquals("diPerjalanan Selesai", status("order", "o1") + " " + text(v, R.id.txtMulai));

        // A second press of the same button finishes the order and shows a dialog with the order's
        // price.
        click(v, R.id.btnMulai);
        assertEquals("selesai", status("order", "o1"));
        View harga = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Rp 15.000", text(harga, R.id.dHarga));
        click(harga, R.id.btnSelesai);
        // Closing the price dialog returns the driver to "aktif" and starts MainActivity.
        assertEquals("aktif", status("driver", uid));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driverOrPassengerCancels() {
        // First cancel path: the driver's own orderBatalkan button after accepting.
        AccOrderActivity a = openOrder("o1", "menunggu");
        click(a.getWindow().getDecorView(), R.id.orderTerima);
        click(a.getWindow().getDecorView(), R.id.orderBatalkan);
        assertEquals("dibatalkan aktif", status("order", "o1") + " " + status("driver", uid));
        assertTrue(ShadowToast.showedToast("Orderan Dibatalkan !!"));

        AccOrderActivity b = openOrder("o2", "menunggu");
        click(b.getWindow().getDecorView(), R.id.orderTerima);
        // Second path: the passenger changes order/o2 while the screen is open, and the activity
        // sees it through its snapshot listener during idle().
        db.collection("order").document("o2").update("status", "dibatalkan");
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by back or an outside tap, which leaves its button as the
        // only way out.
        assertFalse(shadowOf(alert).isCancelable());
        // android.R.id.button1 is the AlertDialog positive button.
        click(alert.getWindow().getDecorView(), android.R.id.button1);
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void closedOrdersBadRouteNoNavigationAppAndChatPush() throws Exception {
        for (String closed : new String[]{"selesai", "dibatalkan"}) {
            // Resetting per round stops the first round's toast from satisfying the second round's
            // check.
            ShadowToast.reset();
            assertTrue(openOrder("c-" + closed, closed).isFinishing());
            assertTrue(ShadowToast.showedToast("Orderan telah dibatalkan..."));
        }
        // order/o404 is never written, so the activity opens on a missing document and is expected
        // to finish.
        AccOrderActivity gone = Robolectric.buildActivity(AccOrderActivity.class, push("orderkey", "o404")).setup().get();
        idle();
        assertTrue(gone.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Appending x/ to the server address makes the route request fail: the map still gets both
        // markers but no polyline.
        SharedPref.saveSharedSetting(RuntimeEnvironment.getApplication(), "mapsApiUrl", MapsWebServer.start() + "x/");
        // An order that is already diterima shows the trip buttons at once.
        AccOrderActivity a = openOrder("o3", "diterima");
        GoogleMap map = routeMap(a);
        assertEquals(2, map.getMarkers().size());
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layButton).getVisibility());
        // No activity is registered for the navigation intent in this test, so pressing start only
        // toasts and starts nothing.
        click(a.getWindow().getDecorView(), R.id.btnMulai);
        assertEquals("Anda belum menginstal Google Map...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The passenger cancelling an accepted order brings up a dialog with this message.
        db.collection("order").document("o3").update("status", "dibatalkan");
        idle();
        assertEquals("Orderan dibatalkan oleh penumpang...",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // An order in diPerjalanan hides the accept button and labels txtMulai for finishing.
        AccOrderActivity trip = openOrder("o4", "diPerjalanan");
        assertEquals(View.GONE, trip.findViewById(R.id.orderTerima).getVisibility());
        assertEquals("Selesai", text(trip.getWindow().getDecorView(), R.id.txtMulai));

        // A chat push carrying isTeman opens ListChatActivity with the extra notif set to "true".
        Intent chat = push("isTeman", "true");
        assertEquals(ListChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("true", chat.getStringExtra("notif"));
    }

    @Test
    public void orderChatShowsAndSendsMessages() {
        // Two chat documents differ only in orderId; the order chat opened for o1 should list just
        // one of them.
        Map<String, Object> m = doc("sender", "p1", "receiver", uid, "message", "Saya di depan", "isseen", true,
                "date", "2026/01/05 3:04:05 GMT", "timestamp", 1L, "status", "text", "orderId", "o1");
        db.collection("chat").add(m);
        m.put("orderId", "o9");
        db.collection("chat").add(m);
        AccOrderActivity a = openOrder("o1", "menunggu");
        click(a.getWindow().getDecorView(), R.id.orderTerima);
        click(a.getWindow().getDecorView(), R.id.orderPesan);
        // The chat dialog fragment is found by its tag fragment_alert.
        View chat = a.getSupportFragmentManager().findFragmentByTag("fragment_alert").getView();
        RecyclerView list = chat.findViewById(R.id.chatOrder_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The passenger's message sits on the left, and since isseen is true its status reads
        // dibaca.
        assertEquals(ChatAdapter.MSG_TYPE_LEFT, list.getAdapter().getItemViewType(0));
        assertEquals("dibaca", row(list, 0, R.id.chat_status));

        click(chat, R.id.chatOrder_kirim);
        // An empty message only toasts and adds nothing to the list.
        assertEquals("Pesan tidak boleh kosong...", ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(R.id.chatOrder_text)).setText("Oke, tunggu");
        click(chat, R.id.chatOrder_kirim);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(ChatAdapter.MSG_TYPE_RIGHT, list.getAdapter().getItemViewType(1));
        // The driver's own message appears on the right with status terkirim.
        assertEquals("Oke, tunggu terkirim", row(list, 1, R.id.chat_message) + " " + row(list, 1, R.id.chat_status));
        // Finds the saved message by the driver's uid as sender; it must go to p1, start unseen,
        // be of type text and carry orderId o1.
        Map<String, Object> sent = db.collection("chat").whereEqualTo("sender", uid).get()
                .getResult().getDocuments().get(0).getData();
        assertEquals(Arrays.asList("p1", false, "text", "o1"),
                Arrays.asList(sent.get("receiver"), sent.get("isseen"), sent.get("status"), sent.get("orderId")));
    }

    private static String row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position with no bound row, so such
        // a position throws NullPointerException here.
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }
}
