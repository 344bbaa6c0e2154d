package elnovio.life.weighweightex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in, started by the tweet button while no credentials are stored. It gets a request
 * token, sends the user to Twitter's authorization page, takes the callback that the manifest's
 * intent filter delivers to this same instance, and stores the access token under "oauth_token"
 * and "oauth_token_secret". The consumer key and Twitter's addresses are read by twitter4j from
 * twitter4j.properties and twitter4j.* system properties.
 */
public class PrepareRequestTokenActivity extends Activity {
	static final String CALLBACK_URL = "weighweightex://callback";

	private Twitter twitter;
	private RequestToken requestToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		twitter = new TwitterFactory().getInstance();
		new OAuthRequestTokenAsync().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			new OAuthAccessTokenAsync().execute(uri.getQueryParameter("oauth_verifier"));
		}
	}

	protected static boolean isAuthenticated(SharedPreferences prefs) {
		return prefs.getString("oauth_token", null) != null
				&& prefs.getString("oauth_token_secret", null) != null;
	}

	protected static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException {
		AccessToken accessToken = new AccessToken(prefs.getString("oauth_token", ""),
				prefs.getString("oauth_token_secret", ""));
		new TwitterFactory().getInstance(accessToken).updateStatus(msg);
	}

	// Gets the request token, then opens the authorization page in the browser.
	private class OAuthRequestTokenAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				return requestToken.getAuthorizationURL();
			} catch (TwitterException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authUrl) {
			if (authUrl == null) {
				finish();
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
			}
		}
	}

	// Trades the verifier for the access token and stores it.
	private class OAuthAccessTokenAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... verifier) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
				SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()).edit();
				edit.putString("oauth_token", accessToken.getToken());
				edit.putString("oauth_token_secret", accessToken.getTokenSecret());
				edit.commit();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finish();
		}
	}
}
