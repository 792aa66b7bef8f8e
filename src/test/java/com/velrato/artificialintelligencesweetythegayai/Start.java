/*
 * Runs the whole app once to be watched rather than checked, and asserts nothing. It accepts the
 * licence, starts the render thread on the CanvasSurface shadow, and sends each line. It then
 * prints what was shown, spoken and felt for each line, and tears the activity down at the end.
 */
package com.velrato.artificialintelligencesweetythegayai;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would: mvn -q test -Dtest=Start -Dsay="hello;what is your name".
 * Each line is typed into the input field and sent with Done; the last frame goes to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurface.class)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<Launch> controller = Robolectric.buildActivity(Launch.class).setup();
        Launch launch = controller.get();
        // The first idle lets the licence dialog show so its accept button can be clicked; the
        // second runs what the click posts.
        shadowOf(getMainLooper()).idle();
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        ChatView chat = (ChatView) ((ViewGroup) launch.findViewById(4)).getChildAt(0);
        ChatEngine engine = ReflectionHelpers.getField(chat, "engine");
        CanvasSurface surface = Shadow.extract(chat);
        // The surface must exist before lines are sent, so the render thread is already typing
        // when replies arrive.
        surface.create();
        while (!engine.isLoaded()) Thread.sleep(50);

        EditText input = launch.findViewById(6);
        for (String line : System.getProperty("say", "hello").split(";")) {
            input.setText(line);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The mood is read straight after the reply, before later frames or idle messages can
            // change it.
            BitmapUtils.Emotion mood = engine.getMood();
            String reply = ReflectionHelpers.getField(chat, "aiText");
            // 100 ms per character plus three spare frames lets the render thread type the whole
            // reply, and each idle runs whatever it posted to the main looper.
            for (int frame = 0; frame < reply.length() + 3; frame++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idle();
            }
            System.out.println("you:    " + line);
            System.out.println("shown:  " + engine.getDisplayedText().trim());
            System.out.println("spoken: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().trim());
            System.out.println("mood:   " + mood);
        }

        surface.destroy();
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            // frame is set only once the render thread has locked a canvas. The PNG is written at
            // quality 100 into target, which must already exist.
            CanvasSurface.frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("last frame: target/start.png");
        controller.pause().stop().destroy();
    }
}
