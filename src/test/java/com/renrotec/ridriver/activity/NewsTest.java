/*
 * Robolectric tests of a driver's own news list (BeritaSayaActivity) and the NewsActivity editor,
 * checked against the Firestore news collection and the feed on the main screen. The first test
 * adds two items, edits one without a new picture, cancels one deletion and confirms two. It
 * checks that the own list and the main feed both follow each change, down to their empty views.
 * The second test shows that blank fields and an unreadable picture save nothing.
 */
package com.renrotec.ridriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestSupport {

    @Test
    public void myNewsAddEditDeleteAndTheFeed() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_beritaSaya).performClick();
        BeritaSayaActivity saya = startNext(main);

        saya.findViewById(R.id.tambah_beritaSaya).performClick();
        NewsActivity news = startNext(saya);
        // A three-byte temporary file is enough to serve as the picture. After saving, imageUrl
        // must point at an existing file.
        File picture = File.createTempFile("berita", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        pickImage(news, Uri.fromFile(picture));
        save(news, "Jalan ditutup", "Jl. Sudirman ditutup sore ini");
        assertEquals("Berita berhasil disimpan", ShadowToast.getTextOfLatestToast());
        assertTrue(news.isFinishing());
        DocumentSnapshot first = all().getDocuments().get(0);
        String imageUrl = first.getString("imageUrl");
        assertTrue(imageUrl, new File(Uri.parse(imageUrl).getPath()).isFile());

        // The short sleep gives the second item a later date, so the own list shows Banjir in row
        // 0.
        Thread.sleep(5); // a later date for the second item
        saya.findViewById(R.id.tambah_beritaSaya).performClick();
        save(startNext(saya), "Banjir", "Banjir di Kemang");

        RecyclerView list = saya.findViewById(R.id.main_listNews);
        assertEquals(2, list.getChildCount());
        assertEquals("Banjir", text(list, 0, R.id.news_judul));
        assertEquals("Banjir di Kemang", text(list, 0, R.id.news_isi));
        assertEquals("Jalan ditutup", text(list, 1, R.id.news_judul));
        assertEquals("Budi", text(list, 1, R.id.news_nama));
        assertEquals("Baru saja", text(list, 1, R.id.news_waktu));
        RecyclerView feed = main.findViewById(R.id.main_listNews);
        // The main feed, still alive beneath the own list, must also count both items.
        assertEquals(2, feed.getAdapter().getItemCount());

        // editing without a new picture keeps the old one
        list.getChildAt(1).findViewById(R.id.news_edit).performClick();
        news = startNext(saya);
        assertEquals("Jalan ditutup", ((TextView) news.findViewById(R.id.berita_judul)).getText().toString());
        save(news, "Jalan ditutup", "Jl. Sudirman dibuka lagi");
        // After the edit, the edited item is expected in row 0, ahead of Banjir. The stored
        // document keeps its old imageUrl and its publisher.
        assertEquals("Jl. Sudirman dibuka lagi", text(list, 0, R.id.news_isi));
        DocumentSnapshot edited = FirebaseFirestore.getInstance().collection("news").document(first.getId()).get().getResult();
        assertEquals(imageUrl, edited.getString("imageUrl"));
        assertEquals("Budi", edited.getString("publisher"));

        // Row 1 is now Banjir. Cancelling the dialog leaves two documents and two rows; confirming
        // it removes Banjir.
        list.getChildAt(1).findViewById(R.id.news_delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, all().size());
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).findViewById(R.id.news_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, all().size());
        assertEquals(1, list.getChildCount());
        assertEquals("Jalan ditutup", text(list, 0, R.id.news_judul));

        // The main feed drops the deleted item as well, and shows the edited text with the
        // driver's name.
        assertEquals(1, feed.getAdapter().getItemCount());
        assertEquals("Jl. Sudirman dibuka lagi", text(feed, 0, R.id.beritaIsi));
        assertEquals("Budi", text(feed, 0, R.id.beritaDriver));

        // Deleting the last item is confirmed through the same dialog. After that, both screens
        // must show an empty list with the empty view visible.
        list.getChildAt(0).findViewById(R.id.news_delete).performClick();
        assertEquals("Anda yakin ingin menghapus berita ini ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        for (Activity shown : new Activity[]{saya, main}) {
            assertEquals(0, laidOut(shown, R.id.main_listNews).getChildCount());
            assertEquals(View.VISIBLE, shown.findViewById(R.id.main_emptyNews).getVisibility());
        }
    }

    @Test
    public void emptyFieldsAndAnUnreadablePictureSaveNothing() throws Exception {
        addDriver(EMAIL, "Budi", "+6281234567890", -6.2, 106.8);
        MainActivity main = login(EMAIL);
        main.findViewById(R.id.main_beritaSaya).performClick();
        BeritaSayaActivity saya = startNext(main);
        saya.findViewById(R.id.tambah_beritaSaya).performClick();
        NewsActivity news = startNext(saya);

        // A single space is refused just like an empty string, and either blank field gives the
        // same toast.
        for (String[] c : new String[][]{{" ", "Isi"}, {"Judul", ""}}) {
            ShadowToast.reset();
            save(news, c[0], c[1]);
            assertEquals("Judul dan isi berita tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        }
        // A file that does not exist makes the upload fail. The failure toast appears, the editor
        // stays open, and the collection stays empty.
        pickImage(news, Uri.fromFile(new File("/tidak/ada.png")));
        save(news, "Judul", "Isi");
        assertEquals("Gagal mengunggah gambar", ShadowToast.getTextOfLatestToast());
        assertFalse(news.isFinishing());
        assertTrue(all().isEmpty());
    }

    /**
     * Types both fields, clicks save, and idles, so callers can check the toast, whether the
     * editor finished, and Firestore straight afterwards.
     */
    private static void save(NewsActivity news, String judul, String detail) {
        type(news, R.id.berita_judul, judul);
        type(news, R.id.berita_detail, detail);
        news.findViewById(R.id.berita_simpan).performClick();
        idle();
    }

    /**
     * The picture button must start an ACTION_GET_CONTENT request for a result. The test answers
     * it with RESULT_OK and the given uri as data.
     */
    private static void pickImage(Activity news, Uri uri) {
        news.findViewById(R.id.berita_gambar).performClick();
        Intent pick = shadowOf(news).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(news).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * The getResult call is read without waiting, so this helper is used only after idle has let
     * the writes finish.
     */
    private static QuerySnapshot all() {
        return FirebaseFirestore.getInstance().collection("news").get().getResult();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the given button of the latest AlertDialog, then idles so the deletion or
     * cancellation is done before the assertions.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }
}
