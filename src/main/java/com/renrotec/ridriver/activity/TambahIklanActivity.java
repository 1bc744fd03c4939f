/*
 * onCreate fills the form from an ad being edited. In the background it reads the driver's stored
 * coordinates, which seed the place picker. Clicks pick a picture, pick a place, or save. Saving
 * validates, shows a dialog, uploads a new picture when one was picked, then writes the ad with
 * set, to a new document or to the edited ad's id. Seller name, number and email come from
 * SharedPref, and the seller id from the signed-in user.
 */
package com.renrotec.ridriver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.model.IklanModel;
import com.renrotec.ridriver.utils.SharedPref;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Form for a new ad, or for editing the ad passed as the Parcelable extra "iklan". The place comes
 * from CariAlamatActivity; the picture is uploaded to storage before the ad is saved.
 */
public class TambahIklanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private static final int PILIH_GAMBAR = 1, PILIH_ALAMAT = 2;

    EditText ed_judul, ed_harga, ed_deskripsi;
    RadioButton rb_bekas;
    TextView tv_alamat;
    ImageView img_iklan;
    FirebaseFirestore firestore;
    FirebaseStorage storage;
    ProgressDialog progressDialog;
    IklanModel iklan;
    Uri imageUri;
    String alamat;
    /**
     * lat and lng are the ad's place. driver_lat and driver_lng only seed the picker and stay 0
     * until the driver document loads.
     */
    double lat, lng, driver_lat, driver_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_iklan);
        initComp();

        iklan = getIntent().getParcelableExtra("iklan");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(iklan == null ? "Tambah Iklan" : "Edit Iklan");
        toolbar.setNavigationOnClickListener(v -> finish());

        // Editing: the form starts with the ad's values; its picture stays unless a new one is picked.
        if (iklan != null) {
            ed_judul.setText(iklan.getJudul());
            // harga is kept as text, so it goes into the field unchanged.
            ed_harga.setText(iklan.getHarga());
            ed_deskripsi.setText(iklan.getDeskripsi());
            // Only the exact text "Bekas" checks the box; any other kondisi, null included, leaves
            // it unchecked.
            rb_bekas.setChecked("Bekas".equals(iklan.getKondisi()));
            alamat = iklan.getAlamat();
            lat = iklan.getLat();
            lng = iklan.getLng();
            tv_alamat.setText(alamat);
            // imageUri stays null while the stored picture shows, which is how validasi keeps that
            // picture.
            Picasso.get().load(iklan.getImageurl()).into(img_iklan);
        }

        // The map in CariAlamatActivity starts at the driver's stored place.
        firestore.collection("driver").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A missing document leaves both at 0, and a tap on the place button
                        // before this arrives also sends 0.
                        if (documentSnapshot.exists()) {
                            driver_lat = documentSnapshot.getDouble("latitude");
                            driver_lng = documentSnapshot.getDouble("longitude");
                        }
                    }
                });
    }

    private void initComp() {
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();

        ed_judul = findViewById(R.id.tiklan_judul);
        ed_harga = findViewById(R.id.tiklan_harga);
        ed_deskripsi = findViewById(R.id.tiklan_deskripsi);
        rb_bekas = findViewById(R.id.tiklan_bekas);
        tv_alamat = findViewById(R.id.tiklan_alamat);
        img_iklan = findViewById(R.id.tiklan_img);

        img_iklan.setOnClickListener(this);
        findViewById(R.id.tiklan_lokasi).setOnClickListener(this);
        findViewById(R.id.tiklan_simpan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tiklan_img:
                Intent gambar = new Intent(Intent.ACTION_GET_CONTENT);
                gambar.setType("image/*");
                startActivityForResult(gambar, PILIH_GAMBAR);
                break;
            case R.id.tiklan_lokasi:
                Intent cari = new Intent(TambahIklanActivity.this, CariAlamatActivity.class);
                // The picker gets "latitude" and "longitude" but answers with "Lat", "Lng" and
                // "Alamat", read in onActivityResult.
                cari.putExtra("latitude", driver_lat);
                cari.putExtra("longitude", driver_lng);
                startActivityForResult(cari, PILIH_ALAMAT);
                break;
            case R.id.tiklan_simpan:
                validasi();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so the previous picture or place stays.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PILIH_GAMBAR) {
            imageUri = data.getData();
            Picasso.get().load(imageUri).into(img_iklan);
        } else if (requestCode == PILIH_ALAMAT) {
            // A missing coordinate becomes 0. A missing Alamat gives null, which validasi rejects.
            lat = data.getDoubleExtra("Lat", 0);
            lng = data.getDoubleExtra("Lng", 0);
            alamat = data.getStringExtra("Alamat");
            tv_alamat.setText(alamat);
        }
    }

    /**
     * The price must be a whole number that the ad lists can read with Long.parseLong.
     */
    private void validasi() {
        String judul = ed_judul.getText().toString();
        String harga = ed_harga.getText().toString();
        String deskripsi = ed_deskripsi.getText().toString();

        // A picture is required only for a new ad. For example, an edit with no new pick passes
        // with imageUri null.
        if (judul.isEmpty() || harga.isEmpty() || deskripsi.isEmpty() || (iklan == null && imageUri == null)) {
            Toast.makeText(this, "Harap lengkapi data terlebih dahulu !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The parsed value is discarded. This only rejects text such as 12.000, 1e3, spaces or
            // a number beyond the long range, and the original text is what gets saved.
            Long.parseLong(harga);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Harga tidak valid !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in this order, so the driver sees one message per tap.
        if (alamat == null || alamat.isEmpty()) {
            Toast.makeText(this, "Pilih lokasi terlebih dahulu !!!", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog do not close it while the save runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Menyimpan Iklan...");
        progressDialog.show();

        if (imageUri == null) {
            // Reached only when editing, since a new ad without a picture was stopped above, so
            // iklan is non-null here.
            simpan(judul, harga, deskripsi, iklan.getImageurl());
            return;
        }
        // The file is named only by the upload time in milliseconds.
        final StorageReference reference = storage.getReference("iklan").child(String.valueOf(System.currentTimeMillis()));
        reference.putFile(imageUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // The callback uses the strings read in validasi, so the values as
                                // validated are saved even if the form changes during the upload.
                                simpan(judul, harga, deskripsi, uri.toString());
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(TambahIklanActivity.this, "Gagal mengunggah gambar", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void simpan(String judul, String harga, String deskripsi, String imageurl) {
        Map<String, Object> data = new HashMap<>();
        data.put("judul", judul);
        data.put("alamat", alamat);
        data.put("harga", harga);
        data.put("kondisi", rb_bekas.isChecked() ? "Bekas" : "Baru");
        data.put("imageurl", imageurl);
        data.put("nomor", SharedPref.readNomorSharedSetting(this, "Nomor", ""));
        // waktu is display text with Indonesian month names; timestamp holds the same moment in
        // milliseconds.
        data.put("waktu", new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("in", "ID")).format(new Date()));
        data.put("penjual", SharedPref.readNamaSharedSetting(this, "Nama", ""));
        data.put("email", SharedPref.readEmailSharedSetting(this, "Email", ""));
        data.put("deskripsi", deskripsi);
        data.put("lat", lat);
        data.put("lng", lng);
        data.put("id_penjual", FirebaseAuth.getInstance().getCurrentUser().getUid());
        data.put("timestamp", System.currentTimeMillis());
        // IklanFragment's search matches the lower-case title exactly.
        data.put("search", judul.toLowerCase());

        // A new ad gets a generated id, and an edit writes to its own id, so editing never creates
        // a second ad.
        DocumentReference dokumen = iklan == null
                ? firestore.collection("iklan").document()
                : firestore.collection("iklan").document(iklan.getId());
        // set replaces every field, so an edited ad takes this save's waktu, timestamp and seller
        // data.
        dokumen.set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progressDialog.dismiss();
                        Toast.makeText(TambahIklanActivity.this, "Iklan berhasil disimpan", Toast.LENGTH_SHORT).show();
                        // Closes only after success; on failure the form stays for another try.
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(TambahIklanActivity.this, "Gagal menyimpan iklan", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
