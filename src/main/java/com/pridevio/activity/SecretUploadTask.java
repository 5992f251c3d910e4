/*
 * Runnable that builds the PublishSecretRequest from getSecret(owner) only when it runs, so it
 * sends the secret as it stands then, with the owner as listener.
 */
package com.pridevio.activity;

import com.pridevio.net.request.PublishSecretRequest;

/**
 * Publishes the owner's secret as it stands; the answer reaches the owner's handleResponse.
 */
class SecretUploadTask implements Runnable {
	private final CreateSecretActivity owner;

	SecretUploadTask(CreateSecretActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.sendRequest(new PublishSecretRequest(CreateSecretActivity.getSecret(owner)), owner);
	}
}
