/*
 * Sets up the main screen: it applies the stored language, builds the toolbar and fills a two-page
 * pager through the inner adapter. The settings item pushes a preference fragment onto the
 * platform fragment manager's back stack. A back-stack listener then swaps which of the settings
 * container and the pager is visible, so pressing back pops the entry and brings the pager back.
 * Other screens call the public helpers to switch to the downloads page, hide or show the toolbar,
 * and check connectivity.
 */
package com.caldanor.tumbload.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.tumbload.R;
import com.caldanor.tumbload.fragments.DownListRecycleOne;
import com.caldanor.tumbload.fragments.MyPreferenceFragment;
import com.caldanor.tumbload.fragments.TomblrMain;
import com.caldanor.tumbload.utilities.Utils;

/**
 * The app's start: a toolbar and a pager with the Tumblr page (0) and the downloads page (1). The
 * toolbar's settings item shows MyPreferenceFragment over the pager; back returns to the pager.
 */
public class MainContainer extends AppCompatActivity {

    public static final int PAGE_TUMBLR = 0;
    public static final int PAGE_DOWNLOADS = 1;

    Toolbar mToolbar;
    ViewPager viewPager;
    View settingsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and the app name below are read in the chosen
        // language.
        Utils.langInit(this);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(mToolbar);

        settingsContainer = findViewById(R.id.settings_container);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagesAdapter());

        // The settings container is shown while the settings fragment is on the back stack.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only the settings transaction below adds to this back stack, so any entry means
                // settings is up; popping it back to zero brings the pager back.
                boolean settingsShown = getFragmentManager().getBackStackEntryCount() > 0;
                settingsContainer.setVisibility(settingsShown ? View.VISIBLE : View.GONE);
                viewPager.setVisibility(settingsShown ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Skips a second push when settings is already shown, so repeated taps never stack
            // copies that back would have to pop one by one.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new MyPreferenceFragment())
                        .addToBackStack(null)
                        .commit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the downloads page; becoming the visible page starts the downloads queued in
     * TomblrMain.
     */
    public void showDownloads() {
        viewPager.setCurrentItem(PAGE_DOWNLOADS);
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the call gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter() {
            // With this behaviour only the page in view is resumed; the other page stays merely
            // started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_TUMBLR) {
                return new TomblrMain();
            }
            // Every position other than PAGE_TUMBLR, in practice PAGE_DOWNLOADS (1), gets the
            // downloads page.
            return DownListRecycleOne.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay in step with the PAGE_ constants, which use positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(position == PAGE_TUMBLR ? R.string.tab_tumblr : R.string.tab_downloads);
        }
    }
}
