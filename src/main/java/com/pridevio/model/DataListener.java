/*
 * Callback contract for handing a loaded list of topics to a screen.
 */
package com.pridevio.model;

import java.util.List;

/**
 * Receives, on the main thread, the topics that an AppService query found.
 */
public interface DataListener {
	void onLoaded(List<Draft> drafts);
}
