/*
 * Drives FaceRenderer through draw() on a 320 by 470 canvas and reads its private fields by
 * reflection, so renaming frameBitmap, bobOffset or direction breaks these tests. It checks the
 * frame counters behind the chit-chat and ad-check flags, the face loaded for each emotion, and
 * the head motion while talking.
 */
package com.velrato.artificialintelligencesweetythegayai;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velrato.artificialintelligencesweetythegayai.BitmapUtils.Emotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceRendererTest {
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FaceRenderer renderer = new FaceRenderer(activity.getApplicationContext(), activity);

    private void draw(int frames) {
        for (int i = 0; i < frames; i++) renderer.draw(canvas, Emotion.HAPPY, false);
    }

    @Test
    public void chitChatIsDueEvery140thFrameCountedFromTheLastReset() {
        // The 140th draw raises the flag. Once resetChitChatTicks restarts the count, the 100
        // draws made after clearing do not carry over, so 139 more draws again leave the flag
        // down.
        draw(139);
        assertFalse(renderer.getChitChatDue());
        draw(1);
        assertTrue(renderer.getChitChatDue());
        renderer.clearChitChatDue();
        draw(100);
        renderer.resetChitChatTicks();
        draw(139);
        assertFalse(renderer.getChitChatDue());
        draw(1);
        assertTrue(renderer.getChitChatDue());
    }

    @Test
    public void systemCheckIsDueOnThe300thFrameThenWithin190() {
        draw(299);
        assertFalse(renderer.getAdCheckDue());
        draw(1);
        assertTrue(renderer.getAdCheckDue());
        renderer.clearAdCheckDue();
        // After the first check at draw 300, the next one must come within at most 191 single
        // draws.
        for (int i = 0; i < 191 && !renderer.getAdCheckDue(); i++) draw(1);
        assertTrue(renderer.getAdCheckDue());
    }

    @Test
    public void eachEmotionLoadsItsFaceAndTheHeadBobsAndTiltsWhileTalking() throws Exception {
        Emotion[] emotions = Emotion.values();
        // Walking the emotions backwards makes each draw ask for an emotion other than the one
        // just asked for. The face loads off this thread, so each step polls up to 500 times at 10
        // ms for frameBitmap to change.
        for (int i = emotions.length - 1; i >= 0; i--) {
            Object shown = getField(renderer, "frameBitmap");
            renderer.draw(canvas, emotions[i], false);
            for (int wait = 0; getField(renderer, "frameBitmap") == shown && wait < 500; wait++) Thread.sleep(10);
            assertNotSame(emotions[i].toString(), shown, getField(renderer, "frameBitmap"));
        }
        boolean bobbed = false, tilted = false;
        // Over 100 talking frames the head must leave offset 0 and the forward direction at least
        // once; a single silent frame then puts both back.
        for (int i = 0; i < 100; i++) {
            renderer.draw(canvas, Emotion.HAPPY, true);
            bobbed |= (int) getField(renderer, "bobOffset") != 0;
            tilted |= getField(renderer, "direction") != BitmapUtils.Direction.FORWARD;
        }
        assertTrue(bobbed && tilted);
        renderer.draw(canvas, Emotion.HAPPY, false);
        assertEquals(0, (int) getField(renderer, "bobOffset"));
        assertEquals(BitmapUtils.Direction.FORWARD, getField(renderer, "direction"));
    }

    @Test
    public void rotateSizesTheBitmapToTheTurnedBounds() {
        // A quarter turn: Robolectric's default Matrix maps only two corners, exact at 90 degrees.
        Bitmap turned = BitmapUtils.rotate(Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888), 90);
        assertEquals(240, turned.getWidth());
        assertEquals(360, turned.getHeight());
    }
}
