/*
 * Shows a web page in a WebView and routes the page's file-upload requests to an image picker or
 * the camera. The URL, title and ids come from saved state or Intent extras (initPass), and
 * onCreate must run initPass, initView and initData in that order, because initData loads the URL
 * into the view found by initView. When the page asks for files, OpenFileWebChromeClient stores
 * the WebView's callback and opens the popup; the popup's buttons reach onClick, which starts
 * another activity, and onActivityResult hands the chosen Uris back to the stored callback and
 * clears it. complain and deleteNotice post the article ids to the server and report the JSON
 * reply.
 */
package com.sydaria.guoguo.ui.teachernews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;
import com.sydaria.guoguo.view.SelectFilePopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AllTeacherActivity extends GuoBaseFragmentActivity implements
		OnClickListener {
	private WebView webView;
	private String url;
	private String title;
	private int uId;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
	 * pick from a camera shot.
	 */
	private static final int REQUESTCODE_SELECTPICS = 0x02;
	private static final int REQUESTCODE_PICK = 0x1;
	private static final int REQUESTCODE_TAKEPHOTO = 0x0;
	/**
	 * MediaStore entry that the camera writes into; onActivityResult returns this same Uri to the
	 * page after a shot.
	 */
	private Uri photoUri;
	private SelectFilePopupWindow selectFilePopupWindow;
	OpenFileWebChromeClient mOpenFileWebChromeClient;
	/**
	 * Uris from the most recent gallery pick; empty until the first pick, and the camera button
	 * reads its length.
	 */
	private Uri[] photoUrlList = new Uri[] {};
	private String aId;
	private LinearLayout layout_body;
	GuoAlertDialog alertDialog;
	/**
	 * Only carried through saved state and extras; nothing else here reads it.
	 */
	private boolean myarticle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPass(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys here must match those read back in initPass, or a recreated activity loses its URL
		// and ids.
		outState.putSerializable("url", url);
		outState.putString("title", title);
		outState.putString("aId", aId);
		outState.putBoolean("myarticle", myarticle);
		outState.putInt("uId", uId);
	}

	/**
	 * Saved state wins over the launching Intent. A key that is absent leaves its default: null
	 * for the strings, 0 for uId and false for myarticle.
	 */
	private void initPass(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			try {
				url = savedInstanceState.getString("url");
				myarticle = savedInstanceState.getBoolean("myarticle");
				title = savedInstanceState.getString("title");
				aId = savedInstanceState.getString("aId");
				uId = savedInstanceState.getInt("uId");
			} catch (Exception e) {
			}
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					try {
						url = bundle.getString("url");
						title = bundle.getString("title");
						myarticle = bundle.getBoolean("myarticle");
						aId = bundle.getString("aId");
						uId = bundle.getInt("uId");
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_all_teacher);
		layout_body = (LinearLayout) findViewById(R.id.layout_body);
		webView = (WebView) findViewById(R.id.teacher_webvew);
		selectFilePopupWindow = new SelectFilePopupWindow(this, this);
	}

	private void complain() {
		// Always reports with type 1 and a fixed reason text, unlike the form screen, where the
		// user chooses both.
		String url = getString(R.string.baseUrl)
				+ getString(R.string.url_mobileforum_complaint);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("uId", uId);
		params.put("aId", aId);
		params.put("type", 1);
		params.put("reason", "默认");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				if (isFinishing()) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					// Only code "0000" gives feedback, and a reply message of "success" is
					// replaced with a local confirmation text. Any other code shows nothing.
					if ("0000".equals(code)) {
						String msg = jsonObject.getString("msg");
						msg = "success".equals(msg) ? "投诉成功" : msg;
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("请稍后...");
			}

			@Override
			public void onFinish() {
				if (isFinishing()) {
					return;
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (isFinishing()) {
					return;
				}
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}


	@Override
	protected void onResume() {
		// An open dialog is dismissed and shown again when the activity resumes.
		if (alertDialog != null && alertDialog.isShow()) {
			alertDialog.dismiss();
			alertDialog.show();
		}
		super.onResume();
	}

	private void deleteNotice() {
		// The dialog opens before the request, so every outcome must close it. The JSON-error path
		// relies on the stopProgressDialog call at the top of the try block.
		startProgressDialog("请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("aId", aId);
		GGApplication
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST,
						getString(R.string.baseUrl)
								+ getResources().getString(
										R.string.url_del_deleteForumPicarrByAId),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> result) {
								if (isFinishing()) {
									return;
								}
								try {
									stopProgressDialog();
									JSONObject jsonObject = new JSONObject(
											result.result);
									String code = jsonObject.getString("code");
									String msg = jsonObject.getString("msg");
									// On success the caller gets RESULT_OK with isChanged=true,
									// and this screen closes.
									if ("0000".equals(code)) {
										Intent intent = new Intent();
										intent.putExtra("isChanged", true);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										ToastUtils.showMessage(msg);
									}

								} catch (JSONException e) {
									ToastUtils.showMessage("操作失败");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (isFinishing()) {
									return;
								}
								ToastUtils.showMessage("删除失败");
								stopProgressDialog();

							}
						});

	}

	@Override
	protected void initData() {
		// Kept in a field so onActivityResult can reach the callbacks it stores.
		mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page can call this object through the global name js2java.
		webView.addJavascriptInterface(new JSInvokeClass(), "js2java");
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webView.setWebChromeClient(mOpenFileWebChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				stopProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				startProgressDialog("加载中...");
			}
		});
		// Loaded only after both clients are set, so the first page load already opens and closes
		// the progress dialog.
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		webView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back steps through the page history first. With no history the activity finishes,
			// and the event still falls through to super.
			if (webView.canGoBack()) {
				webView.goBack();// 返回前一个页面
				return true;
			} else {
				finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pick_file:
			selectFilePopupWindow.dismiss();
			// Gallery picker with the camera tile hidden, mode 0 and at most six images.
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera", false);
			intent.putExtra("select_count_mode", 0);
			intent.putExtra("max_select_count", 6);
			startActivityForResult(intent, REQUESTCODE_PICK);
			break;
		case R.id.btn_take_photo:
			selectFilePopupWindow.dismiss();
			// Checks the previous gallery pick: it blocks only when that list holds more than six
			// Uris.
			if (photoUrlList.length > 6) {
				ToastUtils.showMessage("最多上传六张图片");
				break;
			}
			try {
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The timestamp (year_month_day_hour_minute_second) becomes the title of a new
				// MediaStore image entry. Its Uri is passed as EXTRA_OUTPUT, so the camera writes
				// the full image there.
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.TITLE, filename);

				photoUri = this.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intentFromCapture, REQUESTCODE_TAKEPHOTO);
			} catch (Exception e) {
				ToastUtils.showMessage(
						getString(R.string.open_camero_error),
						Toast.LENGTH_LONG);
			}
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			if (requestCode == REQUESTCODE_PICK) {
				// Each returned file path becomes a file Uri. For example, three paths give a
				// three-element array: the array callback gets all three, and the single-Uri
				// callback gets only the first.
				ArrayList<String> list = data
						.getStringArrayListExtra("select_result");
				photoUrlList = new Uri[list.size()];
				for (int i = 0; i < list.size(); i++) {
					photoUrlList[i] = Uri
							.fromFile(new File(list.get(i)));
				}
				if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
					mOpenFileWebChromeClient.mFilePathCallbacks
							.onReceiveValue(photoUrlList);
					// Callbacks are cleared after one answer so a later result cannot answer a
					// request the page has already closed.
					mOpenFileWebChromeClient.mFilePathCallbacks = null;
				} else if (null != mOpenFileWebChromeClient.mFilePathCallback) {
					// An empty pick gives the single callback no value at all, but the callback is
					// still cleared.
					if (photoUrlList.length > 0) {
						mOpenFileWebChromeClient.mFilePathCallback
								.onReceiveValue(photoUrlList[0]);
					}
					mOpenFileWebChromeClient.mFilePathCallback = null;
				}

			} else if (requestCode == REQUESTCODE_TAKEPHOTO) {
				if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
					mOpenFileWebChromeClient.mFilePathCallbacks
							.onReceiveValue(new Uri[] { photoUri });
					mOpenFileWebChromeClient.mFilePathCallbacks = null;
				} else if (mOpenFileWebChromeClient.mFilePathCallback != null) {
					mOpenFileWebChromeClient.mFilePathCallback
							.onReceiveValue(photoUri);
					mOpenFileWebChromeClient.mFilePathCallback = null;
				}

			}
		} else {
			// Any result other than RESULT_OK answers both pending callbacks with null and clears
			// them, whichever request it was.
			if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
				mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
			}
			if (mOpenFileWebChromeClient.mFilePathCallback != null) {
				mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
			}
			mOpenFileWebChromeClient.mFilePathCallbacks = null;
			mOpenFileWebChromeClient.mFilePathCallback = null;
		}

	}

	/**
	 * Older WebViews call the openFileChooser overloads and expect a single Uri. onShowFileChooser
	 * receives an array callback. Every entry point opens the same popup at the bottom of
	 * layout_body.
	 */
	public class OpenFileWebChromeClient extends WebChromeClient {

		Activity mContext;
		public static final int REQUEST_FILE_PICKER = 1;
		public ValueCallback<Uri> mFilePathCallback;
		public ValueCallback<Uri[]> mFilePathCallbacks;

		public OpenFileWebChromeClient(Activity context) {
			mContext = context;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			selectFilePopupWindow.showAtLocation(layout_body,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			// Only the latest request is kept; storing a new callback replaces any unanswered one.
			mFilePathCallback = uploadMsg;
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

			selectFilePopupWindow.showAtLocation(layout_body,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			mFilePathCallback = uploadMsg;
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			selectFilePopupWindow.showAtLocation(layout_body,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mFilePathCallback = uploadMsg;
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			selectFilePopupWindow.showAtLocation(layout_body,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mFilePathCallbacks = filePathCallback;
			// Returning true tells the WebView that the app will answer filePathCallback later,
			// which onActivityResult does.
			return true;
		}
	}

	class JSInvokeClass {

		@JavascriptInterface
		public void back(String aId, String uId) {
			LogUtils.d(aId + "----" + uId);
		}
	}
}
