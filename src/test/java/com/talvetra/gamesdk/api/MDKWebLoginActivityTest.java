/*
 * Tests the SDK's web screens. The login activity posts its login page, and a redirect carrying a
 * code is traded for a token that becomes the activity's result. It also checks that a JavaScript
 * prompt dismissed outside its buttons cancels the prompt result in each of three web activities.
 * PostingWebView keeps the posted URL and body for the asserts.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.talvetra.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class MDKWebLoginActivityTest {

    @After
    public void tearDown() {
        // This also closes the version server that reset starts, in both tests.
        TestHost.stopServer();
    }

    @Test
    public void postsTheLoginPageAndTradesTheRedirectedCodeForAToken() throws Exception {
        TestHost.reset();
        PlatformServer server = TestHost.startServer();
        server.addUser("u1", "小明", "M", 20, "北京", 0, 0);
        final Activity login = Robolectric.buildActivity(MDKWebLoginActivity.class).setup().get();
        WebView web = TestHost.webView(login.getWindow().getDecorView());
        PostingWebView page = Shadow.extract(web);
        assertEquals("https://game.app.example/register/?action=loginPage", page.postedUrl);
        assertTrue(page.postedData, page.postedData.startsWith("redirect_uri=http://www.talvetra.com&appid=YOUR_MOMO_APP_KEY&sign="));

        // The client gets the redirect URI with a code the server issued for u1, and it must
        // return true to take over that load.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web,
                AuthConfig.getInstance().getRedirectUri() + "?code=" + server.issueCode("u1")));
        TestHost.waitFor("the login screen to finish", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result token must be one the server accepts, which shows the code was exchanged.
        assertTrue(server.isTokenValid(shadowOf(login).getResultIntent().getStringExtra("token")));
    }

    @Test
    public void aPromptClosedOutsideItsButtonsIsCancelled() throws Exception {
        TestHost.reset();
        for (Class<? extends Activity> type : Arrays.asList(MDKWebLoginActivity.class,
                MDKQuickWebLoginActivity.class, MDKQuestionDetailActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            WebView web = TestHost.webView(screen.getWindow().getDecorView());
            JsPromptResult result = ShadowJsPromptResult.newInstance();
            shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "昵称", "", result);
            // The prompt is cancelled rather than answered, and idle lets the cancel handling run
            // before the check.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            TestHost.idle();
            assertTrue(type.getSimpleName(), shadowOf(result).wasCancelled());
        }
    }
}
