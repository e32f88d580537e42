/*
 * Connects native game code to Google Play Games sign-in, achievements and leaderboards through
 * one GoogleApiClient built with the Games and Plus APIs. The constructor registers the bridge for
 * activity results and then calls native onCreate. authenticateUser starts the connection, and
 * onConnected or onConnectionFailed reports back through onAuthActionFinished. A failure that can
 * be resolved goes through a sign-in activity, and its result in handleResult reconnects. The
 * achievement lookups block on await, while requestScore and incrementScore answer later in
 * callbacks.
 */
package welnetra.achievements;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ixtanix.activity.ActivityBaseAndroid;
import com.evsavo.fmm2018.ixtanix.activity.ActivityResultHandler;
import ixtanix.java_util.ApplicationContext;

public class GooglePlayGameServiceBridge implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ActivityResultHandler {

	/**
	 * Used only by the log lines in resetAchievements.
	 */
	private static final String TAG = "SI_IAP";
	
	private ActivityBaseAndroid activity; 
	private GoogleApiClient mGoogleApiClient;
	private long nativeHandle;

	/**
	 * The same code is passed to startResolutionForResult and checked in handleResult, so the two
	 * must match.
	 */
	private static int SERVICE_SIGN_IN = 9001;
	/**
	 * The leaderboard and achievement screens use their own request codes, which handleResult
	 * ignores.
	 */
	private static final int LEADERBOARDS_REQUEST_CODE = 100;
	private static final int ACHIEVEMENTS_REQUEST_CODE = 101;

	public GooglePlayGameServiceBridge(ActivityBaseAndroid instance, Bundle status) {

		// This object is both the connection listener and the failure listener, so every connect()
		// ends in one of the callbacks below.
		mGoogleApiClient = new GoogleApiClient.Builder(instance, this, this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();

		this.activity = instance;
		// The bridge is registered so that the sign-in resolution result reaches handleResult.
		this.activity.addResultHandler(this);
		
		onCreate(instance, status);
	}

	@Override
	public boolean handleResult(int requestCode, int resultCode, Intent data) {

		// Only a successful sign-in retries connect. A cancelled one leaves the client
		// disconnected and sends no onAuthActionFinished. The method returns false for every
		// request code.
		if (requestCode == SERVICE_SIGN_IN) {
			if (resultCode == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			}
		}
		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// With a resolution, the sign-in screen is launched. If its intent cannot be sent, connect
		// is tried again. Without one, native code gets a failure with an empty player id.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, SERVICE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		} else {
			onAuthActionFinished(false, "");
		}
	}

	@Override
	public void onConnected(Bundle paramBundle) {

		String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		onAuthActionFinished(true, playerId);
	}

	@Override
	public void onConnectionSuspended(int paramInt) {
		// A suspended connection is restarted at once.
		mGoogleApiClient.connect();
	}

	public void authenticateUser() {
		mGoogleApiClient.connect();
	}

	public void showLeaderboardUI() {
		activity
				.startActivityForResult(
						Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
						LEADERBOARDS_REQUEST_CODE);
	}

	public void showAchievementUI() {
		activity.startActivityForResult(Games.Achievements
				.getAchievementsIntent(mGoogleApiClient),
				ACHIEVEMENTS_REQUEST_CODE);
	}

	/**
	 * Blocks the calling thread for up to 60 seconds while achievements load, so call it off the
	 * UI thread. Returns true only when the id is found and it is unlocked. It returns false when
	 * not signed in, when the load fails or when the id is absent.
	 */
	public boolean hasAchievement(String achievementID) {
		if (!isAuthorised())
			return false;
		List<Achievement> achievements = new ArrayList<Achievement>();
		Achievements.LoadAchievementsResult results = Games.Achievements
				.load(mGoogleApiClient, false).await(60, TimeUnit.SECONDS);
		// Status code 0 is success. On failure the buffer was never fetched, so only results needs
		// releasing.
		if (results.getStatus().getStatusCode() != 0) {
			results.release();
			return false;
		}
		AchievementBuffer items = results.getAchievements();
		// The list holds Achievement objects backed by the buffer, so they are read before the
		// buffer is closed and released below.
		int size = items.getCount();
		for (int i = 0; i < size; i++) {
			achievements.add(items.get(i));
		}
		Achievement checkAchievement = null;
		for (int i = 0; i < achievements.size(); i++) {
			Achievement achievement = achievements.get(i);
			if (achievement.getAchievementId().equals(achievementID)) {
				checkAchievement = achievement;
				break;
			}
		}
		if (checkAchievement != null)
		{
			// Any state other than unlocked, such as revealed or hidden, gives false.
			if (checkAchievement.getState() == Achievement.STATE_UNLOCKED)
			{
				items.close();
				items.release();
				results.release();
				return true;
			}			
			items.close();
			items.release();
			results.release();
			return false;
		}
		items.close();
		items.release();
		results.release();
		return false;
	}

	/**
	 * Returns true when every other achievement is unlocked, or when the list is empty. The
	 * state of achievementID itself is never checked. For example, with A and B unlocked and C
	 * not, "C" gives true and "A" gives false. A failed load gives false. Blocks for up to 60 seconds, like
	 * hasAchievement.
	 */
	public boolean isLastAchievement(String achievementID) {
		if (!isAuthorised())
			return false;
		List<Achievement> achievements = new ArrayList<Achievement>();
		Achievements.LoadAchievementsResult results = Games.Achievements
				.load(mGoogleApiClient, false).await(60, TimeUnit.SECONDS);
		if (results.getStatus().getStatusCode() != 0) {
			results.release();
			return false;
		}
		AchievementBuffer items = results.getAchievements();
		int size = items.getCount();
		for (int i = 0; i < size; i++) {
			achievements.add(items.get(i));
		}
		if (achievements.size() != 0)
		{
			for (int i = 0; i < achievements.size(); i++) {
				Achievement achievement = achievements.get(i);
				if (!achievement.getAchievementId().equals(achievementID) && achievement.getState() != Achievement.STATE_UNLOCKED)
				{
					items.close();
					items.release();
					results.release();
					return false;
				}
			}
		}
		else
		{
			items.close();
			items.release();
			results.release();
			return true;
		}
		items.close();
		items.release();
		results.release();
		return true;		
	}

	public void unlockAchievement(String achievementID) {
		// Sent without waiting for a result. When not signed in, the request is dropped.
		if (isAuthorised())
			Games.Achievements.unlock(mGoogleApiClient, achievementID);
	}

	public void incrementAchievement(String achievementID, int step) {
		// step is added to the achievement's current progress.
		if (isAuthorised())
			Games.Achievements.increment(mGoogleApiClient, achievementID, step);
	}

	/**
	 * Returns the achievement's current steps. It returns 0 when not signed in, when the load
	 * fails or when the id is not found. Blocks for up to 60 seconds.
	 */
	public int getAchievementValue(String achievementID) {
		if (!isAuthorised())
			return 0;
		List<Achievement> achievements = new ArrayList<Achievement>();
		Achievements.LoadAchievementsResult results = Games.Achievements
				.load(mGoogleApiClient, false).await(60, TimeUnit.SECONDS);
		if (results.getStatus().getStatusCode() != 0) {
			results.release();
			return 0;
		}
		AchievementBuffer items = results.getAchievements();
		int size = items.getCount();
		for (int i = 0; i < size; i++) {
			achievements.add(items.get(i));
		}
		Achievement checkAchievement = null;
		for (int i = 0; i < achievements.size(); i++) {
			Achievement achievement = achievements.get(i);
			// As in hasAchievement, the first entry with a matching id is used.
			if (achievement.getAchievementId().equals(achievementID)) {
				checkAchievement = achievement;
				break;
			}
		}
		if (checkAchievement != null)
		{
			// read before the buffer behind it is released
			int steps = checkAchievement.getCurrentSteps();
			items.close();
			items.release();
			results.release();
			return steps;
		}
		items.close();
		items.release();
		results.release();
		return 0;
	}
	
	public void resetAchievements() {
	    try { 
	        // No sign-in check is made here; a missing account or token throws into the catch
	        // below. getToken and getResponseCode both block, so the call has to run off the UI
	        // thread.
	        String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
	        String scopes = "oauth2:https://www.googleapis.com/auth/games";
	        // The token is requested for the games scope and then sent as the access_token query
	        // parameter.
	        String token = GoogleAuthUtil.getToken(ApplicationContext.getInstance().getApplicationContext(), accountName, scopes);
	        String urlStr = "https://www.googleapis.com/games/v1management/achievements/reset" +
	            "?access_token=" + token;
	        URL url = new URL(urlStr);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        try {
	        	urlConnection.setRequestMethod("POST");
	            // getResponseCode sends the POST and waits for the reply. The code is logged
	            // whatever its value, and only an exception reaches the failure log.
	            int responseCode = urlConnection.getResponseCode();
	            Log.i(TAG, "resetAchievements() succeeded: HTTP response is " +
	                responseCode);
	        } finally { 
	        	// Runs even when the request throws, so the connection is always closed.
	        	urlConnection.disconnect();
	        } 
	    } catch (Exception e) {
	        Log.i(TAG, "resetAchievements() failed: " + e.getMessage());
	    }
	} 

	public void incrementScore(String score, int step) {
		if (!isAuthorised())
			return;
		// The player's all-time public score is read first, and the callback submits it plus step.
		// For example, a stored 120 with step 5 submits 125. The score argument is the leaderboard
		// id.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient,
				score, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
				new LeaderboardScoreCallbackHandler(score, step));
	}

	public void submitScore(String score, int step) {
		// step is sent as the new raw score for leaderboard score.
		if (isAuthorised())
			Games.Leaderboards.submitScore(mGoogleApiClient, score, step);
	}

	private class LeaderboardScoreCallbackHandler implements
			ResultCallback<Leaderboards.LoadPlayerScoreResult> {

		private int step = 0;
		final String scoreName;

		public LeaderboardScoreCallbackHandler(String score, int step) {
			this.step = step;
			scoreName = score;
		}

		@Override
		public void onResult(Leaderboards.LoadPlayerScoreResult r) {

			// A player with no score on this leaderboard gets nothing submitted.
			if ((r != null) && (r.getScore() != null)) {
				// The long raw score is cast to int before step is added, so values beyond the int
				// range wrap.
				submitScore(scoreName, (int) r.getScore().getRawScore() + step);
			}
		}
	}

	public boolean isAuthorised() {
		// Every achievement and score method checks this first.
		return mGoogleApiClient.isConnected();
	}

	/**
	 * Loads up to 4 player-centred scores, all-time and public: the same ones the variant filter
	 * below requires.
	 */
	public void requestScore(String score) {
		if (!isAuthorised())
			return;
		// Loads up to 4 scores around the player, without forcing a reload from the server.
		Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, score, LeaderboardVariant.TIME_SPAN_ALL_TIME,
				LeaderboardVariant.COLLECTION_PUBLIC, 4, false).setResultCallback(
				new ResultCallback<Leaderboards.LoadScoresResult>() {

					@Override
					public void onResult(Leaderboards.LoadScoresResult results) {
						// If any part of the result is missing, nothing is reported to native
						// code.
						if ((results != null) && (results.getScores() != null)
								&& (results.getLeaderboard() != null)) {
							Iterator<LeaderboardVariant> it = results
									.getLeaderboard().getVariants().iterator();
							while (it.hasNext()) {
								LeaderboardVariant variant = it.next();
								// Only the public all-time variant that holds the
								// player's entry is reported. Rank and count are cast to int.
								if ((variant.getCollection() != LeaderboardVariant.COLLECTION_PUBLIC)
										|| (variant.getTimeSpan() != LeaderboardVariant.TIME_SPAN_ALL_TIME)
										|| (!variant.hasPlayerInfo())) {
									continue;
								}
								long rawScore = variant.getRawPlayerScore();
								long rank = variant.getPlayerRank();
								long numScores = variant.getNumScores();
								// Called once for each variant that passes the filter. When the
								// player has no entry, it is never called.
								onRequestScoreFinished((int) rawScore, (int) rank,
										(int) numScores);
							}
						}
					}
				});
	}

	private native void onCreate(Activity activity, Bundle status);

	private native void onRequestScoreFinished(int current, int rank,
			int maxscore);

	private native void onAuthActionFinished(boolean status, String playerid);
}
