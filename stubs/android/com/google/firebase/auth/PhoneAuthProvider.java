// Stand-in for Firebase Auth's phone verification (an SMS sign-in service, not available here):
// makes a random 6-digit code for the number, keeps it under a new verification id, and
// "delivers the SMS" as a notification on this device, which is where the user reads the code.
package com.google.firebase.auth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    /** verification id → {phone number, code} */
    private final Map<String, String[]> sent = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider() {}

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        // The timeout and auto-retrieval are ignored, and onVerificationCompleted is never called
        // here; Firebase calls it when it verifies the number without the user typing the code.
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            executor.execute(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (sent) {
            // Entries are never removed, so a code stays valid and can be used again for the life
            // of the process; Firebase codes expire.
            sent.put(verificationId, new String[]{phoneNumber, code});
        }
        executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        deliverSms(code);
    }

    /** The phone number verified with this id and code, or null when the code is not the one sent. */
    String phoneFor(String verificationId, String code) {
        synchronized (sent) {
            String[] phoneAndCode = verificationId == null ? null : sent.get(verificationId);
            return phoneAndCode != null && phoneAndCode[1].equals(code) ? phoneAndCode[0] : null;
        }
    }

    private void deliverSms(String code) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = "id".equalsIgnoreCase(FirebaseAuth.getInstance().languageCode)
                ? code + " adalah kode verifikasi Anda."
                : code + " is your verification code.";
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("sms", "SMS", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "sms");
        }
        else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle("SMS").setContentText(text);
        manager.notify(code.hashCode(), builder.build());
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {}

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }

    public static class ForceResendingToken {

        ForceResendingToken() {}
    }
}
