package com.sydaria.guoguo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.sydaria.guoguo.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone book.
 */
public class ContactUtil {

	/** Every phone number of the phone book with its contact's display name. */
	public static List<ContactModel> readContact(Context context) {
		List<ContactModel> list = new ArrayList<ContactModel>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String phone = cursor.getString(1);
				if (phone == null) {
					continue;
				}
				ContactModel model = new ContactModel();
				model.setName(name);
				// Numbers are stored as typed, e.g. "138 0000 0000"; only the digits and a leading
				// "+" are kept.
				model.setPhone(phone.replaceAll("[^0-9+]", ""));
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
