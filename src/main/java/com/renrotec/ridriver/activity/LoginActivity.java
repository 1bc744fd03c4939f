/*
 * Signs a driver in with email and password. Pressing login reads both fields, shows a
 * non-cancelable progress dialog and checks the input locally, and only input that passes is sent
 * to Firebase Auth. After sign-in the account must have a verified email; then the driver document
 * keyed by its uid is read, name, phone and email are saved through SharedPref, and MainActivity
 * replaces this screen. Every other outcome dismisses the dialog and shows a toast. The same click
 * handler toggles password visibility, shows an info panel and opens the forgot-password and
 * register screens, and back needs two presses within two seconds to exit.
 */
package com.renrotec.ridriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.utils.SharedPref;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {


    EditText email, password;
    Button login;
    TextView lupaPass, daftar;
    RelativeLayout info;
    ImageView btnInfo, viewPassword, hidePassword;
    ProgressDialog Dialog;

    FirebaseUser user;
    FirebaseFirestore firestore;
    FirebaseAuth auth;

    /**
     * Rebuilt on every login attempt; alertDialog is the dialog that each outcome of that attempt
     * dismisses.
     */
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    LayoutInflater inflater;

    //variable
    String sEmail, sPassword;
    /**
     * Cursor selection saved before the password transformation changes, so it can be restored
     * afterwards.
     */
    int start, end;

    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press never exits.
     */
    private long mBackPressed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // inisialisasi Komponen
        initComp();
    }

    /**
     * Validates input before any network call. The dialog is shown first and each local failure
     * dismisses it again; the sign-in path leaves it open for getFirebaseDriver to dismiss.
     */
    private void getData() {
        sEmail = email.getText().toString();
        sPassword= password.getText().toString();

        //progress
        builder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom,null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        TextView text = dialogView.findViewById(R.id.dialog_text);
        text.setText("Sedang Proses Login\nMohon tunggu...");

        alertDialog = builder.create();
        alertDialog.show();


        // Emptiness is checked before format, so two empty fields give the empty-data toast;
        // whitespace is not trimmed, so a field holding only spaces passes this check.
        if (sEmail.isEmpty() || sPassword.isEmpty()){
            alertDialog.dismiss();
            Toast.makeText(this,"Data tidak boleh kosong !!!",Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(sEmail)){
            alertDialog.dismiss();
            Toast.makeText(this, "Email tidak valid !!!", Toast.LENGTH_SHORT).show();
        } else {
            // cek data login ke firebase
            getFirebaseDriver();
        }
    }

    /**
     * Matches the whole string, case-insensitively, against a local part, an @, and dot-terminated
     * domain labels followed by a final label. The local part allows word characters, dots and
     * hyphens, and the final label needs two or more letters. So a domain with no dot, or one
     * ending in a single-letter or numeric label, fails. CASE_INSENSITIVE lets the A-Z class
     * accept lowercase letters as well.
     */
    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Runs three steps in order, each only after the previous one succeeds: sign-in, the
     * verified-email check, and the read of the driver document keyed by uid. Only success of the
     * last step leaves this screen.
     */
    private void getFirebaseDriver() {
        auth.signInWithEmailAndPassword(sEmail, sPassword).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()){
                    // Apabila lolos Login
                    if (auth.getCurrentUser().isEmailVerified()){
                        firestore.collection("driver").document(auth.getCurrentUser().getUid()).get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()){
                                            DocumentSnapshot document = task.getResult();
                                            //save some data to sharedpreferences
                                            SharedPref.saveNamaSharedSetting(LoginActivity.this, "Nama", document.getString("nama"));
                                            SharedPref.saveNomorSharedSetting(LoginActivity.this, "Nomor", document.getString("noHp"));
                                            SharedPref.saveEmailSharedSetting(LoginActivity.this, "Email", document.getString("email"));

                                            alertDialog.dismiss();
                                            Log.d("Login", document.getString("nama") + document.getString("email"));
                                            //pindah activity Main
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                            // finish removes login from the back stack, so back
                                            // from the main screen does not return to the form.
                                            finish();
                                        } else {
                                            alertDialog.dismiss();
                                            Toast.makeText(LoginActivity.this, "Gagal memuat data driver, coba lagi", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        //Apabila email belum diverifikasi
                        alertDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Harap verifikasi email anda terlebih dahulu", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alertDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "Email atau Password salah", Toast.LENGTH_LONG).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                alertDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Email Tidak Terdaftar...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the views, gets the Firebase instances, and routes the six clickable views to this
     * activity's onClick.
     */
    private void initComp() {
        email      = findViewById(R.id.txt_email);
        password   = findViewById(R.id.txt_pass);
        login      = findViewById(R.id.btn_login);
        lupaPass   = findViewById(R.id.btn_lupaPass);
        daftar     = findViewById(R.id.btn_daftar);
        //linear info login
        info       = findViewById(R.id.layInfo);
        btnInfo    = findViewById(R.id.loginInfo);
        //btn View Pass
        viewPassword = findViewById(R.id.viewPass);
        hidePassword = findViewById(R.id.hidePass);


        firestore = FirebaseFirestore.getInstance();
        auth      = FirebaseAuth.getInstance();
        user      = auth.getCurrentUser();

        login.setOnClickListener(this);
        daftar.setOnClickListener(this);
        //btnInfo
        btnInfo.setOnClickListener(this);
        lupaPass.setOnClickListener(this);

        viewPassword.setOnClickListener(this);
        hidePassword.setOnClickListener(this);
    }

    /**
     * Back first closes the info panel if it is shown. Otherwise exit needs two presses less than
     * TIME_INTERVAL apart. For example, a press at 10000 ms records that time; a press at 11500 ms
     * finishes, since 10000 + 2000 > 11500. A press at 12500 ms instead only shows the toast again
     * and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (info.getVisibility() == View.VISIBLE){
            info.setVisibility(View.GONE);
        } else {
            // lakukan Exit Aplikasi
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(this, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();
                mBackPressed = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //Button Login

            case R.id.btn_login:
                //Proses login
                getData();
                break;
            // Button Lupa Password
            case R.id.btn_lupaPass:
                // Login stays underneath, so back from the forgot-password screen returns here.
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            //Button Daftar Akun
            case R.id.btn_daftar:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // finish removes login from the back stack when the register screen opens.
                finish();
                break;
            //Button Info Login
            case R.id.loginInfo:
                if (info.getVisibility() == View.VISIBLE){
                    info.setVisibility(View.GONE);
                } else {
                    info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.viewPass:
                // Changing the transformation method resets the cursor, so the selection is saved
                // first and set back afterwards.
                start = password.getSelectionStart();
                end   = password.getSelectionEnd();
                // A null method shows the password as typed.
                password.setTransformationMethod(null);
                password.setSelection(start, end);
                // Only one of the two eye icons is visible at a time, and each swaps itself for
                // the other.
                viewPassword.setVisibility(View.GONE);
                hidePassword.setVisibility(View.VISIBLE);
                break;
            case R.id.hidePass:
                start = password.getSelectionStart();
                end   = password.getSelectionEnd();
                // A new PasswordTransformationMethod masks the characters again.
                password.setTransformationMethod(new PasswordTransformationMethod());
                password.setSelection(start, end);
                viewPassword.setVisibility(View.VISIBLE);
                hidePassword.setVisibility(View.GONE);
                break;
        }
    }
}
