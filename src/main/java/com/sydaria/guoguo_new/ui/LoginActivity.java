/*
 * Login screen where the user enters a username and password and picks the parent or teacher role.
 * A login tap checks the network, validates the three inputs in check, shows the progress dialog
 * and posts the MD5 of the password with the role and the stored region values. On a "0000" reply
 * the nested user data is copied into the user field, saved to preferences and to the app manager,
 * and MainActivity replaces this screen. Register and forgot-password taps pass switchFlag on to
 * their screens, and the forgot-password path also needs a role.
 */
package com.sydaria.guoguo_new.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGAppManager;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.ui.user.ForgetPasswordActivity;
import com.sydaria.guoguo.ui.user.RegisterActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

import java.util.Map;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Tapping this layout just closes the screen.
	 */
	private LinearLayout clearLayout;
	
	/**
	 * Editing this field clears the password field; see setUpView.
	 */
	private EditText userEdt;
	
	// 密码
	private EditText psdEdt;
	
	// 用户角色
	private RadioGroup roleRg;
	
	// 家长
	private RadioButton parentRb;
	
	// 老师
	private RadioButton tearcheRb;
	
	// 登陆
	private ImageView loginBtn;
	
	// 注册
	private TextView registerTv;
	
	// 忘记密码
	private TextView forgetPsdTv;
	
	// 切换标识
	private String switchFlag;
	
	// 用户名
	private String userName;
	
	// 密码
	private String password;
	
	// 用户身份
	private String userRole;
	/**
	 * Reused across login attempts: each successful reply sets fields on this same object before
	 * it is saved, and getHasClass also reads its user id.
	 */
	User user = new User();
	Intent intent = new Intent();
	Bundle bundle = new Bundle();
	private TextView titleTv;
	private CustomProgressDialog customProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// switchFlag comes from the launching intent and is forwarded unchanged to the register
		// and forgot-password screens.
		switchFlag = getIntent().getStringExtra("switchFlag");
		initView();
		setUpView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("switchFlag", switchFlag);
	}
	
	private void initView() {
		clearLayout = (LinearLayout) findViewById(R.id.login_clear_ll);
		clearLayout.setOnClickListener(this);
		
		userEdt = (EditText) findViewById(R.id.login_username_edt);
		psdEdt = (EditText) findViewById(R.id.login_password_edt);
		roleRg = (RadioGroup) findViewById(R.id.login_role_rg);
		parentRb = (RadioButton) findViewById(R.id.login_parent_rb);
		tearcheRb = (RadioButton) findViewById(R.id.login_tearche_rb);
		loginBtn = (ImageView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		
		registerTv = (TextView) findViewById(R.id.login_register_tv);
		registerTv.setOnClickListener(this);
		forgetPsdTv = (TextView) findViewById(R.id.login_forget_password_tv);
		forgetPsdTv.setOnClickListener(this);
	}
	
	private void setUpView() {		
		userEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the username, including each typed character, empties the password
				// field, so a password never stays paired with an edited username.
				psdEdt.setText(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		roleRg.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
	}
	
	/**
	 * Reads and trims both fields into userName and password, which httpLogin then sends. The
	 * checks run in the order username, password, role, and only the first failure is shown; for
	 * example, a blank username with no role gives just the "用户名为空!" toast. userRole stays null
	 * until a radio button is picked.
	 */
	private boolean check() {
		userName = userEdt.getText().toString().trim();
		password = psdEdt.getText().toString().trim();
		if(TextUtils.isEmpty(userName)) {
			ToastUtils.showMessage("用户名为空!");
			return false;
		}
		
		if(TextUtils.isEmpty(password)) {
			ToastUtils.showMessage("密码为空!");
			return false;
		}
		
		if(TextUtils.isEmpty(userRole)) {
			ToastUtils.showMessage("请选择用户类型!");
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.login_clear_ll:
				finish();
				break;
			case R.id.login_btn:
				// Both isAvailable and isConnected must hold; if either fails, a toast is shown
				// and no request is made.
				if(!NetworkUtils.isAvailable(getApplicationContext()) || !NetworkUtils.isConnected(getApplicationContext())) {//检查是否联网
					ToastUtils.showMessage(R.string.network_isnot_available);
					return;
				}
				
				// The dialog is started before login because every callback path of httpLogin ends
				// in stopProgressDialog.
				if(check()) {
					 startProgressDialog(getString(R.string.Is_logining));
					 login();
				}
				
				break;
			case R.id.login_register_tv:
				intent.putExtra("switchFlag", switchFlag);
				intent.setClass(this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_forget_password_tv:
				// The forgot-password screen is given a role code, so the same role check used in
				// check is applied here first.
				if(TextUtils.isEmpty(userRole)) {
					ToastUtils.showMessage("请选择用户类型!");
					return;
				}
				
				intent.putExtra("switchFlag", switchFlag);
				intent.putExtra("roleCode", userRole);
				intent.setClass(this, ForgetPasswordActivity.class);
				startActivity(intent);
			// After ForgetPasswordActivity is started, the case falls through to default, which
			// only breaks.
			default:
				break;
		}
	}
	
	private void login() {
		httpLogin();
	}
	
	/**
	 * Reads the saved User back from preferences right after httpLogin has stored it; if none is
	 * found, it stops the progress dialog and returns.
	 */
	private void chatLogin() {
		// 获取用户信息
		User user = (User) PreferencesUtils.getObject(getApplicationContext(), "user");
		 
		if (user == null) {
			stopProgressDialog();
			return;
		}
		String username = user.getUserId();
		String password = user.getHxpassword();
		
	}
	
	private void httpLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", userName);
		// Only the MD5 of the trimmed password is sent, and the same hash is stored on the user
		// object on success.
		params.addBodyParameter("password", MD5Util.getMD5(password));
		params.addBodyParameter("roleCode", userRole);
		params.addBodyParameter("isNewVersion", "20170801");
		params.addBodyParameter("regProvince", PreferencesUtils.getString(this, "regProvince"));
		params.addBodyParameter("regCity", PreferencesUtils.getString(this, "regCity"));
		params.addBodyParameter("regDistrict",  PreferencesUtils.getString(this, "regDistrict"));
		String url = Constant.API_URL + "/guoguo/rest/mobilelogin/checkMobileLogin";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Map<String, Object> resultMap = JSONUtil.getMapForJson(responseInfo.result);
				String code = String.valueOf(resultMap.get("code"));
				String msg = String.valueOf(resultMap.get("msg"));
				// String.valueOf yields "null" for a missing key, so logincode is stored on every
				// reply, success or not, and may be "null".
				String logincode=String.valueOf(resultMap.get("logincode"));
				PreferencesUtils.putString(getApplicationContext(), "logincode", logincode);
				if (code.equals("0000")) {
					// The "usermessage" value is turned back into text and parsed again as a JSON
					// map of its own.
					Map<String, Object> userm = JSONUtil.getMapForJson(String.valueOf(resultMap.get("usermessage")));
					
					String mobile = String.valueOf(userm.get("mobile"));
					// The user id is parsed as an integer and printed again, so text like "0042"
					// becomes "42". A missing id becomes the text "null", and parseInt then throws
					// NumberFormatException.
					String userid = String.valueOf(Integer.parseInt(String.valueOf(userm.get("userid"))));
					String roleCode = null;
					// A missing rolecode becomes an empty string, which matches neither branch
					// below, so no role-specific fields are set.
					if(userm.get("rolecode") != null){
						roleCode=String.valueOf(userm.get("rolecode"));
					}else{
						roleCode="";
					}
					// Parents get family address and phone, both defaulting to "". Teacher and
					// trteacher read six school fields with toString directly, so a missing one
					// throws NullPointerException, while their family address defaults to "".
					if("parent".equals(roleCode)){
						user.setFamilyaddress((userm.get("familyaddress") != null)? userm.get("familyaddress").toString():"");
						user.setFamilyphone((userm.get("familyphone") != null)?userm.get("familyphone").toString():"");
					}else if("teacher".equals(roleCode)||"trteacher".equals(roleCode)){
						user.setTeacherno(userm.get("teacherno").toString());
						user.setTeacherphone(userm.get("teacherphone").toString());
						user.setTeacherschid(userm.get("teacherschid").toString());
						user.setTeacherschname(userm.get("teacherschname").toString());
						user.setTeacherschreg(userm.get("teacherschreg").toString());
						user.setTeacherschregid(userm.get("teacherschregid").toString());
						user.setFamilyaddress((userm.get("familyaddress") != null)?userm.get("familyaddress").toString():"");
					}
					// These three become "" on the user when absent, while realname, rolename,
					// photo, sex and regionid stay null when absent.
					String hxpassword = userm.get("hxpassword") != null ? String.valueOf(userm.get("hxpassword")) : null;
					String nickname = userm.get("nickname") != null ? String.valueOf(userm.get("nickname")) : null;
					String hasclass = userm.get("hasclass") != null ? String.valueOf(userm.get("hasclass")) : null;//判断用户是否加入班级
					
					user.setMobile(mobile==null?null:mobile);
					user.setUsername(userName);
					user.setPassword(MD5Util.getMD5(password));
					user.setUserId(userid==null?null:userid);
					user.setRealName(userm.get("realname") != null ? String.valueOf(userm.get("realname")) : null);
					user.setRoleName(userm.get("rolename") != null ? String.valueOf(userm.get("rolename")) : null);
					user.setPhoto(userm.get("photo") != null ? String.valueOf(userm.get("photo")) : null);
					user.setRoleCode(roleCode);
					user.setSex(userm.get("sex") != null ? String.valueOf(userm.get("sex")) : null);
					user.setRegionId(userm.get("regionid") != null ? String.valueOf(userm.get("regionid")) : null);
					// cardno is read with toString, so it must be present in every successful
					// reply.
					user.setCard(userm.get("cardno").toString());
					user.setHxpassword(hxpassword==null?"":hxpassword);
					user.setNickname(nickname==null?"":nickname);
					user.setHasclass(hasclass==null?"":hasclass);
					// The user id, a logged-in flag and the whole user object are saved before
					// GGAppManager gets the user and chatLogin reads it back from preferences, so
					// this order must hold.
					PreferencesUtils.putString(getApplicationContext(), "userId", userid);
					PreferencesUtils.putBoolean(getApplicationContext(), "IsLoginHome", true);
					PreferencesUtils.saveObject(getApplicationContext(), "user", user);
					GGAppManager.setUser(user);
					chatLogin();
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();
				} else {
					ToastUtils.showMessage(msg);
				}
				// Runs after both branches; on success finish has already been requested, and the
				// dialog is still stopped.
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only exception code 0 produces the network toast; any other failure just stops
				// the dialog.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				}
				stopProgressDialog();
			}
		});
	}
	// 是否已归属相关班级
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void getHasClass() {
        // Callback for the class-membership query. On "0000", a hasclass of "1" returns RESULT_OK
        // and closes the screen, an empty value does nothing, and any other value shows
        // "您还未加入任何班级" and closes the screen without setting a result. A code other than "0000"
        // shows the message and keeps the screen open.
        RequestCallBack baseParamsCallBack = new RequestCallBack<String>() {
        	
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				Map<String, Object> resultMap = JSONUtil.getMapForJson(responseInfo.result);
				String code = String.valueOf(resultMap.get("code"));
				final String msg = String.valueOf(resultMap.get("msg"));
				if (code.equals("0000")) {
					String result = String.valueOf(resultMap.get("hasclass"));
					if (result != null && !result.equals("")) {
						if(result.equals("1")){
							setResult(RESULT_OK);
							finish();
						}else{
							ToastUtils.showMessage("您还未加入任何班级");
							finish();
						}
					}
				} else{
					ToastUtils.showMessage(msg);
				}
				stopProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.getExceptionCode();
                stopProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }
        };

        RequestParams params = new RequestParams();
        // The id comes from the user field, which is filled only by a successful login reply in
        // this activity.
        params.addBodyParameter("userId", user.getUserId());
        
		
        // The address is built from the baseUrl and url_hasclass string resources rather than from
        // Constant.API_URL.
        String url = String.valueOf(getString(R.string.baseUrl)+ getString(R.string.url_hasclass));

        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
        GGApplication.getHttpUtils().send(method, url, params, baseParamsCallBack);
    }
	/**
	 * Maps the checked radio button to the role string sent as roleCode, "parent" or "teacher";
	 * any other id leaves userRole unchanged.
	 */
	private class OnCheckedChangeListenerImp implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(parentRb.getId() == checkedId)	{	
				userRole = "parent";
				parentRb.setChecked(true);
			}else if(tearcheRb.getId() == checkedId){
				userRole = "teacher";
				tearcheRb.setChecked(true);
			}
		}
		
	}
	
}
