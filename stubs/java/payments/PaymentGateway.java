/*
 * Stand-in for the payment gateway behind ShowActivity.startPayment: a billing service, which is
 * not rebuilt here. It takes no money and answers unpaid; only a test may set it to paid.
 */
package payments;

import android.app.Activity;

public class PaymentGateway {

    public interface PaymentListener {
        void onPaid(String paymentId);

        void onFailed(String reason);
    }

    /** What the stand-in answers. Unpaid; tests alone set it. */
    public static boolean paid = false;

    /**
     * Asks for a payment of amount (in the currency's units) for the described purchase and
     * answers the listener on the UI thread.
     */
    public static void pay(final Activity activity, final int amount, final String currency,
                           final String description, final PaymentListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paid)
                    listener.onPaid("pay_" + System.currentTimeMillis());
                else
                    listener.onFailed("Payment could not be completed");
            }
        });
    }
}
