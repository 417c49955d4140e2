/*
 * Lets the user write a text post, attach up to six photos and upload it as a multipart POST to
 * one of several server endpoints. onCreate restores its fields from saved state or from the
 * launching intent, then binds the views, then builds the photo grid. photoUrlList holds the
 * chosen image paths followed by one empty string that the grid shows as the add tile, so its size
 * minus one is the photo count everywhere. Grid taps and popup buttons start picker, camera or
 * detail screens, and onActivityResult folds their results back into that list. The publish button
 * compresses each photo on a worker thread, posts the form and finishes when the server reports
 * success.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.PublishClassNoticeAdapter;
import com.sydaria.guoguo.ui.PictureDetailsActivity;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.EmojiTextWatcher;
import com.sydaria.guoguo.utils.PictureUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyGridView;
import com.sydaria.guoguo.view.SelectFilePopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishClassNoticeActivity extends GuoBaseFragmentActivity implements OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which launched screen is returning.
     */
    private static final int REQUESTCODE_TAKEPHOTO = 0;// 拍照
    private static final int REQUESTCODE_PICK = 1;// 从相册中选择
    private static final int REQUESTCODE_SELECTPICS = 2;
    private LinearLayout layout_body;
    private SelectFilePopupWindow selectFilePopupWindow;
    private TextView tv_cancel, tv_publish;
    private PublishClassNoticeAdapter adapter;
    private EditText edt_content;
    private MyGridView gridView;
    /**
     * Image paths, always ending in one empty string for the add tile once initData has run. Tile
     * logic, the upload loops and the photo limits all rely on that trailing entry.
     */
    private ArrayList<String> photoUrlList;
    /**
     * MediaStore row the camera writes into. It is kept across recreation so the camera result can
     * still be resolved to a file path.
     */
    private Uri photoUri;
    /**
     * Compressed copies made for the current upload. They are cleared at the start of each send
     * and deleted after a successful response.
     */
    private List<File> fileList = new ArrayList<File>();
    private CheckBox checkBox;
    private String publishtype, classId, classType;
    private int uId;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoList", photoUrlList);
        outState.putString("publishtype", publishtype);
        outState.putString("classId", classId);
        outState.putString("classType", classType);
        outState.putInt("uId", uId);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_class_notice);
        initPass(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Saved state takes priority over the intent. A bundle that fails to parse leaves the fields
     * null or 0. The camera Uri is only read from saved state, because a fresh launch has no
     * capture pending.
     */
    private void initPass(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                publishtype = savedInstanceState.getString("publishtype");
                uId = savedInstanceState.getInt("uId");
                classId = savedInstanceState.getString("classId");
                classType = savedInstanceState.getString("classType");
                photoUri = savedInstanceState.getParcelable("photoUri");
                photoUrlList = (ArrayList<String>) savedInstanceState.getSerializable("photoList");
            } catch (Exception e) {
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                try {
                    if (bundle != null) {
                        publishtype = bundle.getString("publishtype");
                        uId = bundle.getInt("uId");
                        classId = bundle.getString("classId");
                        classType = bundle.getString("classType");
                        // This may be null here; initData replaces null with an empty list before
                        // the adapter sees it.
                        photoUrlList = (ArrayList<String>) bundle.getSerializable("photoList");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void initView() {
        selectFilePopupWindow = new SelectFilePopupWindow(this, this);
        layout_body = (LinearLayout) findViewById(R.id.layout_body);
        tv_cancel = (TextView) findViewById(R.id.include_title_head_back);
        tv_publish = (TextView) findViewById(R.id.include_title_head_add);
        edt_content = (EditText) findViewById(R.id.publish_edt_content);
        edt_content.addTextChangedListener(new EmojiTextWatcher(this, edt_content));
        gridView = (MyGridView) findViewById(R.id.publish_gridview);
        checkBox = (CheckBox) findViewById(R.id.publish_checkbox);
        // The sync checkbox shows only for a "public" post in a class whose type is not "1".
        // Either condition alone hides it.
        if (("1").equals(classType)) {
            checkBox.setVisibility(View.GONE);
        }
        if (!"public".equals(publishtype)) {
            checkBox.setVisibility(View.GONE);
        }
        tv_cancel.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is always the add tile, so tapping it opens the source popup
                // instead of a preview.
                if (position == (photoUrlList.size() - 1)) {
                    // Hides the keyboard first so it does not cover the bottom-anchored popup.
                    hidepan(edt_content);
                    selectFilePopupWindow.showAtLocation(PublishClassNoticeActivity.this.layout_body,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    if (photoUrlList.size() > 1) {
                        // Opens the full-screen viewer in edit mode. Its result comes back as
                        // REQUESTCODE_SELECTPICS with a possibly shortened list.
                        Intent intent = new Intent(PublishClassNoticeActivity.this, PictureDetailsActivity.class);
                        intent.putExtra("photoList", photoUrlList);
                        intent.putExtra("currPosition", position);
                        intent.putExtra("canEdit", true);
                        startActivityForResult(intent, REQUESTCODE_SELECTPICS);
                    }
                }
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public void hidepan(EditText edit) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) edit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println("----close SoftInput fail");
        }
    }

    @Override
    protected void initData() {
        // Appends the add-tile entry unless the list already ends with it. The adapter shares this
        // list instance until a result swaps in another one.
        if (photoUrlList == null) {
            photoUrlList = new ArrayList<String>();
        }
        // Appends the tile only when the list does not already end with an empty entry. A restored
        // list like ["a.jpg", ""] keeps its existing tile instead of getting a second one.
        if (photoUrlList.isEmpty() || !TextUtils.isEmpty(photoUrlList.get(photoUrlList.size() - 1))) {
            photoUrlList.add("");
        }
        adapter = new PublishClassNoticeAdapter(this);
        adapter.setmDatas(photoUrlList);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_head_back:
                finish();
                break;
            case R.id.btn_pick_file:
                selectFilePopupWindow.dismiss();
                Intent intent = new Intent(PublishClassNoticeActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", false);
                intent.putExtra("select_count_mode", 1); // 多选
                // The limit counts the tile. With two photos the size is 3, so 7 - 3 = 4 more may
                // be picked, for six in total. An empty list allows six.
                if (photoUrlList != null && photoUrlList.size() > 1) {
                    intent.putExtra("max_select_count", 7 - photoUrlList.size());
                } else {
                    intent.putExtra("max_select_count", 6);
                }
                startActivityForResult(intent, REQUESTCODE_PICK);
                break;
            case R.id.btn_take_photo:
                selectFilePopupWindow.dismiss();
                // A size of 7 means six photos plus the tile, which is the cap.
                if (photoUrlList.size() > 6) {
                    ToastUtils.showMessage("最多上传六张图片");
                    break;
                } else {
                    try {
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                        String str = simpleDate.format(new Date());
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, str);
                        // Creates an empty MediaStore image row titled with the current time and
                        // tells the camera to write there. photoUri is kept so onActivityResult
                        // can resolve it to a file path.
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(takePhotoIntent, REQUESTCODE_TAKEPHOTO);
                    } catch (Exception e) {
                        ToastUtils.showMessage(getString(R.string.open_camero_error), Toast.LENGTH_LONG);
                    }
                    break;
                }
            case R.id.include_title_head_add:
                // A "personal" post goes to the forum endpoint. Every other type goes through the
                // class endpoints in publish().
                if ("personal".equals(publishtype)) {
                    publishArticle();
                } else {
                    publish();
                }
                break;
        }
    }

    private void publishArticle() {

        // Either text or at least one photo is enough here. Only a post that is empty on both
        // counts is refused.
        if (TextUtils.isEmpty(edt_content.getText().toString()) && photoUrlList.size() <= 1) {
            ToastUtils.showMessage("不能为空!");
            return;
        }
        startProgressDialog("请稍后...");
        // Disabled until a callback runs, so a second tap cannot start a parallel upload that
        // clears fileList.
        tv_publish.setEnabled(false);
        // Decoding and compressing bitmaps is slow, so that work and the request setup run off the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = edt_content.getText().toString();
                RequestParams params = new RequestParams();
                params.addBodyParameter("content", content);
                // The photo count excludes the trailing tile. For ["a.jpg", "b.jpg", ""] this
                // sends 2, together with parts photo1 and photo2.
                params.addBodyParameter("imgSize", String.valueOf(photoUrlList.size() - 1));
                params.addBodyParameter("uId", String.valueOf(uId));
                params.addBodyParameter("loginId", user.getUserId());
                fileList.clear();
                // Stops before the last index so the empty tile entry is never treated as a file.
                for (int i = 0; i < photoUrlList.size() - 1; i++) {
                    File file = new File(photoUrlList.get(i));
                    // The compressed copy is keyed by file name only. It is recompressed on every
                    // send, so a copy left by an earlier send is overwritten.
                    File newFile = new File(
                            "/data/data/com.sydaria.guoguo/guoguoimage/" + file.getName());
                    newFile = PictureUtils.compressBmpToFile(PictureUtils.getbitmapFromFile(file), newFile);
                    fileList.add(newFile);
                    params.addBodyParameter("photo" + (i + 1), newFile);
                }
                GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                        getString(R.string.baseUrl)
                                + getResources().getString(R.string.url_get_insertForumArticle),
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // A response that arrives after the screen has begun closing is
                                // ignored, so no views or dialogs are touched.
                                if (isFinishing())
                                    return;
                                tv_publish.setEnabled(true);
                                try {
                                    // Removes this upload's temporary compressed copies. onFailure
                                    // leaves them in place.
                                    for (File file : fileList) {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    stopProgressDialog();
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    String code = jsonObject.getString("code");
                                    ToastUtils.showMessage(jsonObject.getString("msg"));
                                    // "0000" is the success code. Any other code only shows the
                                    // server's message and leaves the screen open for a retry.
                                    if ("0000".equals(code)) {
                                        Intent mIntent = new Intent();
                                        // Tells the calling screen through the result intent that
                                        // its list should be reloaded.
                                        mIntent.putExtra("isChanged", true);
                                        setResult(RESULT_OK, mIntent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if (isFinishing())
                                    return;
                                tv_publish.setEnabled(true);
                                ToastUtils.showMessage("发送失败");
                                stopProgressDialog();
                            }
                        });

            }
        }).start();

    }

    private void publish() {
        // Unlike publishArticle, this path needs both text and at least one photo.
        if (TextUtils.isEmpty(edt_content.getText().toString()) || photoUrlList.size() <= 1) {
            ToastUtils.showMessage("图片或描述不能为空!");
            return;
        }
        startProgressDialog("请稍后...");
        tv_publish.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = edt_content.getText().toString();
                RequestParams params = new RequestParams();
                params.addBodyParameter("content", content);
                params.addBodyParameter("imgSize", String.valueOf(photoUrlList.size() - 1));
                // Default endpoint. A class of type "1" switches to the alternate endpoint and the
                // "TR" variant of the request code.
                String url = getString(R.string.baseUrl)
                        + getResources().getString(R.string.url_get_upmoreimg);

                if ("public".equals(publishtype)) {
                    if (("1").equals(classType)) {
                        params.addBodyParameter("reqCode", "ClassStyleTR");
                        url = getString(R.string.baseUrl)
                                + getResources().getString(R.string.url_tr_get_upmoreimg);
                    } else {
                        params.addBodyParameter("reqCode", "ClassStyle");
                    }
                    // Only public posts carry the sync flag, sent as "true" or "false".
                    params.addBodyParameter("isSync", String.valueOf(checkBox.isChecked()));
                } else if ("honor".equals(publishtype)) {
                    // A publishtype other than "public" or "honor" sends no reqCode.
                    if (("1").equals(classType)) {
                        params.addBodyParameter("reqCode", "ClassHonorsTR");
                        url = getString(R.string.baseUrl)
                                + getResources().getString(R.string.url_tr_get_upmoreimg);
                    } else {
                        params.addBodyParameter("reqCode", "ClassHonors");
                    }

                }
                params.addBodyParameter("userId", user.getUserId());
                params.addBodyParameter("classId", classId);
                fileList.clear();
                for (int i = 0; i < photoUrlList.size() - 1; i++) {
                    File file = new File(photoUrlList.get(i));
                    File newFile = new File(
                            "/data/data/com.sydaria.guoguo/guoguoimage/" + file.getName());
                    // This path shrinks images with getSmallBitmap before compressing.
                    // publishArticle uses getbitmapFromFile.
                    newFile = PictureUtils
                            .compressBmpToFile(PictureUtils.getSmallBitmap(file.getPath()), newFile);
                    fileList.add(newFile);
                    params.addBodyParameter("photo" + (i + 1), newFile);
                }
                GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                        url,
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (isFinishing())
                                    return;
                                tv_publish.setEnabled(true);
                                try {
                                    for (File file : fileList) {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    stopProgressDialog();
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    String code = jsonObject.getString("code");
                                    ToastUtils.showMessage(jsonObject.getString("msg"));
                                    if ("0000".equals(code)) {
                                        Intent mIntent = new Intent();
                                        // A checked box means the post was also synced, so the
                                        // campus-wide list is refreshed. Otherwise only the class
                                        // list gets the local broadcast.
                                        if (checkBox.isChecked()) {
                                            mIntent.setAction(Constant.ACTION_CAMPUS_DATAREFRESH);
                                            LocalBroadcastManager.getInstance(PublishClassNoticeActivity.this)
                                                    .sendBroadcast(mIntent);
                                        } else {
                                            mIntent.setAction(Constant.ACTION_CLASS_DATAREFRESH);
                                            LocalBroadcastManager.getInstance(PublishClassNoticeActivity.this)
                                                    .sendBroadcast(mIntent);
                                        }
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if (isFinishing())
                                    return;
                                tv_publish.setEnabled(true);
                                // Shows the library's failure message, where publishArticle shows
                                // a fixed text.
                                ToastUtils.showMessage(msg);
                                stopProgressDialog();
                            }
                        });

            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the list and grid stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_SELECTPICS) {// 详情编辑图片
                // Empties the list the adapter is still showing before swapping in the returned
                // one. The adapter is pointed at the new list at the end of this method.
                photoUrlList.clear();
                photoUrlList = data.getStringArrayListExtra("photoUrlList");
                if (photoUrlList == null) {
                    photoUrlList = new ArrayList<String>();
                }
                // The returned list has no tile, so one is appended to keep the trailing-entry
                // rule.
                photoUrlList.add("");

            } else if (requestCode == REQUESTCODE_PICK) {// 从相册中选取
                // Removes the tile wherever it is, scanning from the end so removals do not shift
                // indices still to be visited. New picks are then appended and a fresh tile is put
                // last.
                if (photoUrlList != null && photoUrlList.size() > 0) {
                    for (int i = photoUrlList.size() - 1; i >= 0; i--) {// 去除空串(加号)
                        if (TextUtils.isEmpty(photoUrlList.get(i)))
                            photoUrlList.remove(i);
                    }
                }
                photoUrlList.addAll(data.getStringArrayListExtra("select_result"));
                for (String path : data.getStringArrayListExtra("select_result")) {
                    // Normalises each new image's rotation before it is shown or uploaded.
                    PictureUtils.setNoramlDigree(path);
                }
                if (photoUrlList == null) {
                    photoUrlList = new ArrayList<String>();
                }
                photoUrlList.add("");
            } else if (requestCode == REQUESTCODE_TAKEPHOTO) {// 拍照
                String photopath = PictureUtils.getPathByUri(this, photoUri);
                PictureUtils.setNoramlDigree(photopath);
                // Inserts the new photo just before the tile. For ["a.jpg", ""] it goes to index
                // 1, giving ["a.jpg", new, ""].
                photoUrlList.add(photoUrlList.size() - 1, photopath);
            }
            // Rebinds the adapter because the SELECTPICS branch may have replaced the list object.
            adapter.setmDatas(photoUrlList);
            adapter.notifyDataSetChanged();
        }
    }

}
