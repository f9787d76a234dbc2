/*
 * Runs one round of a falling-tiles tapping game inside an Activity. onCreate reads the round
 * settings from the launching Intent and builds 100 tile views. Each tile goes into one of four
 * column layouts chosen at random, stacked upward from the bottom. The first tap on the bottom
 * tile starts an AnimatorSet that slides all four columns down over animationTime milliseconds.
 * Meanwhile one delayed Handler task per tile fires at a fixed interval; it penalises and dims an
 * untapped tile, then removes that tile, while a tap dims a tile and adds a point. Pressing bare
 * column area cancels the animation and ends the game, and letting the animation finish clears the
 * round; both paths reach callGameOver, which keeps a per-difficulty best score in
 * SharedPreferences and shows a dialog that restarts or closes the Activity, with score,
 * gameStatus, tilesViews and handlerList shared by all these callbacks.
 */
package com.torrerex.perfectpianomagictiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class GamePlay extends Activity {

    /**
     * The four column containers. Each tile is added to the one picked by its random column index,
     * and all four are animated together.
     */
    private RelativeLayout l_one, l_two, l_three, l_four;
    private TextView scoreText, type, difficulty;
    private LinearLayout game_view;
    /**
     * Holds the columns. Scrolling by the user is turned off in initialize, and the code only ever
     * scrolls it to the bottom once the tiles are laid out.
     */
    private LockableScrollView sv;
    /**
     * The running column animation. It is null before the first tap and after a column press has
     * cancelled it, which makes the column touch listeners cancel only once.
     */
    private AnimatorSet animSetXY;
    /**
     * disable_touch is an overlay. Before the start it covers everything except the bottom tile
     * row, and after the round ends it covers the whole screen.
     */
    private RelativeLayout game_play_rl, disable_touch;
    private String difficultyLevelText;
    private Intent playbackServiceIntent;
    /**
     * handler is reassigned by several methods for one-off delayed tasks. Only the copies kept in
     * handlerList can be cancelled later.
     */
    private Handler mHandler, handler;
    private MediaPlayer btnSound;
    /**
     * singleTileHeight is a quarter of the display height, so four tile rows fill the screen.
     * difficultyLevel is the round duration in milliseconds taken from the Intent.
     */
    private int singleTileHeight, deviceWidth, deviceHeight, difficultyLevel;
    /**
     * Background palette. addTiles picks one of these four at random for every tile except the
     * first.
     */
    private String[] colorCodes = {"#ec454d", "#acc046", "#fcbd5d", "#c5559e"};
    private String[] colorNames = {"Green", "Blue", "Red", "Orange"};
    private ArrayList<String> listColorCodes, listColorNames;
    /**
     * Every tile in creation order. Index i is the tile i rows above the bottom, and the i-th task
     * posted by startCounter handles index i-1.
     */
    private ArrayList<View> tilesViews;
    /**
     * One Handler per tile task, stored at the tile's index, so showCustomDialog can cancel the
     * tasks for tiles not yet reached.
     */
    private ArrayList<Handler> handlerList;
    /**
     * addedTiles is the tile count per round and the progress bar maximum. animationTime is
     * replaced by difficultyLevel in initialize; at the default 19000 ms one tile row passes every
     * 19000 / 100 = 190 ms.
     */
    private int addedTiles = 100, score = 0, animationTime = 19000;
    private Rect outRect = new Rect();
    private int[] location = new int[2];
    /**
     * Counts how many tiles in a row, after the first, have landed in the same column as the one
     * before. It returns to 0 whenever the column changes.
     */
    private int sameColumn = 0;
    private boolean isMusicOn;
    /**
     * isFirstTile makes sure the animation is started only once, whichever start path fires first.
     */
    private Boolean isFirstTile = true, isLimited = true;
    private Dialog dialog;
    private InterstitialAd mInterstitial;
    private SharedPreferences sp;
    private RelativeLayout[] columns;
    private RelativeLayout loading_img;
    /**
     * countTile counts tiles already removed by startCounter tasks, and showCustomDialog reads it.
     * gameProgress counts tasks that ran while the game was still running and drives the progress
     * bar.
     */
    int countTile = 0, gameProgress = 0;
    private MaterialProgressBar game_progress;
    private int countAnim = 0;
    /**
     * Holds one of "isRunning", "GameOver" or "RoundCleared". Every check compares it
     * case-insensitively.
     */
    private String gameStatus = "isRunning";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_play);
        // initialize must run before addTiles, because addTiles reads singleTileHeight, columns,
        // listColorCodes and tilesViews, which initialize sets up.
        initialize();
        addTiles(addedTiles);
        initInterstitial();

    }

    /**
     * Creates the given number of tiles. Each tile is a full-width RelativeLayout one tile high,
     * placed i rows above its column's bottom and added to one of four random columns. Consecutive
     * tiles that land in the same column get shared hit-testing, so one touch on the run can score
     * any tile in it.
     */
    private void addTiles(int tiles) {
        // Starts at -1 so that the first tile can never count as a repeat of the previous column.
        int lastRandomColumn = -1;
        Random rand = new Random();
        for (int i = 0; i < tiles; i++) {
            // Only randColor chooses the background; it indexes the four palette entries 0 to 3.
            int randColor = rand.nextInt(4);
            int randColorBG = rand.nextInt(4);
            int randColumn = rand.nextInt(4);

            RelativeLayout view = new RelativeLayout(GamePlay.this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, singleTileHeight);
            // The bottom margin lifts tile i by i rows. With a 1920 px display the tile height is
            // 480, so tile 3 gets a bottom margin of 1440 px.
            layoutParams.setMargins(0, 0, 0, i * singleTileHeight);
            // Aligning to the parent's bottom is what makes the bottom margins stack tiles upward
            // inside each column.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            view.setLayoutParams(layoutParams);

            TextView tv = new TextView(GamePlay.this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Tile 0 is always the neutral grey start tile with the "TAP TO START" text; every
            // other tile takes a palette colour.
            if (i == 0) {
                tv.setText("TAP TO\nSTART");
                view.setBackgroundColor(Color.parseColor("#d2d8de"));
            } else {
                view.setBackgroundColor(Color.parseColor(listColorCodes.get(randColor)));
            }
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            view.addView(tv);
            view.invalidate();
            view.requestLayout();
            tilesViews.add(view);

            // Every tile first gets a do-nothing click listener, which makes it clickable. The run
            // branches below replace it on tiles that share a column.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            // The column repeats, so this tile extends a vertical run. lastRandomColumn is left
            // unchanged, so longer runs keep counting. When sameColumn goes past 6, no branch
            // below matches, and this tile keeps only the empty click listener.
            if (randColumn == lastRandomColumn) {
                sameColumn++;
                final int finalI = i;
                // Run of two, tiles finalI-1 and finalI. Each gets a click listener that scores
                // once while opaque, and the run's bottom tile gets a touch listener that
                // hit-tests both. Example: tiles 5, 6 and 7 all in column 2; at i=6 this wires
                // tiles 5 and 6, and at i=7 the next branch rewires 5, 6 and 7, replacing tile 5's
                // listener.
                if (sameColumn == 1) {
                    tilesViews.get(finalI - sameColumn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a fully opaque tile scores. Dimming it to 0.2 turns repeat taps
                            // into no-ops, and startCounter dims missed tiles in the same way.
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    // The touch listener is set on the run's bottom tile and returns false, so the
                    // event still goes on to that tile's own click handling.
                    tilesViews.get(finalI - sameColumn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setTouchEventsForTiles(event, finalI, 1);
                            return false;
                        }
                    });
                } else if (sameColumn == 2) {
                    // Run of three, tiles finalI-2 to finalI, wired the same way. This replaces
                    // the listeners set when the run had two tiles.
                    tilesViews.get(finalI - sameColumn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - sameColumn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setTouchEventsForTiles(event, finalI, 2);
                            return false;
                        }
                    });
                } else if (sameColumn == 3) {
                    // Run of four, tiles finalI-3 to finalI. The bottom tile's touch listener now
                    // hit-tests all four.
                    tilesViews.get(finalI - sameColumn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - sameColumn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setTouchEventsForTiles(event, finalI, 3);
                            return false;
                        }
                    });
                } else if (sameColumn == 4) {
                    // Run of five, tiles finalI-4 to finalI.
                    tilesViews.get(finalI - sameColumn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - sameColumn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setTouchEventsForTiles(event, finalI, 4);
                            return false;
                        }
                    });
                } else if (sameColumn == 5) {
                    // Run of six, tiles finalI-5 to finalI.
                    tilesViews.get(finalI - sameColumn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - sameColumn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setTouchEventsForTiles(event, finalI, 5);
                            return false;
                        }
                    });
                } else if (sameColumn == 6) {
                    // Run of seven, tiles finalI-6 to finalI. This is the longest run that gets
                    // shared hit-testing.
                    tilesViews.get(finalI - sameColumn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 5).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                        }
                    });
                    tilesViews.get(finalI - sameColumn).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            setTouchEventsForTiles(event, finalI, 6);
                            return false;
                        }
                    });
                }
            } else {
                // This tile starts a new column, so it gets its own touch listener. A later repeat
                // in the same column may replace that listener with the run hit-test.
                if (i == 0) {
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only an ACTION_DOWN while isFirstTile is still true starts the
                            // round. Clearing the flag stops later touches from restarting the
                            // animation, and hiding the overlay opens the whole board to taps.
                            if (event.getAction() == MotionEvent.ACTION_DOWN && isFirstTile) {
                                v.setAlpha(.2f);
                                startAnimation();
                                isFirstTile = false;
                                disable_touch.setVisibility(RelativeLayout.GONE);
                                disable_touch.setEnabled(false);
                            }
                            return false;
                        }
                    });
                } else {
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Any touch action, not only ACTION_DOWN, counts here; the alpha check
                            // keeps it to a single point per tile.
                            if (v.ALPHA.get(v).floatValue() == 1) {
                                v.setAlpha(.2f);
                                increaseScore();
                            }
                            return false;
                        }
                    });
                }
                // Remember the new column and reset the run length, so the next tile is compared
                // against this one.
                lastRandomColumn = randColumn;
                sameColumn = 0;
            }


            // The tile is added only after its listeners are wired. Index 0 to 3 maps to l_one to
            // l_four through columns.
            columns[randColumn].addView(view);


            // After the last tile, relayout the columns and the scroll view so that the scroll to
            // the bottom uses the final content height.
            if (i == tiles - 1) {
                l_one.requestLayout();
                l_two.requestLayout();
                l_three.requestLayout();
                l_four.requestLayout();
                sv.invalidate();
                sv.requestLayout();
                // This listener is not removed here, so every later layout pass also posts a
                // scroll to the bottom, which keeps the start tile in view.
                sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Posting defers the scroll until after the current layout pass has
                        // finished.
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
                // Keeps the loading overlay up for one second after the tiles are built, then
                // hides it.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading_img.setVisibility(RelativeLayout.GONE);
                    }
                }, 1000);
            }

        }
    }

    /**
     * Hit-tests the touch point against the run of tiles from finalI down to finalI -
     * sameColumnCount, scoring each opaque tile that contains the point. If the run begins at tile
     * 0, it also starts the round, because the start tile's own listener was replaced.
     */
    private void setTouchEventsForTiles(MotionEvent event, int finalI, int sameColumnCount) {
        // Raw coordinates are relative to the screen, which matches the getLocationOnScreen offset
        // used in isViewInBounds.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // The bound is inclusive, so it covers sameColumnCount + 1 tiles. For a run of three, that
        // means i = 0, 1, 2.
        for (int i = 0; i <= sameColumnCount; i++) {
            if (isViewInBounds(tilesViews.get(finalI - i), x, y)) {
                if (i == 0) {
                    // The event is forwarded to the run's newest tile, finalI, so that tile's own
                    // listeners see it. If its click listener has already dimmed it, the alpha
                    // check below skips a second point.
                    tilesViews.get(finalI).dispatchTouchEvent(event);
                }
                if (View.ALPHA.get(tilesViews.get(finalI - i)).floatValue() == 1) {
                    tilesViews.get(finalI - i).setAlpha(.2f);
                    increaseScore();
                }
            }
        }
        // The run's bottom tile is tile 0, whose start listener was overwritten when the run
        // formed, so the round is started here instead. This fires on any touch action, not only
        // ACTION_DOWN.
        if (finalI - sameColumnCount == 0 && isFirstTile) {
            startAnimation();
            isFirstTile = false;
            disable_touch.setVisibility(RelativeLayout.GONE);
            disable_touch.setEnabled(false);
        }
    }

    /**
     * Moves all four columns' y to addedTiles * singleTileHeight with a linear interpolator. With
     * 100 tiles of 480 px that is 48000 px over animationTime, so one tile row passes every
     * animationTime / addedTiles ms, the same spacing startCounter uses.
     */
    private void startAnimation() {
        ObjectAnimator animYOne = ObjectAnimator.ofFloat(l_one, "y", addedTiles * singleTileHeight);
        ObjectAnimator animYTwo = ObjectAnimator.ofFloat(l_two, "y", addedTiles * singleTileHeight);
        ObjectAnimator animYThree = ObjectAnimator.ofFloat(l_three, "y", addedTiles * singleTileHeight);
        ObjectAnimator animYFour = ObjectAnimator.ofFloat(l_four, "y", addedTiles * singleTileHeight);

        animSetXY = new AnimatorSet();
        // The duration set on the AnimatorSet applies to each of the four child animators.
        animSetXY.setDuration(animationTime);
        animSetXY.setInterpolator(new LinearInterpolator());
        animSetXY.playTogether(animYOne, animYTwo, animYThree, animYFour);
        animSetXY.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The status is set before callGameOver so that showCustomDialog takes its
                // GameOver branch, and so the onAnimationEnd that Android calls after a cancel
                // sees it.
                gameStatus = "GameOver";
                callGameOver(gameStatus);
                Log.i("onAnimationCancel", gameStatus);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.i("onAnimationEnd", gameStatus);
                // Because a cancelled animation also reaches onAnimationEnd, this check stops a
                // lost round from being reported as cleared.
                if (!gameStatus.equalsIgnoreCase("GameOver")) {
                    gameStatus = "RoundCleared";
                    callGameOver(gameStatus);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.i("addedTiles#", "" + addedTiles);
                // The per-tile timers start with the animation itself, so their delays stay lined
                // up with the column movement.
                startCounter();
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });
        animSetXY.start();
    }

    /**
     * Posts one delayed task per tile. Task i fires (animationTime / addedTiles) * i ms after the
     * start: at 19000 ms that is 190 ms for tile 1 and 19000 ms for tile 100. Integer division
     * drops the remainder, so with 19050 ms the last task still fires at 19000.
     */
    private void startCounter() {
        try {
            for (int i = 1; i <= addedTiles; i++) {
                final int finalI = i;
                handler = new Handler();
                // The Handler is stored at index i-1, the same index as its tile, so
                // showCustomDialog can cancel the tasks of tiles not yet reached by index.
                handlerList.add(i - 1, handler);

                // each tile is dimmed (and counted as missed if untouched) and removed once it has scrolled past
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Missed-tile penalties and progress apply only while the round is
                        // running. After game over, the tasks that remain only remove views.
                        if (gameStatus.equalsIgnoreCase("isRunning")) {
                            if (View.ALPHA.get(tilesViews.get(finalI - 1)).floatValue() == 1) {
                                tilesViews.get(finalI - 1).setAlpha(.2f);
                                decreaseScore();
                            }
                            gameProgress++;
                            game_progress.setProgress(gameProgress);
                        }
                        ((ViewManager) tilesViews.get(finalI - 1).getParent()).removeView(tilesViews.get(finalI - 1));
                        countTile++;
                    }
                }, (animationTime / addedTiles) * (i));
            }
        } catch (Exception ex) {
            // If the loop throws, the remaining tiles get no task; the stack trace is printed and
            // the round goes on.
            ex.printStackTrace();
        }

    }

    /**
     * Locks the board and shows the result dialog. It then compares score with this difficulty's
     * stored best and colours the score text. The dialog reads that colour while it is being
     * built, so it sees the colour left by increaseScore or decreaseScore, not the one set below.
     */
    private void callGameOver(String status) {
        gameStatus = status;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero margins remove the bottom gap set in initialize, so the overlay now blocks touches
        // across the whole screen.
        layoutParams.setMargins(0, 0, 0, 0);
        disable_touch.setLayoutParams(layoutParams);
        disable_touch.setVisibility(RelativeLayout.VISIBLE);
        disable_touch.setEnabled(true);
        showCustomDialog();

        // Each difficulty has its own preference file and key. A difficulty text other than these
        // four stores nothing.
        if (difficultyLevelText.equalsIgnoreCase("easy")) {
            sp = getSharedPreferences("gameScoreEasy", MODE_PRIVATE);
            String gameScoreEasy = sp.getString("gameScoreEasy", "0");
            Log.i("gameScoreEasy", "High Score!" + gameScoreEasy);
            // The best score is kept as decimal text with a default of "0". With a stored "12": a
            // score of 15 saves "15" and turns yellow, 12 turns yellow without saving, and 9 turns
            // black.
            if (Integer.parseInt(gameScoreEasy) < score) {
                sp = getSharedPreferences("gameScoreEasy", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // scoreText always holds String.valueOf(score), so the saved text is the same
                // number as score. commit writes it synchronously.
                editor.putString("gameScoreEasy", scoreText.getText().toString());
                editor.commit();
                Log.i("gameScoreEasy", "New High Score!" + scoreText.getText().toString());
                scoreText.setTextColor(Color.YELLOW);
            } else if (Integer.parseInt(gameScoreEasy) == score) {
                scoreText.setTextColor(Color.YELLOW);
            } else
                scoreText.setTextColor(Color.BLACK);
        } else if (difficultyLevelText.equalsIgnoreCase("medium")) {
            sp = getSharedPreferences("gameScoreMedium", MODE_PRIVATE);
            String gameScoreMedium = sp.getString("gameScoreMedium", "0");
            Log.i("gameScoreMedium", "High Score!" + gameScoreMedium);
            if (Integer.parseInt(gameScoreMedium) < score) {
                sp = getSharedPreferences("gameScoreMedium", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("gameScoreMedium", scoreText.getText().toString());
                editor.commit();
                Log.i("gameScoreMedium", "New High Score!" + scoreText.getText().toString());
                scoreText.setTextColor(Color.YELLOW);
            } else if (Integer.parseInt(gameScoreMedium) == score) {
                scoreText.setTextColor(Color.YELLOW);
            } else
                scoreText.setTextColor(Color.BLACK);
        } else if (difficultyLevelText.equalsIgnoreCase("hard")) {
            sp = getSharedPreferences("gameScoreHard", MODE_PRIVATE);
            String gameScoreHard = sp.getString("gameScoreHard", "0");
            Log.i("gameScoreHard", "High Score!" + gameScoreHard);
            if (Integer.parseInt(gameScoreHard) < score) {
                sp = getSharedPreferences("gameScoreHard", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("gameScoreHard", scoreText.getText().toString());
                editor.commit();
                Log.i("gameScoreHard", "New High Score!" + scoreText.getText().toString());
                scoreText.setTextColor(Color.YELLOW);
            } else if (Integer.parseInt(gameScoreHard) == score) {
                scoreText.setTextColor(Color.YELLOW);
            } else
                scoreText.setTextColor(Color.BLACK);
        } else if (difficultyLevelText.equalsIgnoreCase("insane")) {
            sp = getSharedPreferences("gameScoreInsane", MODE_PRIVATE);
            String gameScoreInsane = sp.getString("gameScoreInsane", "0");
            Log.i("gameScoreInsane", "High Score!" + gameScoreInsane);
            if (Integer.parseInt(gameScoreInsane) < score) {
                sp = getSharedPreferences("gameScoreInsane", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("gameScoreInsane", scoreText.getText().toString());
                editor.commit();
                Log.i("gameScoreInsane", "New High Score!" + scoreText.getText().toString());
                scoreText.setTextColor(Color.YELLOW);
            } else if (Integer.parseInt(gameScoreInsane) == score) {
                scoreText.setTextColor(Color.YELLOW);
            } else
                scoreText.setTextColor(Color.BLACK);

        }
    }

    /**
     * Reads the display size and the round settings from the Intent, binds the views, and sets up
     * the start overlay and the score labels. It also gives each column a touch listener that ends
     * the round when bare column area is pressed.
     */
    private void initialize() {
        Display display = getWindowManager().getDefaultDisplay();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        playbackServiceIntent = new Intent(this, ColorTilesBackgroundAudioService.class);
        // Four rows fill the display height. For example, 1920 px gives 480 px tiles.
        singleTileHeight = (deviceHeight / 4);
        try {
            // Falls back to 40000 ms when the extra is missing, and that value becomes
            // animationTime. If a step before the assignment throws, animationTime keeps its field
            // default of 19000 ms.
            difficultyLevel = getIntent().getIntExtra("difficultyLevel", 40000);
            isLimited = getIntent().getBooleanExtra("isLimited", isLimited);
            difficultyLevelText = getIntent().getStringExtra("difficultyLevelText");
            Log.d("difficultyLevel", difficultyLevelText);
            animationTime = difficultyLevel;
            Log.i("difficultyLevel", difficultyLevel + "");
            Log.i("difficultyLevelText", difficultyLevelText + "");
            Log.i("isLimited", isLimited + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Typeface appFontGothic = Typeface.createFromAsset(getAssets(), "fonts/gothic.TTF");
        Typeface appFontGothicBold = Typeface.createFromAsset(getAssets(), "fonts/gothic_bold.TTF");

        loading_img = findViewById(R.id.loading_img);
        loading_img.setVisibility(RelativeLayout.VISIBLE);


        l_one = findViewById(R.id.l_one);
        l_two = findViewById(R.id.l_two);
        l_three = findViewById(R.id.l_three);
        l_four = findViewById(R.id.l_four);
        scoreText = findViewById(R.id.score);
        game_view = findViewById(R.id.game_view);
        game_progress = findViewById(R.id.game_progress);
        game_progress.setProgress(gameProgress);
        // The maximum equals the tile count, so each tile task that runs while the game is running
        // advances the bar by one step.
        game_progress.setMax(addedTiles);


        // A score extra, sent as decimal text, carries a previous round's score forward; without
        // it, score stays 0.
        if (getIntent().getExtras().getString("score") != null) {
            String previousScore = getIntent().getExtras().getString("score");
            Log.i("previous score", previousScore);
            score = Integer.parseInt(previousScore);
        }

        disable_touch = findViewById(R.id.disable_touch);
        disable_touch.setVisibility(RelativeLayout.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin leaves one tile row uncovered, so before the start only the bottom
        // row, which holds the start tile, can receive touches.
        layoutParams.setMargins(0, 0, 0, singleTileHeight);
        disable_touch.setLayoutParams(layoutParams);
        disable_touch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("disable_touch", "disable_touch");
            }
        });

        sv = findViewById(R.id.sv);
        // The user cannot scroll; the columns move only through the ObjectAnimators.
        sv.setScrollingEnabled(false);
        game_play_rl = findViewById(R.id.game_play_rl);
        type = findViewById(R.id.type);
        difficulty = findViewById(R.id.difficulty);
        difficulty.setText(difficultyLevelText);
        // showCustomDialog later tests this label text, not isLimited, to decide between next
        // round and play again.
        if (isLimited)
            type.setText("Limited");
        else
            type.setText("Endless");
        type.setTypeface(appFontGothic);
        scoreText.setTypeface(appFontGothicBold);
        difficulty.setTypeface(appFontGothic);
        scoreText.setText(String.valueOf(score));

        listColorCodes = new ArrayList<String>();
        listColorNames = new ArrayList<String>();
        tilesViews = new ArrayList<View>();
        handlerList = new ArrayList<Handler>();

        // addTiles picks background colours from listColorCodes by index, so the list must be
        // filled before it runs.
        for (int i = 0; i < colorCodes.length; i++) {
            listColorCodes.add(colorCodes[i]);
            listColorNames.add(colorNames[i]);
        }

        // The array order fixes how a random index 0 to 3 maps to a column.
        columns = new RelativeLayout[]{l_one, l_two, l_three, l_four};

        l_one.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clickable tiles consume their own touches, so this runs for a press on column
                // area with no tile under it. That press is a miss: the cancel triggers
                // onAnimationCancel, which ends the game, and the pressed column turns red.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (animSetXY != null) {
                        Log.i("animSetXY", "cancel");
                        animSetXY.cancel();
                        // Clearing the field makes later presses skip the cancel and the red
                        // marking.
                        animSetXY = null;
                        l_one.setBackgroundColor(Color.RED);
                    }
                    l_one.clearAnimation();
                    l_two.clearAnimation();
                    l_three.clearAnimation();
                    l_four.clearAnimation();

                }
                return false;
            }
        });
        l_two.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (animSetXY != null) {
                        Log.i("animSetXY", "cancel");
                        animSetXY.cancel();
                        animSetXY = null;
                        l_two.setBackgroundColor(Color.RED);
                    }
                    l_one.clearAnimation();
                    l_two.clearAnimation();
                    l_three.clearAnimation();
                    l_four.clearAnimation();
                }
                return false;
            }
        });
        l_three.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (animSetXY != null) {
                        Log.i("animSetXY", "cancel");
                        animSetXY.cancel();
                        animSetXY = null;
                        l_three.setBackgroundColor(Color.RED);
                    }
                    l_one.clearAnimation();
                    l_two.clearAnimation();
                    l_three.clearAnimation();
                    l_four.clearAnimation();
                }
                return false;
            }
        });

        l_four.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (animSetXY != null) {
                        Log.i("animSetXY", "cancel");
                        animSetXY.cancel();
                        animSetXY = null;
                        l_four.setBackgroundColor(Color.RED);
                    }
                    l_one.clearAnimation();
                    l_two.clearAnimation();
                    l_three.clearAnimation();
                    l_four.clearAnimation();
                }
                return false;
            }
        });

        // The click sound is played by increaseScore and by every dialog button.
        btnSound = MediaPlayer.create(GamePlay.this, R.raw.click);
    }

    /**
     * Copies the dialog window's drawing cache into a new bitmap, writes it as a JPEG at quality
     * 100 under external storage, and returns the bitmap. Any Throwable is printed and makes it
     * return null.
     */
    private Bitmap takeScreenshot() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image path on external storage, named after the current date
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg";

            // create bitmap screen capture
            View v1 = dialog.getWindow().getDecorView();
            v1.setDrawingCacheEnabled(true);
            // The copy is taken before the cache is turned off, so the bitmap does not depend on
            // the cached one.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the system to view the file as an image through an ACTION_VIEW intent carrying a file
     * Uri.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    /**
     * Scales by densityDpi / 160. At 480 dpi, 10 dp becomes 10 * 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel. At 480 dpi, 30 px becomes 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Turns the view's local drawing rectangle into screen coordinates by offsetting it with the
     * view's on-screen position, then tests the raw point. Rect.contains includes the left and top
     * edges but excludes the right and bottom.
     */
    private boolean isViewInBounds(View view, int x, int y) {
        Rect outRect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    /**
     * Adds a point, plays the click sound, colours the score text against this difficulty's stored
     * best, and pulses it with a spring.
     */
    private void increaseScore() {
        score++;
        scoreText.setText(String.valueOf(score));
        btnSound.start();
        if (difficultyLevelText.equalsIgnoreCase("easy")) {
            sp = getSharedPreferences("gameScoreEasy", MODE_PRIVATE);
            String gameScoreEasy = sp.getString("gameScoreEasy", "0");
            // Yellow means the score is already above the best. With a stored "20", a score of 21
            // turns yellow and 20 stays green. callGameOver, by contrast, colours a tie yellow.
            if (Integer.parseInt(gameScoreEasy) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.GREEN);
            }
        } else if (difficultyLevelText.equalsIgnoreCase("medium")) {
            sp = getSharedPreferences("gameScoreMedium", MODE_PRIVATE);
            String gameScoreMedium = sp.getString("gameScoreMedium", "0");
            if (Integer.parseInt(gameScoreMedium) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.GREEN);
            }
        } else if (difficultyLevelText.equalsIgnoreCase("hard")) {
            sp = getSharedPreferences("gameScoreHard", MODE_PRIVATE);
            String gameScoreHard = sp.getString("gameScoreHard", "0");
            if (Integer.parseInt(gameScoreHard) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.GREEN);
            }
        } else if (difficultyLevelText.equalsIgnoreCase("insane")) {
            sp = getSharedPreferences("gameScoreInsane", MODE_PRIVATE);
            String gameScoreInsane = sp.getString("gameScoreInsane", "0");
            if (Integer.parseInt(gameScoreInsane) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.GREEN);
            }
        }
        // Each call makes a new spring that starts at 0 and runs to 1. The listener maps that onto
        // a scale of 1 to 1.4, so the text jumps back to normal size and grows again on every
        // change.
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // scale the score text with the spring's current value
                float value = (float) spring.getCurrentValue();
                // A spring value of 0.5 gives a scale of 1.2, and the resting value 1 leaves the
                // text at 1.4.
                float scale = 1f + (value * 0.4f);
                scoreText.setScaleX(scale);
                scoreText.setScaleY(scale);
            }
        });
        spring.setEndValue(1);
    }

    /**
     * Takes a point for a missed tile, so score can go below zero. A negative score later stops
     * showCustomDialog from offering the next round.
     */
    private void decreaseScore() {
        score--;
        scoreText.setText(String.valueOf(score));
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // scale the score text with the spring's current value
                float value = (float) spring.getCurrentValue();
                float scale = 1f + (value * 0.4f);
                scoreText.setScaleX(scale);
                scoreText.setScaleY(scale);
            }
        });
        spring.setEndValue(1);


        if (difficultyLevelText.equalsIgnoreCase("easy")) {
            sp = getSharedPreferences("gameScoreEasy", MODE_PRIVATE);
            String gameScoreEasy = sp.getString("gameScoreEasy", "0");
            // The text turns red unless the score is still above the stored best. With a stored
            // "5", dropping from 8 to 7 stays yellow, and dropping from 5 to 4 turns red.
            if (Integer.parseInt(gameScoreEasy) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.RED);
            }
        } else if (difficultyLevelText.equalsIgnoreCase("medium")) {
            sp = getSharedPreferences("gameScoreMedium", MODE_PRIVATE);
            String gameScoreMedium = sp.getString("gameScoreMedium", "0");
            if (Integer.parseInt(gameScoreMedium) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.RED);
            }
        } else if (difficultyLevelText.equalsIgnoreCase("hard")) {
            sp = getSharedPreferences("gameScoreHard", MODE_PRIVATE);
            String gameScoreHard = sp.getString("gameScoreHard", "0");
            if (Integer.parseInt(gameScoreHard) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.RED);
            }
        } else if (difficultyLevelText.equalsIgnoreCase("insane")) {
            sp = getSharedPreferences("gameScoreInsane", MODE_PRIVATE);
            String gameScoreInsane = sp.getString("gameScoreInsane", "0");
            if (Integer.parseInt(gameScoreInsane) < score) {
                scoreText.setTextColor(Color.YELLOW);
            } else {
                scoreText.setTextColor(Color.RED);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the Activity; dismissing the dialog afterwards makes sure no dialog
        // window outlives it.
        super.onBackPressed();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Builds the dialog at 80% of the display size and fills it with the score, difficulty and
     * mode. For RoundCleared it shows the dialog at once. For GameOver it first cancels the
     * pending tile tasks and shows it after a short delay.
     */
    protected void showCustomDialog() { // this is the method to call for displaying the pop up
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        dialog = new Dialog(GamePlay.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Log.i("width", "" + width);
        Log.i("height", "" + height);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // A 1080 x 1920 display gives an 864 x 1536 dialog.
        lp.width = (int) (width * 0.8);
        lp.height = (int) (height * 0.8);
        dialog.getWindow().setAttributes(lp);

        Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome_webfont.ttf");

        Button play_again = dialog.findViewById(R.id.play_again);
        Button share_btn = dialog.findViewById(R.id.share_btn);
        Button main_menu = dialog.findViewById(R.id.main_menu);
        TextView score_tv = dialog.findViewById(R.id.score_tv);
        TextView difficulty_tv = dialog.findViewById(R.id.difficulty_tv);
        TextView type_tv = dialog.findViewById(R.id.type_tv);
        play_again.setTypeface(appFont);
        main_menu.setTypeface(appFont);
        share_btn.setTypeface(appFont);

        if (gameStatus.equalsIgnoreCase("RoundCleared")) {
            // Endless rounds, where the label is not "Limited", with a non-negative score offer
            // the next round; everything else offers play again.
            if (!type.getText().toString().equalsIgnoreCase("Limited") && score >= 0)
                play_again.setText(R.string.next_round);
            else
                play_again.setText(R.string.play_again);
            scoreText.setVisibility(View.GONE);
            difficulty.setVisibility(View.GONE);
            type.setVisibility(View.GONE);
            // The dialog is not shown if the Activity is already finishing.
            if (!this.isFinishing())
                dialog.show();
            Log.i("callGameOver", gameStatus);
        } else if (gameStatus.equalsIgnoreCase("GameOver")) {

            // Keeps the next five tasks and cancels the rest. With countTile at 30, tasks 30 to 34
            // still run, only removing tiles now that the status is GameOver, and tasks 35 to 99
            // are cancelled. When countTile + 5 is 100 or more, nothing is cancelled.
            for (int i = countTile + 5; i < addedTiles; i++) {
                handlerList.get(i).removeCallbacksAndMessages(null);
            }

            handler = new Handler();
            // Waits five tile intervals, for example 5 * 190 = 950 ms, about as long as the five
            // remaining tasks take to fire, before showing the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play_again.setText(R.string.play_again);
                    scoreText.setVisibility(View.GONE);
                    difficulty.setVisibility(View.GONE);
                    type.setVisibility(View.GONE);
                    if (!isFinishing())
                        dialog.show();
                }
            }, (animationTime / addedTiles) * 5);


            Log.i("callGameOver", gameStatus);
        }

        score_tv.setTypeface(appFont);
        int colorscoreText = scoreText.getCurrentTextColor();
        Log.i("colorscoreText", scoreText.getCurrentTextColor() + "");
        // Yellow here means the last increaseScore or decreaseScore found the score above the
        // stored best, and the dialog marks that in red. Either way the score text is copied and
        // an interstitial may be requested.
        if (colorscoreText == Color.YELLOW) {
            score_tv.setTextColor(Color.RED);
            score_tv.setText(scoreText.getText().toString());
            setInterstitial();
        } else {
            score_tv.setText(scoreText.getText().toString());
            setInterstitial();
        }
        difficulty_tv.setText(difficulty.getText().toString().toUpperCase());
        type_tv.setText(type.getText().toString().toUpperCase());

        // Shares a plain-text message through the system chooser, and also gives the interstitial
        // another chance to load.
        share_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnSound.start();
                setInterstitial();
                String shareBody = "Hey i found this game quite Interesting. Give it a try. I am sure you will like it too!\nhttp://play.google.com/store/apps/details?id=" +
                        getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Android App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, ""));
            }
        });
        // Restarts this Activity through a new Intent that carries the difficulty, the mode and a
        // starting score. finish is called before startActivity, so the old round does not stay on
        // the back stack.
        play_again.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    btnSound.start();

                    Log.i("gameStatus", gameStatus);
                    Intent intent = new Intent(GamePlay.this, GamePlay.class);

                    for (int i = 0; i < 3; i++) {
                        columns[i].removeAllViews();
                    }

                    if (gameStatus.equalsIgnoreCase("RoundCleared")) {
                        intent.putExtra("difficultyLevel", difficultyLevel);
                        Log.i("put difficultyLevel", difficultyLevel + "");
                        intent.putExtra("difficultyLevelText", difficultyLevelText);
                        Log.i("put difficultyLevelText", difficultyLevelText + "");
                        intent.putExtra("isLimited", isLimited);
                        Log.i("put isLimited", String.valueOf(isLimited) + "");
                        // Only an Endless round cleared with a non-negative score carries its
                        // score into the next round, and it uses the slide transition; every other
                        // case starts again from "0".
                        if (!type.getText().toString().equalsIgnoreCase("Limited") && score >= 0) {
                            intent.putExtra("score", scoreText.getText().toString());
                            Log.i("put score", scoreText.getText().toString() + "");
                            finish();
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_down_top, R.anim.slide_down);
                        } else {
                            intent.putExtra("score", "0");
                            Log.i("put score", "0");
                            finish();
                            startActivity(intent);
                        }

                    } else {
                        // After a lost round the score always starts again from "0", with the same
                        // difficulty and mode.
                        intent.putExtra("score", "0");
                        Log.i("put score", "0");
                        intent.putExtra("difficultyLevel", difficultyLevel);
                        Log.i("put difficultyLevel", difficultyLevel + "");
                        intent.putExtra("difficultyLevelText", difficultyLevelText);
                        Log.i("put difficultyLevelText", difficultyLevelText + "");
                        intent.putExtra("isLimited", isLimited);
                        Log.i("put isLimited", String.valueOf(isLimited) + "");
                        finish();
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Closes the dialog and this Activity, returning to the screen that started the game.
        main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSound.start();
                for (int i = 0; i < 3; i++) {
                    columns[i].removeAllViews();
                }
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });

        // Dismissing the dialog by any route, including the dismiss in onBackPressed and
        // onDestroy, ends this Activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (int i = 0; i < 3; i++) {
                    columns[i].removeAllViews();
                }
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "music" preference defaults to true. When it is on, the background audio service
        // starts while this screen is in the foreground.
        sp = getSharedPreferences("music", MODE_PRIVATE);
        isMusicOn = sp.getBoolean("music", true);
        if (isMusicOn) {
            startService(playbackServiceIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the destroyed Activity.
        if (dialog != null)
            dialog.dismiss();

    }

    @Override
    protected void onPause() {
        // Stops the audio service before super.onPause, matching the start in onResume, so the
        // music plays only while this screen is visible.
        sp = getSharedPreferences("music", MODE_PRIVATE);
        isMusicOn = sp.getBoolean("music", true);
        if (isMusicOn) {
            stopService(playbackServiceIntent);
        }
        super.onPause();
    }

    /**
     * Creates the interstitial and a listener that shows the ad as soon as it has loaded. No
     * request is made here; a load starts only through loadInterstitial.
     */
    private void initInterstitial() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.setAdListener(new ToastAdListener(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i("onAdFailedToLoad", "onAdFailedToLoad");
            }
        });
    }

    public void loadInterstitial() {
        // A successful load reaches onAdLoaded, which calls showInterstitial right away.
        mInterstitial.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        // show is called only once the ad has loaded, so a call before then does nothing.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }

    /**
     * nextInt(25) returns 0 to 24, and only 16 to 24 start a load, so 9 chances in 25, or 36%. It
     * runs each time the result dialog is built and on every share tap.
     */
    private void setInterstitial() {
        Random rand = new Random();
        int chance = rand.nextInt(25);
        Log.i("chance Interstitial", "" + chance);
        if (chance > 15) {
            loadInterstitial();
            Log.i("Loading Interstitial..", "" + chance);
        }
    }
}
