/*
 * Looks the secret up in owner.secrets by the tapped position, so that list must match the
 * adapter's order. The title formats secret_from_to with author and recipient, the message is the
 * full content, and the confirm button only closes the dialog.
 */
package com.pridevio.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.SecretItem;

/**
 * Shows the whole of a tapped secret, whose row shows its first line only.
 */
class SecretItemClickListener implements AdapterView.OnItemClickListener {
	private final SecretActivity owner;

	SecretItemClickListener(SecretActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SecretItem secret = owner.secrets.get(position);
		new AlertDialog.Builder(owner)
				.setTitle(owner.getString(R.string.secret_from_to, secret.author, secret.recipient))
				.setMessage(secret.content).setPositiveButton(R.string.confirm, null).show();
	}
}
