package com.pridevio.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pridevio.common.SettingsContract.UserColumns;
import com.pridevio.model.UserInfo;

/**
 * The app's local data: the current user (and, later, the topics) in the settings provider.
 * The trailing boolean of each call chooses the notifying URI over the silent one.
 */
public class AppService {

	/** The signed-in user, or null when nobody is. */
	public UserInfo getUserInfo(Context context) {
		Cursor cursor = context.getContentResolver().query(UserColumns.silentUri, null,
				UserColumns.loginStatusColumn + "=?", new String[] { "1" }, null);
		if (cursor == null)
			return null;
		try {
			if (!cursor.moveToFirst())
				return null;
			UserInfo user = new UserInfo();
			user.userId = cursor.getInt(cursor.getColumnIndexOrThrow(UserColumns._ID));
			user.userType = cursor.getInt(cursor.getColumnIndexOrThrow(UserColumns.userTypeColumn2));
			user.loginType = cursor.getInt(cursor.getColumnIndexOrThrow(UserColumns.userBelongsColumn));
			user.userName = text(cursor, UserColumns.parentUsernameColumn);
			user.phoneNumber = text(cursor, UserColumns.parentPhoneNumberColumn);
			user.password = text(cursor, UserColumns.parentPasswordColumn);
			user.nickName = text(cursor, UserColumns.parentNickNameColumn);
			user.parentName = text(cursor, UserColumns.parentNameColumn);
			user.avatarUrl = text(cursor, UserColumns.parentHeaderPicColumn);
			user.pupilUserName = text(cursor, UserColumns.pupilUsernameColumn);
			user.pupilPhoneNumber = text(cursor, UserColumns.pupilPhoneNumberColumn);
			user.pupilPassword = text(cursor, UserColumns.pupilPasswordColumn);
			user.realName = text(cursor, UserColumns.pupilNameColumn);
			user.thirdAvatarUrl = text(cursor, UserColumns.pupilHeaderPicColumn);
			user.account = text(cursor, UserColumns.jjwUserIdColumn);
			user.grade = text(cursor, UserColumns.gradeColumn);
			user.qrCodeUrl = text(cursor, UserColumns.qrCodeColumn);
			return user;
		} finally {
			cursor.close();
		}
	}

	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	/** Makes the user the signed-in one, in place of any other. */
	public void saveUserInfo(Context context, UserInfo user, boolean notify) {
		ContentValues values = new ContentValues();
		values.put(UserColumns._ID, user.userId);
		values.put(UserColumns.loginStatusColumn, 1);
		values.put(UserColumns.userTypeColumn2, user.userType);
		values.put(UserColumns.userBelongsColumn, user.loginType);
		values.put(UserColumns.parentUsernameColumn, user.userName);
		values.put(UserColumns.parentPhoneNumberColumn, user.phoneNumber);
		values.put(UserColumns.parentPasswordColumn, user.password);
		values.put(UserColumns.parentNickNameColumn, user.nickName);
		values.put(UserColumns.parentNameColumn, user.parentName);
		values.put(UserColumns.parentHeaderPicColumn, user.avatarUrl);
		values.put(UserColumns.pupilUsernameColumn, user.pupilUserName);
		values.put(UserColumns.pupilPhoneNumberColumn, user.pupilPhoneNumber);
		values.put(UserColumns.pupilPasswordColumn, user.pupilPassword);
		values.put(UserColumns.pupilNameColumn, user.realName);
		values.put(UserColumns.pupilHeaderPicColumn, user.thirdAvatarUrl);
		values.put(UserColumns.jjwUserIdColumn, user.account);
		values.put(UserColumns.gradeColumn, user.grade);
		values.put(UserColumns.qrCodeColumn, user.qrCodeUrl);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(notify ? UserColumns.notifyUri : UserColumns.silentUri, values);
		resolver.delete(notify ? UserColumns.notifyUri : UserColumns.silentUri,
				UserColumns._ID + "<>?", new String[] { String.valueOf(user.userId) });
	}
}
