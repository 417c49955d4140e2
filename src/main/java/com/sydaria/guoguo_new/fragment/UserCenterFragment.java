/*
 * Shows the signed-in user's avatar, nickname and app version, and sends taps on the profile
 * screen's entries to other screens. onCreateView binds the views and then calls initData, which
 * reaches initView; initView loads the saved User from preferences into a field. Every tap in
 * onClick is gated on that field: a null User sends the tap to the login screen instead. The
 * my_class entry first asks the server for the user's classes and opens an empty-state screen or
 * the class list depending on the reply. Picking a photo, cropping, looking up its path and
 * uploading are separate helpers that work through activity results and the shared mAbHttpUtil.
 */
package com.sydaria.guoguo_new.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.TeacherMyInfoActivity;
import com.sydaria.guoguo.ui.my.ClassNoneActivity;
import com.sydaria.guoguo.ui.my.FeedBackActivity;
import com.sydaria.guoguo.ui.my.MyClassActivity;
import com.sydaria.guoguo.ui.my.MyInfoActivity;
import com.sydaria.guoguo.ui.my.MyOrderActivity;
import com.sydaria.guoguo.ui.my.TelUsActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.RoundImageView;
import com.sydaria.guoguo_new.ui.LoginActivity;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends GuoBaseFragment implements View.OnClickListener {

    private Context mContext;
    /**
     * Request code for the gallery pick. getImageFromPhoto starts the pick from the host Activity,
     * so the result with this code goes to that Activity's onActivityResult.
     */
    public static final int REQUE_CODE_PHOTO = 800;

    @BindView(R.id.user_photo)
    RoundImageView userPhoto;
    @BindView(R.id.tv_name)
    TextView userNameText;
    @BindView(R.id.version_code)
    TextView versionText;

    private String imagePath;
    private String url;
    private String uploadUrl;

    /**
     * Shared by the click branches and the server callback. Each use replaces it with a new Intent
     * before starting the next screen.
     */
    private Intent intent;

    /**
     * Assigned in initView only when a saved user exists; openNext posts to it.
     */
    private String urlgetClass;

    /**
     * Stays null until initView finds a saved user. onClick tests it before any branch, and
     * openNext relies on that test having passed.
     */
    private User user;

    // Data

    private List<DeviceModel> itemList;


    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public void onAttach(Context contexts) {
        super.onAttach(contexts);
        // Kept so the login redirect in onClick has a context to start from.
        mContext = contexts;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vv = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Binding has to happen before initData, because initView writes to userPhoto,
        // userNameText and versionText; unbound fields would be null there.
        ButterKnife.bind(this, vv);

        initData();
        return vv;
    }


    public void initData() {
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    @OnClick({R.id.user_photo, R.id.tel_us, R.id.feed_back_layout,
            R.id.my_class, R.id.my_order, R.id.ll_name})
    public void onClick(View v) {

        // A null user means nothing was saved under "user" when the view was created, so every
        // entry falls through to the login redirect.
        if (user != null) {
            switch (v.getId()) {
                case R.id.user_photo:
                    // The helper is static and casts the host to Activity, so this fragment's
                    // onActivityResult does not get the picked image.
                    getImageFromPhoto(getActivity(), REQUE_CODE_PHOTO);
                    break;
                case R.id.my_order:
                    intent = new Intent();
                    intent.setClass(getActivity(), MyOrderActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.my_class://我的课程

                    openNext();

                    break;
                case R.id.tel_us:


                    intent = new Intent();
                    intent.setClass(getActivity(), TelUsActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.feed_back_layout://意见反馈

                    intent = new Intent();
                    intent.setClass(getActivity(), FeedBackActivity.class);
                    getActivity().startActivity(intent);

                    break;

                case R.id.ll_name:

                    // Any role other than "parent", including a null role, opens the teacher info
                    // screen, because the constant sits on the left of equals.
                    if ("parent".equals(user.getRoleCode())) {
                        intent = new Intent();
                        intent.setClass(getActivity(), MyInfoActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(getActivity(), TeacherMyInfoActivity.class);
                        getActivity().startActivity(intent);
                    }

                    break;
            }
        } else {
            ToastUtils.showMessage("请先登录！");
            // Uses the context stored in onAttach and does not reload the user, so the fields stay
            // as they are until initView runs again.
            startActivity(new Intent(mContext, LoginActivity.class));
        }


    }

    private void openNext() {


        AbRequestParams rpp = new AbRequestParams();

        // The user is non-null here because openNext is only reached from the guarded switch in
        // onClick.
        rpp.put("userId", user.getUserId());

        mAbHttpUtil.post(urlgetClass, rpp,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject jo1 = new JSONObject(content);
                            // All three keys are read before code is checked. If any key is
                            // missing, getString throws, the catch below prints the trace, and no
                            // screen or toast appears.
                            String msg = jo1.getString("msg");
                            String code = jo1.getString("code");
                            String result = jo1.getString("result");

                            if ("0000".equals(code)) {
                                // The reply can arrive after the fragment has been detached.
                                // getActivity would then be null, so navigation is skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                List<Map<String, Object>> dd = JSONUtil.getlistForJson(result);


                                // An empty result such as [] gives size 0 and opens
                                // ClassNoneActivity. A list with one class or more opens
                                // MyClassActivity. A null list from the parser is handled the same
                                // way as an empty one.
                                if (dd == null || dd.size() == 0) {
                                    intent = new Intent();
                                    intent.setClass(getActivity(), ClassNoneActivity.class);
                                    getActivity().startActivity(intent);
                                } else {
                                    intent = new Intent();
                                    intent.setClass(getActivity(), MyClassActivity.class);
                                    getActivity().startActivity(intent);

                                }
                            } else {
                                ToastUtils.showMessage(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // Shows the message of the Throwable passed to onFailure.
                        ToastUtils.showMessage(error.getMessage());

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }


    public void clipPhoto(Uri uri, int request) {
        // Crops through the system crop action. Because the fragment's own startActivityForResult
        // is used, the result comes back to this fragment with the given request code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Sets 1:1 aspect and 300x300 output, and asks for the cropped bitmap to be returned in
        // the result data instead of being written to a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, request);
    }

    public static void getImageFromPhoto(Context mContext, int code) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) mContext).startActivityForResult(intent, code);
    }

    public void setPhoto(Bitmap avatar, Uri data) {

        userPhoto.setImageBitmap(avatar);

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Looks up the file path of the content Uri through its DATA column; the bitmap is already
        // on screen before this lookup.
        Cursor cursor = getActivity().managedQuery(data, filePathColumn, null, null, null);
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // Short-circuit order protects the cursor. A null cursor gives index -1, so moveToFirst is
        // never called on it, and an empty cursor fails moveToFirst. Both cases leave imagePath
        // null and show the toast.
        imagePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        if (imagePath == null) {
            ToastUtils.showMessage("没有获取图片地址");
            return;
        }
    }

    /**
     * Sends the file at the given path as the multipart field "photo". A successful reply is only
     * printed to standard output.
     */
    private void doUploadImage(String imagePath) {
        AbRequestParams params = new AbRequestParams();

        File file = new File(imagePath);
        params.put("photo", file);
        mAbHttpUtil.post(uploadUrl, params,
                new AbStringHttpResponseListener() {


                    // 开始执行前
                    @Override
                    public void onStart() {

                    }

                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        System.out.println(content);

                    }

                    // 失败，调用
                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {


                    }


                    @Override
                    public void onFinish() {

                    }

                });

    }


    @Override
    protected void initView() {


        // Reads the User stored under the key "user". With no saved user, the name, version and
        // avatar views stay as the layout defines them.
        user = (User) PreferencesUtils.getObject(getActivity(), "user");
        if (user != null) {
            urlgetClass = getString(R.string.baseUrl) + getString(R.string.url_parentmode_myclass);

            versionText.setText(getVersionName());

            // The tag stores the last requested avatar URL. Example: for photo "a.jpg" the first
            // call tags and loads IMAGE_URL2+"a.jpg", and a later call with the same photo skips
            // displayImage.
            if (userPhoto.getTag() == null || !userPhoto.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())) {
                userPhoto.setTag(Constant.IMAGE_URL2 + user.getPhoto());
                ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(),
                        userPhoto, ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), userPhoto));
            }

            userNameText.setText(user.getNickname());


        }


    }


    private String getVersionName() {
        // 获取packagemanager的实例
        String version = "1.0";
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            // 读取当前应用包的版本名，失败时返回 "1.0"
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // If the lookup throws, the assignment never runs, so the default "1.0" is what gets
            // returned.
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;

    }


}
