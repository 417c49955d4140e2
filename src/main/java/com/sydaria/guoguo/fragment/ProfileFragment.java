/*
 * Builds the profile tab from the User object cached in preferences, filling title, version,
 * avatar and nickname and wiring each menu row to onClick. Most rows open an activity directly;
 * the device and class rows first post the user id to the server and pick the screen from whether
 * the returned list is empty. A local broadcast receiver, registered in onActivityCreated and
 * removed in onDestroyView, refreshes avatar and nickname after another screen edits them. The
 * avatar ImageView's tag remembers the last loaded URL, so onResume, onHiddenChanged and initView
 * reload only when it changes. Constant.currFragment is shared tab state that this class sets
 * whenever it becomes visible.
 */
package com.sydaria.guoguo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.TeacherMyInfoActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageListActivity;
import com.sydaria.guoguo.ui.my.ClassNoneActivity;
import com.sydaria.guoguo.ui.my.FeedBackActivity;
import com.sydaria.guoguo.ui.my.MyClassActivity;
import com.sydaria.guoguo.ui.my.MyInfoActivity;
import com.sydaria.guoguo.ui.my.MyOrderActivity;
import com.sydaria.guoguo.ui.my.TelUsActivity;
import com.sydaria.guoguo.ui.mycharity.MyCharityActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends GuoBaseFragment implements View.OnClickListener {

	/**
	 * Request code handed to getImageFromPhoto when the avatar is tapped.
	 */
	public static final int REQUE_CODE_PHOTO = 800;
	private Activity mActivity;
	private View view;
	private User user;
	private Intent intent;
	private String url,urlgetClass;
	private ImageView userPhoto;
	private Uri imageUri;
	private String imagePath;
	private String uploadUrl;
	List<DeviceModel> itemList ;
	private TextView nameView ,titleView;
	private ImageView btnSwitch ;
	private TextView versionText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_profile, container, false);
		// Records this fragment as the visible tab in the shared Constant.currFragment, which
		// addOrShowFragment compares against and replaces.
		Constant.currFragment = this;
		// initView looks up widgets through the view field, so the assignment above must come
		// first.
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_UPDATE_PHOTO);
		// Paired with the unregister in onDestroyView so the receiver never outlives the views it
		// writes to.
		localBroadcastManager.registerReceiver(photoReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips work when the user has no photo; for photo "a.jpg" the tag becomes IMAGE_URL2 +
		// "a.jpg", and a later resume finding that same tag returns without reloading.
		if(user.getPhoto() != null && !"".equals(user.getPhoto())){
			if(userPhoto.getTag() != null
					&& userPhoto.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())){
				return;
			}else{
				userPhoto.setTag(Constant.IMAGE_URL2 + user.getPhoto());
				ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), userPhoto,
						ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), userPhoto));
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only when the tab is shown again does it reclaim Constant.currFragment and reload the
		// avatar, and only if the photo URL differs from the tag.
		if(!hidden){
			Constant.currFragment = this;
			if(user.getPhoto() != null && !"".equals(user.getPhoto())){
				if(userPhoto.getTag() == null
						|| !userPhoto.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())){
					userPhoto.setTag(Constant.IMAGE_URL2 + user.getPhoto());
					ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), userPhoto,
							ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), userPhoto));
				}
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	BroadcastReceiver photoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the cached User so later tag comparisons use the updated photo and
			// nickname, not the copy loaded in initView.
			user = (User) PreferencesUtils.getObject(getActivity(), "user");
			// The broadcast may carry a photo file, a nickname, or both; each is applied only when
			// present and, for the nickname, non-empty.
			File photoFile = (File) intent.getSerializableExtra("photo");
			if(photoFile != null){
				Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());
				userPhoto.setImageBitmap(bitmap);
			}
			String nickname = intent.getStringExtra("nickName");
			if(nickname != null && !"".equals(nickname)){
				nameView.setText(nickname);
			}
		}
	};

	/**
	 * 加载设备列表，根据是否有设备打开对应页面
	 */
	public void switchFlag(){
		// Fetches the user's devices and opens DeviceManageActivity when there are none, or
		// DeviceManageListActivity otherwise.
		url = getString(R.string.baseUrl) + getString(R.string.url_mydevice_list);
		itemList = new ArrayList<>();
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String  result = jsonObject.getString("result");
					String code = jsonObject.getString("code");
					// Only code "0000" fills the list; any other code leaves it empty, so the user
					// lands on DeviceManageActivity just as with zero devices.
					if("0000".equals(code)){
						itemList.clear();
						List<Map<String,Object>> deviceList = JSONUtil.getlistForJson(result);
						// Each entry is expected to carry useName, serialNum, eqId, useId and
						// coverImg, since every value is read with toString.
						for (Map<String, Object> map : deviceList) {
							DeviceModel item = new DeviceModel();
							item.setName(map.get("useName").toString());
							item.setEqId(map.get("serialNum").toString());
							item.setId(map.get("eqId").toString());
							item.setUseId(map.get("useId").toString());
							item.setCoverImg(map.get("coverImg").toString());
							itemList.add(item);
						}
					}
					if(itemList.size() == 0){
						intent = new Intent();
						intent.setClass(getActivity(), DeviceManageActivity.class);
						startActivity(intent);
						// The progress dialog started in onStart is closed on each exit path here
						// and in onFailure, because onFinish does nothing.
						stopProgressDialog();
					}else{
						intent = new Intent();
						intent.setClass(getActivity(), DeviceManageListActivity.class);
						getActivity().startActivity(intent);
						stopProgressDialog();
					}
				}catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.device_manage:
					// Navigation for this row waits on the device-list request in switchFlag.
					switchFlag();
				break;
			case R.id.tel_us:
				intent = new Intent();
				intent.setClass(getActivity(), TelUsActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.myCharity: {
				intent = new Intent();
				intent.setClass(getActivity(), MyCharityActivity.class);
				getActivity().startActivity(intent);
			}
			break;
			// Only stores teacher mode in preferences; no screen change happens here.
			case R.id.btn_switch: {
				//切换身份
				PreferencesUtils.putString(getActivity(), "teacher_mode", "teacher");
			}
			break;
			case R.id.ll_name:
				// Parents get MyInfoActivity; any other role code, including null, gets
				// TeacherMyInfoActivity.
				if("parent".equals(user.getRoleCode())){
					intent = new Intent();
					intent.setClass(getActivity(), MyInfoActivity.class);
					getActivity().startActivity(intent);
				}else {
					intent = new Intent();
					intent.setClass(getActivity(), TeacherMyInfoActivity.class);
					getActivity().startActivity(intent);
				}
				break;

			case R.id.my_class:     //我的班级
				openNext();
				break;

			case R.id.my_order:  //我的订单
				intent = new Intent();
				intent.setClass(getActivity(), MyOrderActivity.class);
				getActivity().startActivity(intent);
				break;

			case R.id.user_photo:
				getImageFromPhoto(getActivity(), REQUE_CODE_PHOTO);
				break;

			case R.id.feed_back_layout:  //意见反馈
				intent = new Intent();
				intent.setClass(getActivity(), FeedBackActivity.class);
				getActivity().startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Posts the user id to urlgetClass, which initView sets, and opens ClassNoneActivity for an
	 * empty or null class list or MyClassActivity otherwise; unlike switchFlag it shows no
	 * progress dialog.
	 */
	private void openNext() {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(urlgetClass, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String msg = json.getString("msg");
					String code = json.getString("code");
					String result = json.getString("result");
					if ("0000".equals(code)) {
						List<Map<String, Object>> list = JSONUtil.getlistForJson(result);
						if(list == null || list.size() == 0){
							//没有班级
							intent = new Intent();
							intent.setClass(getActivity(), ClassNoneActivity.class);
							getActivity().startActivity(intent);
						}else{
							//跳转到我的班级页面
							intent = new Intent();
							intent.setClass(getActivity(), MyClassActivity.class);
							getActivity().startActivity(intent);
						}
					} else {
						// For a code other than "0000", the server's msg text is shown instead of
						// navigating.
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Switches the tab container to the given fragment by hiding the current one and adding or
	 * showing the target, then records it as current.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Already the visible tab, so there is nothing to hide or show.
		if (Constant.currFragment == fragment)
			return;

		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			// commitAllowingStateLoss lets the switch go through even after the activity has saved
			// its state, where a plain commit would throw.
			transaction.hide(Constant.currFragment).add(R.id.main_tab_content, fragment)
					.commitAllowingStateLoss();
		} else {
			transaction.hide(Constant.currFragment).show(fragment).commitAllowingStateLoss();
		}

		Constant.currFragment = fragment;
	}
	/**
	 * Launches the system crop action on the image URI, asking for a square crop scaled to 300 by
	 * 300 and returned as bitmap data in the result, under the given request code.
	 */
	public void clipPhoto(Uri uri, int reque_code_photo) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, reque_code_photo);
	}

	/***
	 * 从相册中选取图片
	 */
	public static void getImageFromPhoto(Context context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
		((Activity) context).startActivityForResult(intent, requestCode);

	}

	/**
	 * Shows the bitmap at once, then resolves the picked URI to a file path through the media
	 * store's DATA column and keeps it in imagePath.
	 */
	public void setPhoto(Bitmap photo,Uri photoUri) {
		userPhoto.setImageBitmap(photo);
		imageUri = photoUri;
		String[] proj = { MediaStore.Images.Media.DATA };  
        //查询媒体库中该图片的数据
		Cursor cursor = getActivity().managedQuery(photoUri, proj, null, null, null);    
        //获得图片路径所在列的索引值
        int column_index = cursor    
        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
        //将光标移至开头 ，这个很重要，不小心很容易引起越界  
        cursor.moveToFirst();    
        //最后根据索引值获取图片路径  
        imagePath = cursor.getString(column_index);  
        // The media store can return a null path, for example for images with no local file; the
        // user is told instead of keeping a usable path.
        if(imagePath == null){
        	ToastUtils.showMessage("没有获取图片地址");
        }
	}

	/**
	 * Sends the file at the given path as the photo parameter in a multipart post to uploadUrl and
	 * only prints the response.
	 */
	private  void doUploadImage( String imageUrl){
		AbRequestParams params = new AbRequestParams();
		params.put("photo", new File(imageUrl));

		mAbHttpUtil.post(uploadUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onFinish() {
			}

		});
	}


	@Override
	protected void initView() {

		// Every later use of user in this fragment assumes a User object was cached in preferences
		// under "user" before this tab opens.
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
		String roleCode = user.getRoleCode();
		// Built here so openNext has its request URL once the view exists.
		urlgetClass=getString(R.string.baseUrl)+getString(R.string.url_parentmode_myclass);


		titleView = (TextView) view.findViewById(R.id.include_title_head_title);
		// Parents see the title 我的; any other role sees 家长模式 and also gets the switch button made
		// visible below.
		if ("parent".equals(user.getRoleCode())){
			titleView.setText("我的");
		}else
		{
			titleView.setText("家长模式");
		}
		versionText = (TextView) view.findViewById(R.id.version_code);
		versionText.setText(getVersionName());

		btnSwitch = (ImageView) view.findViewById(R.id.btn_switch);
		btnSwitch.setOnClickListener(this);
		if(!"parent".equals(user.getRoleCode())){
			btnSwitch.setVisibility(View.VISIBLE);
		}else{
			btnSwitch.setVisibility(View.GONE);
		}
		
		userPhoto = (ImageView) view.findViewById(R.id.user_photo);
		// Same tag check as onResume, so a later resume with an unchanged photo does not load the
		// image again.
		if(userPhoto.getTag() == null
				|| !userPhoto.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())){
			userPhoto.setTag(Constant.IMAGE_URL2 + user.getPhoto());
			ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), userPhoto,
					ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), userPhoto));
		}
		RelativeLayout telRL = (RelativeLayout) view.findViewById(R.id.tel_us);
		telRL.setOnClickListener(this);
		RelativeLayout deviceRL = (RelativeLayout) view.findViewById(R.id.device_manage);
		deviceRL.setOnClickListener(this);
		RelativeLayout myCharityRL = (RelativeLayout) view.findViewById(R.id.myCharity);
		myCharityRL.setOnClickListener(this);
		RelativeLayout nameLayoutRL = (RelativeLayout) view.findViewById(R.id.ll_name);
		nameLayoutRL.setOnClickListener(this);
		RelativeLayout myclassRL = (RelativeLayout) view.findViewById(R.id.my_class);
		myclassRL.setOnClickListener(this);
		RelativeLayout myorderRL = (RelativeLayout) view.findViewById(R.id.my_order);
		myorderRL.setOnClickListener(this);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		nameView.setText(user.getNickname());

		RelativeLayout feedbackRL = (RelativeLayout) view.findViewById(R.id.feed_back_layout);
		feedbackRL.setOnClickListener(this);
	}

	private String getVersionName() {
		// Default shown if the package lookup throws for any reason.
		String versionName = "1.0";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return versionName;
	}

}
