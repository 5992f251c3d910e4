/*
 * Abstract base for requests whose answer is a list of drafts; subclasses supply it through
 * getDrafts.
 */
package com.pridevio.net.request;

import com.pridevio.model.Draft;

import java.util.List;

/**
 * An answer that carries drafts (113, getDrafts()). The draft box reads its drafts from
 * AppService, so the app makes no request of this kind.
 */
public abstract class DraftResponse extends ApiCallback {

	public abstract List<Draft> getDrafts();
}
