/*
 * Drives the watch-binding screens. The manage activity swaps fragments, from no device to adding
 * a serial number to the wearer's details, and fragment() finds whichever one is showing. The
 * tests type into those views, save, and then check the stub server's devices and wearers tables.
 * Devices helpers sign in, give the user a watch, wait for list rows, and swipe a row's menu.
 * Birthdays are picked relative to the current year, so the expected ages are worked out from the
 * real clock at run time.
 */
package com.sydaria.guoguo.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ab.view.wheel.AbWheelView;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.devicemanage.DeviceAddFragment;
import com.sydaria.guoguo.fragment.devicemanage.DeviceInfoFragment;
import com.sydaria.guoguo.fragment.devicemanage.DeviceNoneFragment;
import com.sydaria.guoguo.ui.devicemanage.DeviceInfoActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceInfoDetailActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageActivity;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;

import stubserver.StubServer;

import static com.sydaria.guoguo.device.Devices.click;
import static com.sydaria.guoguo.device.Devices.field;
import static com.sydaria.guoguo.device.Devices.open;
import static com.sydaria.guoguo.device.Devices.text;
import static com.sydaria.guoguo.device.Devices.toast;
import static com.sydaria.guoguo.device.Devices.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind a watch; manage, unbind and edit the wearer; and the unknown serial number. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

	/** With no device, enter the serial number, fill in the wearer and a photo, and save. */
	@Test
	public void bindAWatch() {
		StubServer s = StubServer.startOnce();
		JsonObject user = Devices.signIn();
		final DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
		// With no device bound, the OK button in the empty-state fragment replaces it with the add
		// fragment.
		click(fragment(manage, DeviceNoneFragment.class).getView().findViewById(R.id.okBtn));
		View add = fragment(manage, DeviceAddFragment.class).getView();
		assertEquals("添加设备", text(manage, R.id.include_title_head_title));
		type(add, R.id.serial_num, "860000000000002");
		click(add.findViewById(R.id.okBtn));
		// The serial number is checked by the server, and the details fragment appears only after
		// a positive answer.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return fragment(manage, DeviceInfoFragment.class) != null;
			}
		});
		View info = fragment(manage, DeviceInfoFragment.class).getView();
		type(info, R.id.nick_name, "小刚");
		type(info, R.id.height, "118");
		type(info, R.id.weight, "21");
		type(info, R.id.school, "济南市实验小学");
		click(info.findViewById(R.id.sex));
		Dialog sex = ShadowDialog.getLatestDialog();
		((AbWheelView) sex.findViewById(R.id.sex_view)).setCurrentItem(0);
		sex.findViewById(R.id.okBtn).performClick();
		click(info.findViewById(R.id.birthday));
		Dialog birthday = ShadowDialog.getLatestDialog();
		int born = Calendar.getInstance().get(Calendar.YEAR) - 8; // on 31 December: 7 until that day
		((AbWheelView) birthday.findViewById(R.id.wheelView1)).setCurrentItem(born - 1900);
		((AbWheelView) birthday.findViewById(R.id.wheelView2)).setCurrentItem(11);
		((AbWheelView) birthday.findViewById(R.id.wheelView3)).setCurrentItem(30);
		birthday.findViewById(R.id.okBtn).performClick();
		new File("/data/data/com.sydaria.guoguo").mkdirs(); // the app's data directory on a device
		click(info.findViewById(R.id.device_photo));
		Intent pick = shadowOf(manage).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A media image URI is returned as the pick result, just as a gallery would return it.
		shadowOf(manage).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		click(manage.findViewById(R.id.btn_save));

		// Saving opens the device list and closes the manage screen.
		DeviceManageListActivity list = open(manage, DeviceManageListActivity.class);
		assertTrue(manage.isFinishing());
		Devices.awaitRow((ListView) list.findViewById(R.id.list_view), "小刚", true);
		JsonObject device = s.find("devices", "serialNum", "860000000000002");
		// The new device must belong to the signed-in user.
		assertEquals(field(user, "userid"), field(device, "userId"));
		JsonObject wearer = s.find("wearers", "useId", field(device, "useId"));
		assertEquals("男", field(wearer, "userSex"));
		assertEquals("118", field(wearer, "userHight"));
		assertEquals("21", field(wearer, "userWeight"));
		assertEquals(born + "-12-31", field(wearer, "userBirth"));
		// The expected age uses the same whole-year difference to today. A 31 December birthday
		// eight years back gives 7 on every day but that one, and 8 on it.
		assertEquals(String.valueOf(Period.between(LocalDate.of(born, 12, 31), LocalDate.now()).getYears()),
				field(wearer, "userAge"));
		// The photo was uploaded and is kept under the path the wearer stores.
		assertTrue(s.files.containsKey("/" + field(wearer, "userPic")));
	}

	/** Open a watch from the list, edit the wearer and save; then unbind another by swiping. */
	@Test
	public void editTheWearerAndUnbind() {
		StubServer s = StubServer.startOnce();
		JsonObject user = Devices.signIn();
		JsonObject kept = Devices.giveWatch(user, "小东");
		JsonObject gone = Devices.giveWatch(user, "小西");
		DeviceManageListActivity list = Robolectric.buildActivity(DeviceManageListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Waiting for the second watch means both rows have loaded before one is tapped.
		Devices.awaitRow(rows, "小西", true);
		Devices.tapRow(rows, "小东");
		DeviceInfoActivity hub = open(list, DeviceInfoActivity.class);
		assertEquals("小东", text(hub, R.id.userName));
		click(Devices.withText(hub.getWindow().getDecorView(), "使用者信息"));
		final DeviceInfoDetailActivity detail = open(hub, DeviceInfoDetailActivity.class);
		// The details are fetched after the screen opens, so the test waits for the stored
		// nickname to show.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return "小东".equals(text(detail, R.id.nick_name));
			}
		});
		assertEquals("男", text(detail, R.id.sex));
		type(detail, R.id.nick_name, "东东");
		type(detail, R.id.classes, "三年级二班");
		click(detail.findViewById(R.id.birthday));
		Dialog birth = ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		((AbWheelView) birth.findViewById(R.id.wheelView1)).setCurrentItem(now.get(Calendar.YEAR) - 10 - 1900);
		((AbWheelView) birth.findViewById(R.id.wheelView2)).setCurrentItem(11);
		((AbWheelView) birth.findViewById(R.id.wheelView3)).setCurrentItem(30);
		birth.findViewById(R.id.okBtn).performClick();
		click(detail.findViewById(R.id.btn_save));
		// Saving closes the screen only once the server has accepted the change.
		Devices.await(new Devices.Check() {
			public boolean done() {
				return detail.isFinishing();
			}
		});
		JsonObject wearer = s.find("wearers", "useId", field(kept, "useId"));
		assertEquals("东东", field(wearer, "nickname"));
		assertEquals("三年级二班", field(wearer, "userClass"));
		// born on 31 December ten years ago: 9 until that day
		assertEquals(now.get(Calendar.MONTH) == 11 && now.get(Calendar.DAY_OF_MONTH) == 31 ? "10" : "9",
				field(wearer, "userAge"));

		// The list shows the new nickname once it has reloaded.
		Devices.awaitRow(rows, "东东", true);
		Devices.swipeMenu(rows, "小西", "解绑");
		Devices.awaitRow(rows, "小西", false);
		// The object giveWatch returned is read again here, so the unbind on the server shows up
		// in it as an emptied userId.
		assertEquals("", field(gone, "userId"));
		assertNotNull(Devices.row(rows, "东东"));
	}

	/** A serial number no watch has is refused with the server's message, and nothing is bound. */
	@Test
	public void anUnknownSerialNumberIsRefused() {
		Devices.signIn();
		// The "Add" extra opens the screen straight at the add fragment, without the empty-state
		// step.
		Intent intent = new Intent().putExtra("Add", "Add");
		DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class,
				intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DeviceManageActivity.class)).setup().get();
		View add = fragment(manage, DeviceAddFragment.class).getView();
		type(add, R.id.serial_num, "123456789");
		click(add.findViewById(R.id.okBtn));
		assertEquals("设备串号不存在", toast());
		// No details fragment was added, so nothing moved on to binding.
		assertEquals(null, fragment(manage, DeviceInfoFragment.class));
		// The OK button is enabled again after the refusal, so another number can be tried.
		assertTrue(((Button) add.findViewById(R.id.okBtn)).isEnabled());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(DeviceManageActivity manage, Class<T> type) {
		for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}
}
