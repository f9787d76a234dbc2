/*
 * Launches the main menu under Robolectric and checks that it restores saved choices, cycles and
 * saves the game type and difficulty, and shows each difficulty's saved high score. It also checks
 * that the rating prompt appears until the user rates, and that the store, share, channel and
 * music buttons send the right intents or start and stop the right service. Every setting is
 * written to shared preferences before launch, because the menu reads them when it is created.
 */
package com.torrerex.perfectpianomagictiles;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Web form of the store link. It is used when no app can open the market: link, and it ends
     * the shared text.
     */
    private static final String STORE_WEB_PAGE = "http://play.google.com/store/apps/details?id=com.torrerex.perfectpianomagictiles";
    private Application app;

    @Before
    public void setUp() {
        Start.setUpMediaPlayer();
        app = RuntimeEnvironment.getApplication();
    }

    private MainMenu launch() {
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    // the buttons that listen to touches act on ACTION_DOWN and ACTION_UP
    static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    private String text(MainMenu menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button on the rating prompt, which the menu shows at launch until hasRated is
     * saved.
     */
    private void clickRatingButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchRestoresTheSavedChoicesAndStartsTheMusic() {
        app.getSharedPreferences("gameType", 0).edit().putBoolean("gameType", false).commit();
        app.getSharedPreferences("difficultyLvl", 0).edit().putString("difficultyLvl", "Hard").commit();
        app.getSharedPreferences("gameScoreHard", 0).edit().putString("gameScoreHard", "7").commit();
        MainMenu menu = launch();

        assertEquals("Endless", text(menu, R.id.game_type_tv));
        assertEquals("Hard", text(menu, R.id.difficulty_lvl));
        assertEquals("7", text(menu, R.id.high_score));
        assertEquals(ColorTilesBackgroundAudioService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        press(menu.findViewById(R.id.start_btn));
        Intent game = shadowOf(menu).getNextStartedActivity();
        // Hard gives a round length of 20000 ms. In startButtonOpensGamePlayWithTheChoices, medium
        // gives 25000 ms.
        assertEquals(20000, game.getIntExtra("difficultyLevel", 0));
        assertFalse(game.getBooleanExtra("isLimited", true));
    }

    @Test
    public void ratingPromptSureSavesHasRatedAndOpensTheStore() {
        MainMenu menu = launch();
        clickRatingButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(app.getSharedPreferences("hasRated", 0).getBoolean("hasRated", false));
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torrerex.perfectpianomagictiles", store.getData().toString());
    }

    @Test
    public void ratingPromptLaterOnlyClosesItAndComesBackUntilRated() {
        MainMenu menu = launch();
        clickRatingButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Later saves nothing, so the next launch asks again.
        assertFalse(app.getSharedPreferences("hasRated", 0).getBoolean("hasRated", false));

        // Resetting the dialog record means getLatestDialog reflects only the next launch.
        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        app.getSharedPreferences("hasRated", 0).edit().putBoolean("hasRated", true).commit();
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storeLinksFallBackToTheWebPageWhenNoStoreAppAnswers() {
        // With activity checking on, starting an intent that no activity resolves fails. Only the
        // web page is registered, so the market: link fails and the menu must fall back to the web
        // page.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_PAGE)), browser);
        MainMenu menu = launch();

        menu.findViewById(R.id.rateUsBtn).performClick();
        assertEquals(STORE_WEB_PAGE, shadowOf(menu).getNextStartedActivity().getData().toString());

        // The rating prompt's Sure button falls back the same way as the rate button.
        clickRatingButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_WEB_PAGE, shadowOf(menu).getNextStartedActivity().getData().toString());
    }

    @Test
    public void gameTypeButtonTogglesAndSaves() {
        MainMenu menu = launch();
        Button gameType = menu.findViewById(R.id.game_type_tv);

        press(gameType);
        assertEquals("Endless", gameType.getText().toString());
        assertFalse(app.getSharedPreferences("gameType", 0).getBoolean("gameType", true));

        press(gameType);
        assertEquals("Limited", gameType.getText().toString());
        assertTrue(app.getSharedPreferences("gameType", 0).getBoolean("gameType", false));
    }

    @Test
    public void difficultyButtonCyclesWithEachDifficultysHighScore() {
        // The difficulty button cycles Medium, Hard, Insane, Easy and back to Medium. Each level
        // gets its own saved score so a wrong lookup would show.
        String[][] cycle = {{"Hard", "gameScoreHard", "30"}, {"Insane", "gameScoreInsane", "40"},
                {"Easy", "gameScoreEasy", "10"}, {"Medium", "gameScoreMedium", "20"}};
        for (String[] level : cycle) {
            app.getSharedPreferences(level[1], 0).edit().putString(level[1], level[2]).commit();
        }
        MainMenu menu = launch();
        // With nothing saved for difficultyLvl the menu starts on Medium, so Medium's score shows
        // first.
        assertEquals("20", text(menu, R.id.high_score));

        for (String[] level : cycle) {
            press(menu.findViewById(R.id.difficulty_lvl));
            assertEquals(level[0], app.getSharedPreferences("difficultyLvl", 0).getString("difficultyLvl", ""));
            // The button shows the level in upper case, while the preference keeps the mixed-case
            // name.
            assertEquals(level[0].toUpperCase(), text(menu, R.id.difficulty_lvl));
            assertEquals(level[2], text(menu, R.id.high_score));
        }
    }

    @Test
    public void musicButtonStopsAndStartsTheMusic() {
        MainMenu menu = launch();
        Button music = menu.findViewById(R.id.musicBtn);
        // Launching already started the service once, so clearing the record makes the later check
        // see only the restart.
        shadowOf(app).clearStartedServices();

        music.performClick();
        assertFalse(app.getSharedPreferences("music", 0).getBoolean("music", true));
        assertEquals(ColorTilesBackgroundAudioService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A red-pink colour marks music off and a cyan colour marks it on.
        assertEquals(Color.parseColor("#ee5d64"), music.getCurrentTextColor());

        music.performClick();
        assertTrue(app.getSharedPreferences("music", 0).getBoolean("music", false));
        assertEquals(ColorTilesBackgroundAudioService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Color.parseColor("#35e2f2"), music.getCurrentTextColor());
    }

    @Test
    public void rateButtonOpensTheStoreAndThanks() {
        MainMenu menu = launch();
        menu.findViewById(R.id.rateUsBtn).performClick();

        assertEquals("market://details?id=com.torrerex.perfectpianomagictiles",
                shadowOf(menu).getNextStartedActivity().getData().toString());
        assertEquals("Thank you for showing interest in rating our application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonOpensAChooserWithTheStoreLink() {
        MainMenu menu = launch();
        menu.findViewById(R.id.shareBtn).performClick();

        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE_WEB_PAGE));
    }

    @Test
    public void youtubeButtonOpensTheChannel() {
        MainMenu menu = launch();
        menu.findViewById(R.id.youtubeBtn).performClick();

        assertEquals("https://www.youtube.com/channel/CHANNEL_ID",
                shadowOf(menu).getNextStartedActivity().getData().toString());
        assertEquals("Subscribe to our channel and always stay updated!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startButtonOpensGamePlayWithTheChoices() {
        MainMenu menu = launch();
        press(menu.findViewById(R.id.start_btn));

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), intent.getComponent().getClassName());
        // With nothing saved, the menu defaults to medium (25000 ms) and limited.
        assertEquals(25000, intent.getIntExtra("difficultyLevel", 0));
        assertEquals("medium", intent.getStringExtra("difficultyLevelText"));
        assertTrue(intent.getBooleanExtra("isLimited", false));
        GamePlay game = Robolectric.buildActivity(GamePlay.class, intent).setup().get();
        // GamePlay shows the choices it receives in the intent extras.
        assertEquals("medium", ((TextView) game.findViewById(R.id.difficulty)).getText().toString());
        assertEquals("Limited", ((TextView) game.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void adsRunThroughTheStandInWithoutFilling() {
        MainMenu menu = launch();
        // Clicks repeat up to 200 times until the menu logs that it is loading an interstitial, so
        // the test does not depend on how many clicks the menu waits for. The failure callback
        // must then have logged.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("Loading Interstitial..").isEmpty(); i++) {
            menu.findViewById(R.id.musicBtn).performClick();
        }
        assertFalse(ShadowLog.getLogsForTag("onAdFailedToLoad").isEmpty());

        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("loading RewardedVideo").isEmpty(); i++) {
            // Start presses likewise repeat until the rewarded video load is logged.
            press(menu.findViewById(R.id.start_btn));
        }
        assertFalse(ShadowLog.getLogsForTag("loading RewardedVideo").isEmpty());
    }
}
