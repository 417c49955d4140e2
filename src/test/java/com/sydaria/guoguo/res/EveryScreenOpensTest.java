/*
 * Robolectric smoke test that opens every screen listed in SCREENS, each with extras built from a
 * compact text form, and collects crashes instead of stopping at the first. It logs in as the
 * parent and runs the rows without '!', then logs in as the teacher and runs the '!' rows, so each
 * row is opened once under one account. put() turns each key=value pair into a typed Intent extra,
 * using Gson for models. Each failing screen adds its name and the head of its stack trace, and
 * the test fails at the end listing all of them.
 */
package com.sydaria.guoguo.res;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** Every registered screen inflates and starts, with the extras its callers send, without a crash. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {
	/**
	 * Package prefix for model classes, spliced into "@" values.
	 */
	private static final String M = "com.sydaria.guoguo.model.";
	private static final String CLASS = "{\"id\":\"31\",\"name\":\"一班\",\"status\":\"1\",\"type\":\"0\",\"classGroupId\":\"group31\"}";
	/**
	 * Starts with '@', so put() builds a DeviceModel from the JSON with Gson.
	 */
	private static final String DEVICE = "@" + M + "DeviceModel{\"id\":\"W1\",\"eqId\":\"D1\",\"name\":\"小明\",\"useId\":\"W1\",\"serialNum\":\"860000000000001\"}";
	/**
	 * The course model lives in another package, so its full class name is written out.
	 */
	private static final String COURSE = "@com.sydaria.guoguo_new.model.CourseInfo{\"id\":\"301\",\"vid\":\"vid301\",\"name\":\"硬笔书法：横的写法\",\"vu\":\"/video/course/301.mp4\",\"uu\":\"uu301\"}";
	/**
	 * Holds six extras joined with '|' rather than one value, so it can serve as a row's whole
	 * extra string or be followed by "|class=...".
	 */
	private static final String SCHOOL = "regionId=370102|province=山东省|city=济南市|district=历下区|id=11|name=济南市实验小学|isTrainSchool=b:false";

	/**
	 * Each row: the screen's class (below com.sydaria.; a leading '!' opens it as the teacher), then key=value extras separated by '|'. A value is a String,
	 * or "i:"/"b:"/"d:" for int/boolean/double, "{json}" for a HashMap, "bundle" for an empty Bundle, "@java.lang.String{json}" for JSON text, "[a,b]" for an ArrayList of Strings,
	 * "@Type{json}" / "@Type[json]" for a model (or a list of models) built with Gson.
	 */
	private static final String[][] SCREENS = {
			{"guoguo_new.ui.SplashActivity", ""},
			{"guoguo_new.ui.LoginActivity", "switchFlag=1"},
			{"guoguo_new.ui.EaseUserErrorActivity", ""},
			{"guoguo_new.ui.ImageGridActivity", ""},
			{"guoguo_new.ui.PlayActivity", "info=" + COURSE},
			{"guoguo_new.ui.PlayYunActivity", "info=" + COURSE},
			{"guoguo_new.ui.TeacherNewsActivity", ""},
			{"guoguo.ui.MainActivity", ""},
			{"guoguo.ui.HtmlActivity", "title=新闻|url=http://apps.edu-platform.example:8080/guoguo/news/101.html"},
			{"guoguo.ui.ImageViewActivity", "position=0"},
			{"guoguo.ui.PictureDetailsActivity", "currPosition=i:0|canEdit=b:false|photoList=[upload/news/101.jpg]"},
			{"guoguo.ui.PlayTActivity", "path=http://download.edu-platform.example/video/course/301.mp4|hasSkin=b:true|pano=b:false"},
			{"!guoguo.ui.TeacherMyInfoActivity", ""},
			{"guoguo.ui.buydevice.BuyGuoActivity", ""},
			{"guoguo.ui.buydevice.MapActivity", ""},
			{"guoguo.ui.buydevice.OrderDetailActivity", "num=1|order=@" + M + "Order{\"productInfo\":\"果果儿童定位手表\",\"deviceNum\":1,\"devicePrice\":\"299\",\"category\":\"标准版\",\"color\":\"粉色\",\"carriage\":\"0\"}"},
			{"guoguo.ui.buydevice.ProvinceChoiceActivity", ""},
			{"guoguo.ui.campus.AskDetailsActivity", "baseId=701|userId=1|title=问卷"},
			{"guoguo.ui.campus.AskListActivity", "schId=11"},
			{"guoguo.ui.campus.CampusActivity", "schId=11|schoolName=济南市实验小学"},
			{"guoguo.ui.campus.CampusContactOurActivity", "siteId=1|title=联系我们"},
			{"guoguo.ui.campus.CampusEducationActivity", "schId=11|schoolName=济南市实验小学"},
			{"guoguo.ui.campus.CampusFengguangMoreActivity", "siteId=1|classifyId=1|reqCode=SchoolAndTeacher|rimSchool=b:false"},
			{"guoguo.ui.campus.CampusImageGridActivity", "siteId=1|classifyId=1|reqCode=SchoolAndTeacher|title=校园风光"},
			{"guoguo.ui.campus.CampusImageListActivity", "siteId=1|classifyId=1|reqCode=SchoolAndTeacher|title=校园风光"},
			{"guoguo.ui.campus.CampusList1Activity", "siteId=1|classifyId=1|reqCode=SchoolAndTeacher|title=校园新闻|rimSchool=b:false"},
			{"guoguo.ui.campus.CampusList2Activity", "siteId=1|classifyId=1|reqCode=SchoolAndTeacher|title=校园新闻"},
			{"guoguo.ui.campus.CampusListDetailActivity", "cId=101|reqCode=SchoolAndTeacher|title=济南市实验小学举办书法节"},
			{"guoguo.ui.campus.CampusNewStyleMoreActivity", "siteId=1|rimSchool=b:false"},
			{"guoguo.ui.campus.CampusNewsMoreActivity", "siteId=1|classifyId=1|reqCode=SchoolAndTeacher|rimSchool=b:false"},
			{"guoguo.ui.campus.FamousSchoolListActivity", ""},
			{"guoguo.ui.campus.NewsMoreActivity", "title=新闻"},
			{"guoguo.ui.campus.SchoolListActivity", "userId=1|rimSchool=b:false|schoolModels=@" + M + "SchoolModel[{\"id\":\"11\",\"name\":\"济南市实验小学\"}]"},
			{"guoguo.ui.classgarden.ClassHonorActivity", "classId=31"},
			{"guoguo.ui.classgarden.ClassHonorDetailActivity", "cid=1|title=班级荣誉"},
			{"guoguo.ui.classgarden.ClassHonorTActivity", "classId=31|classRole=parent|classType=0"},
			{"guoguo.ui.classgarden.ClassListActivity", "classLists=@java.util.HashMap[" + CLASS + "]"},
			{"guoguo.ui.classgarden.ClassNewStyleActivity", "classId=31"},
			{"guoguo.ui.classgarden.ClassNewStyleTActivity", "classId=31|classType=0|classRole=parent"},
			{"guoguo.ui.classgarden.ClassNoticeListActivity", "classId=31|classType=0"},
			{"guoguo.ui.classgarden.ClassStyleActivity", "classId=31"},
			{"guoguo.ui.classgarden.ClassStyleDetailActivity", "cid=1|classType=0|title=班级风采"},
			{"guoguo.ui.classgarden.ClassStyleDetailsActivity", "classRole=parent|classType=0|data={\"id\":\"1\",\"deployId\":\"2\",\"list\":[{\"summary\":\"班级风采\",\"url\":\"upload/news/101.jpg\"}]}"},
			{"guoguo.ui.classgarden.ClassStyleMoreActivity", "classId=31|title=班级风采"},
			{"guoguo.ui.classgarden.ExtraActivitiesActivity", "classId=31"},
			{"guoguo.ui.classgarden.ProjectGardenActivity", "classId=31"},
			{"guoguo.ui.classgarden.PublishClassNoticeActivity", "classId=31|classType=0|publishtype=1"},
			{"guoguo.ui.classgarden.RecomArticleActivity", "classId=31"},
			{"guoguo.ui.classgarden.StudentHonorActivity", "classId=31"},
			{"guoguo.ui.classgarden.StudentStyleActivity", "classId=31"},
			{"guoguo.ui.classgarden.TeacherStyleActivity", "classId=31|classType=0"},
			{"guoguo.ui.devicemanage.AttentionAddActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.AttentionListActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.DeviceInfoActivity", "deviceModel=" + DEVICE + "|nickName=小明|photo=upload/device/W1.jpg"},
			{"guoguo.ui.devicemanage.DeviceInfoDetailActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.DeviceManageActivity", ""},
			{"guoguo.ui.devicemanage.DeviceManageListActivity", ""},
			{"guoguo.ui.devicemanage.FenceAddActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.FenceListActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.MutedTimeActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.MutedTimeAddActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.SOSAddActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.SOSListActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.devicemanage.UnbundActivity", "deviceModel=" + DEVICE},
			{"guoguo.ui.happywrite.BuyXizibenActivity", "price=12.5|postage=8|priceSum=12.5|sumNUm=i:1|orderList=@" + M + "XizibenInfo$WorkbooklistBean[{\"gradelevel\":\"11\",\"name\":\"一年级上册习字本\",\"imgurl\":\"/attachment/workbook/11.jpg\",\"num\":1}]"},
			{"guoguo.ui.happywrite.CalligraphyClassActivity", "title=第1讲: 横的写法|position=i:0|type=i:0|bean=@" + M + "CalligraphyClassInfo$CalligraphyybBean{\"number\":\"1\",\"title\":\"横的写法\",\"jieinfo\":[{\"lessiontitle\":\"起笔\",\"imgurl\":\"/attachment/calligraphy/yb11_1_1.jpg\",\"vid\":\"yb11_1_1\"}]}"},
			{"guoguo.ui.happywrite.ClassicalPoetryWritingActivity", "position=i:0|poemBean=@" + M + "Poems$PoemBean{\"title\":\"咏鹅\",\"imgurl\":\"/attachment/poem/11_1.jpg\",\"verse\":[{\"itemtitle\":\"鹅，鹅，鹅，\",\"vid\":\"poem11_1_1\"}]}"},
			{"guoguo.ui.happywrite.CourseReadActivity", "data=bundle|map={\"title\":\"一年级上册\",\"qwyd\":\"/attachment/read/rj1101/qwyd.mp3\",\"qwfd\":\"/attachment/read/rj1101/qwfd.mp3\",\"qwgd\":\"/attachment/read/rj1101/qwgd.mp3\"}"},
			{"guoguo.ui.happywrite.HappyWriteActivity", "grade=1|level=1|version=rj|paystate=0|whichbook=一年级上册"},
			{"guoguo.ui.happywrite.ImageTextActivty", "zi=天"},
			{"guoguo.ui.happywrite.ListenWriteActivity", "title=天地人|pictureUrl=/attachment/lesson/rj1101.jpg|wordMp3List=@java.util.HashMap[{\"zi\":\"天\",\"url\":\"/attachment/listen/rj1101/1.mp3\"}]"},
			{"guoguo.ui.happywrite.OrderDetialActivityAndWXPayOrZFBPay", "grade=1|level=1|name=一年级上册|price=19.9|description=一年级上册|orderid="},
			{"guoguo.ui.happywrite.SynchronizedClassActivity", "title=天地人|position=i:0|wordList=b:false|ziList=@" + M + "CourseAllZi{}"},
			{"guoguo.ui.happywrite.WordListActivity", "grade=1|level=1|version=rj"},
			{"guoguo.ui.happywrite.WritePostureActivity", "title=写字姿势"},
			{"guoguo.ui.happywrite.WritePostureActivity1", "title=写字姿势|position=i:0|dataList=@java.util.ArrayList[]"},
			{"guoguo.ui.happywrite.XizibenListActivity", ""},
			{"guoguo.ui.happywrite.XizibenOrderActivityAndWXPayOrZFBPay", "info=@java.lang.String{\"orderid\":\"X20261201001\",\"content\":\"一年级上册习字本\",\"number\":\"1\",\"allmoney\":\"20.5\"}"},
			{"guoguo.ui.home.CityListActivity", "isRegionEducationFragment=b:false|isRimTainFragment=b:false"},
			{"guoguo.ui.lovecharity.LostChildDetailActivity", "title=寻子详情|url=http://apps.edu-platform.example:8080/guoguo/help/51.html"},
			{"guoguo.ui.my.ClassAddActivity", SCHOOL},
			{"guoguo.ui.my.ClassChoiceActivity", "schoolId=11|gradeId=21|isTrainSchool=b:false"},
			{"guoguo.ui.my.ClassNoneActivity", ""},
			{"guoguo.ui.my.FeedBackActivity", ""},
			{"guoguo.ui.my.GradeChoiceActivity", "schoolId=11"},
			{"guoguo.ui.my.ModifyMobileActivity", ""},
			{"guoguo.ui.my.MyClassActivity", ""},
			{"guoguo.ui.my.MyClassDetail", "classModel=@" + M + "ClassModel{\"id\":\"31\",\"name\":\"一班\"}"},
			{"guoguo.ui.my.MyInfoActivity", ""},
			{"guoguo.ui.my.MyOrderActivity", ""},
			{"guoguo.ui.my.OrderDetail2Activity", "order=@" + M + "OrderModel{\"orderNumber\":\"EO20261201001\",\"status\":\"3\",\"num\":\"1\",\"devicePrice\":\"299\"}"},
			{"guoguo.ui.my.SchoolChoiceActivity", "regionId=370102"},
			{"guoguo.ui.my.TelUsActivity", "siteId=1|title=联系我们"},
			{"guoguo.ui.mycharity.CharityAddActivity", "class=" + CLASS},
			{"guoguo.ui.mycharity.CharityDetailAcitivity", "id=51"},
			{"guoguo.ui.mycharity.MyCharityActivity", ""},
			{"guoguo.ui.newopencourse.CourseListActivity", ""},
			{"guoguo.ui.newopencourse.CourseMoreActivity", ""},
			{"guoguo.ui.newopencourse.CultureActivity", "code=007|name=名校课程|type=1|schoolcode=11|schoolname=济南市实验小学"},
			{"guoguo.ui.newopencourse.ExpertAssessmentActivity", ""},
			{"guoguo.ui.newopencourse.FamousSchoolActivity", ""},
			{"guoguo.ui.newopencourse.FamousSchoolMoreListActivity", ""},
			{"guoguo.ui.newopencourse.SeachListActivity", "type=1"},
			{"guoguo.ui.opencourse.CourseListNewActiviy", ""},
			{"guoguo.ui.opencourse.CourseMoreListActivity", "id=007|title=名校课程|type=1"},
			{"guoguo.ui.opencourse.MenuActivity", ""},
			{"guoguo.ui.regionaleducation.RegionalEducationDetailActivity", "contentId=1|schoolId=11|schoolName=济南市实验小学|schoolType=1|title=区域教育"},
			{"!guoguo.ui.teachermy.ChoiceTeacherActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.ClassNoticeDetailActivity", "class=" + CLASS + "|notice=@" + M + "NoticeModel{\"id\":\"1\",\"title\":\"通知\"}"},
			{"!guoguo.ui.teachermy.ContactActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.HelpCheckActivity", "help={\"id\":\"51\",\"name\":\"张小明\",\"status\":\"2\"}"},
			{"!guoguo.ui.teachermy.HelpCheckListActivity", ""},
			{"!guoguo.ui.teachermy.MemberAddActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.ParentCheckActivity", "parent={\"id\":\"41\",\"userId\":\"1\",\"classId\":\"31\",\"status\":\"0\"}"},
			{"!guoguo.ui.teachermy.ParentCheckListActivity", ""},
			{"!guoguo.ui.teachermy.ScoreListActivity", ""},
			{"!guoguo.ui.teachermy.TeacherAddActivity", "class=" + CLASS + "|teacher={\"id\":\"2\",\"realname\":\"李老师\"}"},
			{"!guoguo.ui.teachermy.TeacherAddClassActivity", SCHOOL + "|class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherCheckActivity", "teacher={\"id\":\"41\",\"userId\":\"2\",\"classId\":\"31\",\"status\":\"0\"}"},
			{"!guoguo.ui.teachermy.TeacherCheckListActivity", ""},
			{"!guoguo.ui.teachermy.TeacherClassCreateActivity", SCHOOL},
			{"!guoguo.ui.teachermy.TeacherClassInfoActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherClassInfoDetailActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherClassManageActivity", "class=" + CLASS + "|isHeadTeacher=b:true"},
			{"!guoguo.ui.teachermy.TeacherClassNoticeActivity", ""},
			{"!guoguo.ui.teachermy.TeacherClassNoticeListActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherHelpList", "class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherMemberListActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherNoticAddActivity", "class=" + CLASS},
			{"!guoguo.ui.teachermy.TeacherParentAddActivity", "class=" + CLASS + "|contact=@" + M + "SortModel{\"name\":\"张三\"}"},
			{"guoguo.ui.teachernews.AllTeacherActivity", ""},
			{"guoguo.ui.teachernews.ComplaintActivity", ""},
			{"guoguo.ui.teachernews.PicarrListActivity", ""},
			{"guoguo.ui.teachernews.TeacherHomePageActivity", ""},
			{"guoguo.ui.teachernews.TeacherNewsListActivity", "type=1"},
			{"guoguo.ui.train.RimSchoolActivity", "schId=11"},
			{"guoguo.ui.train.RimSchoolListActivity", "regionId=370102|type=1"},
			{"guoguo.ui.train.RimSchoolMap", "latitude=d:36.6512|longitude=d:117.1201"},
			{"guoguo.ui.user.FindedPasswordActivity", "mobile=13800000001|roleCode=parent|switchFlag=1"},
			{"guoguo.ui.user.ForgetPasswordActivity", "roleCode=parent|switchFlag=1"},
			{"guoguo.ui.user.RegisterActivity", "switchFlag=1"},
			{"guoguo.ui.user.UpdatePassWordActivity", "roleCode=parent|switchFlag=1|userId=1"},
			{"com.alipay.sdk.pay.guoguo.GuoGuoPayActivity", "orderNumber=EO20261201001"},
			{"me.nereo.multi_image_selector.MultiImageSelectorActivity", ""},
	};

	@Test
	public void everyRegisteredScreenOpens() throws Exception {
		// The server has to be up before the first login request.
		StubServer.startOnce();
		// The host plays whatever source a screen sets (CourseReadActivity's reading starts at once).
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// Every data source is described as playable, so a screen that sets and plays any
			// source does not fail on unknown media.
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A 2000 ms duration with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		// Crashes from both passes collect here instead of ending the test.
		List<String> failures = new ArrayList<String>();
		// The parent pass runs first; the teacher pass then logs in again on top of it.
		open(false, failures);
		open(true, failures);
		// The failure message is every collected trace separated by blank lines, so one run
		// reports every broken screen.
		assertEquals(String.join("\n\n", failures), 0, failures.size());
	}

	/** Opens the parent's screens or the teacher's, logged in as that user, adding each crash to the failures. */
	@SuppressWarnings("unchecked")
	private static void open(boolean teacher, List<String> failures) throws Exception {
		// login() checks that the teacher account yields user id "2" and the parent account "1".
		login(teacher ? "13800000002" : "13800000001", teacher);
		for (String[] row : SCREENS) {
			// A row runs only in the pass that matches its '!' mark.
			if (row[0].startsWith("!") != teacher) {
				continue;
			}
			String name = row[0].replace("!", "");
			// App screens are named from below the app's package and get its prefix; the two
			// library rows hold full names and contain no ".ui." part, so they are used as
			// written.
			Class<?> type = Class.forName(name.contains(".ui.") ? "com.sydaria." + name : name);
			Intent intent = new Intent(RuntimeEnvironment.application, type);
			// An empty extras string yields no pairs; otherwise pairs are split on '|', so no
			// value may contain '|'.
			for (String pair : row[1].isEmpty() ? new String[0] : row[1].split("\\|")) {
				// Only the first '=' separates key from value, so "isTrainSchool=b:false" gives
				// key isTrainSchool and value "b:false"; each pair needs an '='.
				int eq = pair.indexOf('=');
				// put runs outside the try, so a row whose value cannot be built stops the whole
				// test instead of being recorded.
				put(intent, pair.substring(0, eq), pair.substring(eq + 1));
			}
			try {
				// setup drives the screen through create, start and resume with the built intent.
				Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
				// Waiting inside the try means anything thrown during the screen's network round
				// trips is charged to this screen.
				Screen.waitForNetwork(300);
			} catch (Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// Keeps the first line and the next twelve: the pattern matches from the first
				// newline, captures twelve line breaks with their text and drops the rest. A trace
				// with fewer lines has no match and stays whole.
				failures.add(name + ": " + trace.toString().replaceAll("(?s)((?:\n[^\n]*){12}).*", "$1"));
			}
		}
	}

	/** Logs a seeded user in on the login screen, which stores "user", "userId" and "logincode". */
	private static void login(String mobile, boolean teacher) {
		// Clearing the stored id first lets the wait below tell a fresh login from the previous
		// pass's, whose id would otherwise end the wait at once.
		PreferencesUtils.putString(RuntimeEnvironment.application, "userId", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		// The radio buttons choose the role the login is made under.
		login.findViewById(teacher ? R.id.login_tearche_rb : R.id.login_parent_rb).performClick();
		login.findViewById(R.id.login_btn).performClick();
		// Polls at most 50 rounds until the login screen has stored a non-empty id.
		for (int i = 0; i < 50 && PreferencesUtils.getString(RuntimeEnvironment.application, "userId", "").isEmpty(); i++) {
			Screen.waitForNetwork(100);
		}
		// Any id other than the expected one fails the test before any screen is opened.
		assertEquals(teacher ? "2" : "1", PreferencesUtils.getString(RuntimeEnvironment.application, "userId"));
	}

	@SuppressWarnings("unchecked")
	private static void put(Intent intent, String key, String value) throws Exception {
		Gson gson = new Gson();
		if (value.startsWith("i:")) {
			intent.putExtra(key, Integer.parseInt(value.substring(2)));
		} else if (value.startsWith("b:")) {
			intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
		} else if (value.startsWith("d:")) {
			intent.putExtra(key, Double.parseDouble(value.substring(2)));
		} else if (value.startsWith("{")) {
			// Gson reads the JSON into a HashMap; nested arrays and objects come out as lists and
			// maps, and any JSON number as a Double.
			intent.putExtra(key, gson.fromJson(value, HashMap.class));
		} else if (value.startsWith("[")) {
			// Drops the brackets and splits on ',', so "[upload/news/101.jpg]" gives a one-element
			// list; "[]" would give a list holding one empty string, while
			// "@java.util.ArrayList[]" gives an empty list.
			ArrayList<String> list = new ArrayList<String>();
			for (String s : value.substring(1, value.length() - 1).split(",")) {
				list.add(s);
			}
			intent.putExtra(key, list);
		} else if (value.equals("bundle")) {
			// Only the exact word "bundle" makes an empty Bundle.
			intent.putExtra(key, new android.os.Bundle());
		} else if (value.startsWith("@java.lang.String")) {
			// Passes the JSON text itself, starting at its first '{'; it must precede the general
			// '@' rule, which would try to build a model from it.
			intent.putExtra(key, value.substring(value.indexOf('{')));
		} else if (value.startsWith("@")) {
			// The JSON starts at whichever of '{' or '[' comes first. "@...Order{...}" opens at
			// '{'; "@...SchoolModel[{...}]" opens at '[' because it precedes '{';
			// "@java.util.ArrayList[]" has no '{', so -1 fails the > 0 test and '[' is used.
			int open = value.indexOf('{') > 0 && (value.indexOf('[') < 0 || value.indexOf('{') < value.indexOf('['))
					? value.indexOf('{') : value.indexOf('[');
			// The text between '@' and the bracket is the class name; nested classes are written
			// with '$', as Class.forName needs.
			Class<?> model = Class.forName(value.substring(1, open));
			JsonElement json = new JsonParser().parse(value.substring(open));
			// A JSON array becomes an ArrayList of the model with each element converted on its
			// own, for example the single SchoolModel for SchoolListActivity.
			if (json.isJsonArray()) {
				ArrayList<Object> list = new ArrayList<Object>();
				for (JsonElement e : (JsonArray) json) {
					list.add(gson.fromJson(e, model));
				}
				intent.putExtra(key, list);
			} else {
				// A single object becomes one model, which must be Serializable for the cast;
				// "@...CourseAllZi{}" yields a model with no fields set from JSON.
				intent.putExtra(key, (Serializable) gson.fromJson(json, model));
			}
		} else {
			// Everything else, including an empty value such as "orderid=", is passed as a String.
			intent.putExtra(key, value);
		}
	}
}
