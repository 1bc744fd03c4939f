/*
 * The "news" extra decides the mode. Editing keeps the item's id, publisher and imageUrl, while a
 * new item gets a fresh document id up front and its publisher from "nama". Saving checks the
 * text, shows a progress dialog, and uploads a picked picture first when there is one. It then
 * writes the whole document with set under that id, so an edit overwrites the same document. The
 * dialog is dismissed on each failure path shown and on success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a news item: a new one with the "nama" extra, or edits the NewsModel in the "news" extra.
 */
public class NewsActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    EditText judul, detail;
    ImageView gambar;
    Button simpan;
    ProgressDialog mProgressDialog;

    FirebaseFirestore firestore;
    FirebaseStorage storage;
    Uri imageUri;
    /**
     * id is fixed in onCreate, before any save, so repeated saves go to one document. imageUrl
     * changes only after a successful upload.
     */
    String id, publisher, imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Must run before the mode is decided, since a new item needs firestore to generate its
        // id.
        initComp();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NewsModel news = getIntent().getParcelableExtra("news");
        if (news != null) {
            id = news.getId();
            publisher = news.getPublisher();
            imageUrl = news.getImageUrl();
            judul.setText(news.getJudul());
            detail.setText(news.getDetail());
            // The stored picture shows until another is picked.
            Picasso.get().load(imageUrl).fit().into(gambar);
        } else {
            // document() with no path only makes a random id locally; nothing is written until
            // tulisBerita.
            id = firestore.collection("news").document().getId();
            publisher = getIntent().getStringExtra("nama");
        }

        gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpanBerita();
            }
        });
    }

    private void initComp() {
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();

        judul = findViewById(R.id.berita_judul);
        detail = findViewById(R.id.berita_detail);
        gambar = findViewById(R.id.berita_gambar);
        simpan = findViewById(R.id.berita_simpan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves imageUri as it was, so the earlier choice or the stored
        // picture stays.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            Picasso.get().load(imageUri).fit().into(gambar);
        }
    }

    /**
     * Uploads the picked picture first, if any; without one the item keeps its imageUrl.
     */
    private void simpanBerita() {
        // Checked on trimmed text, so blanks alone fail; the same trimmed text is what gets saved.
        if (judul.getText().toString().trim().isEmpty() || detail.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Judul dan isi berita tidak boleh kosong", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Menyimpan Berita...");
        mProgressDialog.show();

        // With no new picture the item is written at once with imageUrl as loaded, which for a new
        // item is null.
        if (imageUri == null) {
            tulisBerita();
            return;
        }
        // The file name joins the item id with the current milliseconds, so two uploads for one
        // item at different moments get different files.
        final StorageReference ref = storage.getReference("news").child(id + "_" + System.currentTimeMillis());
        ref.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download link is asked for only after the upload finishes, since the file
                // must exist first. It becomes imageUrl, and then the item is written.
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        imageUrl = uri.toString();
                        tulisBerita();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Nothing is written after a failed upload, so the driver can press save again.
                mProgressDialog.dismiss();
                Toast.makeText(NewsActivity.this, "Gagal mengunggah gambar", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void tulisBerita() {
        Map<String, Object> berita = new HashMap<>();
        berita.put("judul", judul.getText().toString().trim());
        berita.put("detail", detail.getText().toString().trim());
        berita.put("imageUrl", imageUrl);
        // date is the save time, so an edit moves the item's date forward.
        berita.put("date", new Date());
        berita.put("publisher", publisher);
        // id_publisher is the uid of whoever is signed in when saving, on an edit as well.
        berita.put("id_publisher", FirebaseAuth.getInstance().getCurrentUser().getUid());

        // set replaces the whole document, so on an edit any field not in this map is dropped.
        firestore.collection("news").document(id).set(berita)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mProgressDialog.dismiss();
                        Toast.makeText(NewsActivity.this, "Berita berhasil disimpan", Toast.LENGTH_SHORT).show();
                        // The screen closes only after the write succeeds; on failure the form
                        // stays filled.
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mProgressDialog.dismiss();
                Toast.makeText(NewsActivity.this, "Gagal menyimpan berita", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
