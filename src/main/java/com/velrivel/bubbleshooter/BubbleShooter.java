/*
 * Hosts the bubble game screen. It reads the mode from the stored game key (1 puzzle, 2 arcade)
 * and builds the GameView, either from the layout or from level bytes in the intent. It then
 * shares the view's thread through static fields that the score helpers and the lifecycle
 * callbacks read. onPause pauses the thread and saves the current level, and a back press sets
 * exiting so that the following onPause releases the view. The game-over dialog saves and shows
 * scores from SharedPreferences, then restarts the level or shows an interstitial. Sharing draws
 * an image, writes it to the cache and sends it through a content URI.
 */
package com.velrivel.bubbleshooter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public class BubbleShooter extends Activity {
    RelativeLayout adLayout;
    Typeface typeface;
    /**
     * Rebuilt on every showGameOver call. The back-key listener reads this field, so it always
     * dismisses the current dialog.
     */
    Dialog gameOverDialog = null;
    /**
     * Set once the view is built from level bytes passed in the intent. After that, onNewIntent
     * ignores further game intents, and onPause saves the level under levelCustom instead of level
     * or level_arcade.
     */
    private boolean customLevels = false;
    TextView scoreText;
    TextView highScoreText;
    TextView levelScoreText;
    /**
     * Holds the sum of stored best scores times 100, set by fillGameOverDialog. The share handler
     * reads it at click time, after the fill has run.
     */
    int highestScore = 0;
    String shareImagePath;


    /**
     * Returns the path name inside imageDir/images, creating that folder first if it is absent.
     * The file itself only comes into being when it is written.
     */
    private File imageFile(File imageDir, String name, boolean create) {

        File folder = new File(imageDir, "images");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        return new File(folder, name);
    }

    /**
     * Draws appText onto a 600x300 bitmap, writes it as a full-quality JPEG into the cache images
     * folder and offers it in a chooser as ACTION_SEND with subject and link text. The cache is
     * emptied first so earlier share images do not pile up, and the timestamp gives each share a
     * fresh file name. Any exception while writing or starting the chooser is swallowed, so
     * nothing appears.
     */
    private void shareApp(String appText) {
        clearCache();

        String iconName = "appicon";

        // The bitmap size matches the 600x300 destination rectangle that drawShareImage stretches
        // the background into.
        Bitmap b = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawShareImage(c, appText);
        File imagePath = imageFile(getCacheDir(), iconName + System.currentTimeMillis() + ".jpg", false);
        shareImagePath = imagePath.getAbsolutePath();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The image goes out as a FileProvider content URI rather than a file path, so the
            // receiving app can read it from this app's private cache. The authority string must
            // match the provider that FileProvider is configured with.
            Uri bmpUri = FileProvider.getUriForFile(getApplicationContext(), "com.velrivel.bubbleshooter.fileprovider", imagePath);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_link));
            share.putExtra(Intent.EXTRA_STREAM, bmpUri);
            share.setType("image/jpeg");

            startActivity(Intent.createChooser(share, getResources().getString(R.string.send_to)));

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onStop", "called");
    }


    /**
     * Handle the result from the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids are the constants added in onCreateOptionsMenu, and each choice only flips a static
        // flag. Unknown ids return false so the framework keeps handling them.
        switch (item.getItemId()) {
            case MENU_SOUND_ON:
                setSoundOn(true);
                return true;
            case MENU_SOUND_OFF:
                setSoundOn(false);
                return true;

            case MENU_CONTROL_TOUCH_AIM_THEN_SHOOT:
                setTouchAim(true);
                return true;
            case MENU_CONTROL_TOUCH_TO_SHOOT:
                setTouchAim(false);
                return true;
            default:
                return false;

        }
    }

    // ===========================================================
    // Constants
    // ===========================================================

    // The sound menu items
    public static final int MENU_SOUND_ON = 5;
    /**
     * These ids only need to be distinct among the items added to this menu.
     */
    public static final int MENU_SOUND_OFF = 6;
    // The different control modes
    public static final int MENU_CONTROL_TOUCH_AIM_THEN_SHOOT = 12;
    public static final int MENU_CONTROL_TOUCH_TO_SHOOT = 13;
    // ===========================================================
    // Fields
    // ===========================================================

    public GameView gameView;

    /**
     * Set by onBackPressed so that the onPause following finish() releases the view and drops the
     * view and thread. onCreate and onResume reset it to false.
     */
    public static boolean exiting = false;
    // Controls the currently used input method
    private static boolean touchAim = false;

    /**
     * Read from the stored game key in onCreate. Only 1 and 2 are handled elsewhere, so any other
     * value builds no view.
     */
    public static int gameMode = 1; // 1 puzzle 2 arcade
    /**
     * Static, so it outlives one activity instance. onCreate and onNewIntent take it from the
     * current GameView, and the score helpers read its level.
     */
    public static GameView.GameThread gameThread;
    Context context;
    // Counter used to decide when to show an interstitial ad
    public static int adCounter;
    /**
     * Raw score shared with the game; every display multiplies it by 100. It is zeroed on a fresh
     * onCreate and on each next-button press.
     */
    public static int score = 0;
    /**
     * PUZZLE also holds the game key that selects the mode, and that key is read from it whatever
     * mode is active.
     */
    private static final String PUZZLE_PREFERENCE_NAME = "PUZZLE";
    private static final String ARCADE_PREFERENCE_NAME = "ARCADE";
    InterstitialManager interstitialAd = null;

    void setupExtras(Dialog gameOverDialog) {

    }

    /**
     * Synchronized static accessors give the game thread and the UI thread one shared flag. The
     * sound state itself lives in MenuOption.
     */
    public static synchronized void setSoundOn(boolean bool) {
        MenuOption.soundOn = bool;

    }

    /**
     * Returns whether the sound is on.
     */
    public static synchronized boolean isSoundOn() {
        return MenuOption.soundOn;
    }

    /**
     * Set the touch control mode.
     */
    public static synchronized void setTouchAim(boolean bool) {
        touchAim = bool;
    }

    public static synchronized boolean isTouchAim() {
        return touchAim;
    }

    /**
     * Creates the ad manager if it does not exist yet.
     */
    private void initAds() {
        // The manager sits in a static MenuOption field, so one instance is shared across
        // activities and recreations.
        if (MenuOption.adManager == null) {
            MenuOption.adManager = new AdManager(this);
        }
    }

    /**
     * Detaches the shared banner container so attachAds can add it again. adLayout is assigned
     * only in attachAds, and stays null where the content has no ad layout (a level set's bare GameView).
     */
    private void releaseAds() {
        if (MenuOption.adManager != null && adLayout != null) {
            MenuOption.adManager.pauseBanner();
            // Both calls empty the container, so the shared banner view has no parent when
            // attachAds adds it to the next layout. Adding a view that still has a parent throws.
            adLayout.removeAllViews();
            adLayout.removeAllViewsInLayout();
        }
    }

    /**
     * Called from onResume, paired with releaseAds in onPause. The shared banner is moved in and
     * resumed only when the current content has an ad view.
     */
    private void attachAds() {
        if (MenuOption.adManager != null && findViewById(R.id.ad) != null) {
            adLayout = (RelativeLayout) findViewById(R.id.ad);
            adLayout.addView(AdManager.adContainer);
            MenuOption.adManager.resumeBanner();
        }
    }

    /**
     * type 1 creates the interstitial manager once and counts, and type 2 only counts. Any other
     * value shows the interstitial when getStatus returns 2, then resets the counter to 1.
     * onCreate passes 1, while the next button passes adCounter itself, which is above 2 there, so
     * it reaches the default branch. Exceptions are swallowed.
     */
    public void showAd(int type) {
        try {
            Log.e("showAdd", "called 000 == " + type);
            switch (type) {
                case 1:
                    if (interstitialAd == null)
                        interstitialAd = new InterstitialManager(this);
                    adCounter++;
                    break;
                case 2:

                    Log.e("showAdd", "called 333");
                    adCounter++;
                    break;
                default:

                    Log.e("showAdd", "called 666 " + interstitialAd.getStatus());

                    if (interstitialAd.getStatus() == 2) {
                        Log.e("showAdd", "called 777");
                        interstitialAd.show();
                        adCounter = 1;
                    }
                    break;
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Keeps the best score per level. The key joins "level", the room and the thread's level, e.g.
     * room 2, level 15 gives level215, and the stored value is replaced only by a higher score.
     * gameThread must be set.
     */
    void saveLevelScore(int gameMode, int score) {
        SharedPreferences settings;
        if (gameMode == 1) {
            settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
        } else {
            settings = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE);
        }
        int room = settings.getInt("room", 0);
        String levelCurrent = "level" + room + "" + gameThread.getLevel();
        int scoreCurrent = settings.getInt(levelCurrent, 0);
        if (scoreCurrent < score) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(levelCurrent, score);
            editor.commit();
        }

    }

    Button nextButton;
    ImageView titleImage;

    /**
     * The score is saved before the totals are read, so Highest Score and Level Score already
     * include this round. The mode comes from the stored game key, not from the static gameMode.
     */
    void fillGameOverDialog(Dialog gameOverDialog) {
        titleImage = (ImageView) gameOverDialog.findViewById(R.id.Tital);
        scoreText = (TextView) gameOverDialog.findViewById(R.id.textScore);
        scoreText.setTypeface(typeface);
        scoreText.setShadowLayer(4, 2, 2, Color.rgb(200, 200, 200));
        scoreText.setText("Current Score: " + (score * 100));
        SharedPreferences settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
        int mode = settings.getInt("game", 1);
        saveLevelScore(mode, score);
        // Sums stored bests across levels, e.g. bests of 12 and 30 show 4200.
        highestScore = getTotalScore(mode) * 100;
        highScoreText = (TextView) gameOverDialog.findViewById(R.id.highScore);
        highScoreText.setTypeface(typeface);
        highScoreText.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
        highScoreText.setText("Highest Score: " + highestScore);

        levelScoreText = (TextView) gameOverDialog.findViewById(R.id.levelScore);
        levelScoreText.setTypeface(typeface);
        levelScoreText.setShadowLayer(4, 2, 2, Color.rgb(100, 200, 150));
        levelScoreText.setText("Level Score: " + (getLevelScore(mode) * 100));
        // The win panel appears only when levelFinished, gameOver and levelCleared are all true;
        // every other combination shows the lose panel.
        if (GameFlags.levelFinished) {
            if (GameFlags.gameOver) {
                if (GameFlags.levelCleared == true) {
                    titleImage.setImageResource(R.drawable.win_panel);
                } else {
                    titleImage.setImageResource(R.drawable.lose_panel);
                }
            } else {
                titleImage.setImageResource(R.drawable.lose_panel);
            }
        } else {
            titleImage.setImageResource(R.drawable.lose_panel);

        }

    }

    /**
     * Draw the share image: the menu bitmap with the given text centered in a rounded box at the bottom.
     *
     * @param canvas Canvas to draw on
     * @param text   String to be shown in the image
     */
    public void drawShareImage(Canvas canvas, String text) {

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.colorTitleText));
        paint.setTextSize(getResources().getDimension(R.dimen.text_small_heading));

        // Text wraps at the canvas width minus 200, e.g. 400 px on the 600 px share bitmap, and
        // each line is centered within that width.
        StaticLayout layout = new StaticLayout(text, paint, canvas.getWidth() - 200, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        // The background is looked up by resource name at run time and stretched into the fixed
        // 600x300 rectangle.
        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawer_menu", "drawable", getPackageName()));
        Rect src = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
        Rect dst = new Rect(0, 0, 600, 300);
        canvas.save();
        Paint mypaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mypaint.setAlpha(135);
        // The box top sits about 1.2 text heights per line above the bottom. E.g. 3 lines at 20 px
        // text on a 300 px canvas give y = 300 - 72 = 228.
        int y = (int) (canvas.getHeight() - layout.getLineCount() * 1.2 * paint.getTextSize());
        canvas.drawBitmap(bitmapIcon, src, dst, new Paint());

        mypaint.setColor(Color.WHITE);
        // The outer box runs from x 10 to the width minus 160. The second box is inset 4 px on
        // each side, inside it.
        RectF rf1 = new RectF(10, y, canvas.getWidth() - 160, canvas.getHeight());
        canvas.drawRoundRect(rf1, 10, 10, mypaint);

        mypaint.setAlpha(55);
        mypaint.setColor(Color.BLUE);
        RectF rf = new RectF(14, y + 4, canvas.getWidth() - 160 - 4, canvas.getHeight() - 4);
        canvas.drawRoundRect(rf, 10, 10, mypaint);
        // StaticLayout draws from 0,0, so the origin moves to just inside the box. restore undoes
        // the shift and the earlier save.
        canvas.translate(25, y+2);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Uses the same key scheme as saveLevelScore, so it returns the best score for the current
     * room and level, or 0 when none was saved.
     */
    int getLevelScore(int mode) {
        SharedPreferences settings;

        if (mode == 1) {
            settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
        } else {
            settings = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE);
        }

        int room = settings.getInt("room", 0);
        String levelCurrent = "level" + room + "" + gameThread.getLevel();
        return settings.getInt(levelCurrent, 0);
    }

    Button shareButton;

    /**
     * Does nothing while score is 0. Otherwise it names the mode from the stored game key and
     * shares highestScore.
     */
    void setupShareButton(final Dialog gameOverDialog) {
        shareButton = (Button) gameOverDialog.findViewById(R.id.Share);
        shareButton.setTypeface(typeface);
        shareButton.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (score != 0) {
                    SharedPreferences settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
                    int mode = settings.getInt("game", 1);
                    String shareText;
                    if (mode == 2)
                        shareText = "Wow, I have made my Highest Score " + highestScore + " points in Arcade Mode. Click on the link to challenge me!";
                    else
                        shareText = "Wow, I have made my Highest Score " + highestScore + " points in Puzzle Mode. Click on the link to challenge me!";
                    shareApp(shareText);
                }

            }
        });
    }

    /**
     * Puzzle sums rooms 0 to 9 and levels 0 to 99 (1000 lookups), e.g. room 3, level 7 reads key
     * level37. Arcade sums levels 0 to 99 of the stored room only. Missing keys count as 0.
     */
    int getTotalScore(int mode) {

        int totalScore = 0, room = 0;
        SharedPreferences settings;

        if (mode == 1) {

            settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 100; j++) {
                    totalScore += settings.getInt("level" + i + j, 0);
                }
            }
        } else {
            //arcade
            settings = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE);
            room = settings.getInt("room", 0);
            for (int i = 0; i < 100; i++) {
                String levelCurrent = "level" + room + "" + i;
                totalScore += settings.getInt(levelCurrent, 0);
            }

        }

        return totalScore;
    }
    /**
     * Builds a new non-cancelable dialog. The back key dismisses it and runs onBackPressed, but
     * the handler returns false, so the key is not marked consumed. The typeface loads before
     * setup because every setup step applies it. The buttons are wired first, and then the fill
     * saves the score and sets highestScore before the dialog shows.
     */
    public void showGameOver() {
        gameOverDialog = new Dialog(this, R.style.FullHeightDialog);
        typeface = Typeface.createFromAsset(getAssets(), "CooperBlackStd_2.ttf");
        gameOverDialog.setContentView(R.layout.gover_dialog);
        gameOverDialog.setCancelable(false);
        gameOverDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    gameOverDialog.dismiss();
                                                    onBackPressed();
                                                }

                                                return false;
                                            }
                                        }
        );
        setupNextButton(gameOverDialog);
        setupShareButton(gameOverDialog);
        setupExtras(gameOverDialog);
        setupFooter(gameOverDialog);
        fillGameOverDialog(gameOverDialog);
        gameOverDialog.show();
    }
    /**
     * Deletes the entries of the cache directory, emptying each folder among them first.
     */
    public void clearCache() {
        // Deletes one level deep: files in a subfolder go first, then the subfolder, which
        // File.delete removes only once it is empty.
        File[] list = getCacheDir().listFiles();
        for (File f : list) {
            File[] files = f.listFiles();
            if (files != null)
                for (File file : files)
                    file.delete();
            f.delete();
        }
    }
    void setupFooter(Dialog gameOverDialog) {

    }

    /**
     * Counts toward the next interstitial and clears awaitingRestart. It then feeds the view a
     * synthetic ACTION_DOWN, created at 10,10 and moved to 0,0, before calling restart.
     */
    public void restartLevel() {

        adCounter++;
        GameFlags.awaitingRestart = false;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                10, 10, 0);
        event.setAction(MotionEvent.ACTION_DOWN);     //simulate the real actions
        event.setLocation(0, 0);
        gameView.onTouchEvent(event);
        gameView.restart();

    }

    /**
     * The background follows the same flag test as the title image: next only for a finished,
     * cleared game, retry otherwise.
     */
    void setupNextButton(Dialog gameOverDialog) {
        nextButton = (Button) gameOverDialog.findViewById(R.id.Common);
        nextButton.setTypeface(typeface);
        nextButton.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
        if (GameFlags.levelFinished) {
            if (GameFlags.gameOver) {
                if (GameFlags.levelCleared == true) {
                    nextButton.setBackgroundResource(R.drawable.next_button);
                } else {
                    nextButton.setBackgroundResource(R.drawable.retry_button);
                }
            } else {
                nextButton.setBackgroundResource(R.drawable.retry_button);
            }

        } else {
            nextButton.setBackgroundResource(R.drawable.retry_button);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameFlags.levelFinished) {
                    if (GameFlags.gameOver) {
                        if (GameFlags.levelCleared == true) {
                            // Every branch zeroes score, so the next round always starts from 0.
                            score = 0;
                        } else {

                            score = 0;

                        }
                    } else {
                        score = 0;

                    }
                } else {

                    score = 0;
                }

                System.out.println("showAdd " + adCounter + " " + interstitialAd.isLoaded());
                // With adCounter above 2 and a loaded interstitial, the ad is shown and flagged to
                // resume the game when it closes, instead of restarting here. Otherwise the level
                // restarts at once. The dialog is dismissed either way.
                if (adCounter > 2 && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.resumeGameOnClose = true;
                    showAd(adCounter);
                } else {
                    restartLevel();
                }
                gameOverDialog.dismiss();

            }
        });
    }

    /**
     * Ends a game that is over and sets exiting so that onPause releases the view. In puzzle mode
     * it then opens Grid for the stored room before finishing; arcade only finishes.
     */
    @Override
    public void onBackPressed() {
        Log.e("onBackPressed", "called");
        if (GameFlags.gameOver) {
            gameView.endGame();
            GameFlags.gameOver = false;
        }
        exiting = true;
        SharedPreferences settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
        int mode = settings.getInt("game", 1);
        if (mode == 1) {
            Intent intent = new Intent(BubbleShooter.this, Grid.class);
            intent.putExtra("room", settings.getInt("room", 0));
            startActivity(intent);
        }
        finish();

    }

    @Override
    public void onCreate(Bundle icicle) {

        // The mode is read before any view is built. adCounter starts at 1, so showAd creates the
        // interstitial manager.
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        exiting = false;
        SharedPreferences settings = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
        gameMode = settings.getInt("game", 1);
        adCounter = 1;
        showAd(adCounter);

        if (gameMode == 1) {
            //puzzle

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            //grabbing level data from intent
            Intent intent = getIntent();
            // Level bytes under levels build the view in code; without them, the layout's GameView
            // is used.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("levels")) {
                int level = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE).getInt("levelCustom", 0);
                int newLevel = intent.getIntExtra("startingLevel", -2);
                // -2 marks an absent extra, so any passed level wins over the saved one, e.g.
                // startingLevel 0 replaces a saved 4.
                if (newLevel != -2) level = newLevel;
                customLevels = true;
                if (gameView == null)
                    gameView = new GameView(this, this, intent.getExtras().getByteArray("levels"), level);
                setContentView(gameView);
            } else {
                customLevels = false;
                setContentView(R.layout.game);
                gameView = (GameView) findViewById(R.id.game);
            }
            gameThread = gameView.getThread();

            // Saved instance state returns the thread to where it was before a recreation.
            if (icicle != null) {
                gameThread.restoreState(icicle);

            }
            gameView.requestFocus();
            gameView.invalidate();
        } else if (gameMode == 2) {

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            //grabbing level data from intent
            Intent intent = getIntent();
            // Arcade mirrors the puzzle branch but reads levels_arcade and the ARCADE preferences.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("levels_arcade")) {
                int level = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE).getInt("levelCustom", 0);
                int newLevel = intent.getIntExtra("startingLevel", -2);
                if (newLevel != -2) level = newLevel;
                customLevels = true;
                if (gameView == null)
                    gameView = new GameView(this, this, intent.getExtras().getByteArray("levels_arcade"), level);
                setContentView(gameView);
            } else {
                customLevels = false;
                setContentView(R.layout.game);
                gameView = (GameView) findViewById(R.id.game);
            }
            gameThread = gameView.getThread();

            if (icicle != null) {
                gameThread.restoreState(icicle);
            }
            gameView.requestFocus();
        }

        // Guards the case where no branch assigned a view.
        if (gameView != null) {
            gameThread.setGameView(gameView);
        }
        // Score carries over only when restoring; a fresh start zeroes it.
        if (icicle == null) score = 0;
        context = this;
        // The ad manager is created last, so attachAds in the following onResume can place its
        // banner.
        initAds();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_SOUND_ON, 0, R.string.menu_sound_on);
        menu.add(0, MENU_SOUND_OFF, 0, R.string.menu_sound_off);

        menu.add(0, MENU_CONTROL_TOUCH_AIM_THEN_SHOOT, 0, R.string.menu_touchscreen_aim_then_shoot);
        menu.add(0, MENU_CONTROL_TOUCH_TO_SHOOT, 0, R.string.menu_touchscreen_point_to_shoot);


        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the first intent with the app's GAME action, arriving while built-in levels are in
        // use, swaps in custom levels; after that, customLevels blocks any further swap. Unlike
        // onCreate, it starts the thread's game right away.
        if (gameMode == 1) {
            if (intent != null && "com.velrivel.bubbleshooter.GAME".equals(intent.getAction()) && !customLevels) {
                customLevels = true;

                SharedPreferences prefs = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
                int level = prefs.getInt("levelCustom", 0);
                int newLevel = intent.getIntExtra("startingLevel", -2);
                if (newLevel != -2) level = newLevel;
                gameView = new GameView(this, this, intent.getExtras().getByteArray("levels"), level);
                setContentView(gameView);
                gameThread = gameView.getThread();
                gameThread.startGame();
                gameView.requestFocus();  // needed to get key events
            }
        }
        else if (gameMode == 2) {
            if (intent != null && "com.velrivel.bubbleshooter.GAME".equals(intent.getAction()) && !customLevels) {
                customLevels = true;

                SharedPreferences prefs = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE);
                int level = prefs.getInt("levelCustom", 0);
                int newLevel = intent.getIntExtra("startingLevel", -2);
                if (newLevel != -2) level = newLevel;
                gameView = new GameView(this, this, intent.getExtras().getByteArray("levels_arcade"), level);
                setContentView(gameView);
                gameThread = gameView.getThread();
                gameThread.startGame();
                gameView.requestFocus();  // needed to get key events
            }
        }

    }




    /**
     * Show only the menu options that switch away from the current settings.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display, so after choosing sound on, only sound off shows the next
        // time.
        super.onPrepareOptionsMenu(menu);

        // Enable only the relevant sound action
        menu.findItem(MENU_SOUND_ON).setVisible(!isSoundOn());
        menu.findItem(MENU_SOUND_OFF).setVisible(isSoundOn());

        // Enable only the relevant control action
        menu.findItem(MENU_CONTROL_TOUCH_AIM_THEN_SHOOT).setVisible(!isTouchAim());

        menu.findItem(MENU_CONTROL_TOUCH_TO_SHOOT).setVisible(isTouchAim());


        return true;
    }

    /**
     * Pause the game thread and the ad banner and save the current level when the Activity is paused.
     */
    @Override
    protected void onPause() {
        // Runs on every pause, including the one after finish(). It pauses the thread and saves
        // the level under a key chosen by mode and source: levelCustom for intent-supplied levels,
        // level for puzzle, level_arcade for arcade.
        Log.e("onPause", "called");
        super.onPause();
        releaseAds();
        if (gameMode == 1) { //grid
            gameView.getThread().pause();
            //save current grid level
            if (getIntent() != null && customLevels) {
                SharedPreferences prefs = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("levelCustom", gameThread.getLevel());
                editor.commit();
            } else {
                SharedPreferences prefs = getSharedPreferences(PUZZLE_PREFERENCE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // With roomswitch true, the stored puzzle level is left untouched.
                if (!prefs.getBoolean("roomswitch", false)) {
                    editor.putInt("level", gameThread.getLevel());
                }
                editor.commit();
            }
        } else if (gameMode == 2) {
            gameView.getThread().pause();
            //save current arcade level
            if (getIntent() != null && customLevels) {
                SharedPreferences prefs = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("levelCustom", gameThread.getLevel());
                editor.commit();
            } else {
                SharedPreferences.Editor editor = getSharedPreferences(ARCADE_PREFERENCE_NAME, MODE_PRIVATE).edit();
                editor.putInt("level_arcade", gameThread.getLevel());
                editor.commit();
            }
        }
        // Only after a back press is the view released and both references cleared; an ordinary
        // pause keeps them for onResume.
        if (exiting) {
            if (gameView != null)
                gameView.release();
            gameView = null;
            gameThread = null;

        }

    }

    /**
     * Reattaches the banner released in onPause. Clearing exiting means a later pause keeps the
     * view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "called");
        attachAds();
        exiting = false;
    }

    /**
     * Store the state of the game within gameThread.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The thread writes into the bundle that onCreate later passes to restoreState; gameThread
        // must be set when this runs.
        gameThread.saveState(state);

    }

}
