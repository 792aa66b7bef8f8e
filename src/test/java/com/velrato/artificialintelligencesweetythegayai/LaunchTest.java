/*
 * Starts the Launch activity under Robolectric, with CanvasSurface as the shadow of SurfaceView,
 * and checks each job the user sees from end to end: licence and network dialogs, typed replies,
 * speech, sound, ads, menu, sharing and the reminder alarm. start() builds the activity, answers
 * or leaves the licence dialog, finds the ChatView and waits for its engine. say() types into the
 * input field and fires Done, and frames() calls onDraw directly, so frame counters move without
 * the render thread.
 */
package com.velrato.artificialintelligencesweetythegayai;

import static android.os.Looper.getMainLooper;
import static com.velrato.artificialintelligencesweetythegayai.ChatEngineTest.words;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** One test a job of shared/JOBS.md, run through Launch as the app joins its parts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurface.class)
public class LaunchTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    private ActivityController<Launch> controller;
    private ChatView chat;

    /**
     * Zero leaves any dialog showing, so a test can inspect the licence or network dialog, or
     * start again after the licence was accepted and none appears.
     */
    private Launch start(int eulaButton) throws InterruptedException {
        controller = Robolectric.buildActivity(Launch.class).setup();
        // Idling runs the work posted during setup, including showing the licence dialog, before a
        // button is looked up.
        shadowOf(getMainLooper()).idle();
        if (eulaButton != 0) click(eulaButton);
        chat = (ChatView) ((ViewGroup) controller.get().findViewById(4)).getChildAt(0);
        while (!engine().isLoaded()) Thread.sleep(10);
        return controller.get();
    }

    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ChatEngine engine() {
        return getField(chat, "engine");
    }

    private String say(String line) {
        EditText input = controller.get().findViewById(6);
        input.setText(line);
        // Done sends the line, and aiText is read straight after, so the reply is ready by the
        // time this call returns.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return getField(chat, "aiText");
    }

    private void frames(int count) {
        // Each call is one frame, driving the typewriter and the chit-chat and system-check
        // counters without a surface.
        for (int i = 0; i < count; i++) chat.onDraw(canvas);
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private void assertDialog(int title, String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(app.getString(title), shadow.getTitle().toString());
        assertEquals(message, shadow.getMessage().toString());
    }

    private void dropNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startKeepsTheScreenOnAndTheRenderThreadDrawsFrames() throws Exception {
        Launch launch = start(DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(0, launch.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // create() sends surfaceCreated so the render thread draws into CanvasSurface's bitmap.
        // The loop waits up to 5 seconds for three typed characters before destroy() sends
        // surfaceDestroyed.
        CanvasSurface surface = Shadow.extract(chat);
        surface.create();
        for (int wait = 0; engine().getDisplayedText().length() < 3 && wait < 500; wait++) Thread.sleep(10);
        surface.destroy();
        assertTrue(engine().getDisplayedText(), "Hello Sweety!".startsWith(engine().getDisplayedText()));
        assertTrue(engine().getDisplayedText().length() >= 3);
    }

    @Test
    public void acceptingTheLicenceOpensTheChatAndALaterStartSkipsIt() throws Exception {
        start(0);
        // Until the licence is accepted the input field (id 6) is absent. Accepting stores
        // IsEULADONE2 = 1 and brings up the ad view (id 5), the input field and an interstitial
        // that is already loaded.
        assertDialog(R.string.eula_title, app.getString(R.string.eula_app));
        assertNull(controller.get().findViewById(6));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, app.getSharedPreferences("cosmolabsartificialintelligence", 0).getInt("IsEULADONE2", 0));
        assertTrue(controller.get().findViewById(5) instanceof AdView);
        assertTrue(controller.get().findViewById(6) instanceof EditText);
        assertTrue(chat.isInterstitialReady());

        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // On the second start the stored flag skips the licence, so the latest dialog is still the
        // one from the first start.
        start(0);
        assertSame(eula, ShadowAlertDialog.getLatestDialog());
        assertTrue(controller.get().findViewById(6) instanceof EditText);
    }

    @Test
    public void refusingTheLicenceFinishes() throws Exception {
        Launch launch = start(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(launch.isFinishing());
        assertNull(launch.findViewById(6));
    }

    @Test
    public void noNetworkAtStartShowsTheDialogAndOkFinishes() throws Exception {
        dropNetwork();
        Launch launch = start(0);
        assertDialog(R.string.messg, app.getString(R.string.netneeded) + " Sweety");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aTypedLineIsAnsweredTypedOutSpokenAndShownAsAFace() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        String reply = say("what is your name");
        // Replies start with a space, the input is cleared, and the same text goes to speech. One
        // frame per character is enough because the first typing step shows two.
        assertTrue(reply, reply.startsWith(" My name is Sweety."));
        assertEquals("", ((TextView) controller.get().findViewById(6)).getText().toString());
        assertEquals(reply, spoken());
        frames(reply.length());
        assertEquals(reply, engine().getDisplayedText());
        assertEquals(BitmapUtils.Emotion.PLAYFUL, getField(getField(chat, "drawer"), "emotion"));

        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        // An empty line keeps the previous aiText and speaks nothing; a line of spaces still gets
        // a non-empty reply.
        assertEquals(reply, say(""));
        assertNull(spoken());
        assertFalse(say("   ").trim().isEmpty());
    }

    @Test
    public void soundOffAndOnByChatStopAndStartTheSpeech() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        say("sound off");
        say("hello");
        // With audio off the reply to hello is not spoken, and "sound on" turns speech back on
        // before its own reply, so that reply is heard.
        assertNull(spoken());
        assertEquals(" Audio has been enabled", say("sound on"));
        assertEquals(" Audio has been enabled", spoken());
    }

    @Test
    public void theTopicIsRememberedAtTheNextStart() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        say("music is great");
        controller.pause().stop().destroy();
        // The licence is already accepted, so start(0) meets no dialog; a bare "music" gets banter
        // because the topic came back from the earlier run.
        start(0);
        String reply = say("music").trim();
        assertTrue(reply, words(R.raw.banterstatements).contains(reply));
    }

    @Test
    public void every140FramesAChitChatLineIsShownAndSpoken() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        // The flag raised on the 140th frame is acted on in the 141st, which replaces the greeting
        // and speaks the new line.
        frames(140);
        assertEquals("Hello Sweety!", getField(chat, "aiText"));
        frames(1);
        String chit = getField(chat, "aiText");
        assertTrue(chit, words(R.raw.chitchat).contains(chit) || chit.equals("Would you like to talk about Greeting?"));
        assertEquals(chit, spoken());
    }

    @Test
    public void theSystemCheckStopsDrawingAndShowsTheDialogWhenTheNetworkIsLost() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        // The check falls due on the 300th frame, so the network is dropped just before it.
        // Afterwards frames no longer advance the typed text, even for a new reply.
        frames(299);
        dropNetwork();
        frames(1);
        assertDialog(R.string.messg, app.getString(R.string.netneeded) + " Sweety");
        String shown = engine().getDisplayedText();
        say("hello");
        frames(3);
        assertEquals(shown, engine().getDisplayedText());
    }

    @Test
    public void aReplyPlaysTheResponseSoundOnce() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        SoundPool pool = getField(getField(chat, "mSound"), "soundPool");
        // The response sound must play exactly once, so neither the empty line nor the frames
        // around it replay it.
        frames(1);
        say("hello");
        frames(2);
        say("");
        frames(1);
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.respondsound).size());
    }

    @Test
    public void theAboutItemShowsTheAboutDialog() throws Exception {
        Launch launch = start(DialogInterface.BUTTON_POSITIVE);
        shadowOf(launch).clickMenuItem(R.id.about_app);
        assertDialog(R.string.app_name, app.getString(R.string.copyright));
    }

    @Test
    public void backShowsTheLoadedInterstitialOnceThenTearsTheAdsDown() throws Exception {
        Launch launch = start(DialogInterface.BUTTON_POSITIVE);
        // The first back shows the loaded interstitial and keeps the activity open; the second
        // tears the interstitial down and finishes.
        launch.onBackPressed();
        assertFalse(launch.isFinishing());
        assertFalse(chat.isInterstitialReady());
        assertNotNull(getField(chat, "interstitialAd"));
        launch.onBackPressed();
        assertNull(getField(chat, "interstitialAd"));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void pauseShutsTheSpeechDownAndResumeSpeaksTheLastReplyAgain() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        String reply = say("hello");
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.pause();
        assertTrue(shadowOf(before).isShutdown());
        controller.resume();
        assertNotSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test reports a successful init by hand, and the new speech engine then repeats the
        // last reply.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(reply, spoken());
    }

    @Test
    public void theReminderAlarmStartsNotifyBarWhichPostsUnderAGrowingId() throws Exception {
        long now = System.currentTimeMillis();
        start(DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 36,000,000 ms is ten hours; the one-minute slack covers the time start() takes. The
        // alarm's intent must resolve to NotifyBar.
        assertEquals(now + 36_000_000L, alarm.triggerAtTime, 60_000L);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyBar.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        List<String> texts = List.of(app.getString(R.string.notify_text), app.getString(R.string.notify_text2),
                app.getString(R.string.notify_text3), app.getString(R.string.notify_text4), app.getString(R.string.notify_text5),
                app.getString(R.string.notify_text6), app.getString(R.string.notify_text7));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id = 0; id < 2; id++) {
            // Each NotifyBar start posts one notification and finishes at once. The ids go 0 then
            // 1, each with title "Sweety", one of the seven reminder texts and the vibration
            // pattern 100, 250, 100, 500.
            NotifyBar bar = Robolectric.buildActivity(NotifyBar.class, intent).create().get();
            assertTrue(bar.isFinishing());
            Notification posted = shadowOf(manager).getNotification(id);
            assertEquals("Sweety", posted.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(texts.contains(posted.extras.getString(Notification.EXTRA_TEXT)));
            assertArrayEquals(new long[] {100, 250, 100, 500}, posted.vibrate);
        }
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void shareOpensAChooserWithTheInvitation() throws Exception {
        Launch launch = start(DialogInterface.BUTTON_POSITIVE);
        chat.shareText();
        Intent chooser = shadowOf(launch).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sweety", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the invitation string, then " Sweety" and a web address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.friend_invitedtoplay) + " Sweety https://"));
    }

    @Test
    public void destroyTearsTheAdsDown() throws Exception {
        start(DialogInterface.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        // Destroying the activity clears the interstitial even when back was never pressed.
        assertNull(getField(chat, "interstitialAd"));
    }
}
