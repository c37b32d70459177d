/*
 * Uploads the screenshot as a photo through the given session, captioned with the move and the
 * link, and then shows a short toast that says whether the upload succeeded.
 */
package net.evneza.instapoker.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import net.evneza.instapoker.InstaPokerActivity;

/**
 * Posts the hand's screenshot with the move and the share link through an open Facebook session.
 */
public class FacebookShareRequest {
	Bitmap screenshot;
	String moveText;
	String shareUrl;
	Session session;

	public FacebookShareRequest(Bitmap screenshot, String moveText, String shareUrl, Session session) {
		this.screenshot = screenshot;
		this.moveText = moveText;
		this.shareUrl = shareUrl;
		this.session = session;
	}

	public void publishStory() {
		Request request = Request.newUploadPhotoRequest(session, screenshot, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Toast.makeText(InstaPokerActivity.instance,
						response.getError() == null ? "Your move was shared on Facebook" : "Could not share on Facebook",
						Toast.LENGTH_SHORT).show();
			}
		});
		// The caption goes into the request's own parameter bundle, which is set back before the
		// request runs; a moveText of Call gives "Your move: Call?" followed by the link.
		Bundle parameters = request.getParameters();
		parameters.putString("name", "Your move: " + moveText + "? " + shareUrl);
		request.setParameters(parameters);
		request.executeAsync();
	}
}
