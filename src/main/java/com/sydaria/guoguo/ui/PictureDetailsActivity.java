/*
 * Shows a list of image paths or URLs in a swipeable pager, one page per image, with a
 * "current/total" counter in the header. The list, start index and edit flag come from saved state
 * or from the launching intent's extras, and are saved again in onSaveInstanceState. Existing
 * local files are decoded downscaled and cached, while any other string goes to ImageLoader. In
 * edit mode, the header action deletes the page on screen and returns the shortened list as the
 * result. A long press offers to save the image into a folder on external storage, and any Result
 * posted on the EventBus closes the screen.
 */
package com.sydaria.guoguo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.cache.image.AbImageBaseCache;
import com.ab.util.AbImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;
import com.sydaria.guoguo_new.widget.photoview.EasePhotoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * <p>
 * Description 图片详情界面
 */
public class PictureDetailsActivity extends BaseActivity  {

    private ViewPager mViewPager;

    /**
     * Shared by the adapter, the title counter and the result intents. It is null when no list was
     * passed, and initPass removes empty entries before any view reads it.
     */
    private ArrayList<String> photoUrlList;

    /**
     * Index of the page to open first. It is not updated in onPageSelected, so onSaveInstanceState
     * stores this starting index rather than the page on screen.
     */
    private int picPosition = 0;

    private boolean canEdit = false;

    private SamplePagerAdapter adapter;

    private View headerView;
    private ImageView iv_cancel;
    private TextView tv_publish;
    private TextView tv_title;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones initPass reads from the saved Bundle.
        outState.putSerializable("photoList", photoUrlList);
        outState.putInt("currPosition", picPosition);
        outState.putBoolean("canEdit", canEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, which keeps this activity from
        // receiving events after it is gone.
        EventBus.getDefault().register(this);
        // This runs before any view setup because canEdit decides the header button's visibility
        // and the adapter reads photoUrlList.
        initPass(savedInstanceState);
        setContentView(R.layout.activity_picture_details);
        headerView = findViewById(R.id.layout_head);
        iv_cancel = (ImageView) findViewById(R.id.include_title_head_back);
        tv_publish = (TextView) findViewById(R.id.include_title_head_add);
        tv_title = (TextView) findViewById(R.id.include_title_head_title);
        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode, back returns RESULT_OK with the list even when nothing was
                // deleted, so the caller always gets the current list back.
                if (canEdit) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("photoUrlList", photoUrlList);
                    setResult(RESULT_OK, data);
                }
                PictureDetailsActivity.this.finish();
            }
        });
        adapter = new SamplePagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.picture_viewpager);
        if (canEdit) {
            tv_publish.setVisibility(View.VISIBLE);
            tv_publish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes the page currently on screen and returns at once. For example, with
                    // three images while viewing the second (index 1), the result holds the
                    // original indices 0 and 2.
                    int i = mViewPager.getCurrentItem();
                    photoUrlList.remove(i);
                    Intent data = new Intent();
                    data.putStringArrayListExtra("photoUrlList", photoUrlList);
                    setResult(RESULT_OK, data);
                    PictureDetailsActivity.this.finish();
                }
            });
        } else {
            tv_publish.setVisibility(View.GONE);
        }
        mViewPager.setAdapter(adapter);
        // ViewPager limits this index to the adapter's range, so an out-of-range start position
        // opens the nearest page.
        mViewPager.setCurrentItem(picPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (photoUrlList != null && photoUrlList.size() > 0) {
                    // Converts the zero-based position into a one-based counter, e.g. position 1
                    // of 5 shows "2/5".
                    tv_title.setText((position + 1) + "/" + photoUrlList.size());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (photoUrlList != null && photoUrlList.size() > 0) {
            tv_title.setText((picPosition + 1) + "/" + photoUrlList.size());
        }
    }

    /**
     * EventBus calls this on the main thread for every posted Result, whatever its content, and
     * the screen closes.
     */
    public void onEventMainThread(Result event) {
        finish();
    }

    /**
     * Saved state takes precedence over the intent. Any exception, such as a failed cast of the
     * serialized list, is swallowed, so the fields keep their defaults (position 0, no list, not
     * editable).
     */
    private void initPass(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                // 从保存状态的Bundle中恢复数据
                picPosition = savedInstanceState.getInt("currPosition");
                photoUrlList = (ArrayList<String>) savedInstanceState.getSerializable("photoList");
                canEdit = savedInstanceState.getBoolean("canEdit");
            } else {
                // 获取传递过来的intent，然后恢复数据
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        picPosition = bundle.getInt("currPosition");
                        photoUrlList = (ArrayList<String>) bundle.getSerializable("photoList");
                        canEdit = bundle.getBoolean("canEdit");
                    }
                }
            }
        } catch (Exception e) {
            // 数据读取失败时忽略
        }
        // 去掉空地址
        if (photoUrlList != null && photoUrlList.size() > 0) {
            // Walks backwards so that a removal never shifts an entry not yet checked. For
            // example, with ["a", "", ""], index 2 and then index 1 are removed, leaving ["a"].
            for (int i = photoUrlList.size() - 1; i >= 0; i--) {
                String url = photoUrlList.get(i);
                if (TextUtils.isEmpty(url)) {
                    photoUrlList.remove(i);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 页卡适配器
     */
    private class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list yields zero pages, so instantiateItem is never asked for an item.
            if (photoUrlList != null) {
                return photoUrlList.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == obj;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            EasePhotoView photoView = new EasePhotoView(container.getContext());
            final String url = photoUrlList.get(position);

            photoView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Whether the string names an existing file decides the save mode: "1" decodes
                    // from disk and "2" downloads it as a URL.
                    File file = new File(url);
                    if (file.exists()) {
                        showDialog(url, "1");
                    } else {
                        showDialog(url, "2");
                    }
                    return true;
                }
            });

            File imageFile = new File(url);
            if (imageFile.exists()) {
                // Decoded local images are cached under their path, so swiping back to a page
                // skips decoding and scaling.
                Bitmap bitmap = AbImageBaseCache.getInstance().getBitmap(url);
                if (bitmap == null) {
                    int width;
                    int height;
                    float size[] = AbImageUtil.getBitmapSize(imageFile);
                    // 按比例缩放，宽高最大不超过1000
                    if (size[0] > 1000f && size[0] >= size[1]) {
                        width = 1000;
                        height = (int) (size[1] * 1000f / size[0]);
                    } else if (size[1] > 1000f) {
                        width = (int) (size[0] * 1000f / size[1]);
                        height = 1000;
                    } else {
                        width = (int) size[0];
                        height = (int) size[1];
                    }
                    bitmap = AbImageUtil.getScaleBitmap(imageFile, width, height);
                    AbImageBaseCache.getInstance().putBitmap(url, bitmap);
                }
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageBitmap(bitmap);
            } else {
                // Any string that is not an existing file, including a web URL, is handed to
                // ImageLoader with the shared list options.
                ImageLoader.getInstance().displayImage(url, photoView, ImageLoaderUtils.getImageListOptions());
            }
            // The page must be added to the container here; destroyItem removes the same view
            // object later.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                try {
                    // Errors while removing are only logged, so a failed removal does not crash
                    // paging.
                    container.removeView((View) object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Holds the most recent dialog; each long press replaces it, and the save button's worker
     * thread dismisses it.
     */
    AlertDialog dialog;

    /**
     * 显示操作图片对话框
     *
     * @param path path源文件地址 type 1本地文件地址 2网络地址
     */
    private void showDialog(final String path, final String type) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View useNick = inflater.inflate(R.layout.photo_save_or_cancel, null);
        Button mBtnSave = (Button) useNick.findViewById(R.id.save_photo);
        dialog = new AlertDialog.Builder(this).setView(useNick).show();

        // 保存图片
        mBtnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The save runs on a separate thread because network images are downloaded with a
                // blocking connection in returnBitMap.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        saveImageToPhotos(path, type);
                    }
                }).start();
            }
        });

    }

    /**
     * 将图片保存到相册下
     *
     * @param path path源文件地址 type 1本地文件地址 2网络地址
     */
    private void saveImageToPhotos(String path, String type) {
        // 外部存储不可用时直接提示失败
        String storageState = Environment.getExternalStorageState();
        // Nothing is written unless external storage is mounted.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage("保存失败");
            return;
        }
        Calendar mCal = new GregorianCalendar();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The name is the current time to the second (14 digits), so two saves within the same
        // second target the same file, and the later one overwrites it.
        String photoName = s.format(mCal.getTime());
        String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cguoguo/photoDownload/";
        try {
            // 创建新文件夹
            File dirs = new File(str);
            if (!dirs.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws and the outer catch shows the failure message.
                dirs.mkdirs();
            }
            // 创建图片文件
            File photoFile = new File(str + photoName + ".jpg");
            // 保存图片
            Bitmap bitmap = null;
            if ("1".equals(type)) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                bitmap = returnBitMap(path);
            }
            // No file exists on disk at this point, because the output stream is opened only after
            // a bitmap is obtained, so a failed decode leaves nothing behind.
            if (bitmap == null) {
                ToastUtils.showMessage("保存失败");
                return;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
            try {
                // Every image is re-encoded as JPEG at quality 100, whatever its source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                // 关闭流
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws; the
                // exception still reaches the outer catch.
                fileOutputStream.close();
            }
            Uri uri = Uri.fromFile(photoFile);
            // 刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            sendBroadcast(intent);
            ToastUtils.showMessage("图片成功保存至/cguoguo/photoDownload/");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage("保存失败");
        }
    }
    
    /**
     * Opens the URL, decodes the response body into a Bitmap, and always closes the stream and
     * disconnects. It returns null when the URL is malformed, an I/O error occurs, or the data
     * cannot be decoded. It blocks, so it belongs off the main thread.
     */
    public static final Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

}
