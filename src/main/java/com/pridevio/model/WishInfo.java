/*
 * Plain serializable record of one wish, sent field by field and rebuilt from the server's list by
 * WishUpdateRequest.
 */
package com.pridevio.model;

import java.io.Serializable;

/**
 * A pupil's wish: what the pupil wishes for, the condition it is granted on and when it comes
 * true. Its parent agrees to it (state 1) and the pupil then cashes it (state 2).
 */
public class WishInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The server's id; 0 until the wish is published. */
	public int id;
	public String content;
	/** A value of the array wish_condition_value. */
	public int condition;
	public long comeTrueTime;
	public long createTime;
	/** 0 new, 1 agreed, 2 cashed. */
	public int state;
	/** The names of its uploaded pictures, joined by "/"; "" when it has none. */
	public String pictures = "";
	public String account;
	public String nickName;
}
