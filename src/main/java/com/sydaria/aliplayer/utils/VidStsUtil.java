/*
 * Fetches playback credentials for a vid from the app's backend, either blocking through getVidSts
 * or on a new thread with the result delivered on the main thread through getAllPlayParams. Both
 * go through request, which posts the vid form-encoded, reads the whole body and builds an
 * AliyunVidSts from its info object. A non-200 HTTP status, a code other than "200", a missing
 * field or any exception yields null.
 */
package com.sydaria.aliplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 获取点播播放凭证（STS）：向后台 baseUrl + alyunPlayer 提交 vid，
 * 应答 {"code":"200","msg":..,"info":{"accessKeyId":..,"accessKeySecret":..,"securityToken":..}}。
 */
public class VidStsUtil {

    /**
     * Callback of getAllPlayParams: exactly one of its methods runs, on the main thread.
     */
    public interface OnStsResultListener {
        void onSuccess(String vid, String akid, String akSecret, String token);

        void onFail();
    }

    /**
     * 同步获取凭证（不能在主线程调用），失败返回 null
     */
    public static AliyunVidSts getVidSts(String vid) {
        // Takes resources from the application instance, so the application must already be
        // created; the network call blocks the calling thread.
        return request(GGApplication.getInstance(), vid);
    }

    /**
     * 异步获取凭证，结果在主线程回调
     */
    public static void getAllPlayParams(Context context, final String vid, final OnStsResultListener listener) {
        // The worker thread keeps only the application context, so a passed activity is not held
        // while the request runs.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final AliyunVidSts sts = request(appContext, vid);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // null stands for every failure of request, so onFail carries no reason.
                        if (sts == null) {
                            listener.onFail();
                        } else {
                            listener.onSuccess(vid, sts.getAcId(), sts.getAkSceret(), sts.getSecurityToken());
                        }
                    }
                });
            }
        }.start();
    }

    private static AliyunVidSts request(Context context, String vid) {
        HttpURLConnection conn = null;
        try {
            String url = context.getString(R.string.baseUrl) + context.getString(R.string.alyunPlayer);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // A null vid is sent as an empty value; e.g. vid "a b" becomes the body "vid=a+b".
            byte[] body = ("vid=" + URLEncoder.encode(vid == null ? "" : vid, "UTF-8")).getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Only HTTP 200 is read; any other status returns null without reading the error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 only after all bytes are collected, so a multibyte character split
            // across two 4096-byte reads stays intact.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            if (!"200".equals(json.optString("code"))) {
                return null;
            }
            JSONObject info = json.getJSONObject("info");
            AliyunVidSts sts = new AliyunVidSts();
            sts.setVid(vid);
            sts.setAcId(info.getString("accessKeyId"));
            sts.setAkSceret(info.getString("accessKeySecret"));
            sts.setSecurityToken(info.getString("securityToken"));
            return sts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
