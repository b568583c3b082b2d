// Stand-in for the Facebook share SDK (a sign-in service's client, not rebuilt): shows the photo in a plain dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(SharePhotoContent content) {
		for (SharePhoto photo : content.getPhotos()) {
			if (photo.getBitmap() == null)
				throw new IllegalArgumentException("Photo has no bitmap");
		}
		ImageView image = new ImageView(activity);
		// Shows only the first photo in a plain dialog, not the SDK's share screen.
		image.setImageBitmap(content.getPhotos().get(0).getBitmap());
		new AlertDialog.Builder(activity).setView(image).create().show();
	}
}
