// Stand-in for OtpView's listener: told the code once all of an OtpView's digits are typed.
package com.mukesh;

public interface OtpListener {
    void onOtpEntered(String otp);
}
