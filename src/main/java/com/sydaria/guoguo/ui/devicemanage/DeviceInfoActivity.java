/*
 * Shows a device's photo and name, and acts as a hub that opens the device's detail, follower,
 * fence, SOS and muted-time screens, each given the same "deviceModel" extra. onCreate sets the
 * image loader's error image, registers a receiver for Constant.ACTION_UPDATE_DEVICE_PHOTO, then
 * binds the views and fills them from the extra. The receiver swaps in a new photo or name when
 * either arrives in a broadcast. onDestroy unregisters it.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;

public class DeviceInfoActivity extends GuoBaseActivity implements View.OnClickListener{
    private Button backBtn;
    private DeviceModel deviceModel;
    TextView titleView;
    private ImageView devicePhoto;
    private AbImageLoader abImageLoader;
    private TextView userNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        abImageLoader = AbImageLoader.getInstance(this);
        // This image is shown whenever a photo URL fails to load.
        abImageLoader.setErrorImage(R.mipmap.device_default_photo);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_UPDATE_DEVICE_PHOTO);
        // Registration is paired with unregisterReceiver in onDestroy. Without that call, the
        // receiver would outlive the activity.
        registerReceiver(broadcastReceiver, intentFilter);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        devicePhoto = (ImageView)findViewById(R.id.device_photo);
        userNameText = (TextView)findViewById(R.id.userName);
        titleView = (TextView)findViewById(R.id.include_title_head_title);
        titleView.setText("设备信息");
        backBtn = (Button)findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
        // The photo URL is the IMAGE_URL2 prefix followed by the device's cover image path.
        abImageLoader.display(devicePhoto,Constant.IMAGE_URL2+deviceModel.getCoverImg());
        userNameText.setText(deviceModel.getName());
    }

    /**
     * Each of these open methods is public and takes a View, which is the signature Android
     * requires for handlers named in a layout's onClick attribute.
     */
    public void openDetail(View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceModel", deviceModel);
        openActivity(DeviceInfoDetailActivity.class, bundle);
    }
    public void openAttention(View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceModel", deviceModel);
        openActivity(AttentionListActivity.class, bundle);
    }
    public void openFence(View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceModel", deviceModel);
        openActivity(FenceListActivity.class, bundle);
    }
    public void openSOS(View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceModel", deviceModel);
        openActivity(SOSAddActivity.class, bundle);
    }
    public void openMutedTime(View v){
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceModel", deviceModel);
        openActivity(MutedTimeActivity.class, bundle);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.include_title_head_back:
                onBackPressed();
                break;
        }
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An absent or empty extra is skipped, so a broadcast can update only the photo, only
            // the name, or both.
            String photo = intent.getStringExtra("photo");
            if(photo!=null && !"".equals(photo)){
                abImageLoader.display(devicePhoto,Constant.IMAGE_URL2+photo);
            }
            // The displayed name comes from the "nickName" extra, even though the local variable
            // is called phoneNumber.
            String phoneNumber = intent.getStringExtra("nickName");
            if(phoneNumber!=null && !"".equals(phoneNumber)){
                userNameText.setText(phoneNumber);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the superclass teardown, matching the registration
        // in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
