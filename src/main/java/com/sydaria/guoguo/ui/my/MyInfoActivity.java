/*
 * Shows the signed-in user's profile and lets them edit it. On create it builds the fetch and
 * update URLs, posts the user id, and copies the returned fields into both the cached user object
 * and the form, then saves that user under the "user" preference. Tapping the header opens a popup
 * that starts the camera or the gallery; both results go through a square crop whose bitmap is
 * shown, written as a PNG under IMAGE_PATH, and whose path is stored under "user_photo". Save
 * checks three required fields, posts a multipart form that includes that stored file, and on
 * success broadcasts ACTION_UPDATE_PHOTO, re-caches the user and finishes. Logout clears the
 * preferences and returns to MainActivity.
 */
package com.sydaria.guoguo.ui.my;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.user.UpdatePassWordActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.EmojiTextWatcher;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PictureUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.SaveRegionUtil;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;
import com.sydaria.guoguo.view.GuoAlertDialog;
import com.sydaria.guoguo.view.SelectFilePopupWindow;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends GuoBaseFragmentActivity implements
        OnClickListener {

    /**
     * Directory for cropped avatars. saveFile appends the file name directly, so the trailing
     * slash is required, and it creates only this last directory level when it is missing.
     */
    public final String IMAGE_PATH = "/data/data/com.sydaria.guoguo/image/";

    /**
     * Request codes told apart in onActivityResult. Camera (0) and gallery (1) results both lead
     * on to a crop request (2), whose result carries the final bitmap.
     */
    private static final int REQUESTCODE_TAKEPHOTO = 0; // 拍照
    private static final int REQUESTCODE_PICK = 1; // 相册选图
    private static final int REQUESTCODE_CUTTING = 2; // 图片裁切

    /**
     * Update endpoint, built in initData from baseUrl plus url_update_userInfo and used by doSave.
     */
    private String url;

    /**
     * Profile fetch endpoint, built in initData and used by doGetUserInfo.
     */
    private String urlGetUser;

    /**
     * Intent shared between doSave and its success callback: doSave fills the nickName and
     * optional photo extras, and the callback sets the action and broadcasts the same object.
     * modifyPassword also reuses this field.
     */
    private Intent intent;

    /** 相机拍的照片 */
    private Uri photoUri;
    /**
     * File built in doSave from the "user_photo" preference path, sent as the multipart "photo"
     * part and put on the broadcast intent.
     */
    private File photoFile;

    /**
     * File name for the next cropped avatar. The gallery branch of onClick sets it from the
     * current time plus ".png", and setPicToView saves under it.
     */
    private String imageName;

    /**
     * Its text is the only record of the chosen sex: the fetch sets it from the server code, the
     * wheel sets it from the selected label, and doSave turns it back into a code.
     */
    private Button btnSex;

    private ImageView photoView;

    private View sexView;

    /**
     * Rebuilt, together with sexView, every time initWheelSex runs.
     */
    private AbWheelView sexWheelView;

    private EditText nickNameText;

    private Button btnSave;

    private TextView loginText;

    private EditText usernameText;

    private EditText idcardText;

    private EditText telphoneText;

    private EditText emailText;

    private TextView titleView;

    private ImageView backBtn;

    /**
     * Popup created with this activity as its listener, so its pick-file and take-photo buttons
     * arrive in onClick, which dismisses it first.
     */
    private SelectFilePopupWindow menuWindow;

    /**
     * Anchor view for the photo popup.
     */
    private ScrollView layout_body;

    private RelativeLayout infoRelativeLayout;

    private Button btnModifyMobile;

    private Button btnExit;

    private EditText homeTelphoneText;

    private EditText homeAddressText;

    /**
     * Logout confirmation dialog. It is kept in a field so its button listeners can dismiss it and
     * onResume can show it again.
     */
    GuoAlertDialog alertDialog;

    /**
     * Opens the password screen, passing "my" as switchFlag along with the cached user's role code
     * and id.
     */
    public void modifyPassword(View view) {
        intent = new Intent();
        intent.setClass(MyInfoActivity.this, UpdatePassWordActivity.class);
        intent.putExtra("switchFlag", "my");
        intent.putExtra("roleCode", user.getRoleCode());
        intent.putExtra("userId", user.getUserId());
        startActivity(intent);
    }

    /**
     * Sex code sent by doSave, either "m" or "f".
     */
    private String sex;
    /**
     * Set to true by setPicToView once the cropped avatar file has been written.
     */
    private Boolean updateFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // Restores the camera output URI when the activity was recreated while the camera app was
        // in front. Without it, the take-photo result would read a null photoUri.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        // initView must run before initData, because the fetch callback writes into the views that
        // initView looks up.
        initView();

        initData();
    }

    @Override
    protected void initView() {
        // Scroll body that showPhotoDialog uses as the popup anchor.
        layout_body = (ScrollView) findViewById(R.id.parent_body_myinfo);

        btnModifyMobile = (Button) findViewById(R.id.btn_modify_mobile);
        btnModifyMobile.setOnClickListener(this);

        btnSex = (Button) findViewById(R.id.btn_sex);
        btnSex.setOnClickListener(this);

        infoRelativeLayout = (RelativeLayout) findViewById(R.id.parent_myinfo);
        infoRelativeLayout.setOnClickListener(this);

        btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        // The save button is forced visible here, and doSave disables it while a request is in
        // flight.
        btnSave.setVisibility(View.VISIBLE);

        photoView = (ImageView) findViewById(R.id.user_photo);

        backBtn = (ImageView) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText(getString(R.string.title_myinfo));

        loginText = (TextView) findViewById(R.id.loginname);
        usernameText = (EditText) findViewById(R.id.realname);
        idcardText = (EditText) findViewById(R.id.id_card);
        telphoneText = (EditText) findViewById(R.id.telphone);
        emailText = (EditText) findViewById(R.id.e_mail);
        homeTelphoneText = (EditText) findViewById(R.id.home_telphone);
        homeAddressText = (EditText) findViewById(R.id.home_address);
        nickNameText = (EditText) findViewById(R.id.nick_name);
    }

    /**
     * Posts userId to urlGetUser while the loading dialog is shown. The response is JSON with
     * "code" and "result"; only code "0000" parses result into a map and fills the user and views.
     * Any other code just closes the dialog.
     */
    private void doGetUserInfo() {
        startProgressDialog(getString(R.string.hint_loading));
        final AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());

        mAbHttpUtil.post(urlGetUser, params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject obj = new JSONObject(content);
                            String code = obj.getString("code");
                            String message = obj.getString("result");
                            if ("0000".equals(code)) {
                                Map<String, ?> map = JSONUtil
                                        .getMapForJson(message);
                                user.setCard(map.get("cardno").toString());
                                idcardText.setText(user.getCard());

                                user.setPhoto(map.get("photo").toString());
                                // The image load is skipped when the view's tag already holds the
                                // same full URL. The tag is set before displayImage so the next
                                // comparison sees the latest request.
                                if (photoView.getTag() == null
                                        || !photoView.getTag().equals(
                                        Constant.IMAGE_URL2
                                                + user.getPhoto())) {
                                    photoView.setTag(Constant.IMAGE_URL2
                                            + user.getPhoto());
                                    ImageLoader
                                            .getInstance()
                                            .displayImage(
                                                    Constant.IMAGE_URL2
                                                            + user.getPhoto(),
                                                    photoView,
                                                    ImageLoaderUtils
                                                            .getTeacherNewListOptions(),
                                                    ImageLoaderUtils
                                                            .getImageSize(
                                                                    MyInfoActivity.this,
                                                                    photoView));
                                }

                                // Keys such as email, mobile and cardno are read with toString
                                // directly, so each of them must be present in the result map.
                                user.setEmail(map.get("email").toString());
                                emailText.setText(user.getEmail());
                                user.setMobile(map.get("mobile").toString());
                                telphoneText.setText(user.getMobile());

                                user.setRoleCode(map.get("rolecode").toString());
                                user.setRealName(map.get("realname").toString());
                                usernameText.setText(user.getRealName());
                                user.setNickname(map.get("nickname").toString());
                                nickNameText.setText(user.getNickname());
                                user.setSex(map.get("sex").toString());
                                // Code "f" shows the women label. Any other value, including an
                                // empty one, shows the man label.
                                if ("f".equals(user.getSex()))
                                    btnSex.setText(getString(R.string.sex_women));
                                else
                                    btnSex.setText(getString(R.string.sex_man));
                                user.setUsername(map.get("loginname").toString());
                                loginText.setText(user.getUsername());
                                // familyphone and familyaddress fall back to an empty string when
                                // absent, so those form fields show blank.
                                user.setFamilyphone(map.get("familyphone") != null ? map
                                        .get("familyphone").toString() : "");
                                user.setFamilyaddress(map.get("familyaddress") != null ? map
                                        .get("familyaddress").toString() : "");
                                homeTelphoneText.setText(user.getFamilyphone());
                                homeAddressText
                                        .setText(user.getFamilyaddress());

                                // Caches the refreshed profile under "user" so later readers of
                                // that preference get the server values.
                                PreferencesUtils.saveObject(MyInfoActivity.this,
                                        "user", user);
                                stopProgressDialog();
                                // Emoji watchers are attached only after every setText above, so
                                // the server values are not passed through them. Only later typing
                                // is.
                                nickNameText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, nickNameText));
                                usernameText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, usernameText));
                                idcardText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, idcardText));
                                telphoneText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, telphoneText));
                                emailText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, emailText));
                                homeTelphoneText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, homeTelphoneText));
                                homeAddressText.addTextChangedListener(new EmojiTextWatcher(MyInfoActivity.this, homeAddressText));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopProgressDialog();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // HTTP failure shows the exception message and closes the loading dialog.
                        // The form keeps whatever it already held.
                        ToastUtils.showMessage(error.getMessage());
                        stopProgressDialog();
                    }

                });
    }

    @Override
    protected void initData() {
        // Both URLs share the baseUrl resource as their prefix. They must be set before
        // doGetUserInfo, which reads urlGetUser.
        url = getString(R.string.baseUrl)
                + getString(R.string.url_update_userInfo);
        urlGetUser = getString(R.string.baseUrl)
                + getString(R.string.url_get_userInfo);

        doGetUserInfo();
    }

    @Override
    protected void onResume() {
        // If the logout dialog was showing when the activity paused, it is dismissed and shown
        // again here before the base onResume runs.
        if (null != alertDialog && alertDialog.isShow()) {
            alertDialog.dismiss();
            alertDialog.show();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the activity's own views and from the popup's buttons, because both
        // register this activity as the listener.
        switch (v.getId()) {
            case R.id.btn_modify_mobile:
                openActivity(ModifyMobileActivity.class);
                break;
            case R.id.btn_pick_file: // 选择文件
                menuWindow.dismiss();

                // A time-based name is chosen before the picker opens, so setPicToView has a
                // target file when the crop result returns.
                imageName = TimeUtils.getNowTime() + ".png";
                // 从相册获取图片
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUESTCODE_PICK);
                break;
            case R.id.btn_take_photo: // 拍照
                menuWindow.dismiss();
                try {
                    // Inserts an empty MediaStore image row titled with a timestamp and passes its
                    // URI as EXTRA_OUTPUT, so the camera writes the full photo there. The URI is
                    // kept for onActivityResult. Any exception, such as having no camera activity
                    // to start, shows the camera error toast instead.
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The pattern gives names like year_month_day_hour_minute_second, joined by
                    // underscores, with second resolution.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    String filename = df.format(new Date());// 用日期作为文件名，确保唯一性
                    ContentValues values = new ContentValues();
                    values.put(Media.TITLE, filename);
                    photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takeIntent, REQUESTCODE_TAKEPHOTO);
                } catch (Exception e) {
                    ToastUtils.showMessage(getString(R.string.open_camero_error), Toast.LENGTH_LONG);
                }
                break;
            case R.id.btn_sex: // 选择性别
                initWheelSex();
                break;
            case R.id.btn_exit:
                // The logout dialog is rebuilt on every tap, with confirm and cancel listeners.
                // Both listeners dismiss it through the field.
                alertDialog = new GuoAlertDialog(MyInfoActivity.this);
                alertDialog.setTitle(getString(R.string.title_tellu));
                alertDialog.setMessage(getString(R.string.msg_exit));
                alertDialog.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Removes the session keys one by one, then clears all preferences.
                        // clear() runs between the SaveRegionUtil getRegion and saveRegion calls,
                        // and that order keeps whatever region state the helper holds across the
                        // wipe.
                        PreferencesUtils.removeKey(MyInfoActivity.this, "user");
                        PreferencesUtils.removeKey(MyInfoActivity.this,
                                "logincode");
                        PreferencesUtils.removeKey(MyInfoActivity.this, "userId");
                        PreferencesUtils.removeKey(MyInfoActivity.this, "IsLoginHome");
                        SaveRegionUtil.getInstance().getRegion();
                        PreferencesUtils.clear(MyInfoActivity.this);
                        SaveRegionUtil.getInstance().saveRegion();
                        // Starts MainActivity after logout. This activity is not finished here.
                        Intent intent = new Intent();
                        intent.setClass(MyInfoActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                break;
            case R.id.include_title_head_back:
                this.onBackPressed();
                break;
            case R.id.btn_save:
                doSave();
                break;
            case R.id.parent_myinfo:
                showPhotoDialog();
                break;
        }
    }

    /**
     * A new popup is created on each tap and shown at the bottom, horizontally centred over the
     * scroll body.
     */
    private void showPhotoDialog() {
        menuWindow = new SelectFilePopupWindow(this, this);
        menuWindow.showAtLocation(layout_body, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * sex wheelView
     */
    private void initWheelSex() {
        // Builds a two-item wheel with the man label at index 0 and the women label at index 1,
        // shown as a bottom dialog.
        sexView = getLayoutInflater().inflate(R.layout.choose_one, null);
        sexWheelView = (AbWheelView) sexView.findViewById(R.id.sex_view);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.sex_man));
        list.add(getString(R.string.sex_women));
        AbStringWheelAdapter sexAdapter = new AbStringWheelAdapter(list);
        sexWheelView.setCenterSelectGradientColors(null);
        sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
        sexWheelView.setCenterSelectStrokeWidth(1);
        sexWheelView.setAdapter(sexAdapter);
        sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
        sexWheelView.setValueTextSize(35);
        sexWheelView.setAlpha(0.5f);
        AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);

        Button okBtn = (Button) sexView.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(v.getContext());

                // The OK button copies the selected label into btnSex. For example, index 1 gives
                // the women label, which doSave maps to "f" because it is not "男".
                int cur = sexWheelView.getCurrentItem();
                String sex = sexWheelView.getAdapter().getItem(cur);
                btnSex.setText(sex);

            }

        });
    }

    @Override
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        // Writes the bitmap as a PNG to IMAGE_PATH plus fileName, overwriting any file with that
        // name. PNG is lossless, so the quality value of 80 has no effect. IO errors propagate to
        // setPicToView, which shows a toast.
        File dirFile = new File(IMAGE_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(IMAGE_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
        bos.flush();
        bos.close();
    }

    /**
     * 保存用户信息
     */
    private void doSave() {
        // Checks run in order: sex, then nickname, then mobile. The first empty one shows its
        // toast and returns before any request is built.
        if ("".equals(btnSex.getText().toString())) {
            ToastUtils.showMessage(getString(R.string.msg_sex_notemp));
            return;
        }
        final String str_nick = nickNameText.getText().toString();
        if ("".equals(str_nick)) {
            ToastUtils.showMessage(getString(R.string.msg_nick_notemp));
            return;
        }
        final String _telphone = telphoneText.getText().toString();
        if ("".equals(_telphone)) {
            ToastUtils.showMessage(getString(R.string.msg_phone_notemp));
            return;
        }

        intent = new Intent();
        // The photo part and extra are added only when a cropped avatar path is stored under
        // "user_photo". Otherwise the form goes without a photo.
        final String photoPath = PreferencesUtils.getString(this, "user_photo");
        intent.putExtra("nickName", str_nick);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(photoPath)) {
            photoFile = new File(photoPath);
            intent.putExtra("photo", photoFile);
            params.addBodyParameter("photo", photoFile);
        }
        params.addBodyParameter("userid", user.getUserId());
        params.addBodyParameter("rolecode", user.getRoleCode());
        params.addBodyParameter("realname", usernameText.getText().toString());
        params.addBodyParameter("email", emailText.getText().toString());
        params.addBodyParameter("mobile", _telphone);
        params.addBodyParameter("nickName", str_nick);
        params.addBodyParameter("cardno", idcardText.getText().toString());

        // Only an exact "男", after trimming, gives "m". Every other label gives "f".
        if ("男".equals(btnSex.getText().toString().trim())) {
            sex = "m";
        } else {
            sex = "f";
        }
        params.addBodyParameter("sex", sex);

        // Empty or missing home fields are sent as empty strings, so the keys are always present
        // in the form.
        params.addBodyParameter("familyphone", homeTelphoneText.getText() != null ? homeTelphoneText.getText()
                .toString() : "");
        params.addBodyParameter("familyaddress", homeAddressText.getText() != null ? homeAddressText.getText()
                .toString() : "");

        // 先禁用保存按钮，防止重复点击
        btnSave.setEnabled(false);
        // The save dialog and the disabled button are reset on every callback path below.
        startSaveProgressDialog();
        // Sends the form as a POST through the application's shared xUtils HttpUtils. The File
        // parameter makes it a multipart upload.
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("msg");
                    // A "0000" response must also carry a "photo" key, though an empty value is
                    // allowed. If the key is missing, getString throws and the catch shows the
                    // save-failed toast.
                    if ("0000".equals(code)) {
                        String photoUrl = jsonObject.getString("photo");
                        if (!TextUtils.isEmpty(photoUrl)) {
                            user.setPhoto(photoUrl);
                        }
                        if (!TextUtils.isEmpty(str_nick)) {
                            user.setNickname(str_nick);
                        }
                        // The broadcast uses LocalBroadcastManager, so only receivers in this
                        // process get the new nickname and optional photo file.
                        intent.setAction(Constant.ACTION_UPDATE_PHOTO);
                        LocalBroadcastManager.getInstance(MyInfoActivity.this)
                                .sendBroadcast(intent);
                        PreferencesUtils.saveObject(MyInfoActivity.this, "user", user);
                        ToastUtils.showMessage(message);
                        // Finishes the screen after a successful save. The button is still
                        // re-enabled below before the callback returns.
                        MyInfoActivity.this.finish();
                    } else {
                        ToastUtils.showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage("保存数据失败");
                }
                stopSaveProgressDialog();
                btnSave.setEnabled(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(error.getMessage());
                stopSaveProgressDialog();
                btnSave.setEnabled(true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the camera output URI so onCreate can restore it after the activity is
        // recreated.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the camera, picker or crop
        // leaves the current avatar unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_TAKEPHOTO: // 当选择拍照时调用
                    // Resolves photoUri to a file path and passes it to
                    // PictureUtils.setNoramlDigree, then crops that same URI.
                    String file = PictureUtils.getPathByUri(this, photoUri);
                    PictureUtils.setNoramlDigree(file);
                    startPhotoZoom(photoUri);
                    break;
                case REQUESTCODE_PICK: // 当选择从本地获取图片时
                    // 做非空判断
                    if (data != null && data.getData() != null) startPhotoZoom(data.getData());
                    else return;
                    break;
                // The crop result carries the bitmap in its extras, which setPicToView reads. A
                // null intent is skipped.
                case REQUESTCODE_CUTTING: // 取得裁剪后的图片
                    if (data != null) setPicToView(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri 图片的uri地址
     */
    public void startPhotoZoom(Uri uri) {

        // Asks a crop activity for a 1:1 crop scaled to 300x300. With return-data set, the bitmap
        // comes back under the "data" extra instead of as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // return-data为true时，会直接返回bitmap数据
        intent.putExtra("return-data", true);
        // 是否关闭人脸识别
        intent.putExtra("noFaceDetection", true);
        // The crop result arrives as REQUESTCODE_CUTTING in onActivityResult.
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        // Shows the cropped bitmap, then saves it under imageName. Only a successful save stores
        // IMAGE_PATH plus imageName under "user_photo", which doSave uploads. On an IO error the
        // view still shows the new image, but nothing is stored.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(getResources(), photo);
            photoView.setImageDrawable(drawable);
            try {
                saveFile(photo, imageName);
                PreferencesUtils.putString(MyInfoActivity.this,
                        "user_photo", IMAGE_PATH + imageName);
                updateFlag = true;
            } catch (IOException e) {
                ToastUtils.showMessage("保存文件失败");
            }
        }
    }

    /**
     * Encodes the bitmap as a PNG at quality 100 into an in-memory byte array.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 保存用户信息时出现进度条
     */
    protected CustomProgressDialog savePprogressDialog = null;

    /**
     * Creates the save dialog lazily with its fixed message. Because stopSaveProgressDialog nulls
     * the field, each save builds a fresh dialog.
     */
    protected void startSaveProgressDialog() {
        if (savePprogressDialog == null) {
            savePprogressDialog = CustomProgressDialog.createDialog(this);
            savePprogressDialog.setMessage("正在修改信息");
        }
        savePprogressDialog.show();
    }

    /**
     * Dismisses the dialog and drops the reference. When no dialog exists it does nothing, so
     * calling it twice is harmless.
     */
    protected void stopSaveProgressDialog() {
        if (savePprogressDialog != null) {
            savePprogressDialog.dismiss();
            savePprogressDialog = null;
        }
    }

}
