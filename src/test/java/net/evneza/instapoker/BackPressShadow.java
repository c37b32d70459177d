package net.evneza.instapoker;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's own onBackPressed only finishes the activity; a device first pops the fragment
 * back stack, as here.
 */
@Implements(Activity.class)
public class BackPressShadow extends ShadowActivity {
    @RealObject Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        if (!activity.getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
