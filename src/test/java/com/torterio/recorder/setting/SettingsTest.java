/*
 * Checks the settings area under Robolectric: language choice, the default file name prefix, the
 * recording folder chooser, and the links from the settings, about and welcome screens. Tests read
 * the intents each screen starts, the options stored through NS, and how MainActivity uses each
 * stored option for its next recording or its labels. Every test installs the phone fakes first,
 * and tearDown restores the prefix because one test changes it. Helpers fully set up activities,
 * read text and visibility, and take the next started intent, asserting that link intents use
 * ACTION_VIEW.
 */
package com.torterio.recorder.setting;

import static com.torterio.recorder.Robo.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.torterio.base.NS;
import com.torterio.core.AppRuntime;
import com.torterio.core.GlobalApplication;
import com.torterio.base.utils.FileUtils;
import com.torterio.recorder.R;
import com.torterio.recorder.Robo;
import com.torterio.recorder.WelcomeActivity;
import com.torterio.recorder.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String FOLDER = NS.SDCardPath + NS.DIR_RECORDER;

    @Before
    public void setUp() throws Exception {
        Robo.installPhone();
    }

    @After
    public void tearDown() {
        // The setting manager lives as long as the process, which the tests share.
        AppRuntime.get().getSettingManager().savePrefixName("Recording");
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup runs the activity through create, start and resume, so views exist and are
        // visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent next(Activity activity) {
        // Each call takes the intent off Robolectric's queue, so a second call sees the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextUrl(Activity activity) {
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void languageIsCheckedMovedStoredAndShownOnTheNextScreensAndStart() {
        // German is stored before the screens start, so the language screen opens with it checked.
        NS.saveOptionInt(RuntimeEnvironment.getApplication(), NS.PK_LANGUAGE, NS.LANGUAGE_DE);
        start(MainActivity.class);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_language_layout);
        assertEquals(LanguageActivity.class.getName(), next(settings).getComponent().getClassName());

        LanguageActivity language = start(LanguageActivity.class);
        assertTrue(shown(language, R.id.language_german_check));
        assertFalse(shown(language, R.id.language_auto_check));
        click(language, R.id.language_french);
        assertTrue(shown(language, R.id.language_french_check));
        assertFalse(shown(language, R.id.language_german_check));
        // Confirming stores French and finishes both the language and settings screens.
        click(language, R.id.action_bar_right_text);
        assertEquals(NS.LANGUAGE_FR, NS.loadOptionInt(language, NS.PK_LANGUAGE));
        assertTrue(language.isFinishing());
        assertTrue(settings.isFinishing());
        Robo.idle();
        // After idle, the running main screen's drawer shows the new language.
        NavigationView drawer = MainActivity.mActivity.findViewById(R.id.nav_view);
        assertEquals("Paramètres", drawer.getMenu().findItem(R.id.nav_setting).getTitle().toString());

        assertEquals("Paramètres", text(start(SettingActivity.class), R.id.action_bar_title_text));
        GlobalApplication.get().initLanguage(); // what the next start does
        assertEquals("Paramètres", GlobalApplication.get().getString(R.string.setting));
        assertEquals("Paramètres", start(MainActivity.class).getString(R.string.setting));
    }

    @Test
    public void languageWithoutAChangeBackOrASwipeRightJustCloses() {
        LanguageActivity language = start(LanguageActivity.class);
        // With nothing stored, the automatic option is checked.
        assertTrue(shown(language, R.id.language_auto_check));
        click(language, R.id.action_bar_right_text);
        assertTrue(language.isFinishing());

        language = start(LanguageActivity.class);
        click(language, R.id.language_english);
        // Back drops the pending English choice: the stored value stays automatic.
        language.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(language.isFinishing());
        assertEquals(NS.LANGUAGE_AUTO, NS.loadOptionInt(language, NS.PK_LANGUAGE));

        language = start(LanguageActivity.class);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0);
        // A fling from x 100 to 100 moves 0 px right and is rejected; the one from 100 to 200
        // moves 100 px and closes the screen.
        assertFalse(language.onFling(down, up, 2000, 0)); // not far enough to the right
        up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 300, 0);
        assertTrue(language.onFling(down, up, 2000, 0));
        assertTrue(language.isFinishing());
    }

    @Test
    public void defaultFileNameIsCheckedSavedShownAndNamesTheNextRecording() {
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("Recording", text(settings, R.id.setting_default_name_text));
        click(settings, R.id.setting_default_name_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.prefix_name_content_edit);
        TextView message = dialog.findViewById(R.id.prefix_name_message_text);
        assertEquals("Recording", edit.getText().toString());
        // The counter shows characters left: "Recording" has 9 and shows 16, "a:b" has 3 and shows
        // 22, so the limit is 25.
        assertEquals("16", ((TextView) dialog.findViewById(R.id.prefix_name_count_text)).getText().toString());

        edit.setText("");
        dialog.findViewById(R.id.prefix_name_sure_button).performClick();
        // An empty name is rejected with a message and the dialog stays open.
        assertEquals("Please enter a name.", message.getText().toString());
        edit.setText("a:b");
        assertEquals("22", ((TextView) dialog.findViewById(R.id.prefix_name_count_text)).getText().toString());
        dialog.findViewById(R.id.prefix_name_sure_button).performClick();
        // A colon is rejected too; only a valid name closes the dialog and updates the row.
        assertTrue(message.getText().toString().startsWith("A file name cannot hold"));
        edit.setText("Talk");
        dialog.findViewById(R.id.prefix_name_sure_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Talk", text(settings, R.id.setting_default_name_text));

        Robo.grantRecordPermissions();
        MainActivity main = start(MainActivity.class);
        Robo.idle();
        click(main, R.id.main_activity_record_button);
        // The next recording uses the new prefix plus 001.
        assertEquals("Talk001", text(main, R.id.main_activity_recording_name_textview));
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter rows are maps whose "name" entry holds the shown folder name; -1 means no
            // such row.
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void recordingFolderIsChosenAmongWritableFoldersWithinTheCardAndUsedForTheNextRecording() throws Exception {
        new File(FOLDER, "interviews").mkdirs();
        new File(FOLDER, ".hidden").mkdirs();
        new File(FOLDER, "notes.amr").createNewFile();
        ChooseDirActivity choose = start(ChooseDirActivity.class);
        ListView list = choose.findViewById(R.id.choose_dir_list_view);
        assertEquals(">" + FOLDER, text(choose, R.id.choose_dir_path));
        // Only ".." and the visible folder are listed; the dot folder and the plain file are left
        // out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, row(list, ".."));
        assertEquals(1, row(list, "interviews"));

        shadowOf(list).performItemClick(0);
        // Two steps up from the recording folder reach the card path.
        shadowOf(list).performItemClick(0);
        assertEquals(">" + NS.SDCardPath, text(choose, R.id.choose_dir_path));
        shadowOf(list).performItemClick(0); // the card's parent is a boundary
        assertEquals(">" + NS.SDCardPath, text(choose, R.id.choose_dir_path));
        // Walks back down by name to the chosen folder.
        shadowOf(list).performItemClick(row(list, "torterio"));
        shadowOf(list).performItemClick(row(list, "recorder"));
        shadowOf(list).performItemClick(row(list, "interviews"));
        String chosen = FOLDER + "/interviews";
        assertEquals(">" + chosen, text(choose, R.id.choose_dir_path));
        click(choose, R.id.action_bar_right_text);
        assertTrue(choose.isFinishing());
        // The settings row shows the chosen path with a leading slash.
        assertEquals("/" + chosen, text(start(SettingActivity.class), R.id.setting_recording_path_text));

        Robo.grantRecordPermissions();
        MainActivity main = start(MainActivity.class);
        Robo.idle();
        click(main, R.id.main_activity_record_button);
        Robo.elapse(1000);
        click(main, R.id.main_activity_play_button);
        // The next completed recording lands in the chosen folder.
        assertTrue(new File(chosen, "Recording001.amr").exists());

        // A stored path above the card makes the chooser disable its confirm button.
        NS.saveOptionString(main, NS.PK_DIR_PATH, FileUtils.getSDCardParent());
        choose = start(ChooseDirActivity.class);
        assertFalse(choose.findViewById(R.id.action_bar_right_text).isEnabled());
    }

    @Test
    public void settingRowsOpenAboutAndTheStorePagesAndThePuzzleLosesItsRedDot() {
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.setting_about_layout);
        assertEquals(AboutActivity.class.getName(), next(settings).getComponent().getClassName());
        click(settings, R.id.setting_toolbox_layout);
        assertEquals("market://details?id=com.torterio.toolbox", nextUrl(settings));
        // The red dot shows until the puzzle row is clicked; a freshly started settings screen no
        // longer shows it, so the click is stored.
        assertTrue(shown(settings, R.id.activity_setting_red_point));
        click(settings, R.id.setting_puzzle_layout);
        assertEquals("market://details?id=com.torterio.diamond", nextUrl(settings));
        settings = start(SettingActivity.class);
        assertFalse(shown(settings, R.id.activity_setting_red_point));
    }

    @Test
    public void aboutShowsTheVersionAndOpensSupportShareMailWelcomeAndProfiles() {
        AboutActivity about = start(AboutActivity.class);
        // The version text reads 1.0.
        assertEquals("1.0", text(about, R.id.about_version_text));
        click(about, R.id.about_support_layout);
        assertEquals("market://details?id=com.torterio.recorder", nextUrl(about));

        click(about, R.id.about_share_layout);
        Intent chooser = next(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser whose wrapped intent carries the share_message string.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        click(about, R.id.about_feedback_layout);
        Intent mail = next(about);
        // Feedback opens a SENDTO mailto intent whose subject is the app name and version.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@studio.example", mail.getDataString());
        assertEquals("Sound Recorder 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(about, R.id.about_check_layout);
        assertEquals(WelcomeActivity.class.getName(), next(about).getComponent().getClassName());
        click(about, R.id.about_twitter_layout);
        assertEquals("http://twitter.com/example_studio", nextUrl(about));
        click(about, R.id.about_facebook_layout);
        assertEquals("http://facebook.com/example_studio", nextUrl(about));

        // With activity checks on, unresolved intents fail to start, so the mail click has no
        // handler and the screen shows a toast rather than crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app
        click(about, R.id.about_feedback_layout);
        assertEquals("No mail app is set up.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeOpensTheProVersionsPageOrItsWebPageClosesWithTheFadeAndOpensProfiles() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals("Welcome", text(welcome, R.id.title_text));
        click(welcome, R.id.welcome_get_pro_button);
        // The pro button opens the store page for the pro package.
        assertEquals("market://details?id=com.torterio.pro.recorder", nextUrl(welcome));
        click(welcome, R.id.welcome_twitter_box);
        assertEquals("http://twitter.com/example_account", nextUrl(welcome));
        click(welcome, R.id.welcome_facebook_box);
        assertEquals("http://facebook.com/example_account", nextUrl(welcome));

        // Without a store app, a browser opens the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only this web page intent resolves, to a registered browser, so the store intent fails
        // and the screen falls back to the web address.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.torterio.pro.recorder"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(welcome.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(welcome, R.id.welcome_get_pro_button);
        assertEquals(web.getDataString(), nextUrl(welcome));

        click(welcome, R.id.welcome_no_thanks_button);
        assertTrue(welcome.isFinishing());
        // No thanks finishes the welcome screen with the platform's fade-in enter animation.
        assertEquals(android.R.anim.fade_in, shadowOf(welcome).getPendingTransitionEnterAnimationResourceId());
    }
}
