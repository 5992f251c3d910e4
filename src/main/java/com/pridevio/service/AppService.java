/*
 * Reads and writes the signed-in user and the topic rows through the content resolver, copying
 * each column to or from a field of UserInfo or Draft. It also forwards knowledge-tree requests to
 * ApiCallback. Writes take a notify flag that picks between the tables' notifying and silent URIs,
 * while every read uses the silent URI. Topic reads go through queryTopics, which runs readTopics
 * on a shared pool thread and posts the finished list to the main looper, so listeners always run
 * on the main thread. Drafts are matched by their question key, topUrlKey, for the saved check,
 * update and delete.
 */
package com.pridevio.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridevio.common.SettingsContract.TopicColumns;
import com.pridevio.common.SettingsContract.UserColumns;
import com.pridevio.http.request.KnowledgeTreeRequest;
import com.pridevio.model.DataListener;
import com.pridevio.model.Draft;
import com.pridevio.model.RequestListener;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's local data: the current user and the topics, in the settings provider. The trailing
 * boolean of each call chooses the notifying URI over the silent one. Topic queries run off the
 * main thread and hand their list to a DataListener on the main thread. It also asks the server
 * for a subject's knowledge tree.
 */
public class AppService {
	/**
	 * In a cached pool, threads are created as queries arrive and reused once idle. Several loads
	 * can therefore run at once, and their listeners may be called in any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** The signed-in user, or null when nobody is. */
	public UserInfo getUserInfo(Context context) {
		// Only rows whose login status is 1 match. If several match, whichever the cursor puts
		// first is taken.
		Cursor cursor = context.getContentResolver().query(UserColumns.silentUri, null,
				UserColumns.loginStatusColumn + "=?", new String[] { "1" }, null);
		// A null cursor is treated the same as finding no signed-in user.
		if (cursor == null)
			return null;
		try {
			if (!cursor.moveToFirst())
				return null;
			UserInfo user = new UserInfo();
			// getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
			// result instead of returning -1.
			user.userId = cursor.getInt(cursor.getColumnIndexOrThrow(UserColumns._ID));
			user.userType = cursor.getInt(cursor.getColumnIndexOrThrow(UserColumns.userTypeColumn));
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
			// Closing in finally releases the cursor on the early null return, on the normal
			// return and when a column read throws.
			cursor.close();
		}
	}

	/**
	 * Reads a text column by its name and throws when the column is absent.
	 */
	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	/** Makes the user the signed-in one, in place of any other. */
	public void saveUserInfo(Context context, UserInfo user, boolean notify) {
		// Every column is written, including _ID, so the stored row carries the user's own id.
		ContentValues values = new ContentValues();
		values.put(UserColumns._ID, user.userId);
		// The row is stored already signed in, so getUserInfo finds it without a separate
		// setLoggedIn call.
		values.put(UserColumns.loginStatusColumn, 1);
		values.put(UserColumns.userTypeColumn, user.userType);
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
		// Inserting before deleting means the table is not left without a user row between the two
		// calls. The delete then removes every row with another id, leaving this user alone. Both
		// calls use the same URI, so with notify set, observers hear of both changes.
		resolver.insert(notify ? UserColumns.notifyUri : UserColumns.silentUri, values);
		resolver.delete(notify ? UserColumns.notifyUri : UserColumns.silentUri,
				UserColumns._ID + "<>?", new String[] { String.valueOf(user.userId) });
	}

	/** Marks the stored user signed in or out; signed out, getUserInfo finds nobody. */
	public void setLoggedIn(Context context, boolean loggedIn) {
		ContentValues values = new ContentValues();
		values.put(UserColumns.loginStatusColumn, loggedIn ? 1 : 0);
		// With no selection, every stored user row is updated. Because saveUserInfo keeps one row,
		// that is the current user.
		context.getContentResolver().update(UserColumns.silentUri, values, null, null);
	}

	/** The topics of one subject (its Subject.id), in the order they were stored. */
	public void loadTopics(Context context, String subjectId, DataListener listener) {
		// The subject column must match exactly. The call returns at once, and the listener gets
		// the list later on the main thread.
		queryTopics(context, TopicColumns.subjectTypeColumn + "=?", new String[] { subjectId },
				listener);
	}

	/** The topics whose columns hold the given values, e.g. {"isDraft": "1"} for the drafts. */
	public void loadDrafts(Context context, Map<String, String> params, DataListener listener) {
		// Builds "a=? AND b=?" from a map such as {a: x, b: y}, with [x, y] as bound arguments in
		// the map's iteration order. Keys go into the SQL text as column names, while values are
		// only bound.
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (selection.length() > 0)
				selection.append(" AND ");
			selection.append(param.getKey()).append("=?");
			args.add(param.getValue());
		}
		// An empty map gives a null selection, which matches every topic, together with an empty
		// argument array.
		queryTopics(context, selection.length() > 0 ? selection.toString() : null,
				args.toArray(new String[args.size()]), listener);
	}

	/** The user's topics created from one time to another (milliseconds, both included). */
	public void queryDraftsByTime(Context context, String from, String to, String userId,
			DataListener listener) {
		// The column is cast to INTEGER so that BETWEEN compares numbers; compared as text, "999"
		// would sort after "1000".
		queryTopics(context, "CAST(" + TopicColumns.createTimeColumn + " AS INTEGER) BETWEEN ? AND ?"
				+ " AND " + TopicColumns.pupilIdColumn + "=?", new String[] { from, to, userId },
				listener);
	}

	/**
	 * True when at least one topic row has this question key. Only _ID is fetched, since only
	 * existence matters.
	 */
	public boolean isTopicSaved(Context context, String topUrlKey) {
		Cursor cursor = context.getContentResolver().query(TopicColumns.silentUri,
				new String[] { TopicColumns._ID }, TopicColumns.topicUrlColumn + "=?",
				new String[] { topUrlKey }, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void insertTopic(Context context, Draft draft, boolean notify) {
		// Always adds a new row, even if a topic with the same key is already stored; saveDraft is
		// the path that checks first.
		context.getContentResolver().insert(topicUri(notify), topicValues(draft));
	}

	/** Rewrites the stored topic with the draft's question key. */
	public void updateTopic(Context context, Draft draft, boolean notify) {
		// The key is both the match and one of the written values, so the row keeps its key. Every
		// other column is overwritten, and a null String field writes NULL.
		context.getContentResolver().update(topicUri(notify), topicValues(draft),
				TopicColumns.topicUrlColumn + "=?", new String[] { draft.topUrlKey });
	}

	public void deleteTopic(Context context, Draft draft, boolean notify) {
		// Removes every row with the draft's question key; none of the draft's other fields are
		// looked at.
		context.getContentResolver().delete(topicUri(notify), TopicColumns.topicUrlColumn + "=?",
				new String[] { draft.topUrlKey });
	}

	/** Updates the draft's topic if it is stored, else stores it. */
	public void saveDraft(Context context, Draft draft, boolean notify) {
		if (isTopicSaved(context, draft.topUrlKey))
			updateTopic(context, draft, notify);
		else
			insertTopic(context, draft, notify);
	}

	/**
	 * Asks the server for the subject's knowledge points at the grade's level; the listener gets
	 * 151 or 152 with the KnowledgeTreeRequest on the main thread.
	 */
	public void requestKnowledgeTree(Context context, Subject subject, String grade,
			RequestListener listener) {
		ApiCallback.send(new KnowledgeTreeRequest(subject, grade), listener);
	}

	/**
	 * Writes whose observers should hear of the change use the notifying URI; the others use the
	 * silent one.
	 */
	private static Uri topicUri(boolean notify) {
		return notify ? TopicColumns.notifyUri : TopicColumns.silentUri;
	}

	private void queryTopics(final Context context, final String selection,
			final String[] selectionArgs, final DataListener listener) {
		// The handler is created on the calling thread but bound to the main looper, so the post
		// lands on the main thread whichever thread called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// This runs on a pool thread. If the query throws here, the task ends and the
				// listener is never called.
				final List<Draft> drafts = readTopics(context, selection, selectionArgs);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The list is built fresh for this call and handed over whole; the service
						// does not touch it after posting.
						listener.onLoaded(drafts);
					}
				});
			}
		});
	}

	private static List<Draft> readTopics(Context context, String selection, String[] selectionArgs) {
		List<Draft> drafts = new ArrayList<Draft>();
		Cursor cursor = context.getContentResolver().query(TopicColumns.silentUri, null, selection,
				selectionArgs, TopicColumns._ID);
		try {
			// moveToNext, starting from before the first row, visits each row once. An empty
			// result gives an empty list, never null.
			while (cursor.moveToNext()) {
				Draft draft = new Draft();
				// Column names and field names differ, so this mapping must match topicValues
				// column for column. Otherwise a saved draft reads back into the wrong fields.
				draft.state = number(cursor, TopicColumns.isConfirmColumn);
				draft.subjectId = text(cursor, TopicColumns.subjectTypeColumn);
				draft.createTime = time(cursor, TopicColumns.createTimeColumn);
				draft.updateTime = time(cursor, TopicColumns.lastModifyColumn);
				draft.topUrlKey = text(cursor, TopicColumns.topicUrlColumn);
				draft.answerUrlKey = text(cursor, TopicColumns.answerUrlColumn);
				draft.needUpload = text(cursor, TopicColumns.needUploadColumn);
				draft.accountFlag = number(cursor, TopicColumns.isParentTopicColumn);
				draft.userId = number(cursor, TopicColumns.pupilIdColumn);
				draft.textAnswer = text(cursor, TopicColumns.textAnswerColumn);
				draft.answerType = text(cursor, TopicColumns.topicCategoryColumn);
				draft.topicType = text(cursor, TopicColumns.topicTypeColumn);
				draft.topicSource = text(cursor, TopicColumns.topicSourceColumn);
				draft.isDraft = number(cursor, TopicColumns.isDraftColumn);
				draft.knowledge = text(cursor, TopicColumns.knowledgePointColumn);
				draft.errorAnalyse = text(cursor, TopicColumns.faultAnalysisColumn);
				draft.importance = text(cursor, TopicColumns.importanceColumn);
				draft.remark = text(cursor, TopicColumns.summarizeColumn);
				draft.customTag = text(cursor, TopicColumns.topicTagColumn);
				draft.voiceFile = text(cursor, TopicColumns.voiceMsgUrlColumn);
				draft.localPath = text(cursor, TopicColumns.examKeyColumn);
				draft.imagePaths = text(cursor, TopicColumns.noselectUrlColumn);
				draft.imageUrls = text(cursor, TopicColumns.selectAnswerColumn);
				draft.uploadStatus0 = number(cursor, TopicColumns.topicUploadedColumn);
				draft.uploadStatus1 = number(cursor, TopicColumns.topicUploaded1Column);
				draft.uploadStatus2 = number(cursor, TopicColumns.topicUploaded2Column);
				draft.downloadStatus0 = number(cursor, TopicColumns.answerUploadedColumn);
				draft.downloadStatus1 = number(cursor, TopicColumns.answerUploaded1Column);
				draft.downloadStatus2 = number(cursor, TopicColumns.answerUploaded2Column);
				drafts.add(draft);
			}
		} finally {
			cursor.close();
		}
		return drafts;
	}

	private static int number(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * Times are read as long, so millisecond values beyond the int range survive.
	 */
	private static long time(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * A draft's fields in the topic table's columns. The gift sync's fields have no columns of
	 * their own and take spare ones: localPath examKey, imagePaths noselectUrl, imageUrls
	 * selectAnswer.
	 */
	private static ContentValues topicValues(Draft draft) {
		// Each field is put with its own type: ints and longs as numbers, Strings as text, and
		// null Strings as NULL.
		ContentValues values = new ContentValues();
		values.put(TopicColumns.isConfirmColumn, draft.state);
		values.put(TopicColumns.subjectTypeColumn, draft.subjectId);
		// createTime is stored as a long here, and queryDraftsByTime compares it after a CAST to
		// INTEGER.
		values.put(TopicColumns.createTimeColumn, draft.createTime);
		values.put(TopicColumns.lastModifyColumn, draft.updateTime);
		values.put(TopicColumns.topicUrlColumn, draft.topUrlKey);
		values.put(TopicColumns.answerUrlColumn, draft.answerUrlKey);
		values.put(TopicColumns.needUploadColumn, draft.needUpload);
		values.put(TopicColumns.isParentTopicColumn, draft.accountFlag);
		values.put(TopicColumns.pupilIdColumn, draft.userId);
		values.put(TopicColumns.textAnswerColumn, draft.textAnswer);
		values.put(TopicColumns.topicCategoryColumn, draft.answerType);
		values.put(TopicColumns.topicTypeColumn, draft.topicType);
		values.put(TopicColumns.topicSourceColumn, draft.topicSource);
		values.put(TopicColumns.isDraftColumn, draft.isDraft);
		values.put(TopicColumns.knowledgePointColumn, draft.knowledge);
		values.put(TopicColumns.faultAnalysisColumn, draft.errorAnalyse);
		values.put(TopicColumns.importanceColumn, draft.importance);
		values.put(TopicColumns.summarizeColumn, draft.remark);
		values.put(TopicColumns.topicTagColumn, draft.customTag);
		values.put(TopicColumns.voiceMsgUrlColumn, draft.voiceFile);
		values.put(TopicColumns.examKeyColumn, draft.localPath);
		values.put(TopicColumns.noselectUrlColumn, draft.imagePaths);
		values.put(TopicColumns.selectAnswerColumn, draft.imageUrls);
		values.put(TopicColumns.topicUploadedColumn, draft.uploadStatus0);
		values.put(TopicColumns.topicUploaded1Column, draft.uploadStatus1);
		values.put(TopicColumns.topicUploaded2Column, draft.uploadStatus2);
		values.put(TopicColumns.answerUploadedColumn, draft.downloadStatus0);
		values.put(TopicColumns.answerUploaded1Column, draft.downloadStatus1);
		values.put(TopicColumns.answerUploaded2Column, draft.downloadStatus2);
		return values;
	}
}
