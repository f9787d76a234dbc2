/*
 * Drives the game screen under Robolectric by opening it the way the menu's Start button does.
 * Touches are sent to the window at screen points, so they land on whatever view sits there. Time
 * only moves in 15 ms main-looper steps, which keeps the column animation and the round's timers
 * in step. The tests check scoring, the score colours, the round's progress and end, the end
 * dialog's buttons and the saved high score per difficulty. A tile is found by its layout
 * position, never by a view id, so the helpers depend on how the board is laid out.
 */
package com.torrerex.perfectpianomagictiles;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /**
     * Column container ids, searched in this order by tile() and counted in the board test.
     */
    private static final int[] COLUMNS = {R.id.l_one, R.id.l_two, R.id.l_three, R.id.l_four};
    private Application app;
    /**
     * Kept after openGame so a test can resume the menu once the game has finished and read the
     * high score it shows again.
     */
    private ActivityController<MainMenu> menu;

    @Before
    public void setUp() {
        Start.setUpMediaPlayer();
        app = RuntimeEnvironment.getApplication();
    }

    // opens GamePlay as the menu's Start button does, with the menu's saved choices
    private GamePlay openGame(boolean limited, String carriedScore) {
        // True selects a limited round. The menu reads this on launch, so it must be written
        // before the menu is built.
        app.getSharedPreferences("gameType", 0).edit().putBoolean("gameType", limited).commit();
        // With hasRated set, the menu shows no rating prompt, so the latest dialog in a game test
        // is always the game's own.
        app.getSharedPreferences("hasRated", 0).edit().putBoolean("hasRated", true).commit();
        menu = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenuTest.press(menu.get().findViewById(R.id.start_btn));
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        if (carriedScore != null) {
            intent.putExtra("score", carriedScore);
        }
        // Pausing the menu stops its music service, as it would when the game comes to the front.
        menu.pause();
        GamePlay game = Robolectric.buildActivity(GamePlay.class, intent).setup().get();
        // Lets the board's opening work settle before the frame clock is frozen.
        idle(1100);
        // from here on, the round's time passes only as a test lets it
        ShadowChoreographer.setPaused(true);
        return game;
    }

    // frame by frame, so that the columns' animation runs along with the clock
    private static void idle(long millis) {
        // Each step lasts at most 15 ms and the last step is cut to the remainder. For example,
        // idle(40) runs steps of 15, 15 and 10 ms.
        for (long passed = 0; passed < millis; passed += 15) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, millis - passed)));
        }
    }

    // the tile that was added index-th: tile i sits i tile heights above its column's bottom
    private static View tile(GamePlay game, int index) {
        for (int id : COLUMNS) {
            ViewGroup column = game.findViewById(id);
            for (int i = 0; i < column.getChildCount(); i++) {
                View tile = column.getChildAt(i);
                // Returns null when no tile in any column has the matching margin.
                if (((RelativeLayout.LayoutParams) tile.getLayoutParams()).bottomMargin == index * tile.getHeight()) {
                    return tile;
                }
            }
        }
        return null;
    }

    private static void touch(GamePlay game, float x, float y) {
        View screen = game.getWindow().getDecorView();
        // Down and up at the same point, 10 ms apart, count as a tap and not a drag. Both go to
        // the decor view so normal hit-testing picks the target.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // a frame, after which the click that the touch posted runs
        idle(15);
    }

    private static void touch(GamePlay game, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Aims at the view's centre in screen coordinates, the same space the decor view's touch
        // handling uses.
        touch(game, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    // a touch beside the first tile, on a column where no tile is
    private static void touchEmptyColumn(GamePlay game) {
        float[] point = besideTheFirstTile(game);
        touch(game, point[0], point[1]);
    }

    private static float[] besideTheFirstTile(GamePlay game) {
        View first = tile(game, 0);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        // If the first tile's left edge is in the left half of the screen, the point is 2.5 tile
        // widths right of that edge, the middle of the column two places over. Otherwise it is the
        // middle of the leftmost column. With a 400 px screen and 100 px tiles, a tile at 0 gives
        // x = 250 and a tile at 300 gives x = 50. Either way the point is at the tile's height and
        // in a different column.
        float x = at[0] < game.getWindow().getDecorView().getWidth() / 2 ? at[0] + first.getWidth() * 2.5f : first.getWidth() / 2f;
        return new float[]{x, at[1] + first.getHeight() / 2f};
    }

    private static int score(GamePlay game) {
        // The score view holds a plain integer, so any other text makes parseInt throw.
        return Integer.parseInt(((TextView) game.findViewById(R.id.score)).getText().toString());
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Idling runs the work the click posted, such as starting an activity or dismissing the
        // dialog.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void boardStartsOnTheFirstTileAndScrollsForTheDifficultysTime() {
        GamePlay game = openGame(true, null);
        int tiles = 0;
        for (int id : COLUMNS) {
            tiles += ((ViewGroup) game.findViewById(id)).getChildCount();
        }
        // The board is built in full at open, with 100 tiles spread over the four columns.
        assertEquals(100, tiles);
        assertEquals("TAP TO\nSTART", ((TextView) ((ViewGroup) tile(game, 0)).getChildAt(0)).getText().toString());

        touch(game, tile(game, 0));
        // At medium the round lasts 25000 ms, as the next-round intent shows. So 12600 ms is just
        // past half and progress reads 50 of 100, with no end dialog yet.
        idle(12600);
        ProgressBar progress = game.findViewById(R.id.game_progress);
        assertEquals(100, progress.getMax());
        assertEquals(50, progress.getProgress());
        assertNull(ShadowDialog.getLatestDialog());
        // A further 12500 ms runs the round out, so progress reaches its maximum and the end
        // dialog shows.
        idle(12500);
        assertEquals(100, progress.getProgress());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSecondTapOnTheStartTileStartsNoSecondRound() {
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        touch(game, tile(game, 0));
        idle(600);
        // One round moves progress 1 in 100 per 250 ms at medium, so about 600 ms gives 2. A
        // second round started by the second tap would have pushed it past that.
        assertEquals(2, ((ProgressBar) game.findViewById(R.id.game_progress)).getProgress());
    }

    @Test
    public void touchingATileDimsItAndScores() {
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        int before = score(game);

        for (int index = 1; index <= 3; index++) {
            touch(game, tile(game, index));
            // A touched tile drops to 0.2 alpha and adds exactly one point. Touching tile 3 again
            // afterwards leaves the score unchanged.
            assertEquals(0.2f, tile(game, index).getAlpha(), 0);
            assertEquals(before + index, score(game));
        }
        touch(game, tile(game, 3));
        assertEquals(before + 3, score(game));
    }

    @Test
    public void aTileThatScrollsPastUntouchedLosesAPoint() {
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        int before = score(game);
        // About 510 ms is enough for the first unplayed tile to scroll past, which costs one point
        // and turns the score red.
        idle(510);
        assertEquals(before - 1, score(game));
        assertEquals(Color.RED, ((TextView) game.findViewById(R.id.score)).getCurrentTextColor());
    }

    @Test
    public void scoreTurnsYellowOnlyPastTheSavedHighScore() {
        app.getSharedPreferences("gameScoreMedium", 0).edit().putString("gameScoreMedium", "2").commit();
        GamePlay game = openGame(true, null);
        TextView score = game.findViewById(R.id.score);
        touch(game, tile(game, 0));
        // The score stays green while it is at or below the saved high score of 2. One more tile
        // takes it to 3, past 2, and the colour turns yellow.
        for (int index = 1; score(game) < 2; index++) {
            touch(game, tile(game, index));
            assertEquals(Color.GREEN, score.getCurrentTextColor());
        }
        touch(game, tile(game, 3));
        assertEquals(Color.YELLOW, score.getCurrentTextColor());
    }

    @Test
    public void touchingAColumnOutsideTheTilesEndsTheRoundAndSavesTheHighScore() {
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        touch(game, tile(game, 1));
        int score = score(game);
        touchEmptyColumn(game);
        // The end dialog shows after a delay, so 1300 ms is waited before it is read.
        idle(1300);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(String.valueOf(score), dialogText(R.id.score_tv));
        assertEquals("MEDIUM", dialogText(R.id.difficulty_tv));
        assertEquals("LIMITED", dialogText(R.id.type_tv));
        assertEquals(app.getString(R.string.play_again), dialogText(R.id.play_again));
        // No medium high score was saved before, so the round's score is stored as the new one.
        assertEquals(String.valueOf(score), app.getSharedPreferences("gameScoreMedium", 0).getString("gameScoreMedium", ""));

        click(R.id.main_menu);
        assertTrue(game.isFinishing());
        // Resuming the menu makes it read the saved high score again, so the new one shows without
        // a relaunch.
        menu.resume();
        assertEquals(String.valueOf(score), ((TextView) menu.get().findViewById(R.id.high_score)).getText().toString());
    }

    @Test
    public void backBeforeTheEndDialogShowsLeavesNoDialog() {
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        touchEmptyColumn(game);
        // Back is pressed inside the delay before the dialog. The activity then finishes and the
        // delayed dialog never appears.
        game.onBackPressed();
        idle(1300);
        assertTrue(game.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHighScoreIsSavedOnlyWhenBeaten() {
        app.getSharedPreferences("gameScoreMedium", 0).edit().putString("gameScoreMedium", "50").commit();
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        touch(game, tile(game, 1));
        touchEmptyColumn(game);
        idle(1300);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A lower score leaves the saved 50 in place.
        assertEquals("50", app.getSharedPreferences("gameScoreMedium", 0).getString("gameScoreMedium", ""));
    }

    @Test
    public void aColumnTouchedBeforeTheRoundStartsEndsNothing() {
        GamePlay game = openGame(true, null);
        // Before the start tile is touched, a touch on an empty column is ignored. The round can
        // still start normally afterwards.
        touchEmptyColumn(game);
        idle(1300);
        assertNull(ShadowDialog.getLatestDialog());

        touch(game, tile(game, 0));
        idle(600);
        assertTrue(((ProgressBar) game.findViewById(R.id.game_progress)).getProgress() > 0);
    }

    @Test
    public void aSwipeOnTheBoardDoesNotScrollIt() {
        GamePlay game = openGame(true, null);
        View board = game.findViewById(R.id.sv);
        int scrollY = board.getScrollY();
        float[] point = besideTheFirstTile(game);
        View screen = game.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // A 200 px drag ends at the same point it would end on a scrolling view. The unchanged
        // scrollY shows the board ignores it.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, point[0], point[1] + 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, point[0], point[1] + 200, 0));
        idle(15);
        assertEquals(scrollY, board.getScrollY());
    }

    @Test
    public void endlessNextRoundCarriesTheScore() {
        GamePlay game = openGame(false, "150");
        touch(game, tile(game, 0));
        // 25100 ms is medium's 25000 ms round plus a margin, so the round ends by running out of
        // time.
        idle(25100);

        assertEquals(app.getString(R.string.next_round), dialogText(R.id.play_again));
        String score = dialogText(R.id.score_tv);
        assertTrue(Integer.parseInt(score) > 0);
        click(R.id.play_again);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), next.getComponent().getClassName());
        // In endless mode the dialog's score string is passed on unchanged to the next GamePlay,
        // along with the same round length and mode.
        assertEquals(score, next.getStringExtra("score"));
        assertEquals(25000, next.getIntExtra("difficultyLevel", 0));
        assertEquals(false, next.getBooleanExtra("isLimited", true));
        assertTrue(game.isFinishing());
    }

    @Test
    public void limitedPlayAgainStartsAgainFromZero() {
        GamePlay game = openGame(true, "150");
        touch(game, tile(game, 0));
        idle(25100);

        assertEquals(app.getString(R.string.play_again), dialogText(R.id.play_again));
        click(R.id.play_again);
        Intent next = shadowOf(game).getNextStartedActivity();
        // In limited mode, play again always starts from "0", whatever score was carried in.
        assertEquals("0", next.getStringExtra("score"));
        assertEquals(true, next.getBooleanExtra("isLimited", false));
    }

    @Test
    public void endDialogSharesAndPlaysAgain() {
        GamePlay game = openGame(true, null);
        touch(game, tile(game, 0));
        touchEmptyColumn(game);
        idle(1300);

        click(R.id.share_btn);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's store page path, using the package name as its id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.torrerex.perfectpianomagictiles"));

        click(R.id.play_again);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("score"));
        assertEquals("medium", next.getStringExtra("difficultyLevelText"));
        assertTrue(game.isFinishing());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void helpersAnimateAndConvertSizes() {
        View view = new View(app);
        Utility.SlideUP(view, app);
        assertNotNull(view.getAnimation());
        view.clearAnimation();
        Utility.SlideDown(view, app);
        assertNotNull(view.getAnimation());

        assertEquals(15f, GamePlay.convertDpToPixel(10, app), 0);
        assertEquals(10f, GamePlay.convertPixelsToDp(15, app), 0);
    }
}
