/*
 * Drives ChatEngine directly under Robolectric and checks, for each kind of input, which mood it
 * leaves and which of the app's raw word lists the reply comes from. Each test builds an engine
 * through engine(), which waits for the word loading, then feeds lines to respond() and reads
 * getMood(). One engine carries topic and retaliation from call to call, so the order of lines
 * within a test matters, and the last test shows that state outlasting the engine.
 */
package com.velrato.artificialintelligencesweetythegayai;

import static com.velrato.artificialintelligencesweetythegayai.BitmapUtils.Emotion.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Paint;

import com.velrato.artificialintelligencesweetythegayai.BitmapUtils.Emotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChatEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's own word list, read as loadWords reads it. */
    static List<String> words(int id) {
        // Lines are trimmed and joined with no separator before the split on commas, so an entry
        // broken across two lines comes back as one word, and spaces after a comma stay on the
        // entry.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(id)));
        return Arrays.asList(reader.lines().map(String::trim).collect(Collectors.joining()).split(","));
    }

    private ChatEngine engine(String prefs) throws InterruptedException {
        // The 320, 470 and 10 reappear in the caret formula of the typewriter test; passing the
        // same name twice, as the memory test does, lets the second engine see what the first
        // stored.
        ChatEngine engine = new ChatEngine(context, 320, 470, 10, prefs, new Paint());
        while (!engine.isLoaded()) Thread.sleep(10);
        return engine;
    }

    private static void expect(ChatEngine engine, String input, Emotion mood, List<String> starts) {
        String reply = engine.respond(input).trim();
        assertEquals(input, mood, engine.getMood());
        // Candidates are trimmed before the prefix check, so an entry that kept a space after its
        // comma still matches.
        assertTrue(input + " -> " + reply, starts.stream().anyMatch(start -> reply.startsWith(start.trim())));
    }

    @Test
    public void everyPathwayRepliesWithItsMood() throws Exception {
        ChatEngine engine = engine("pathways");
        expect(engine, "hello", HAPPY, words(R.raw.greetingwords));
        expect(engine, "the adverts are annoying", CHEEKY, words(R.raw.adsoffstatements));
        expect(engine, "haha", CHEEKY, words(R.raw.laughterstatements));
        expect(engine, "yes", CHEEKY, words(R.raw.yesstatements));
        expect(engine, "no", CHEEKY, words(R.raw.nostatements));
        expect(engine, "sorry", HAPPY, words(R.raw.sorrywords));
        expect(engine, "what is your name", PLAYFUL, List.of("My name is Sweety."));
        expect(engine, "who are you", SAD, words(R.raw.dontknowstatements));
        expect(engine, "you are lovely", HAPPY, words(R.raw.generalreplystatements));
        expect(engine, "i like dogs", CONFUSED, List.of("How would I know about dogs"));
        expect(engine, "why do i like cats", PLAYFUL, List.of("If you believe cats is a benefit"));
        expect(engine, "cats are great", PLAYFUL, words(R.raw.banterstatements));
        expect(engine, "why cats", SAD, words(R.raw.discussionstatements));
        expect(engine, "pizza is tasty", HAPPY, List.of("I think pizza "));
        expect(engine, "where is the football", CONFUSED, words(R.raw.discussionstatements));
    }

    @Test
    public void matchedPathwaysReplyInOrderAndTheLastSetsTheMood() throws Exception {
        ChatEngine engine = engine("order");
        String reply = engine.respond("hello haha");
        assertEquals(CHEEKY, engine.getMood());
        // The greeting is the first space-separated token, so this holds only for one-word
        // greetings. The laugh must close the reply, so the matched pathways reply in input order
        // and the later one, laughter, sets CHEEKY.
        String greeting = reply.trim().split(" ")[0];
        assertTrue(reply, words(R.raw.greetingwords).contains(greeting));
        assertTrue(reply, words(R.raw.laughterstatements).stream().anyMatch(laugh -> reply.trim().endsWith(laugh.trim())));
    }

    @Test
    public void swearingRaisesRetaliationThroughItsBandsAndOnlyAPlainSorryClearsIt() throws Exception {
        ChatEngine engine = engine("swearing");
        // Mood after the 1st to 16th swear in a row, two per band: SHOCKED, ANGRY twice, CHEEKY,
        // PLAYFUL, CHEEKY, ANGRY, then EVIL on the 15th and CHEEKY on the 16th. Levels 5, 9 and 13
        // switch to retaliation lists 1, 2 and 3.
        Emotion[] bands = {SHOCKED, SHOCKED, ANGRY, ANGRY, ANGRY, ANGRY, CHEEKY, CHEEKY, PLAYFUL, PLAYFUL,
                CHEEKY, CHEEKY, ANGRY, ANGRY, EVIL, CHEEKY};
        for (int level = 1; level <= bands.length; level++) {
            String reply = engine.respond("you dimwit");
            assertEquals("level " + level, bands[level - 1], engine.getMood());
            if (level == 5) assertTrue(reply, words(R.raw.retaliation1).contains(reply.trim()));
            if (level == 9) assertTrue(reply, words(R.raw.retaliation2).contains(reply.trim()));
            if (level == 13) assertTrue(reply, words(R.raw.retaliation3).contains(reply.trim()));
        }
        // A sorry that also swears keeps the level, and the next swear still answers from
        // retaliation2. The plain sorry after it resets, so the swear that follows gets the
        // first-level SHOCKED reply.
        expect(engine, "sorry dimwit", PLAYFUL, List.of("HaHa"));
        expect(engine, "you dimwit", CHEEKY, words(R.raw.retaliation2));
        expect(engine, "sorry", HAPPY, words(R.raw.sorrywords));
        expect(engine, "you dimwit", SHOCKED, words(R.raw.shockedstatements));
    }

    @Test
    public void soundOffAndOnSayWhetherTheyChangedAnything() throws Exception {
        ChatEngine engine = engine("sound");
        assertEquals(" Audio has been disabled", engine.respond("sound off"));
        assertFalse(engine.isAudioEnabled());
        assertEquals(" Audio is already disabled", engine.respond("be quiet"));
        assertEquals(" Audio has been enabled", engine.respond("sound on"));
        assertTrue(engine.isAudioEnabled());
        assertEquals(" Audio is already enabled", engine.respond("speak up"));
    }

    @Test
    public void topicIsPickedOnceDeleteWordsAndVerbsAreDropped() throws Exception {
        ChatEngine engine = engine("topic");
        // Only "football" survives once filler words and verbs are dropped, so it becomes the
        // topic; "it is the" leaves nothing and falls through to a confusion statement.
        expect(engine, "i want to talk about football", CONFUSED, List.of("How would I know about football"));
        expect(engine, "it is the", CONFUSED, words(R.raw.confusionstatements));
    }

    @Test
    public void idleMessageIsChitChatOrAsksAboutTheTopic() throws Exception {
        ChatEngine engine = engine("idle");
        boolean asked = false;
        // The loop draws 200 messages and needs the question about Greeting at least once among
        // them; each time it comes, the mood must be THINKING.
        for (int i = 0; i < 200; i++) {
            String chat = engine.idleMessage();
            if (chat.equals("Would you like to talk about Greeting?")) {
                asked = true;
                assertEquals(THINKING, engine.getMood());
            } else {
                assertTrue(chat, words(R.raw.chitchat).contains(chat));
            }
        }
        assertTrue(asked);
    }

    @Test
    public void typewriterShowsOneMoreCharacterAFrameThenScrollsLeft() throws Exception {
        ChatEngine engine = engine("typing");
        // With integer division this is 106 + 94 - 23 - 10 = 167.
        assertEquals(320 / 3 + 470 / 5 - (470 / 5) / 4 - 10, engine.getCaretY());
        String reply = "Hello there";
        // The first step shows two characters and each later step one more, so the nine steps of
        // the loop reach all eleven of "Hello there". One more step keeps the text and moves the
        // caret 10 left, and an all-blank reply leaves the shown text alone.
        engine.advanceTyping(reply);
        assertEquals("He", engine.getDisplayedText());
        for (int i = 2; i < reply.length(); i++) engine.advanceTyping(reply);
        assertEquals(reply, engine.getDisplayedText());
        int caret = engine.getCaretX();
        engine.advanceTyping(reply);
        assertEquals(reply, engine.getDisplayedText());
        assertEquals(caret - 10, engine.getCaretX());
        engine.advanceTyping("   ");
        assertEquals(reply, engine.getDisplayedText());
    }

    @Test
    public void topicAndRetaliationSurviveANewEngine() throws Exception {
        ChatEngine engine = engine("memory");
        // The second engine, under the same name, answers a fourth swear with ANGRY and treats
        // dogs as a known topic, giving banter.
        engine.respond("i like dogs");
        for (int i = 0; i < 3; i++) engine.respond("you dimwit");
        ChatEngine next = engine("memory");
        expect(next, "you dimwit", ANGRY, words(R.raw.angrystatements));
        expect(next, "dogs are fun", PLAYFUL, words(R.raw.banterstatements));
    }
}
