/*
 * Service that loads the saved user and builds the device-position URL when created, then starts a
 * ten-minute repeating timer. The timer task counts its runs and, on the fourth, cancels the timer
 * and calls onDestroy. doGetPointForNav posts an IMEI and the user id to that URL. It parses the
 * elX/elY reply into Latitude, Longitude and ptCenter, and shows a toast on failure.
 */
package com.sydaria.guoguo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.baidu.mapapi.model.LatLng;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图跟踪服务
 *
 */
public class MapGetNavService extends Service {

    /**
     * Number of timer runs so far, compared with TIMES.
     */
    private int j = 0;

    private double Latitude, Longitude;

    private final int TIMES = 4;

    LatLng ptCenter;

    private AbHttpUtil mAbHttpUtil;
    private User user;

    private String EiImei;

    // 导航列表
    List<LatLng> listLatLng = null;

    // 地图坐标显示
    private String urlMapShow;

    Timer timer = new Timer();

    /**
     * Runs on the Timer's own background thread, not the main thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The first run happens at once (delay 0), so runs fall at 0, 10, 20 and 30 minutes,
            // and j reaches 4 on the run at 30 minutes.
            j++;
            if (j == TIMES) {
                timer.cancel();
                onDestroy();
            }
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listLatLng = new ArrayList<LatLng>();
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        // doGetPointForNav reads user.getUserId(), so it needs a user object stored under "user".
        user = (User) PreferencesUtils.getObject(this, "user");

        urlMapShow = getString(R.string.baseUrl)
                + getString(R.string.url_map_show);

        doGetNav();
    }

    public void setEiImei(String eiImei) {
        EiImei = eiImei;
    }

    public void doGetNav() {
        // Period is 1000*60*10 = 600000 ms, i.e. ten minutes. A TimerTask can be scheduled only
        // once, so a second call throws IllegalStateException.
        timer.schedule(task, 0, 1000 * 60 * 10);
    }

    /**
     * 显示单个设备地图: 向后台发起请求, 得到设备当前的位置
     */
    private void doGetPointForNav(String EiImei) {
        AbRequestParams params = new AbRequestParams();
        params.put("eiImei", EiImei);
        // The user id is sent as createUser alongside the IMEI.
        params.put("createUser", user.getUserId());

        mAbHttpUtil.post(urlMapShow, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String result = json.getString("result");
                    // getString throws JSONException if "result" or "dataObj" is missing, which
                    // lands in the catch below.
                    String dataObj = json.getString("dataObj");
                    if ("success".equals(result)) {
                        Map map = JSONUtil.getMapForJson(dataObj);
                        String elX = map.get("elX").toString();
                        String elY = map.get("elY").toString();

                        // elY becomes latitude and elX longitude, e.g. elX "116.4", elY "39.9"
                        // gives LatLng(39.9, 116.4).
                        Latitude = Double.parseDouble(elY);
                        Longitude = Double.parseDouble(elX);
                        ptCenter = new LatLng(Latitude, Longitude);
                    } else {
                        ToastUtils.showMessage("查询失败");
                    }
                } catch (JSONException e) {
                    ToastUtils.showMessage("查询不到设备数据");
                }

            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Shows the error's message as the toast text.
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
