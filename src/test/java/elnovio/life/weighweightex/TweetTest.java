/*
 * Runs a full sign-in, tweet and sign-out cycle against a local TwitterStandIn HTTP server, with
 * twitter4j's endpoints redirected to it through system properties. The steps have to run in
 * order, because each one relies on the stored credentials the previous step left behind.
 */
package elnovio.life.weighweightex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterStandIn;

public class TweetTest extends AppTest {

	@Test
	public void signInThenTweetThenClearCredentials() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed again so that
		// the server can bind that port.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// main returns once the server has started, and the server keeps running on its own
		// threads.
		TwitterStandIn.main(new String[] {String.valueOf(port)});
		String base = "http://127.0.0.1:" + port + "/";
		// These properties are set before launch(), so the app's twitter4j calls go to the local
		// server.
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");

		launch();
		pick(R.id.pickSW, "70", "0", "0");
		pick(R.id.pickTW, "60", "0", "0");
		// Start weight 70, target 60 and a morning weight of 68.5 feed the suggested tweet checked
		// below.
		pick(R.id.pickMorning, "68", "5", "0");

		// With no stored credentials, the tweet button starts the sign-in activity instead of
		// tweeting.
		click(main, R.id.buttonTweet);
		Intent signIn = shadowOf(app).getNextStartedActivity();
		ActivityController<PrepareRequestTokenActivity> token =
				Robolectric.buildActivity(PrepareRequestTokenActivity.class, signIn).setup();
		idle();
		// The browser opens the authorization page, which sends it on to the app's callback
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the server's Location header, which is the app's callback
		// URI with the verifier, can be read instead of fetched.
		page.setInstanceFollowRedirects(false);
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		// Confirms that the manifest routes the callback URI back to the sign-in activity.
		assertEquals(PrepareRequestTokenActivity.class.getName(),
				app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		token.newIntent(callback);
		idle();
		assertTrue(token.get().isFinishing());
		assertTrue(PrepareRequestTokenActivity.isAuthenticated(prefs));

		click(main, R.id.buttonTweet);
		// 70 minus 68.5 gives 1500 g lost, and 68.5 minus 60 gives 8.5 kg left to the target.
		assertEquals("1 days on my diet: 1500 g lost, 8.5 kg to my target.", text(dialog(), R.id.tweetText));
		type(dialog(), R.id.tweetText, "Down 1.5 kg!");
		pressOk();
		// The post runs off the main thread, so the loop polls for up to 200 times 50 ms, about 10
		// seconds, running posted work each time until the toast appears.
		for (int i = 0; i < 200 && !"Tweet sent !".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("Tweet sent !", ShadowToast.getTextOfLatestToast());
		// The server stored the edited text, not the suggested one.
		assertEquals("Down 1.5 kg!", TwitterStandIn.statuses.get(TwitterStandIn.statuses.size() - 1));

		menu(R.id.menu_clear_credentials);
		pressOk();
		assertFalse(PrepareRequestTokenActivity.isAuthenticated(prefs));
		// After the credentials are cleared, the tweet button starts sign-in again.
		click(main, R.id.buttonTweet);
		assertEquals(PrepareRequestTokenActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
