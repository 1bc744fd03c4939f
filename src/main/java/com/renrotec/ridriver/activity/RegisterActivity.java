/*
 * Collects a driver's sign-up form, checks it locally and against Firestore, and hands the entered
 * values to PilihKendaraanActivity. onCreate calls initComp, which binds the views and routes
 * their clicks to onClick. The date field opens showDialogDate, the eye icons toggle password
 * masking, and the continue button runs getData, which reads all fields and calls validasi.
 * validasi stops at the first failed check with a toast, turns the phone number into a +62 number
 * and compares the birth date with digits inside the NIK. It then queries the driver collection
 * for the email, and only after that does lanjut start the next screen and close this one.
 */
package com.renrotec.ridriver.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.model.DriverModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "Regsiter";
    DriverModel driverModel;
    EditText ed_nama, ed_nik, ed_alamat, ed_email, ed_noHp, ed_password, ed_konfirm;
    TextView ed_tanggal;
    RadioButton rb_agree;
    Spinner sp_gender;
    Button btn_lanjut;
    ImageView ViewPassword, HidePassword, ViewKonfirm, HideKonfirm;
    /**
     * Working values of validasi kept as fields: validNomor and newnoHp hold the phone number
     * without its leading 0 and with +62, while newTgl, tglNik, ftglNik and ctglNik hold the
     * birth-date digits compared with the NIK.
     */
    String nama, gender, tanggal, nik, alamat, email, noHp, password, konfirm, validNomor, newnoHp, newTgl, tglNik, ftglNik, ctglNik;
    String iNama, iEmail, iNoHp;
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    SimpleDateFormat simpleDateFormat;
    Intent intent = getIntent();
    boolean isUpdate = false;
    DatePickerDialog datePickerDialog;
    /**
     * start and end hold the text selection saved around a masking toggle in onClick; firsttglNik
     * and result hold the day's first digit before and after the +4 shift in validasi.
     */
    int start, end, firsttglNik, result;
    Date tglLahir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComp must run after setContentView, because it looks the views up in this layout.
        setContentView(R.layout.activity_register);
        initComp();
    }

    /**
     * Opens a date picker preset to today and writes the chosen date to ed_tanggal as dd/MM/yyyy,
     * the same pattern validasi later parses. DatePicker months are zero-based, as Calendar.set
     * expects, so month passes through unchanged.
     */
    private void showDialogDate() {
        final Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, dayOfMonth);

                ed_tanggal.setText(simpleDateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Reads every form field as text at the moment of the click and passes them to validasi; the
     * spinner item is read through toString, so the gender checks compare against the item labels.
     */
    private void getData() {
        nama = ed_nama.getText().toString();
        gender = sp_gender.getSelectedItem().toString();
        nik = ed_nik.getText().toString();
        alamat = ed_alamat.getText().toString();
        email = ed_email.getText().toString();
        noHp = ed_noHp.getText().toString();
        password = ed_password.getText().toString();
        konfirm = ed_konfirm.getText().toString();
        tanggal = ed_tanggal.getText().toString();
        Log.d("Tgl Lahir", tanggal);
        validasi(nama, gender, nik, alamat, email, noHp, password, konfirm, tanggal);

    }

    /**
     * Runs the checks in a fixed order and shows one toast for the first failure, so no later
     * check runs while an earlier one fails. The asynchronous email query starts only when every
     * local check passes, and lanjut is reached only from its success listener.
     */
    private void validasi(final String nama, final String gender, final String nik, final String alamat, final String email, String noHp, final String password, final String konfirm, final String tanggal) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Mohon Tunggu\nMelakukan Validasi Data...");

        // Empty text in any field counts as missing, and the spinner label Pilih Jenis Kelamin
        // counts as no gender chosen.
        if (nama.isEmpty() || gender.equals("Pilih Jenis Kelamin") || nik.isEmpty() || alamat.isEmpty() || email.isEmpty() || noHp.isEmpty() || password.isEmpty() || konfirm.isEmpty() || tanggal.isEmpty()) {
            Toast.makeText(this, "Harap lengkapi data terlebih dahulu !!!", Toast.LENGTH_SHORT).show();
        } else if (!LoginActivity.isEmailValid(email)) {
            Toast.makeText(this, "Email tidak valid !!!", Toast.LENGTH_SHORT).show();
        } else if (noHp.length() < 12) {
            Toast.makeText(this, "Nomor Hp tidak valid !!!", Toast.LENGTH_SHORT).show();
        } else if (!rb_agree.isChecked()) {
            Toast.makeText(this, "Mohon setujui syarat dan ketentuan yang berlaku !!!", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(konfirm)) {
            Toast.makeText(this, "Password tidak cocok !!!", Toast.LENGTH_SHORT).show();
        } else {
            // Drops one leading 0. Because the raw number has at least 12 characters, validNomor
            // keeps at least 11, so charAt(0) below cannot go out of range.
            if (String.valueOf(noHp.charAt(0)).equals("0")) {
                validNomor = noHp.substring(1);
            } else {
                validNomor = noHp;
            }
            if (!String.valueOf(validNomor.charAt(0)).equals("8")) {
                Toast.makeText(this, "Nomor Hp tidak valid !!!", Toast.LENGTH_SHORT).show();
            } else if (nik.length() < 12) {
                Toast.makeText(this, "Nik tidak valid !!!", Toast.LENGTH_SHORT).show();
            } else {
                // Example: 081234567890 gives validNomor 81234567890 and newnoHp +6281234567890.
                newnoHp = "+62" + validNomor;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // Text that does not match dd/MM/yyyy throws ParseException, which is caught
                    // at the end; a date written by the picker uses that pattern.
                    tglLahir = sdf.parse(tanggal);
                    // ddMMyy keeps a two-digit day, month and year, so day 07, month 08 of 1995
                    // gives 070895. tglNik takes the six NIK digits that follow the first six.
                    newTgl = new SimpleDateFormat("ddMMyy").format(tglLahir);
                    tglNik = nik.substring(6, 12);
                    Log.d("ProteksiNIK", "tanggal di nik = " + tglNik);
                    // For women the day part of the NIK is offset by 40
                    if (gender.equals("Perempuan")) {
                        // The first digit of the day gets +4; the other five digits stay those of
                        // the birth date. Example: 15/03/1990 gives "550390".
                        ftglNik = String.valueOf(newTgl.charAt(0));
                        ctglNik = newTgl.substring(1);
                        // A day's first digit is 0 to 3, so result is 4 to 7 and stays one digit;
                        // with day 07 the string 070895 becomes 470895.
                        firsttglNik = Integer.parseInt(ftglNik);
                        result = firsttglNik + 4;
                        newTgl = String.valueOf(result) + ctglNik;
                        Log.d("ProteksiNIK", "newTglPerempuan = " + newTgl);
                    }

                    // A plain string comparison, so all six digits must match, leading zeros
                    // included.
                    if (!tglNik.equals(newTgl)) {
                        Toast.makeText(this, "Nik tidak valid !!!", Toast.LENGTH_SHORT).show();
                    } else {

                        Log.d(TAG, "validasi: NoHp => " + newnoHp);
                        // Email uniqueness is checked against the "driver" collection. The form
                        // continues only if no document has this email. The dialog is dismissed in
                        // both branches of the listener and when the query fails.
                        progressDialog.show();
                        firestore.collection("driver").whereEqualTo("email", email).get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        // A null snapshot and an empty one both count as no
                                        // account with this email.
                                        if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                                            progressDialog.dismiss();
                                            Toast.makeText(RegisterActivity.this, "Email sudah terdaftar...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            progressDialog.dismiss();
                                            // Passes newnoHp rather than the raw input, so the
                                            // next screen receives the +62 form.
                                            lanjut(nama, gender, nik, alamat, email, newnoHp, password, konfirm, tanggal);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(RegisterActivity.this, "Terjadi Kesalahan\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } catch (ParseException e) {
                    // The toast shows the exception text, and no query is sent.
                    Toast.makeText(this, "Terjadi Kesalahan\n" + e, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the values as string extras under fixed keys for PilihKendaraanActivity to read,
     * then finishes so back does not return to this form.
     */
    private void lanjut(String nama, String gender, String nik, String alamat, String email, String newnoHp, String password, String konfirm, String tanggal) {
        Intent intent = new Intent(this, PilihKendaraanActivity.class);
        intent.putExtra("nama", nama);
        intent.putExtra("gender", gender);
        intent.putExtra("alamat", alamat);
        intent.putExtra("email", email);
        intent.putExtra("noHp", newnoHp);
        intent.putExtra("nik", nik);
        intent.putExtra("password", password);
        intent.putExtra("konfirm", konfirm);
        intent.putExtra("tanggal", tanggal);
        startActivity(intent);
        finish();
    }

    private void initComp() {
        ed_nama = findViewById(R.id.etNama);
        sp_gender = findViewById(R.id.spGender);
        ed_tanggal = findViewById(R.id.etTgl);
        ed_nik = findViewById(R.id.etNik);
        ed_alamat = findViewById(R.id.etAlamat);
        ed_email = findViewById(R.id.etEmail);
        ed_noHp = findViewById(R.id.etNoHp);
        ed_password = findViewById(R.id.etPassword);
        ed_konfirm = findViewById(R.id.etRePassword);
        ViewPassword = findViewById(R.id.viewRPass);
        ViewKonfirm = findViewById(R.id.viewRKonfirm);
        HidePassword = findViewById(R.id.hideRPass);
        HideKonfirm = findViewById(R.id.hideRKonfirm);
        rb_agree = findViewById(R.id.rbAgree);
        btn_lanjut = findViewById(R.id.btnLanjut);
        // Formatter used by the date picker callback; validasi parses with its own formatter of
        // the same pattern.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        btn_lanjut.setOnClickListener(this);
        ViewPassword.setOnClickListener(this);
        HidePassword.setOnClickListener(this);
        ViewKonfirm.setOnClickListener(this);
        HideKonfirm.setOnClickListener(this);
        // The birth date is set through the picker: tapping the field opens showDialogDate.
        ed_tanggal.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etTgl:
                showDialogDate();
                Log.d(TAG, "onClick: DatePickerShow");
                break;
            case R.id.viewRPass:
                // The selection is saved and restored because replacing the transformation method
                // resets the cursor. The view and hide icons swap visibility, so one icon of the
                // pair shows per field.
                start = ed_password.getSelectionStart();
                end = ed_password.getSelectionEnd();
                ed_password.setTransformationMethod(null);
                ed_password.setSelection(start, end);
                ViewPassword.setVisibility(View.GONE);
                HidePassword.setVisibility(View.VISIBLE);
                break;
            case R.id.hideRPass:
                start = ed_password.getSelectionStart();
                end = ed_password.getSelectionEnd();
                ed_password.setTransformationMethod(new PasswordTransformationMethod());
                ed_password.setSelection(start, end);
                ViewPassword.setVisibility(View.VISIBLE);
                HidePassword.setVisibility(View.GONE);
                break;
            case R.id.viewRKonfirm:
                // Same masking toggle as for the password field, applied to the confirmation
                // field.
                start = ed_konfirm.getSelectionStart();
                end = ed_konfirm.getSelectionEnd();
                ed_konfirm.setTransformationMethod(null);
                ed_konfirm.setSelection(start, end);
                ViewKonfirm.setVisibility(View.GONE);
                HideKonfirm.setVisibility(View.VISIBLE);
                break;
            case R.id.hideRKonfirm:
                start = ed_konfirm.getSelectionStart();
                end = ed_konfirm.getSelectionEnd();
                ed_konfirm.setTransformationMethod(new PasswordTransformationMethod());
                ed_konfirm.setSelection(start, end);
                ViewKonfirm.setVisibility(View.VISIBLE);
                HideKonfirm.setVisibility(View.GONE);
                break;
            case R.id.btnLanjut:
                getData();
                break;
        }
    }

}
