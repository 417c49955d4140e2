package com.sydaria.paystub;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A stand-in for the payment providers (Alipay / WeChat Pay; hosts, not rebuilt). A payment never
 * goes through: the answer is always "not paid" (as if the user cancelled); only test code, from the
 * tests alone, sets the private field answerPaid. When answering "paid", it first does what the provider's
 * server would do: it notifies the merchant's backend with an HTTP form POST of the given
 * parameters to the given notify URL, and answers "paid" only if that POST is accepted (HTTP 200).
 * The answer is delivered on the main thread.
 */
public final class Billing {

    /** Payment channels the app offers. */
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WXPAY = "wxpay";

    public interface Callback {
        void onPayResult(boolean paid);
    }

    private static volatile boolean answerPaid;

    private Billing() {
    }

    /**
     * Asks the provider to pay an order through the channel. notifyUrl and notifyParams are the
     * merchant's payment notification (where and what the provider reports once paid).
     */
    public static void pay(String channel, final String notifyUrl, final Map<String, String> notifyParams, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!answerPaid) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPayResult(false);
                }
            });
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final boolean notified = notifyBackend(notifyUrl, notifyParams);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayResult(notified);
                    }
                });
            }
        }.start();
    }

    private static boolean notifyBackend(String notifyUrl, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
