/*
 * The user enters an email address. Empty or badly formed input is rejected with a toast before
 * any network call. Otherwise a blocking dialog is shown while Firebase handles the reset request,
 * and it is dismissed on both success and failure.
 */
package com.renrotec.ridriver.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.renrotec.ridriver.R;

/**
 * Sends a Firebase password-reset email to an address that passes LoginActivity's format check.
 */
public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    EditText ed_email;
    Button btn_kirim;
    ImageView btn_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ed_email = findViewById(R.id.fp_email);
        btn_kirim = findViewById(R.id.fp_kirim);
        btn_back = findViewById(R.id.fp_back);

        btn_kirim.setOnClickListener(this);
        btn_back.setOnClickListener(this);

    }

    private void verifEmail() {
        String email = ed_email.getText().toString();
        // getText().toString() does not return null, so in practice this test catches only an
        // empty field.
        if (email == null || email.equals("")) {
            Toast.makeText(this, "Email tidak boleh kosong...", Toast.LENGTH_SHORT).show();
        } else if (!LoginActivity.isEmailValid(email)) {
            Toast.makeText(this, "Email tidak valid...", Toast.LENGTH_SHORT).show();
        } else {
            sendEmail(email);
        }
    }

    private void sendEmail(String email) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View views = getLayoutInflater().inflate(R.layout.dialog_custom, null);
        builder.setView(views);
        // The dialog is not cancelable, so it stays up until the Firebase task completes.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ForgetPasswordActivity.this, "Email terkirim...", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                } else {
                    // The failure toast includes the exception text, which is also logged.
                    Toast.makeText(ForgetPasswordActivity.this, "Gagal mengirim email...\n\nerror:\n"+task.getException().toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Forget Password", task.getException().toString());
                    alertDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Views other than these two are ignored.
        switch (view.getId()){
            case R.id.fp_kirim:
                verifEmail();
                break;
            case R.id.fp_back:
                finish();
                break;
        }
    }
}
