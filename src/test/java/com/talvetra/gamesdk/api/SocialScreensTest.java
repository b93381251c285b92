/*
 * Tests the SDK's social screens as the game opens them: the share screen with its friend and
 * group tabs, and the user center opened from its logo, both with and without the platform app
 * installed. setUp seeds u1 with friend u2 and group g1, logs u1 in and keeps the player activity.
 * TestHost.startNext builds each screen the player started. label reads a tab's text, and tap
 * clicks a row and returns the activity it asked to start.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelin.TripleDefense.R;
import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
    private PlatformServer server;
    private TripleDefenseActivity player;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        server = TestHost.startServer();
        server.addUser("u1", "Ann", "F", 20, "北京", 39.9, 116.4);
        server.addUser("u2", "Bob", "M", 30, "北京", 39.9, 116.4);
        // Friend u2 with relation 0 and group g1 owned by u1 give each share tab exactly one row.
        server.addFriend("u1", "u2", 0);
        server.addGroup("g1", "Guild", "u1");
        player = TestHost.loginAs("u1");
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void shareShowsBothTabsListsFriendsAndGroupsAndSharesToTheTappedOne() throws Exception {
        JSPlugin._MomoShare("来玩塔塔塔防");
        TestHost.idle();
        // _MomoShare only records a start, and startNext builds the share screen from it.
        final MDKShareActivity share = (MDKShareActivity) TestHost.startNext(player);
        assertEquals("好友", label(share, R.id.contact_tab_both));
        assertEquals("群组", label(share, R.id.contact_tab_group));
        share.findViewById(R.id.contact_tab_group).performClick();
        // Tapping the group tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) share.findViewById(R.id.pagertabcontent)).getCurrentItem());
        final ListView[] lists = new ListView[2];
        // The lists fill asynchronously, so each pass maps every fragment to its slot by its "tab"
        // argument and waits until both views exist and hold one row each.
        TestHost.waitFor("both lists", () -> {
            for (Fragment tab : share.getSupportFragmentManager().getFragments()) {
                lists[tab.getArguments().getInt("tab")] = (ListView) tab.getView();
            }
            return lists[0] != null && lists[0].getCount() == 1 && lists[1] != null && lists[1].getCount() == 1;
        });
        assertEquals("Bob", lists[0].getItemAtPosition(0));
        assertEquals("Guild", lists[1].getItemAtPosition(0));
        // Tapping the only group row shares to g1, and the server's share/to record must carry
        // type group, id g1 and the text.
        lists[1].performItemClick(null, 0, 0);
        TestHost.waitFor("the share", () -> share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Map<String, String> shared = server.requests("share/to").get(0);
        assertEquals("group g1 来玩塔塔塔防", shared.get("to_type") + " " + shared.get("to_id") + " " + shared.get("content"));
    }

    @Test
    public void userCenterLogoOpensPhotoNameAgeSexAndRowsWithoutThePlatformApp() throws Exception {
        // The server serves the app icon's bytes as the photo, so the wait passes only when the
        // ImageView shows a drawable that wasn't created from the app_icon resource.
        server.setPhotoImage(Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png")));
        MDKMomo.defaultMDKMomo().showUserCenterLogo(player, MDKLogoPlaceType.MDKLogoPlaceTypeRightTop);
        TestHost.idle();
        // The logo is found by its tag in the player's view tree.
        player.getWindow().getDecorView().findViewWithTag("mdk_user_center_logo").performClick();
        final Activity center = TestHost.startNext(player);
        final ImageView photo = (ImageView) center.findViewById(R.id.mdk_persion_center_photo_imageView1);
        TestHost.waitFor("the photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.app_icon);
        assertEquals("Ann", ((TextView) center.findViewById(R.id.mdk_persional_center_name_textView1)).getText().toString());
        TextView age = (TextView) center.findViewById(R.id.mdk_persional_center_age_textView1);
        assertEquals("20", age.getText().toString());
        // u1 was added as "F", so the age label's left drawable is mdk_wemen.
        assertEquals(R.drawable.mdk_wemen, shadowOf(age.getCompoundDrawables()[0]).getCreatedFromResId());
        // Without the platform app the bind-phone row is hidden, and the discuss and profile rows
        // open the download URL.
        assertEquals(View.GONE, center.findViewById(R.id.mdk_persional_bind_phone).getVisibility());
        assertEquals(MDKFeedbackActivity.class.getName(), tap(center, R.id.mdk_persional_center_question).getComponent().getClassName());
        Intent mine = tap(center, R.id.mdk_persional_center_my_question);
        assertEquals(MDKFeedbackActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("myQuestion", mine.getStringExtra("action"));
        String download = MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl();
        assertEquals(download, tap(center, R.id.mdk_persional_center_discuss).getDataString());
        assertEquals(download, tap(center, R.id.mdk_persional_center_linearLayout).getDataString());
    }

    @Test
    public void userCenterRowsOfAQuickUserWithThePlatformApp() throws Exception {
        // Installing a package named com.talvetra.momo makes the platform app present, and the
        // quick-login user type is expected to show the bind-phone row.
        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.talvetra.momo";
        momo.versionCode = 77;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(momo);
        AuthConfig.getInstance().updateUserType(MDKUserType.MDKUserTypeQuickLogin);
        Activity center = Robolectric.buildActivity(MDKPersionalCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, center.findViewById(R.id.mdk_persional_bind_phone).getVisibility());
        assertEquals(MDKWebBindActivity.class.getName(), tap(center, R.id.mdk_persional_bind_phone).getComponent().getClassName());
        Intent forum = tap(center, R.id.mdk_persional_center_discuss);
        // With the app present, discuss and profile open the app's own actions, and profile passes
        // the logged-in u1 as momoid.
        assertEquals("com.talvetra.momo.action.FORUM com.talvetra.momo", forum.getAction() + " " + forum.getPackage());
        Intent profile = tap(center, R.id.mdk_persional_center_linearLayout);
        assertEquals("com.talvetra.momo.action.PROFILE u1", profile.getAction() + " " + profile.getStringExtra("momoid"));
    }

    private static String label(Activity activity, int tab) {
        // Each tab is expected to be a ViewGroup whose first child is its TextView label.
        return ((TextView) ((ViewGroup) activity.findViewById(tab)).getChildAt(0)).getText().toString();
    }

    private static Intent tap(Activity activity, int row) {
        // The next started intent is taken and so removed, which lets consecutive taps each see
        // their own intent.
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
