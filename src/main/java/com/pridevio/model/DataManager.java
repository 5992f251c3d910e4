/*
 * Holds the session's in-memory state in one process-wide instance that every screen shares. The
 * requests write into it (subjects, secrets, gift counts), and the screens read it back later.
 * Only setLoggedIn reaches past memory, by delegating to AppService.
 */
package com.pridevio.model;

import com.pridevio.activity.ClientApplication;
import com.pridevio.data.GiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app loaded for the current session: the user's subjects, the identity
 * ("father", "child", "mother", "toefl", "ielts") and grade picked before registering, the
 * secrets last loaded, the user's gift counts and the name the login screen starts with.
 */
public class DataManager {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final DataManager instance = new DataManager();

	private List<Subject> subjects;
	private String identity;
	/**
	 * Starts empty rather than null, so fetchSecrets can be iterated before any load without a
	 * null check.
	 */
	private List<SecretItem> secrets = new ArrayList<SecretItem>();
	private String grade;
	private GiftInfo giftInfo;
	private String token;
	private String loginName;
	private String loginPassword;

	public static DataManager getInstance() {
		return instance;
	}

	/** Null until a LoadRequest has filled it. */
	public List<Subject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}

	/** The subjects shown to a guest. */
	public List<Subject> getDefaultSubjects() {
		// Builds a fresh list on every call, so a caller may change it without affecting later
		// calls.
		List<Subject> subjects = new ArrayList<Subject>();
		subjects.add(new Subject("chinese", "语文"));
		subjects.add(new Subject("math", "数学"));
		subjects.add(new Subject("english", "英语"));
		return subjects;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	/** The secrets the last SecretListResponse loaded; empty before. */
	public List<SecretItem> fetchSecrets() {
		return secrets;
	}

	public void setSecrets(List<SecretItem> secrets) {
		this.secrets = secrets;
	}

	public String getGrade() {
		return grade;
	}

	/** The grade's display name. */
	public void setGrade(String grade) {
		this.grade = grade;
	}

	/** The gift counts that came with the user at login or registration; null before. */
	public GiftInfo getGiftInfo() {
		return giftInfo;
	}

	public void setGiftInfo(GiftInfo giftInfo) {
		this.giftInfo = giftInfo;
	}

	/** The session's token; "" once the user has logged out. */
	public void setToken(String token) {
		this.token = token;
	}

	/** Marks the current user signed in or out in the local store; signed out, there is none. */
	public void setLoggedIn(boolean loggedIn) {
		// Delegates to AppService and passes the application context, not a screen's.
		ClientApplication.getInstance().getAppService().setLoggedIn(ClientApplication.getInstance(),
				loggedIn);
	}

	/** Remembers the name and password the login screen starts with. */
	public void saveLoginName(String name, String password) {
		// Held in memory for this process only; nothing here writes them to storage.
		loginName = name;
		loginPassword = password;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}
}
