/*
 * Runs the chat screen: a SurfaceView placed in a RelativeLayout that it installs as the
 * activity's content, with a text field and a banner added over it. Typed text goes to ChatEngine,
 * and the reply is stored in aiText, drawn by FaceRenderer on each onDraw pass, spoken by
 * TextToSpeech and marked with a sound from SoundPlayer. onDraw also polls flags raised by the
 * drawer for sharing, network loss, periodic ad and network checks, and idle chatter. The host
 * activity must call resume() before drawing, because it creates the speech engine that onDraw
 * uses, and must call pause() and destroy() at the matching lifecycle points. The input field and
 * ads exist only after the EULA is accepted.
 */
package com.velrato.artificialintelligencesweetythegayai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Locale;

/**
 * The lint warning for lacking the standard View constructors is suppressed; this view is built
 * only in code, together with the activity whose window, content view and dialogs it drives.
 */
@SuppressLint("ViewConstructor")
public class ChatView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Invitation message for the share sheet, built in the constructor from two string resources
     * plus the app's store address.
     */
    private String shareText = "";
    private EditText inputField;
    /**
     * Gates all work in onDraw. pause(), stopAndDestroyAds(), destroy() and a failed network check
     * clear it, and resume() sets it again.
     */
    private boolean running = true;
    private SoundPlayer mSound;
    private RenderThread mRenderThread;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private RelativeLayout layout;
    /**
     * Set by the first showInterstitialAd() and never cleared, so isInterstitialReady() can be
     * true at most once per ChatView.
     */
    private boolean interstitialShown = false;
    /**
     * Set only by the banner's onAdLoaded callback and never cleared. While it is false, each
     * periodic check in onDraw requests another banner.
     */
    private boolean bannerLoaded = false;
    /* Some variables */
    private int screenW = 0;
    private int screenH = 0;
    /**
     * Overwritten in the constructor with screenW / 30, for example 36 on a 1080-pixel-wide
     * screen. The same size goes to the engine's layout and to the input field.
     */
    private int textSize = 20;
    /**
     * Latest text from the engine, either the reply to input or an idle message. onDraw types it
     * out, and it is spoken, including once more after resume.
     */
    private String aiText = "Hello Sweety!";

    private FaceRenderer drawer;
    private ChatEngine engine;

    private TextToSpeech tts;

    private Activity act;

    /**
     * Order matters here. The layout must exist before createInputAndAds() adds the input field
     * and banner to it. Without a network, only the dialog is shown, and its OK button finishes
     * the activity.
     */
    ChatView(Context context, Activity a) {
        super(context);
        act = a;
        // keep the screen on
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobileAds.initialize(act.getApplicationContext(), "YOUR_ADMOB_APP_ID");
        //find out the width and height of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        shareText = getResources().getString(R.string.friend_invitedtoplay) + " " + getResources().getString(R.string.app_name) +
                " https://play.google.com/store/apps/details?id=com.velrato.artificialintelligencesweetythegayai";
        screenW = metrics.widthPixels;
        screenH = metrics.heightPixels;
        textSize = screenW / 30;
        mSound = new SoundPlayer(context);
        drawer = new FaceRenderer(context, a);
        // The engine receives the screen size, the text size and the drawer's paint, so its caret
        // positions match the font drawn in onDraw. The string is the same name checkEula uses for
        // its SharedPreferences file.
        engine = new ChatEngine(context, screenW, screenH, textSize, "cosmolabsartificialintelligence", drawer.getTextPaint());
        layout = new RelativeLayout(act);
        layout.setId(4); //using custom id.. can be anything.. must be different than sibling views..
        // The surface fills the layout's height. The input field and banner added later become
        // siblings drawn above it.
        layout.addView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.invalidate();
        act.setContentView(layout);
        mRenderThread = new RenderThread(this);
        // Both branches run only here, so the reminder alarm is rescheduled each time the view is
        // built while a network is present.
        if (!isNetworkAvailable())
            showNoNetworkDialog();
        else {
            checkEula();
            scheduleNotification();
        }
    }

    /**
     * Creates the input field, the banner and the interstitial. It runs only once the EULA has
     * been accepted.
     */
    private void createInputAndAds() {
        createInputField();
        createBannerAd();
        requestInterstitialAd();
    }

    /**
     * Sends a fresh request into the existing banner, so bannerAd must already exist. It is called
     * once on creation and again from the periodic check while no banner has loaded.
     */
    private void showBannerAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        bannerAd.bringToFront();
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.loadAd(adRequestBuilder.build());
    }

    private void createBannerAd() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (bannerAd != null) bannerAd = null;

        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        bannerAd = new AdView(act);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setLayoutParams(params);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.bringToFront();
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.setId(5); //using custom id.. can be anything.. must be different than sibling views..
        layout.addView(bannerAd);
        layout.invalidate();


        // Only a successful load is recorded and the other callbacks are empty, so a failed banner
        // is retried only through the periodic check in onDraw.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
                bannerLoaded = true;
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        showBannerAd();
    }

    /**
     * Replaces any earlier interstitial with a new instance and starts loading it. Its listener
     * callbacks are all empty, so readiness is found by polling isLoaded().
     */
    private void requestInterstitialAd() {
        interstitialAd = new InterstitialAd(act);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        requestInterstitialAdLoad();
    }

    private void requestInterstitialAdLoad() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Start loading the ad in the background.
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    /**
     * Called from onDraw during each periodic ad check. The check and the reload are posted to the
     * activity's UI thread, where the ad objects were created.
     */
    private void retryInterstitialAd()
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. It does nothing when there is no interstitial or when it
                // has already loaded.
                if (interstitialAd == null || interstitialAd.isLoaded())
                    return;
                requestInterstitialAdLoad();

            }
        });
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or an active network
     * that is not yet connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * set() with an equal PendingIntent (same action, request code 0) replaces the alarm already
     * pending, so the reminder moves to ten hours after the latest start.
     */
    private void scheduleNotification() {
        Context context = act.getApplicationContext();
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

        // The trigger time is the current wall-clock time plus 10 * 60 * 60 * 1000 = 36,000,000
        // ms. That int product fits easily and is widened to long when added.
        Calendar now = Calendar.getInstance();

        // The intent is addressed only by its action string, so when the alarm fires it starts the
        // activity that handles that action.
        Intent myIntent = new Intent("com.velrato.artificialintelligencesweetythegayai.NotifyBar");
        myIntent.putExtra("NotifID", 1);
        PendingIntent pending = PendingIntent.getActivity(act.getBaseContext(), 0, myIntent, 0);
        assert am != null;
        // remind the user in ten hours
        am.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis() + (10 * 60 * 60 * 1000), pending);

    }

    /**
     * Speech in progress is cut off first, so a new reply is never queued behind the old one.
     * Nothing is spoken when the engine has audio off, and the drawer's chit-chat ticks are reset
     * only when speech starts.
     */
    private void speakReply() {
        if (tts.isSpeaking()) tts.stop();
        if (engine.isAudioEnabled()) {
            tts.speak(aiText, TextToSpeech.QUEUE_FLUSH, null);
            drawer.resetChitChatTicks();
        }
    }

    /**
     * Builds a single-line field centred in the layout and sized from the screen, for example a
     * height of screenH / 11 = 174 px on a 1920-pixel screen. It is then added above the surface.
     */
    private void createInputField() {
        inputField = new EditText(act.getApplicationContext());
        inputField.setId(6); //using custom id.. can be anything.. must be different than sibling views..
        inputField.setTextSize(textSize);
        inputField.setText("");
        inputField.setHeight(screenH / 11);
        inputField.setWidth(screenW);
        inputField.setSingleLine();
        inputField.setCursorVisible(true);
        inputField.setHint("Type here");
        inputField.setKeepScreenOn(true);
        inputField.setScrollContainer(true);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        inputField.setLayoutParams(p);

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v1, int actionId, KeyEvent event) {
                // Only the Done action is consumed. Other editor actions return false and fall
                // through to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // answer the typed text
                    if (!inputField.getText().toString().isEmpty()) {
                        // The text is lowercased before the engine sees it, so "Hi" and "hi" get
                        // the same reply. setTalking(true) is the flag onDraw checks to play the
                        // response sound once and then clear.
                        aiText = engine.respond(inputField.getText().toString().toLowerCase());
                        drawer.setTalking(true);
                        inputField.setText("");
                        speakReply();
                    }
                    // Done on an empty field is still consumed but produces no reply.
                    handled = true;
                }
                return handled;
            }
        });
        inputField.invalidate();

        layout.addView(inputField);
        layout.invalidate();
    }

    /**
     * A new instance is made on every resume(), because pause() shuts the previous one down. Any
     * use of tts has to come after resume(). The engine is ready only once onInit reports success.
     */
    private void initTextToSpeech() {
        //text to speech setup
        tts = new TextToSpeech(act.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On failure the language is left unset and nothing is spoken.
                if (status != TextToSpeech.SUCCESS) return;
                tts.setLanguage(Locale.ENGLISH);
                // The last reply is spoken again once the engine is ready after resuming.
                if (!aiText.isEmpty()) tts.speak(aiText, TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }

    public void showInterstitialAd() {

        // The flag is set even when no ad is shown. From then on isInterstitialReady() is false, so
        // the next back press exits.
        interstitialShown = true;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Exceptions raised while tearing down the banner are swallowed, so the back-press and
     * onDestroy paths carry on.
     */
    public void destroyAds() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            if (interstitialAd != null) {
                // Dropping the reference makes isInterstitialReady() false.
                interstitialAd = null;
            }
        } catch (Exception ex) {
            // ad not available, do nothing
        }
    }

    /**
     * Clearing running first stops onDraw's periodic checks, which may request a banner, before
     * the ads are torn down.
     */
    public void stopAndDestroyAds() {
        running = false;
        destroyAds();
    }

    /**
     * Shows the EULA dialog on the UI thread until the value 1 is stored under "IsEULADONE2".
     * Accepting stores that value and builds the input and ads, and refusing finishes the
     * activity. Once the value is stored, the input and ads are built at once on the calling
     * thread.
     */
    public void checkEula() {
        SharedPreferences appSharedPrefs = act.getSharedPreferences("cosmolabsartificialintelligence", Context.MODE_PRIVATE);
        // retrieve
        int eulaDone = appSharedPrefs.getInt("IsEULADONE2", 0);
        if (eulaDone == 0) {
            //Here you check your SharedPreferences to see if user accepts eulaView
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog eulaDialog = new AlertDialog.Builder(act).create();
                    eulaDialog.setTitle(act.getResources().getString(R.string.eula_title));
                    eulaDialog.setMessage(act.getResources().getString(R.string.eula_app));
                    // Setting OK Button
                    eulaDialog.setButton(act.getResources().getString(R.string.eula_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences appSharedPrefs = act.getApplicationContext().getSharedPreferences("cosmolabsartificialintelligence",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor appSharedPrefsEdit = appSharedPrefs.edit();
                            appSharedPrefsEdit.putInt("IsEULADONE2", 1);
                            appSharedPrefsEdit.apply();
                            createInputAndAds();
                            dialog.dismiss();
                        }
                    });
                    // Setting Cancel Button
                    eulaDialog.setButton2(act.getResources().getString(R.string.no_button_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish(); //closing it
                        }
                    });

                    // Not cancelable, so neither back nor an outside tap can dismiss it without a
                    // choice.
                    eulaDialog.setCancelable(false);
                    // Showing AlertMessage
                    eulaDialog.show();
                }
            });

        } else {
            createInputAndAds();
        }

    }

    /**
     * Posted to the UI thread because onDraw calls it when the drawer flags a share request. The
     * chooser lets the user pick the target app.
     */
    public void shareText() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                act.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

    }

    /**
     * Reached from the constructor and from onDraw. The dialog is not cancelable, so its OK
     * button, which finishes the activity, is the only way out.
     */
    public void showNoNetworkDialog() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog noNetDialog = new AlertDialog.Builder(act).create();
                noNetDialog.setTitle(getResources().getString(R.string.messg));
                noNetDialog.setMessage(getResources().getString(R.string.netneeded) + " " + getResources().getString(R.string.app_name));
                noNetDialog.setButton(getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        act.finish();
                    }
                });
                noNetDialog.setCancelable(false);
                noNetDialog.show();
            }
        });

    }

    /**
     * Registering for surface callbacks makes surfaceCreated start a render thread, and a new
     * speech engine is set up. Clearing the engine's typing flag makes the next onDraw pass call
     * speakReply for the current text.
     */
    public void resume() {
        this.getHolder().addCallback(this);
        this.setOnTouchListener(this);

        mSound.resume();
        running = true;
        initTextToSpeech();
        if (engine != null) engine.setTyping(false);
    }

    /**
     * True only while an interstitial exists, it has loaded, and it has not yet been shown.
     */
    public boolean isInterstitialReady() {
        return (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown);
    }

    /**
     * The speech engine is shut down here and recreated by resume(). running stays false until
     * then, so onDraw does nothing in between.
     */
    public void pause() {
        running = false;
        mSound.pause();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    public void destroy() {
        running = false;
        destroyAds();
        if (mSound != null) mSound.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn or checked while running is false or before the engine reports it has
        // loaded. postInvalidate below still runs, which keeps the redraw cycle alive.
        if (running && drawer != null && engine != null && engine.isLoaded()) {
            engine.advanceTyping(aiText);

            // The canvas is cleared to transparent on each pass before the face and the partly
            // typed text are drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawer.draw(canvas, engine.getMood(), tts.isSpeaking());
            canvas.drawText(engine.getDisplayedText(), engine.getCaretX(), engine.getCaretY(), drawer.getTextPaint());

            if (drawer.getTalking()) {
                mSound.playResponse();
                drawer.setTalking(false);
            }

            if (drawer.getSharePending()) {
                drawer.setSharePending(false);
                shareText();
            }

            if (drawer.getNoNetworkPending()) {
                drawer.setNoNetworkPending(false);
                showNoNetworkDialog();
            }

            // isTyping() is false after a resume or a new reply. Setting it true first keeps
            // speakReply to one call until something clears the flag again.
            if (!engine.isTyping()) {
                engine.setTyping(true);
                speakReply();
            }

            // On the drawer's periodic check, a missing network stops drawing and shows the exit
            // dialog. An unloaded banner is re-requested on the UI thread, and an unloaded
            // interstitial is retried.
            if (drawer.getAdCheckDue()) {
                BitmapUtils.logAi("Check System", "Reset timer");
                drawer.clearAdCheckDue();
                boolean networkAvail = isNetworkAvailable();
                BitmapUtils.logAi("Check System", "Network is " + networkAvail);
                if (!networkAvail) {
                    BitmapUtils.logAi("Check System", "Disable app and exit no network");
                    running = false;
                    showNoNetworkDialog();
                }
                BitmapUtils.logAi("Check System", "Ads are " + bannerLoaded);
                if (!bannerLoaded) {
                    BitmapUtils.logAi("Check System", "Requesting new ad fill");
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBannerAd();
                        }
                    });
                }
                retryInterstitialAd();
            }
            // Idle chatter replaces aiText with the engine's idle message for onDraw to type out.
            // It is spoken directly when audio is enabled.
            if (drawer.getChitChatDue()) {
                drawer.clearChitChatDue();
                aiText = engine.idleMessage();
                BitmapUtils.logAi("ChitChat Generate Text", "mAIText");
                if (engine.isAudioEnabled()) {
                    BitmapUtils.logAi("ChitChat Generate Audio", "mAIText");
                    tts.speak(aiText, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }
        // Requests the next pass even when the branch above was skipped.
        postInvalidate();
    }


    /*
    *  Check for user Input
    */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every touch action is consumed by returning true; the switch does nothing different for
        // any action.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh thread is made on every surface creation and is stopped and joined in
        // surfaceDestroyed.
        mRenderThread = new RenderThread(this);
        mRenderThread.setRunning(true);
        mRenderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ensure that the render thread has actually stopped
        boolean retry = true;
        // The flag is cleared before joining so the thread's loop can end. An interrupt only makes
        // the join repeat.
        mRenderThread.setRunning(false);
        while (retry) {
            try {
                mRenderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                //it could take a number of attempts to join the thread
            }
        }
    }
}
