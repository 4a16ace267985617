/*
 * Checks, under Robolectric, that the AdView with id adView is loaded and visible by default on
 * both MainContainer's downloads page and ViewActivity. It then checks that the AdView is not
 * loaded and is gone once the default preference in_app has been written false. Each screen is
 * built afresh after the flag changes, so the tests cover what a newly created screen decides from
 * the stored preference, not a live update of one already shown.
 */
package com.caldanor.tumbload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.caldanor.tumbload.activity.MainContainer;
import com.caldanor.tumbload.activity.ViewActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the banner shows while Checkpro.checkifpro says the app is not bought, and hides after. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, since both tests write the in_app flag and each must start from
        // the reset state.
        TestFiles.resetAppState();
    }

    private static void markBought(Activity activity) {
        // Nothing in the app sets the flag; only a test's own call may.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("in_app", false).commit();
    }

    /**
     * Builds a fresh MainContainer through its full lifecycle and switches it to the downloads
     * page. It then drains the main looper so work posted by showDownloads has run before the
     * banner is looked up.
     */
    private static AdView downloadsBanner() {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        main.showDownloads();
        shadowOf(Looper.getMainLooper()).idle();
        return (AdView) main.findViewById(R.id.adView);
    }

    @Test
    public void downloadsPageShowsTheBannerUntilTheAppIsBought() {
        AdView banner = downloadsBanner();
        assertTrue(banner.isAdLoaded());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The activity that owns the banner serves as the Context for the default preferences,
        // which the next freshly built MainContainer reads.
        markBought((Activity) banner.getContext());
        banner = downloadsBanner();
        assertFalse(banner.isAdLoaded());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void viewerShowsTheBannerUntilTheAppIsBought() {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        ((EditText) main.findViewById(R.id.links)).setText("http://127.0.0.1:9/a.jpg");
        main.findViewById(R.id.open_links).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());

        // ViewActivity is built with the exact Intent MainContainer started, so the viewer gets
        // the same link extras it would in the app.
        AdView banner = (AdView) Robolectric.buildActivity(ViewActivity.class, open).setup().get().findViewById(R.id.adView);
        assertTrue(banner.isAdLoaded());
        assertEquals(View.VISIBLE, banner.getVisibility());

        markBought(main);
        banner = (AdView) Robolectric.buildActivity(ViewActivity.class, open).setup().get().findViewById(R.id.adView);
        assertFalse(banner.isAdLoaded());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
