/*
 * Separate listener that passes every code and request unchanged to the owner's handleResponse, so
 * these requests have their own listener object while the owner handles the answers in one place.
 */
package com.pridevio.activity;

import com.pridevio.model.RequestListener;
import com.pridevio.net.request.ApiCallback;

/**
 * Hands the knowledge tree's answer (151 or 152) to CreateTopicActivity.
 */
class KnowledgeTreeListener implements RequestListener {
	private final CreateTopicActivity owner;

	KnowledgeTreeListener(CreateTopicActivity owner) {
		this.owner = owner;
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
		owner.handleResponse(code, request);
	}
}
