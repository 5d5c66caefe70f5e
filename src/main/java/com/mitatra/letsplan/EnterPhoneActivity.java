/*
 * Confirms a phone number before moving on to UDActivity. VerifyClick checks the number's length
 * and keeps the number, dial code and country name in fields. It then shows the OTP layout and
 * starts Firebase phone verification in FB_Auth. If Firebase sends a code, verificationIdString
 * holds its id, and an entered OTP is checked by signing in with that credential. If Firebase
 * fails, the id is cleared and SendOTP makes a local six-digit code and uploads it with the
 * number; entered OTPs are then compared with otpString. Both success paths end in ProceedNext,
 * which saves the number details and finishes the activity.
 */
package com.mitatra.letsplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.mitatra.letsplan.apptools.CheckInternet;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mukesh.OtpListener;
import com.mukesh.OtpView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class EnterPhoneActivity extends AppCompatActivity {

    //Variables
    SessionPrefs ss;
    EditText phoneNumber;
    CountryCodePicker countryCode;
    Button verifyButton;
    View verifyOTPView;
    OtpView otpText;
    Button resendOTP;
    /**
     * Set only by SendOTP. While it is still null, the local comparison in VerifyOTP always fails,
     * because equals(null) returns false.
     */
    String otpString;
    /**
     * Chooses which check VerifyOTP uses: non-null means a Firebase credential sign-in, null means
     * comparison with otpString.
     */
    String verificationIdString;
    String phoneNumberString;
    String countryCodeString;
    String countryNameString;
    ToServer toServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone);
        ss = new SessionPrefs(getApplicationContext());

        //region Actionbar Code
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //endregion

        //region login check
        if (ss.GetBoolData("LOGIN")) {
            startActivity(new Intent(EnterPhoneActivity.this, MainActivity.class));
        }
        //endregion

        phoneNumber = (EditText) findViewById(R.id.PhoneNumber);
        countryCode = (CountryCodePicker) findViewById(R.id.CountryCode);
        verifyButton = (Button) findViewById(R.id.VerifyButton);

        //region verifybutton onclick listener
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyClick();
            }
        });
        //endregion

        otpText = (OtpView) findViewById(R.id.OTPText);
        resendOTP = (Button) findViewById(R.id.ResendOTP);
        verifyOTPView = findViewById(R.id.OTPLayout);

        // Each code that the OtpView reports goes straight to VerifyOTP. There is no separate
        // confirm button.
        otpText.setListener(new OtpListener() {
            @Override
            public void onOtpEntered(String otp) {
                VerifyOTP(otp);
            }
        });

        // Resending starts a new Firebase attempt with the number and dial code kept by the last
        // VerifyClick. It does not call SendOTP directly; that only happens if Firebase fails
        // again.
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FB_Auth();
            }
        });
    }

    /**
     * The number is sent in international form, "+" followed by the dial code and then the typed
     * digits. For example, code "44" and number "7700900123" give "+447700900123". Each of the
     * three callbacks dismisses the progress dialog first, so it closes on any outcome. The
     * activity argument binds the callbacks to this screen.
     */
    private void FB_Auth() {

        final ProgressDialog progressDialog = new ProgressDialog(EnterPhoneActivity.this);

        progressDialog.setTitle("Verifying");
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + countryCodeString + phoneNumberString, // Phone number to verify
                60, // Timeout duration
                TimeUnit.SECONDS, // Unit of timeout
                this, // Activity (for callback binding)
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        progressDialog.dismiss();
                        // Instant or automatic verification skips the OTP step and goes straight
                        // to ProceedNext.
                        ProceedNext();
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        progressDialog.dismiss();
                        // Clearing the id makes any later VerifyOTP call use the local code that
                        // SendOTP is about to create. A stale Firebase id from an earlier attempt
                        // is therefore not used.
                        verificationIdString = null;
                        SendOTP();
                    }

                    // The code was sent by SMS but not read on its own: the typed code is checked
                    // against this verification id.
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        progressDialog.dismiss();
                        verificationIdString = verificationId;
                    }

                }        // OnVerificationStateChangedCallbacks
        );
    }

    private void VerifyOTP(String otp) {
        if (verificationIdString != null) {
            // The typed code and the stored verification id together form the credential. Only a
            // successful sign-in moves on; any failure shows the same "Invalid OTP" message as the
            // local path.
            FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationIdString, otp))
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful())
                                ProceedNext();
                            else
                                Snackbar.make(getWindow().getDecorView(), "Invalid OTP", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
        } else if (otp.equals(otpString)) {
            ProceedNext();
        } else {
            Snackbar.make(getWindow().getDecorView(), "Invalid OTP", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    //region proceed next step of excecution
    private void ProceedNext() {
        // Stores the three values kept by VerifyClick, then replaces this screen with UDActivity
        // so back does not return here.
        SessionPrefs ss = new SessionPrefs(getApplicationContext());
        ss.SetStringData("PHONE", phoneNumberString);
        ss.SetStringData("PHONE_CODE", countryCodeString);
        ss.SetStringData("COUNTRY_NAME", countryNameString);
        startActivity(new Intent(EnterPhoneActivity.this, UDActivity.class));
        finish();
    }
    //endregion

    //region Send OTP to Mobile Number & Server

    private void SendOTP() {
        // The code is only created and uploaded once the connection check reports true. Without a
        // connection, otpString keeps its previous value and a message is shown.
        CheckInternet checkInternet = new CheckInternet(new CheckInternet.AsyncResponse() {
            @Override
            public void ProcessFinish(Boolean internet) {
                if (internet) {
                    // nextInt(9) returns 0 to 8, and adding 1 gives a digit from 1 to 9, so the
                    // code never contains 0. For example, draws 0, 4, 8, 2, 3 and 5 become
                    // "159346".
                    SecureRandom random = new SecureRandom();
                    int digit1 = random.nextInt(9);
                    digit1 = digit1 + 1;
                    int digit2 = random.nextInt(9);
                    digit2 = digit2 + 1;
                    int digit3 = random.nextInt(9);
                    digit3 = digit3 + 1;
                    int digit4 = random.nextInt(9);
                    digit4 = digit4 + 1;
                    int digit5 = random.nextInt(9);
                    digit5 = digit5 + 1;
                    int digit6 = random.nextInt(9);
                    digit6 = digit6 + 1;
                    // Joining six one-character digits always gives a six-character code. This is
                    // the exact string that VerifyOTP compares against the typed OTP.
                    otpString = Integer.toString(digit1) + Integer.toString(digit2) + Integer.toString(digit3) + Integer.toString(digit4) + Integer.toString(digit5) + Integer.toString(digit6);

                    HashMap<String, String> data = new HashMap<>();
                    data.put("CC", countryCodeString);
                    data.put("MN", phoneNumberString);
                    data.put("OTP", otpString);
                    // The reply's contents are not read: the toast appears for whatever the server
                    // returns, including null.
                    toServer = new ToServer(new ToServer.ServerResponse() {
                        @Override
                        public void onResponse(String output) {

                            Toast.makeText(getApplicationContext(), "OTP Sent to your mobile number", Toast.LENGTH_LONG).show();
                        }
                    }, getApplicationContext(), EnterPhoneActivity.this);
                    toServer.DialougeDismiss(); // this will dismiss showing dialouge
                    toServer.SendUpload(data, "https://app.server.example/LetsFind/VerifyOTP.php");
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        checkInternet.execute("null");

    }

    //endregion

    //region Verify Button Click action test
    private void VerifyClick() {
        String country_code = countryCode.getSelectedCountryCode();
        String phone_number = String.valueOf(phoneNumber.getText());
        String country_name = countryCode.getSelectedCountryName();
        // The check uses the EditText's character count, so only 5 to 13 characters pass. For
        // example, "12345" passes and "1234" does not. Input outside that range does nothing and
        // shows no message.
        if (phoneNumber.length() > 4 && phoneNumber.length() < 14) {
            phoneNumberString = phone_number;
            countryCodeString = country_code;
            countryNameString = country_name;
            verifyOTPView.setVisibility(View.VISIBLE);
            FB_Auth();
        }
    }
    //endregion
}
