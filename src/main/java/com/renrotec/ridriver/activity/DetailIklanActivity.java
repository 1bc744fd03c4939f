/*
 * Shows one advertisement passed as the Parcelable extra "iklan": a masked image, a price
 * formatted as Indonesian currency, and seller and description text. A floating menu offers
 * dialling, SMS, a WhatsApp chat and a map of the seller's location, all using the stored seller
 * number or coordinates. A non-empty "from" extra hides that contact menu.
 */
package com.renrotec.ridriver.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.model.IklanModel;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.MaskTransformation;

public class DetailIklanActivity extends AppCompatActivity {
    FloatingActionButton wa, call, sms, toko;
    TextView judul, lokasi, harga, tanggal, penjual, nomor, email, deskripsi;
    FloatingActionMenu floatingActionMenu;
    ImageView imageView;
    String nomorHp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_iklan);

        findView();

        // Membuat Bentuk Gambar
        MaskTransformation transformation = new MaskTransformation(this, R.drawable.img_news);

        //Menerima Data Iklan
        final IklanModel iklan = getIntent().getParcelableExtra("iklan");
        // Any non-empty "from" value hides the contact menu; only a missing or empty one leaves it
        // shown.
        try {
            String from = getIntent().getStringExtra("from");
            if (from != null && !from.isEmpty()) {
                floatingActionMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Mengambil Gambar Iklan
        Picasso.get().load(iklan.getImageurl()).fit().transform(transformation).into(imageView);
        //Mengambil Nomor HP
        nomorHp = iklan.getNomor();

        // harga must be a plain integer string within long range; anything else throws
        // NumberFormatException.
        final long price = Long.parseLong(iklan.getHarga());

        //Merubah Mata Uang
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        judul.setText(iklan.getJudul());
        lokasi.setText(iklan.getAlamat());
        tanggal.setText(iklan.getWaktu());
        // The currency instance uses the in_ID locale, so the symbol and digit grouping follow
        // Indonesian conventions.
        harga.setText(format.format((double) price));
        penjual.setText("Penjual :" + iklan.getPenjual());
        nomor.setText("Nomor :" + iklan.getNomor());
        email.setText("Email :" + iklan.getEmail());
        deskripsi.setText(iklan.getDeskripsi());

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String posted_by = nomorHp;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the number in the dialer; the user still places the
                // call.
                intent.setData(Uri.fromParts("tel", posted_by, null));
                startActivity(intent);
            }
        });

        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String posted_by = nomorHp;
                // The smsto: scheme opens a messaging app addressed to the seller's number.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + posted_by));
                startActivity(intent);
            }
        });

        wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String posted_by = nomorHp;
                String toNumber;

                // A leading "+" is stripped, e.g. "+628123" becomes "628123". nomorHp must be
                // non-empty, or substring throws before the try below.
                if (posted_by.substring(0,1).equals("+")) {
                    toNumber = posted_by.substring(1);
                } else {
                    toNumber = posted_by;
                }

                // If WhatsApp is not installed, startActivity throws, and the exception text is
                // shown as a toast instead.
                try {
                    Intent sendIntent = new Intent("android.intent.action.MAIN");
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/palain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                    sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(DetailIklanActivity.this, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        toko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seller's coordinates are passed under the same latitude/longitude keys the
                // map screens read.
                Intent intent = new Intent(DetailIklanActivity.this, MapActivity.class);
                intent.putExtra("latitude",iklan.getLat());
                intent.putExtra("longitude",iklan.getLng());
                startActivity(intent);
                Log.d("Lokasi Iklan", Double.toString(iklan.getLat()) );
            }
        });

    }

    private void findView() {
        imageView = findViewById(R.id.diklan_img);
        judul = findViewById(R.id.diklan_judul);
        lokasi = findViewById(R.id.diklan_lokasi);
        tanggal = findViewById(R.id.diklan_tanggal);
        harga = findViewById(R.id.diklan_harga);
        penjual = findViewById(R.id.diklan_nama);
        nomor = findViewById(R.id.diklan_telp);
        email = findViewById(R.id.diklan_email);
        deskripsi = findViewById(R.id.diklan_deskripsi);

        floatingActionMenu = findViewById(R.id.menu);
        wa = findViewById(R.id.diklan_wa);
        call = findViewById(R.id.diklan_call);
        sms = findViewById(R.id.diklan_sms);
        toko = findViewById(R.id.diklan_penjual);
    }
}
