/*
 * A dialog fragment that shares a game screenshot and the player's possible moves to Facebook or
 * Twitter. onCreateView builds the popup, shows the screenshot and builds moveText from the move
 * list, which both share paths later read. The Facebook path opens or reuses a publish session and
 * publishes once it is open, either directly or from the session status callback. The Twitter path
 * writes the screenshot to a JPEG file and sends it to the Twitter app by intent, while lifecycle
 * calls go to a UiLifecycleHelper so the Facebook session can track login.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class SocialSharingView extends DialogFragment {
	
	public static final String TAG = "IP-SocialSharingView";
	/**
	 * The only permission requested when opening a publish session.
	 */
	public static final String[] FACEBOOK_PUBLISH_PERMISSIONS = {"publish_actions"};
	private File imageFile;
	Bitmap screenshot = null;
	
	private View rootView;
	private Session.OpenRequest openRequest;
	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private CustomTextView subtitleView;
	private String moveText = "";
	/**
	 * This and shareUrl are read when the fragment is constructed, so the activity's static
	 * instance must already exist then.
	 */
	private Activity activity = InstaPokerActivity.instance;
	private List<String> moves;
	private String shareUrl = activity.getResources().getString(R.string.share_url);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Leaves screenshot and moves null, yet setSubtitleSharing reads moves when the view is
     * created.
     */
    public SocialSharingView() {

    }

    public SocialSharingView(Bitmap bm, List<String> moves) {
        this.screenshot = bm;
        this.moves = moves;
    }

    protected void share_facebook() {

		openRequest = new Session.OpenRequest(activity);
		openRequest.setCallback(statusCallback);
		List<String> permissions =  new ArrayList<String>(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));
		openRequest.setPermissions(permissions);

		// Three cases: a missing or closed session is replaced by a fresh one built with the app
		// id, made active and opened for publishing; a session neither open nor closed is opened
		// for publishing; an open session publishes right away. The first two publish later
		// through statusCallback.
		Session activeSession = Session.getActiveSession();
        if (activeSession == null || activeSession.isClosed()) {
			String applicationId = activity.getResources().getString(R.string.applicationId);
			Session session = new Session.Builder(activity).setApplicationId(applicationId).build();
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
        } else if (!activeSession.isOpened() && !activeSession.isClosed()) {
            activeSession.openForPublish(openRequest);
        } else {
            publishFacebookStory();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView;
        // Views are built only on a fresh start; when restored from saved state no view is created
        // and null is returned.
        if (savedInstanceState == null) {
            rootView = inflater.inflate(R.layout.sharing_popup, container, false);
            if (rootView instanceof ViewGroup) {
                // Passes the popup's view tree to setAllButtonsSounds, as the settings screen does
                // after a sound change.
                SettingsDataSource.setAllButtonsSounds((ViewGroup) rootView);
            }

            Button share_facebook = (Button) rootView.findViewById(R.id.popup_facebook_button);
            share_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share_facebook();
                }
            });

            // This helper's own status callback does nothing; publishing is driven by
            // statusCallback on the open request.
            uiHelper = new UiLifecycleHelper(activity, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {	
				}
			});
            uiHelper.onCreate(savedInstanceState);

            Button share_twitter = (Button) rootView.findViewById(R.id.popup_twitter_button);
            share_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any failure while sharing is only printed, leaving the dialog open.
                        shareTwitter("twitter", screenshot);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Return button
            ImageButton returnButton = (ImageButton) rootView.findViewById(R.id.exit_popup);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

             // Screenshot
            ImageView screenshotView = (ImageView) rootView.findViewById(R.id.screenshot_view);
            screenshotView.setImageBitmap(screenshot);

            // Subtitle listing the possible moves
			subtitleView = (CustomTextView) rootView.findViewById(R.id.share_subtitle);
			// Runs during view creation, before either share button can be tapped; it fills
			// moveText, which both the tweet and the Facebook story read.
			setSubtitleSharing();

            containerView = rootView;
            } else {
            containerView = null;
        }

        return containerView;
    }

    public void shareTwitter(String fileName, Bitmap bitmap)
    {
        try {
                String fileName1 = fileName;
            File sdCard  = Environment.getExternalStorageDirectory();
            File dir = sdCard;
            // The file name comes from the first argument, e.g. "twitter" gives twitter.jpeg at
            // the external storage root, written over on each share.
            imageFile = new File(dir, fileName1 + ".jpeg");
            FileOutputStream fOut;
            try {
                fOut = new FileOutputStream(imageFile);
                // Writes JPEG at quality 100; write errors are printed and the intent is still
                // sent with the file's URI.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
                String status = "Your Move: " + moveText;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("/*");
            // Targets one activity class of the Twitter app directly; if it cannot be found,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            share.setClassName("com.twitter.android", "com.twitter.applib.PostActivity");
            share.putExtra(Intent.EXTRA_TEXT, status);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                startActivity(share);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results so the Facebook session can finish a login started by openForPublish;
        // both dialog callbacks ignore the outcome.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            }
        });
    }

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Session activeSession = Session.getActiveSession();
			// Publishes as soon as the session reports open; on an error with a session not open,
			// it shows a toast and closes a session that is not already closed, clearing its
			// token.
			if (activeSession.isOpened()) {
				publishFacebookStory();
			}
			else if (exception != null) {
				Toast.makeText(activity, "Login to facebook FAILED!",Toast.LENGTH_LONG).show();
				if (activeSession != null && !activeSession.isClosed()) {activeSession.closeAndClearTokenInformation();}
			}
		}
	}

    private void publishFacebookStory() {
        Session session = Session.getActiveSession();
        // Publishing is skipped when no active session exists.
        if (session != null){
        	FacebookShareRequest shareRequest = new FacebookShareRequest(screenshot, moveText,
        			shareUrl, session);
        	shareRequest.publishStory();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling also pops the back stack, so the fragment entry goes along with the dialog.
        SocialSharingView.this.getFragmentManager().popBackStack();
    }

	public void setSubtitleSharing() {
		// Joins all moves except the last, stopping at the first one containing "Hidden": for
		// [Fold, Call, Raise, X] the loop covers indices 0 to 2 and gives "Fold, Call or Raise".
		// moveText is appended to, not reset.
		for (int i=0; i < moves.size()-1; i++) {
			if (moves.get(i).contains("Hidden")) {
				break;
			}
			if (i==(moves.size()-2)) {
				moveText += moves.get(i);
			} else if (i==(moves.size()-3)) {
				moveText += moves.get(i) + " or ";
			} else {
				moveText += moves.get(i) + ", ";
			}
		}
		subtitleView.setText("Your move: " + moveText + "?");
	}

    @Override
    public void onResume() {
    		super.onResume();
    		// Errors from each forwarded lifecycle call are caught and ignored.
    		try{uiHelper.onResume();} 
    		catch(Exception e){}	
    }
    
    @Override
    public void onPause() {
    		super.onPause();
    		try{uiHelper.onPause();}
    		catch(Exception e){}
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
		try{uiHelper.onDestroy();}
		catch(Exception e){}
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	  Dialog dialog = super.onCreateDialog(savedInstanceState);
    	  // The title feature has to be requested before content is set, so it is done here; the
    	  // transparent drawable replaces the window's default background behind the layout.
    	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	  return dialog;
    }
}
