/*
 * Shows one order, read from the "order" collection by the "orderkey" intent extra, on a map with
 * two markers and a route, and lets the signed-in driver move it through its statuses. onCreate
 * loads the order, fills the views and picks the layout from its status, and only then asks for
 * the map, so onMapReady works with loaded coordinates; a second read from "users" fills the
 * customer's name and picture. onClick drives the status writes: "diterima" on accept,
 * "diPerjalanan" and later "selesai" from the trip button, "dibatalkan" on cancel, with accept,
 * cancel and finish also writing the driver document's status. A snapshot listener attached after
 * acceptance reacts when the order turns "dibatalkan" and is removed in Batalkan and onDestroy.
 * The MapView gets each lifecycle call forwarded and keeps its state nested under
 * MAP_VIEW_BUNDLE_KEY.
 */
package com.renrotec.ridriver.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.fragment.ChatFragment;
import com.renrotec.ridriver.model.OrderModel;
import com.renrotec.ridriver.utils.GetDirectionsData;
import com.renrotec.ridriver.utils.SharedPref;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import javax.annotation.Nullable;

public class AccOrderActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Key under which the MapView's own state bundle is nested inside the activity's saved state,
     * written in onSaveInstanceState and read back in onCreate.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    FirebaseFirestore firestore;
    FirebaseUser user;
    /**
     * idUser, jemput, tujuan and nomorUser are copied from the loaded order; idUser and orderID
     * are also what the chat fragment receives.
     */
    String harga, jemput, tujuan, orderID, nomorUser, idUser, urlImage, namaUser, jarak;
    OrderModel orderModel;
    Button btn_terima, btn_batalkan, btn_pesan;
    CircleImageView userImage, Start;
    TextView tjemput, ttujuan, tnamaUser, tharga, tmulai, tjarak;
    /**
     * Null until tampilDiterima runs Listener; removed in Batalkan and onDestroy.
     */
    ListenerRegistration listenerRegistration;
    MapView mapView;
    CardView request;
    LinearLayout cancelay, startlay;
    RelativeLayout preview;
    /**
     * Holds the latest progress dialog: onCreate creates one and TerimaOrder replaces it, and
     * onMapReady dismisses whichever one this field holds when it runs.
     */
    ProgressDialog dialog;
    GoogleMap mMap;
    /**
     * Arguments for GetDirectionsData: the map, the directions URL and one end point as a LatLng.
     */
    Object[] dataTransfer;
    /**
     * j_lat and j_lng come from the order's jemput coordinates and a_lat and a_lng from its antar
     * coordinates; they stay 0.0 until the order loads, and the j_ pair is the directions origin
     * while the a_ pair is the destination.
     */
    double j_lat, j_lng, a_lat, a_lng;
    /**
     * Package name that pins the navigation intent in onClick to the Google Maps app.
     */
    String googleMap = "com.google.android.apps.maps";
    Uri gmIntentUri;
    Intent mapIntent;
    FirebaseStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_order);

        // Must run before the order read, because the completion callback uses the firestore field
        // and writes into the views found here.
        initComp();

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = findViewById(R.id.orderMap);
        // The MapView needs onCreate forwarded, with the nested saved bundle or null on a fresh
        // start, before getMapAsync or any other lifecycle call.
        mapView.onCreate(mapViewBundle);

        try {
            // This dialog cannot be cancelled. It is dismissed in onMapReady, which getMapAsync
            // reaches only after the order loads, or at once when the order cannot be shown.
            dialog = new ProgressDialog(this);
            dialog.setMessage("Memproses Orderan...");
            dialog.setCancelable(false);
            dialog.show();
            // The order document id comes only from the intent; every later read and write on
            // "order" uses this value.
            orderID = getIntent().getStringExtra("orderkey");
            Log.d("AccOrderActivity", "onCreate: Order ID => "+orderID);
            // The read is asynchronous, so the views are filled and the map requested only when
            // this callback runs.
            firestore.collection("order").document(orderID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful() && task.getResult().exists()){
                        DocumentSnapshot document = task.getResult();
                        // toObject maps the document's fields onto OrderModel by name, replacing
                        // the empty model made in initComp.
                        orderModel = document.toObject(OrderModel.class);
                        idUser = orderModel.getId_user();
                        j_lat = orderModel.getJemputLat();
                        a_lat = orderModel.getAntarLat();
                        j_lng = orderModel.getJemputLng();
                        a_lng = orderModel.getAntarLng();
                        jemput = orderModel.getJemput();
                        tujuan = orderModel.getTujuan();
                        nomorUser = orderModel.getNomorUser();
                        tjemput.setText(jemput);
                        ttujuan.setText(tujuan);
                        tharga.setText(orderModel.getPrice());
                        tjarak.setText(orderModel.getDistance());
                        Log.d("AccOrderKoordinat",""+j_lat+" "+j_lng+" "+a_lat+" "+a_lng);
                        Log.d("AccOrderLokasi",""+jemput+" "+tujuan);

                        // A finished or cancelled order closes the screen; nothing after this runs.
                        if(orderModel.getStatus().equals("dibatalkan")||orderModel.getStatus().equals("selesai")){
                            Toast.makeText(AccOrderActivity.this,"Orderan telah dibatalkan...",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            finish();
                            return;
                        }

                        // An order already accepted shows what TerimaOrder shows after acceptance.
                        // A trip under way also gets the button that finishes it.
                        if(orderModel.getStatus().equals("diterima")||orderModel.getStatus().equals("diPerjalanan")){
                            tampilDiterima();
                        }
                        if(orderModel.getStatus().equals("diPerjalanan")){
                            Start.setImageResource(R.drawable.finish);
                            tmulai.setText("Selesai");
                        }

                        // The map is requested only here, after the coordinate fields are set, so
                        // the markers and route in onMapReady use this order's points.
                        mapView.getMapAsync(AccOrderActivity.this);

                        // A second read for the customer, keyed by the order's id_user; if it
                        // fails, the name and picture stay as the layout has them.
                        firestore.collection("users").document(orderModel.getId_user())
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()){
                                            DocumentSnapshot documentSnapshot = task.getResult();
                                            tnamaUser.setText(documentSnapshot.getString("nama"));
                                            // A missing or empty imageurl shows R.drawable.logo;
                                            // otherwise Picasso loads the URL and fits it to the
                                            // image view.
                                            if(documentSnapshot.getString("imageurl")==null||
                                                    documentSnapshot.getString("imageurl").equals("")){
                                                userImage.setImageResource(R.drawable.logo);
                                            }else {
                                                Picasso.get().load(documentSnapshot.getString("imageurl")).fit().into(userImage);
                                            }

                                        }
                                    }
                                });
                    } else {
                        // The order could not be read or no longer exists.
                        Toast.makeText(AccOrderActivity.this,"Gagal memuat orderan...",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    }



                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a bundle already stored under the key, or stores a new one, so the MapView always
        // writes into the bundle that onCreate will read back.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * The order goes to "diterima" first, then the driver document to "terimaOrder". The layout
     * change and the cancel listener happen only after both writes succeed; a failed write only
     * closes the dialog.
     */
    private void TerimaOrder(){
        dialog = new ProgressDialog(this);
        dialog.setMessage("Memproses...");
        dialog.setCancelable(false);
        dialog.show();
        Log.d(AccOrderActivity.class.getSimpleName(),"Listener: OrderID => "+orderID);
        firestore.collection("order").document(orderID).update("status","diterima")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The driver document is keyed by the signed-in user's uid, so a signed-in
                        // user is a precondition here and in every other driver write.
                        firestore.collection("driver").document(user.getUid())
                                .update("status","terimaOrder")
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        tampilDiterima();
                                        dialog.dismiss();
                                    }
                                }).addOnFailureListener(e -> dialog.dismiss());
                    }
                }).addOnFailureListener(e -> dialog.dismiss());
    }

    /**
     * The accepted layout: the request card and accept button give way to the cancel and chat
     * buttons and the trip button. The cancellation listener is attached only once the order has
     * been accepted.
     */
    private void tampilDiterima() {
        request.setVisibility(View.GONE);
        btn_terima.setVisibility(View.GONE);
        // The 85 px bottom padding makes room for the cancel and chat row; Batalkan sets it back
        // to 0.
        preview.setPaddingRelative(0,0,0,85);
        cancelay.setVisibility(View.VISIBLE);
        // For an order loaded as "diterima" or "diPerjalanan", this is how the listener gets
        // attached without going through TerimaOrder.
        Listener();
    }

    private void Listener()
    {
        final DocumentReference docRef = FirebaseFirestore.getInstance().collection("order").document(orderID);
        Log.d(AccOrderActivity.class.getSimpleName(),"Listener: OrderID => "+orderID);
        listenerRegistration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {

                // Events with an error arrive with a null snapshot and are ignored, as are
                // snapshots of a deleted order.
                if (snapshot != null && snapshot.exists()) {
                    // Only a change to "dibatalkan" reacts; other status changes on the order pass
                    // through silently.
                    if(snapshot.getString("status").equals("dibatalkan")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(AccOrderActivity.this);
                        // The alert cannot be dismissed by back or by tapping outside, so Ok is
                        // the only way out, and it opens MainActivity and closes this screen.
                        alert.setCancelable(false);
                        alert.setMessage("Orderan dibatalkan oleh penumpang...");
                        alert.setTitle("Pemberitahuan !");
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(AccOrderActivity.this,MainActivity.class));
                                finish();
                            }
                        });
                        alert.create().show();

                    }
                }
            }
        });
    }

    /**
     * Sets the order to "dibatalkan", shows the request card again, then sets the driver back to
     * "aktif". Listener is removed first, so the driver's own cancel does not fire its alert.
     */
    private void Batalkan(){
        if (listenerRegistration != null) listenerRegistration.remove();
        firestore.collection("order").document(orderID).update("status","dibatalkan")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The layout goes back only after the order write succeeds; btn_terima
                        // stays hidden, so the accept button does not return.
                        request.setVisibility(View.VISIBLE);
                        preview.setPaddingRelative(0,0,0,0);
                        cancelay.setVisibility(View.GONE);
                        // The driver is set back to "aktif" only after the order write succeeds;
                        // the toast confirms that second write.
                        FirebaseFirestore.getInstance().collection("driver").document(user.getUid())
                                .update("status","aktif")
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(AccOrderActivity.this,"Orderan Dibatalkan !!",Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onResume() {
        // The MapView is resumed before super.onResume, while the other forwarded calls run after
        // super.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the registration stops cancel events from reaching the alert after the screen
        // is gone.
        if (listenerRegistration != null) listenerRegistration.remove();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng lokasijemput = new LatLng(j_lat, j_lng);
        LatLng lokasitujuan = new LatLng(a_lat, a_lng);
        Log.d("Koordinat",
                ""+lokasijemput.latitude+" | "+j_lat+" | "+lokasitujuan.latitude+" | "+a_lat);


        // Built from the same four coordinate fields as the markers, with the j_ pair as origin
        // and the a_ pair as destination.
        String url = getDirectionsUrl();

        mMap.addMarker(new MarkerOptions().position(lokasijemput).icon(BitmapDescriptorFactory.fromResource(R.drawable.ipin_jemput_40px)).title("Lokasi Jemput"));
        mMap.addMarker(new MarkerOptions().position(lokasitujuan).icon(BitmapDescriptorFactory.fromResource(R.drawable.ipin_tujuan_40px)).title("Tujuan"));

        // Closes the loading dialog, which is reached only once the order has loaded and the map
        // is ready.
        dialog.dismiss();
        // The camera fits a box around both points. The two points are ordered by latitude; with
        // equal latitudes neither branch runs, so there is no camera move and no route.
        if(lokasijemput.latitude > lokasitujuan.latitude)
        {
            dataTransfer = new Object[3];

            // The bounds cover both markers with 300 px of padding at the edges.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(lokasitujuan).include(lokasijemput).build(),300));
            GetDirectionsData getDirectionsData = new GetDirectionsData();
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            // The third element is the point with the larger latitude: with j_lat -6.20 and a_lat
            // -6.30, -6.20 > -6.30 takes this branch and passes the jemput point, while the other
            // branch passes the tujuan point.
            dataTransfer[2] = new LatLng(lokasijemput.latitude,lokasijemput.longitude);
            Log.d("DataTranfer",String.valueOf(dataTransfer));
            getDirectionsData.execute(dataTransfer);
        }
        else if(lokasitujuan.latitude > lokasijemput.latitude)
        {
            dataTransfer = new Object[3];

            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(lokasijemput).include(lokasitujuan).build(),300));
            GetDirectionsData getDirectionsData = new GetDirectionsData();
            dataTransfer[0] = mMap;
            dataTransfer[1] = url;
            dataTransfer[2] = new LatLng(lokasitujuan.latitude,lokasitujuan.longitude);
            Log.d("DataTranfer",String.valueOf(dataTransfer));
            getDirectionsData.execute(dataTransfer);
        }

    }


    private void initComp() {
        request = findViewById(R.id.layRequest);
        startlay = findViewById(R.id.layMulai);
        preview = findViewById(R.id.layPreview);
        cancelay = findViewById(R.id.layButton);
        btn_batalkan = findViewById(R.id.orderBatalkan);
        btn_pesan = findViewById(R.id.orderPesan);
        Start = findViewById(R.id.btnMulai);
        tmulai = findViewById(R.id.txtMulai);
        tjemput = findViewById(R.id.orderJemput);
        ttujuan = findViewById(R.id.orderTujuan);
        tnamaUser = findViewById(R.id.orderUserName);
        userImage = findViewById(R.id.orderUserImg);
        tharga = findViewById(R.id.orderHarga);
        tjarak = findViewById(R.id.orderJarak);
        btn_terima = findViewById(R.id.orderTerima);
        btn_terima.setOnClickListener(this);
        btn_batalkan.setOnClickListener(this);
        btn_pesan.setOnClickListener(this);
        Start.setOnClickListener(this);
        // getCurrentUser returns null when nobody is signed in; user is used later only through
        // getUid for driver document writes.
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // A placeholder model that the order read in onCreate replaces.
        orderModel = new OrderModel();
    }

    private String getDirectionsUrl()
    {
        // The base comes from the "mapsApiUrl" shared setting with a built-in default, and
        // "directions/json?" is appended straight after it, so a stored base must end with a
        // slash.
        StringBuilder googleDirectionsUrl = new StringBuilder(SharedPref.readSharedSetting(this, "mapsApiUrl", "https://maps.googleapis.com/maps/api/") + "directions/json?");
        // Coordinates are joined by plain double-to-string, so a j_lat of -6.2 and j_lng of 106.8
        // give origin=-6.2,106.8.
        googleDirectionsUrl.append("origin="+j_lat+","+j_lng);
        googleDirectionsUrl.append("&destination="+a_lat+","+a_lng);
        // The API key comes from the google_api_key string resource.
        googleDirectionsUrl.append("&key="+getString(R.string.google_api_key));
        return googleDirectionsUrl.toString();
    }

    private void dialogSelesai() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The finish dialog uses its own layout, whose price text is copied from the price shown
        // on this screen.
        View view = getLayoutInflater().inflate(R.layout.layout_selesai,null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog Adialog = builder.create();
        Button selesai = view.findViewById(R.id.btnSelesai);
        TextView harga = view.findViewById(R.id.dHarga);
        harga.setText(tharga.getText().toString());
        selesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a successful write of "aktif" to the driver document closes the dialog and
                // goes back to MainActivity; the dialog cannot be cancelled otherwise.
                FirebaseFirestore.getInstance().collection("driver").document(user.getUid())
                        .update("status","aktif")
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Adialog.dismiss();
                                startActivity(new Intent(AccOrderActivity.this,MainActivity.class));
                                finish();
                            }
                        });
            }
        });
        Adialog.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnMulai:
                // The label text decides the phase: "Mulai" starts the trip, anything else
                // finishes it; onCreate sets it to "Selesai" for an order already "diPerjalanan".
                if(tmulai.getText().toString().equals("Mulai"))
                {
                    // The navigation URI targets the a_ coordinates, the destination of the
                    // directions route.
                    gmIntentUri = Uri.parse("google.navigation:q="+String.valueOf(a_lat)+","+String.valueOf(a_lng));
                    mapIntent = new Intent(Intent.ACTION_VIEW, gmIntentUri);
                    mapIntent.setPackage(googleMap);
                    // resolveActivity returns null when no activity in the Maps package can take
                    // the intent; then only the toast shows, and neither the label nor the order
                    // status changes.
                    if(mapIntent.resolveActivity(getPackageManager()) != null){
                        startActivity(mapIntent);
                        Start.setImageResource(R.drawable.finish);
                        tmulai.setText("Selesai");
                        // This status write has no listeners, so the label switches to "Selesai"
                        // whether or not it succeeds.
                        FirebaseFirestore.getInstance().collection("order").document(orderID).update("status","diPerjalanan");
                    }
                    else {
                        Toast.makeText(this,"Anda belum menginstal Google Map...",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // A local dialog that shadows the field, so it does not replace the dialog
                    // held for onMapReady.
                    final ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setMessage("Mohon tunggu...");
                    dialog.show();
                    // On success, the order becomes "selesai", the trip button goes back to its
                    // start state and the finish dialog opens; the driver status is reset there.
                    FirebaseFirestore.getInstance().collection("order").document(orderID)
                            .update("status","selesai")
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Start.setImageResource(R.drawable.mulai_icon);
                                    tmulai.setText("Mulai");
                                    dialog.dismiss();
                                    dialogSelesai();
                                }
                            });

                }
                break;
            case R.id.orderTerima:
                TerimaOrder();
                break;
            case R.id.orderBatalkan:
                Batalkan();
                break;
            case R.id.orderPesan:
                try {
                    Bundle bundle = new Bundle();
                    // The chat fragment receives the customer id and the order id, in that order,
                    // under the "dataBundle" key.
                    String[] data = {idUser,orderID};
                    bundle.putStringArray("dataBundle",data);
                    FragmentManager fm = getSupportFragmentManager();
                    ChatFragment chatFragment = ChatFragment.newInstance("Some title");
                    chatFragment.show(fm,"fragment_alert");
                    chatFragment.setArguments(bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }
}
