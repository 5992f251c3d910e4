/*
 * Runnable that uploads one file under its name with the owner's userInfo. When the first attempt
 * does not return 200, it tries once more with the file of the same name in DRAFT_DIR. A second
 * failure is only logged with the name and the topic's topUrlKey; nothing is retried further or
 * shown to the user.
 */
package com.pridevio.activity;

import android.util.Log;

import com.pridevio.model.ApiConstants;
import com.pridevio.model.Constants;
import com.pridevio.model.Draft;
import com.pridevio.utils.DialogUtils;

import java.io.File;

/**
 * Uploads a file of a topic being saved (its question or answer image or its voice note) under
 * its name. Leaving the screen deletes the temporary file once it is copied into DRAFT_DIR, so
 * the copy is sent when the file is gone.
 */
class FileUploadTask implements Runnable {
	private final CreateTopicActivity owner;
	private final File file;
	private final Draft topic;

	FileUploadTask(CreateTopicActivity owner, File file, Draft topic) {
		this.owner = owner;
		this.file = file;
		this.topic = topic;
	}

	@Override
	public void run() {
		String name = file.getName();
		int status = DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, name, true, owner.userInfo);
		if (status != 200)
			status = DialogUtils.uploadFile(new File(Constants.DRAFT_DIR, name),
					ApiConstants.UPLOAD_URL, name, true, owner.userInfo);
		if (status != 200)
			Log.w("FileUploadTask", name + " of topic " + topic.topUrlKey + " not uploaded: " + status);
	}
}
