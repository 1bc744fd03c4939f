/*
 * Verifies the driver's phone number with an SMS code and, when the launching intent's action
 * extra is "regis", finishes the driver's registration. onCreate copies the intent extras into
 * fields and calls resendCode at once, which starts Firebase phone verification with a fresh
 * callbacks object and restarts a 60-second countdown. A code reaches
 * signInWithPhoneAuthCredential in one of two ways: verifyCode checks a typed one, or
 * onVerificationCompleted supplies it. In registration mode a successful sign-in chains buatAkun,
 * uploadFoto and simpanDriver through Task listeners; each step starts the next only on success
 * and sends failures to gagal. mVerificationId, resendToken and mProgressDialog are shared by all
 * these callbacks.
 */
package com.renrotec.ridriver.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.model.DriverModel;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled only in simpanDriver, just before it is written to Firestore.
     */
    DriverModel driverModel = new DriverModel();
    /**
     * Copies of the intent extras. Which ones get set depends on the action and jenis extras read
     * in onCreate, and the rest stay null.
     */
    String nama, gender, tanggal, nik, alamat, email, noHp, password, konfirm, kendaraan, armada, kelas, merk, tipe, noPolisi, karesori, UriStnk, UriKtp, action, jurusan;
    /**
     * Parsed from the stnk and ktp extras. uploadFoto reads their MIME types and uploads their
     * content.
     */
    Uri stnkUri, ktpUri;
    TextView Resend, mNomor, mTimer;
    Button verif_btn;
    EditText verif_kode;

    /**
     * Set by onCodeSent. While it is null, verifyCode rejects every code.
     */
    private String mVerificationId;
    private String ResendToken;
    /**
     * Null until the first onCodeSent. After that it is passed to verifyPhoneNumber, so the next
     * request is a forced resend.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    private FirebaseAuth mAuth;
    FirebaseFirestore firestore;
    FirebaseStorage storage;

    /**
     * urlSTNK and urlKTP receive the download URLs from uploadFoto and are copied into the driver
     * document.
     */
    String urlImage, urlSTNK, urlKTP;

    /**
     * Replaced by a new dialog at each step that shows one, so every dismiss call acts on
     * whichever dialog was assigned last.
     */
    ProgressDialog mProgressDialog;
    StorageTask mUploadTask, mUploadTask2;
    /**
     * At most one countdown runs: resendCode cancels the previous timer before creating the next,
     * and onDestroy cancels the current one.
     */
    TimerClass timerClass;
    Date date = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // initComp must run first, because the views and Firebase instances it assigns are used
        // below and by resendCode.
        initComp();

        // A missing action or jenis extra throws here. The exception is only printed, and the
        // fields not yet read stay null.
        try {
            action = getIntent().getStringExtra("action");
            // Registration carries the profile extras plus vehicle data; any other action carries
            // only nama, email and noHp.
            if (action.equals("regis")) {
                String jenis = getIntent().getStringExtra("jenis");
                // Pribadi registrations bring merk and tipe, while the other kind brings armada,
                // kelas, jurusan and karesori. Both bring the STNK and KTP photo URIs.
                if (jenis.equals("Pribadi")) {
                    nama = getIntent().getStringExtra("nama");
                    gender = getIntent().getStringExtra("gender");
                    nik = getIntent().getStringExtra("nik");
                    alamat = getIntent().getStringExtra("alamat");
                    email = getIntent().getStringExtra("email");
                    noHp = getIntent().getStringExtra("noHp");
                    password = getIntent().getStringExtra("password");
                    konfirm = getIntent().getStringExtra("konfirm");
                    tanggal = getIntent().getStringExtra("tanggal");
                    kendaraan = getIntent().getStringExtra("kendaraan");
                    merk = getIntent().getStringExtra("merk");
                    tipe = getIntent().getStringExtra("tipe");
                    noPolisi = getIntent().getStringExtra("noPolisi");
                    UriStnk = getIntent().getStringExtra("stnk");
                    UriKtp = getIntent().getStringExtra("ktp");
                    stnkUri = Uri.parse(UriStnk);
                    ktpUri = Uri.parse(UriKtp);
                } else {
                    nama = getIntent().getStringExtra("nama");
                    gender = getIntent().getStringExtra("gender");
                    nik = getIntent().getStringExtra("nik");
                    alamat = getIntent().getStringExtra("alamat");
                    email = getIntent().getStringExtra("email");
                    noHp = getIntent().getStringExtra("noHp");
                    password = getIntent().getStringExtra("password");
                    konfirm = getIntent().getStringExtra("konfirm");
                    tanggal = getIntent().getStringExtra("tanggal");
                    kendaraan = getIntent().getStringExtra("kendaraan");
                    armada = getIntent().getStringExtra("armada");
                    kelas = getIntent().getStringExtra("kelas");
                    jurusan = getIntent().getStringExtra("jurusan");
                    karesori = getIntent().getStringExtra("karesori");
                    noPolisi = getIntent().getStringExtra("noPolisi");
                    UriStnk = getIntent().getStringExtra("stnk");
                    UriKtp = getIntent().getStringExtra("ktp");
                    action = getIntent().getStringExtra("action");
                    stnkUri = Uri.parse(UriStnk);
                    ktpUri = Uri.parse(UriKtp);
                }
            } else {
                nama = getIntent().getStringExtra("nama");
                email = getIntent().getStringExtra("email");
                noHp = getIntent().getStringExtra("noHp");
            }

        } catch (Exception b) {
            b.printStackTrace();
        }
        mNomor.setText(noHp);
        // Sends the first code right away. resendToken is still null here, so this is an ordinary
        // request rather than a forced resend.
        resendCode(mNomor);
    }

    /**
     * Rejects codes shorter than six characters, and any code while no verification id has come,
     * before any network call. The credential pairs the code with mVerificationId, which only
     * onCodeSent sets.
     */
    public void verifyCode(View view) {
        String code = verif_kode.getText().toString();
        mProgressDialog = new ProgressDialog(OtpActivity.this);
        mProgressDialog.setMessage("Memverifikasi Kode...");
        mProgressDialog.show();

        // The dialog is shown before this check, so the early return must dismiss it. For example,
        // "12345" fails on length, while "1234567" passes this check and is left to Firebase to
        // judge.
        if (code.isEmpty() || code.length() < 6 || mVerificationId == null) {
            mProgressDialog.dismiss();
            Toast.makeText(this, "Kode tidak valid", Toast.LENGTH_SHORT).show();
            return;
        } else {
            signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(mVerificationId, code));
        }

    }

    /**
     * Builds a new callbacks object on every call; resendCode calls it before each
     * verifyPhoneNumber request.
     */
    private void setUpVerificatonCallbacks() {

        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // This callback will be invoked in two situations:
                        // 1 - Instant verification. In some cases the phone number can be instantly
                        //     verified without needing to send or enter a verification code.
                        // 2 - Auto-retrieval. On some devices Google Play services can automatically
                        //     detect the incoming verification SMS and perform verification without
                        //     user action.
                        Log.e("OTP Act", "onVerificationCompleted:" + credential);
                        // Both buttons are disabled so the user cannot submit or resend while this
                        // credential is signing in.
                        verif_btn.setEnabled(false);
                        Resend.setEnabled(false);
                        verif_kode.setText(credential.getSmsCode());
                        Toast.makeText(OtpActivity.this, "Mendapatkan Kode", Toast.LENGTH_SHORT).show();

                        // A fresh dialog is needed here because resendCode dismissed its own
                        // dialog as soon as the request started.
                        mProgressDialog = new ProgressDialog(OtpActivity.this);
                        mProgressDialog.setMessage("Memverifikasi Kode...");
                        mProgressDialog.show();

                        signInWithPhoneAuthCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // This callback is invoked in an invalid request for verification is made,
                        // for instance if the the phone number format is not valid.
                        mProgressDialog.dismiss();
                        Toast.makeText(OtpActivity.this, "Kode gagal dikirim\n" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        // The two exception types differ only in what is logged; the user sees the
                        // same toast, with Firebase's message, for every failure.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // Invalid request
                            Log.d("OTP Act", "Invalid credential: "
                                    + e.getLocalizedMessage());
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            // SMS quota exceeded
                            Log.d("OTP Act", "SMS Quota exceeded.");
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        // The SMS verification code has been sent to the provided phone number, we
                        // now need to ask the user to enter the code and then construct a credential
                        // by combining the code with a verification ID.
                        mVerificationId = verificationId;
                        resendToken = token;
                        Log.d("OTP Act", "VerifyID:" + verificationId);
                        // The buttons are enabled only now, once a verification id exists for
                        // verifyCode to use.
                        verif_btn.setEnabled(true);
                        Resend.setEnabled(true);

                        mProgressDialog.dismiss();
                        Toast.makeText(OtpActivity.this, "Kode Terkirim", Toast.LENGTH_SHORT).show();
                    }
                };
    }

    /**
     * The number comes from the mNomor view, which initComp hides and onCreate fills with the noHp
     * extra.
     */
    public void resendCode(View view) {
        String phoneNum = mNomor.getText().toString();
        mProgressDialog = new ProgressDialog(OtpActivity.this);
        mProgressDialog.setMessage("Mengirim ulang kode...");
        mProgressDialog.show();
        setUpVerificatonCallbacks();
        // This call only starts the request and returns; its results arrive later through
        // verificationCallbacks. The 60-second timeout matches the countdown started below.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNum,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                verificationCallbacks,         // OnVerificationStateChangedCallbacks
                resendToken);

        // Dismissed as soon as the request has started, because verifyPhoneNumber does not wait
        // for the SMS.
        mProgressDialog.dismiss();
        if (timerClass != null) timerClass.cancel();
        // 60000 ms in total with a tick every 1000 ms, so the label counts down once a second over
        // the same 60 seconds as the verification timeout.
        timerClass = new TimerClass(60000, 1000);
        timerClass.start();
    }


    /**
     * Asks the ContentResolver for the content's MIME type and maps it to a file extension, for
     * example "image/jpeg" to "jpg".
     */
    private String getFileExtension(Uri uri) {
        ContentResolver resolver = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(resolver.getType(uri));
    }


    /**
     * Shared by typed codes and auto-completed credentials. On failure it dismisses the dialog and
     * reports a wrong code. On success only the "regis" action continues, into buatAkun; for any
     * other action nothing more runs here.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            mProgressDialog.dismiss();
                            Toast.makeText(OtpActivity.this, "Kode salah", Toast.LENGTH_SHORT).show();
                        } else if (action.equals("regis")) {
                            buatAkun();
                        }
                    }
                });
    }

    /**
     * Creates the email account, uploads the STNK and KTP photos, saves driver/{uid} and sends the
     * verification email. The password is not stored in the document.
     */
    private void buatAkun() {
        // The user returned here is the new email/password account, and its uid names the uploaded
        // files and the Firestore document.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            uploadFoto(task.getResult().getUser());
                        } else {
                            gagal(task.getException());
                        }
                    }
                });
    }

    /**
     * Both uploads start together, under driver/{uid}_stnk.{ext} and driver/{uid}_ktp.{ext}. For
     * uid "abc" and a JPEG STNK photo, the first path is driver/abc_stnk.jpg.
     */
    private void uploadFoto(final FirebaseUser user) {
        StorageReference stnkRef = storage.getReference("driver").child(user.getUid() + "_stnk." + getFileExtension(stnkUri));
        StorageReference ktpRef = storage.getReference("driver").child(user.getUid() + "_ktp." + getFileExtension(ktpUri));
        mUploadTask = stnkRef.putFile(stnkUri);
        mUploadTask2 = ktpRef.putFile(ktpUri);
        // Each upload is chained to a download URL request, and whenAllSuccess waits for both. It
        // fails if either fails; otherwise it lists the results in the order the tasks were
        // passed, so index 0 is the STNK URL and index 1 the KTP URL.
        Tasks.<Object>whenAllSuccess(mUploadTask.continueWithTask(urlOf(stnkRef)), mUploadTask2.continueWithTask(urlOf(ktpRef)))
                .addOnCompleteListener(this, new OnCompleteListener<List<Object>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Object>> task) {
                        if (task.isSuccessful()) {
                            urlSTNK = task.getResult().get(0).toString();
                            urlKTP = task.getResult().get(1).toString();
                            simpanDriver(user);
                        } else {
                            gagal(task.getException());
                        }
                    }
                });
    }

    /**
     * Turns a finished upload into a request for that file's download URL. The upload task passed
     * in is not examined, so the URL request runs whatever the upload's outcome.
     */
    private Continuation<UploadTask.TaskSnapshot, Task<Uri>> urlOf(final StorageReference ref) {
        return new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                return ref.getDownloadUrl();
            }
        };
    }

    /**
     * Copies every collected field into driverModel. Fields the chosen vehicle kind did not
     * supply, such as merk and tipe for a non-Pribadi registration, stay null in the model.
     */
    private void simpanDriver(final FirebaseUser user) {
        driverModel.setNama(nama);
        driverModel.setGender(gender);
        driverModel.setNik(nik);
        driverModel.setAlamat(alamat);
        driverModel.setEmail(email);
        driverModel.setNoHp(noHp);
        driverModel.setTanggal(tanggal);
        driverModel.setKendaraan(kendaraan);
        driverModel.setMerk(merk);
        driverModel.setTipe(tipe);
        driverModel.setArmada(armada);
        driverModel.setKelas(kelas);
        driverModel.setJurusan(jurusan);
        driverModel.setKaresori(karesori);
        driverModel.setNoPolisi(noPolisi);
        driverModel.setUrlStnk(urlSTNK);
        driverModel.setUrlKtp(urlKTP);
        // Every newly registered driver starts with status "aktif".
        driverModel.setStatus("aktif");
        // The document id is the new account's uid, and set replaces any document already stored
        // at that id.
        firestore.collection("driver").document(user.getUid()).set(driverModel)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The verification email is sent without waiting for its result. The app
                        // then moves straight to the login screen and finishes this one, so back
                        // does not return here.
                        user.sendEmailVerification();
                        mProgressDialog.dismiss();
                        Toast.makeText(OtpActivity.this, "Registrasi berhasil, silakan verifikasi email anda", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OtpActivity.this, LoginActivity.class));
                        finish();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        gagal(e);
                    }
                });
    }

    /**
     * Shared failure path for account creation, the uploads and the Firestore write: it closes the
     * dialog and shows the exception's message.
     */
    private void gagal(Exception e) {
        mProgressDialog.dismiss();
        Toast.makeText(this, "Registrasi gagal\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public class TimerClass extends CountDownTimer {

        TimerClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Shows whole minutes, then the seconds left after those minutes. For example, 75000
            // ms gives 1 minute and 75 - 60 = 15 seconds, shown as "01:15"; 59000 ms gives
            // "00:59".
            String countDown = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(l),
                    TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));
            mTimer.setText(countDown);
        }

        /**
         * Does nothing when the countdown ends, so the label keeps the value from its last tick.
         */
        @Override
        public void onFinish() {

        }
    }


    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep writing to this activity's views after the
        // activity is destroyed.
        if (timerClass != null) timerClass.cancel();
        super.onDestroy();
    }

    private void initComp() {
        mAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();

        verif_btn = findViewById(R.id.verif_btn);
        verif_kode = findViewById(R.id.verif_kode);
        Resend = findViewById(R.id.verif_resend);
        mNomor = findViewById(R.id.verif_phone);
        mTimer = findViewById(R.id.verif_timer);

        // Routes both the resend text and the verify button to onClick.
        Resend.setOnClickListener(this);
        verif_btn.setOnClickListener(this);
        mNomor.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.verif_btn:
                verifyCode(v);
                break;

            case R.id.verif_resend:
                resendCode(v);
                break;
        }
    }
}
