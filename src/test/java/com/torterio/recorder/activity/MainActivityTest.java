/*
 * Opens the launcher screen and checks its first state: recording is possible, playback is not,
 * and the timer reads zero. It then opens the drawer, checks the titles of its two menu items and
 * selects Settings to confirm that SettingActivity is started.
 */
package com.torterio.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.torterio.recorder.R;
import com.torterio.recorder.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Calls Phone.install directly, so Robo does not empty the recording folder first.
        Phone.install();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the main thread has queued, so the views show their settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherScreenShowsButtonsTimerLedAndDrawer() {
        assertTrue(mActivity.findViewById(R.id.main_activity_record_button).isEnabled());
        assertFalse(mActivity.findViewById(R.id.main_activity_play_button).isEnabled());
        assertTrue(mActivity.findViewById(R.id.main_activity_list_button).isShown());
        assertTrue(mActivity.findViewById(R.id.stateLED).isShown());
        assertEquals("00:00:00", ((TextView) mActivity.findViewById(R.id.main_activity_time_view)).getText().toString());

        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        // Opens without animation, so isDrawerOpen is already true at the next check.
        drawer.openDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.nav_setting).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.nav_about).getTitle().toString());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Calls the listener directly instead of tapping; the started intent is then read from the
        // shadow.
        mActivity.onNavigationItemSelected(menu.findItem(R.id.nav_setting));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
