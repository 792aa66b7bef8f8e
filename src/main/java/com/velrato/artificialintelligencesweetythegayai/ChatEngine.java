/*
 * Turns a line of user input into a reply string and a mood, and animates that reply being typed
 * and scrolled across a view of the given size. respond() first runs pathwaysFor, which sets the
 * shared swearing, questioning and intention fields, then calls buildReply once per matched
 * pathway and joins the results. Each reply builder draws random lines from word lists and sets
 * mood, so the last pathway handled decides the final mood. The word lists are filled on a
 * background thread started by the constructor, so callers should wait until isLoaded() is true
 * before calling respond or idleMessage. The topic, both user names, retaliationLevel and
 * audioEnabled are read from SharedPreferences at construction and written back after each
 * response; advanceTyping is then called repeatedly to reveal the reply.
 */
package com.velrato.artificialintelligencesweetythegayai;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.SystemClock;

import com.velrato.artificialintelligencesweetythegayai.BitmapUtils.ChatIntent;
import com.velrato.artificialintelligencesweetythegayai.BitmapUtils.Emotion;
import com.velrato.artificialintelligencesweetythegayai.BitmapUtils.Pathway;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/*
The ChatEngine class responds to input from the user sending it to the parser, and returning a 
generated response based on the outcome of the pathways taken.
 */

class ChatEngine {

    /**
     * Each list is filled by loadWords from one comma-separated raw resource. The Words lists are
     * matched against input, and the Statements and Lines lists supply reply text.
     * specificQuestions and specificAnswers are paired by index.
     */
    private List<String> deleteWords, speechOnWords, speechOffWords, aiReferenceWords, userReferenceWords,
            queryWords, swearWords, adWords, allWords, verbs, greetingWords, yesWords, noWords,
            laughterWords, sorryWords, specificQuestions, specificAnswers, adsOffStatements,
            retaliation1Lines, retaliation2Lines, retaliation3Lines, generalEnquiryStatements,
            confusionStatements, happyStatements, sadStatements, shockedStatements, angryStatements,
            playfulStatements, cheekyStatements, laughterStatements, yesStatements, noStatements,
            banterStatements, dontKnowStatements, discussionStatements, notSureStatements, appreciationStatements,
            generalReplyStatements, chitChat;

    /**
     * Seeded in the constructor from the thread's CPU time, so replies differ between runs.
     */
    private Random random;
    /**
     * Both are recomputed for each input by pathwaysFor and read by every reply builder, so they
     * are only meaningful after pathwaysFor has run for the current input.
     */
    private boolean swearing, questioning;
    // Volatile, so the thread that sees it true also sees the lists that were filled before it.
    private volatile boolean loaded;
    /**
     * caretY is fixed once in the constructor. retaliationLevel counts swearing aimed at the AI
     * and is persisted; a plain apology resets it to 0, and passing 14 drops it back to 10.
     */
    private int caretY, retaliationLevel;
    /**
     * Written by nearly every reply builder; whichever runs last for an input sets the value
     * getMood returns.
     */
    private Emotion mood;
    private Paint paint;
    /**
     * caretX is the left edge of the typed text; halfWidth is viewWidth / 2, the x position where
     * the text's right edge starts before it scrolls.
     */
    private int caretX, viewWidth, halfWidth, viewHeight, inset;
    private ChatIntent intention;
    /**
     * displayedText is the prefix of the reply revealed so far. topic is persisted between
     * sessions and defaults to "Greeting".
     */
    private String displayedText, userNickName, userName, topic, prefsName;
    private boolean audioEnabled, typing;
    private Context context;
    /**
     * charIndex is how many reply characters are shown; scrollOffset is a pixel shift that only
     * decreases, by 10 per frame, once the whole reply is visible.
     */
    private int charIndex, scrollOffset;

    /**
     * Preferences load synchronously, so the stored topic, names and counters are in place before
     * the first reply. The word lists load asynchronously, so this returns before they are filled.
     */
    ChatEngine(Context context, int width, int height, int inset, String prefs, Paint paint) {
        caretX = 0;
        caretY = 0;
        charIndex = 1; //Start with 1 character ie step 0
        scrollOffset = 0;
        viewWidth = 0;
        halfWidth = 0;
        viewHeight = 0;
        this.inset = 0;
        loaded = false;
        intention = ChatIntent.GENERAL;
        mood = Emotion.HAPPY;
        displayedText = "";
        topic = "Greeting";
        userName = "";
        userNickName = "";
        retaliationLevel = 0;
        audioEnabled = true;
        typing = false;
        deleteWords = new ArrayList<>();
        speechOnWords = new ArrayList<>();
        speechOffWords = new ArrayList<>();
        aiReferenceWords = new ArrayList<>();
        userReferenceWords = new ArrayList<>();
        queryWords = new ArrayList<>();
        swearWords = new ArrayList<>();
        adWords = new ArrayList<>();
        allWords = new ArrayList<>();
        verbs = new ArrayList<>();
        greetingWords = new ArrayList<>();
        yesWords = new ArrayList<>();
        noWords = new ArrayList<>();
        laughterWords = new ArrayList<>();
        sorryWords = new ArrayList<>();
        specificQuestions = new ArrayList<>();
        specificAnswers = new ArrayList<>();
        swearing = false;
        questioning = false;
        retaliation1Lines = new ArrayList<>();
        retaliation2Lines = new ArrayList<>();
        retaliation3Lines = new ArrayList<>();

        generalEnquiryStatements = new ArrayList<>();
        confusionStatements = new ArrayList<>();
        happyStatements = new ArrayList<>();
        sadStatements = new ArrayList<>();
        adsOffStatements = new ArrayList<>();
        shockedStatements = new ArrayList<>();
        angryStatements = new ArrayList<>();
        playfulStatements = new ArrayList<>();
        cheekyStatements = new ArrayList<>();
        laughterStatements = new ArrayList<>();
        yesStatements = new ArrayList<>();
        noStatements = new ArrayList<>();
        banterStatements = new ArrayList<>();
        dontKnowStatements = new ArrayList<>();
        discussionStatements = new ArrayList<>();
        notSureStatements = new ArrayList<>();
        appreciationStatements = new ArrayList<>();
        generalReplyStatements = new ArrayList<>();
        chitChat = new ArrayList<>();
        random = new Random();
        this.context = context;
        viewWidth = width;
        halfWidth = viewWidth / 2;
        viewHeight = height;
        this.inset = inset;
        prefsName = prefs;
        this.paint = paint;
        random.setSeed(SystemClock.currentThreadTimeMillis());
        // Example: width 900, height 1600 and inset 20 give 300 + 320 - 80 - 20 = 520.
        caretY = viewWidth / 3 + viewHeight / 5 - (viewHeight / 5) / 4 - this.inset;

        // loadPrefs runs first; loadResources only starts the loader thread and returns.
        loadPrefs();
        loadResources();

    }

    /**
     * Maps one pathway to its builder. Only the specific-question and general builders read the
     * input text; any pathway not listed returns an empty string and leaves mood unchanged.
     */
    private String buildReply(Pathway intent, String s) {

        String what = "";

        switch (intent) {
            case ADCOMPLAINT:
                what = adComplaintReply();
                break;
            case SOUNDON:
                what = speechOnReply();
                break;
            case SOUNDOFF:
                what = speechOffReply();
                break;
            case GREETING:
                what = greetingReply();
                break;
            case YES:
                what = yesReply();
                break;
            case NO:
                what = noReply();
                break;
            case LAUGHTER:
                what = laughterReply();
                break;
            case SPECIFICQUESTIONS:
                what = specificAnswer(s);
                break;
            case GENERAL:
                what = generalReply(s);
                break;
            case SORRY:
                what = sorryReply();
                break;
        }

        return what;

    }

    private String pickRandom(List<String> list) {

        // Uniform pick. An empty list makes nextInt(0) throw IllegalArgumentException, so the list
        // must already be loaded and non-empty.
        return list.get(random.nextInt(list.size()));

    }

    /**
     * Reads every line, trims it, joins the lines with no separator, then splits on commas. An
     * entry may therefore span lines, while a space after a comma stays as a leading space on the
     * next entry, because trimming applies to lines, not entries. Example: lines "hi, hello" and
     * "hey" become "hi, hellohey", which splits into "hi" and " hellohey". Nothing is added until
     * the whole stream has been read, so a read error leaves the list empty and is only logged.
     */
    private void loadWords(InputStream inputStream, List<String> list) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                byte[] bytes = line.getBytes("UTF-8");
                String string = new String(bytes);
                stringBuilder.append(string.trim());
            }
            reader.close();
            list.addAll(Arrays.asList(stringBuilder.toString().split(",")));
        } catch (Exception e) {
            BitmapUtils.logAi("All Words Error:", e.getMessage());
        }
    }

    /**
     * The first listed question that occurs anywhere in the raw input selects the answer at the
     * same index, so specificAnswers needs at least as many entries as specificQuestions. If none
     * occurs, the answer is empty.
     */
    private String specificAnswer(String s) {

        String specific = "";
        for (int i = 0; i < specificQuestions.size(); i++) {
            if (s.contains(specificQuestions.get(i))) {
                //Try to match it to the List of statements.
                specific = specificAnswers.get(i);
                break;
            }
        }

        // A question gets a laughter line appended after a space and a PLAYFUL mood; otherwise the
        // mood is THINKING.
        if (questioning) {
            mood = Emotion.PLAYFUL;
            specific += " " + pickRandom(laughterStatements);
        } else {
            mood = Emotion.THINKING;
        }


        return specific;

    }

    /**
     * For the user, topic and general intentions, a topic is first mined from the input. The reply
     * is then built by intention and questioning, and the mood is set after decorate so that the
     * caller's mood is the one kept.
     */
    private String generalReply(String s) {

        String generated = "";

        // Input aimed at the AI is not mined for a topic, so it leaves the current topic
        // unchanged. When nothing is found, the previous topic is kept and the reply is confusion.
        if (intention == ChatIntent.USER || intention == ChatIntent.TOPIC || intention == ChatIntent.GENERAL) {
            // Get A topic from the text
            String processed = removeDeleteWords(s);
            // The filtered phrase has filler words removed, so only content words can become the
            // topic.
            String foundTopic = pickTopic(processed);

            // This early return skips the intention switch below, so the topic keeps its previous
            // value.
            if (foundTopic.isEmpty()) {
                //AI is confused.
                generated = confusionReply();
                generated = decorate(generated);
                mood = Emotion.CONFUSED;
                return generated;

            } else {
                // Generate the topic.
                topic = foundTopic;
            }

        }

        BitmapUtils.logAi("Intention Direction", intention.toString());

        switch (intention) {
            case USER:
                // Example with topic "cats" and a question: "If you believe cats is a benefit",
                // then decorated.
                if (questioning) {
                    generated = "If you believe " + topic + " is a benefit";
                    generated = decorate(generated);
                    //We can lead with PLAYFUL
                    mood = Emotion.PLAYFUL;
                } else {
                    generated = "How would I know about " + topic;
                    generated = decorate(generated);
                    mood = Emotion.CONFUSED;
                }
                break;
            case AI:

                // The level is raised before retaliationReply reads it, so the first swear at the
                // AI is handled at level 1, in the shocked band. The retaliation text is not
                // passed through decorate.
                if (swearing) {
                    retaliationLevel++;
                    generated = retaliationReply();
                } else {
                    if (questioning) {
                        generated = pickRandom(dontKnowStatements);
                        generated = decorate(generated);
                        mood = Emotion.SAD;
                    } else {
                        generated = pickRandom(generalReplyStatements);
                        generated = decorate(generated);
                        mood = Emotion.HAPPY;
                    }
                }
                break;
            case TOPIC:
                if (questioning) {
                    // The discussion line and the topic are joined with a single space.
                    generated = pickRandom(discussionStatements) + " " + topic;
                    generated = decorate(generated);
                    mood = Emotion.SAD;
                } else {
                    generated = topicReply();
                    mood = Emotion.PLAYFUL;
                }
                break;
            case GENERAL:
                if (questioning) {
                    generated = pickRandom(discussionStatements) + " " + topic;
                    generated = decorate(generated);
                    mood = Emotion.CONFUSED;
                } else {
                    generated = "I think " + topic + " " + pickRandom(appreciationStatements);
                    generated = decorate(generated);
                    mood = Emotion.HAPPY;
                }

                break;
        }


        return generated;
    }

    /**
     * Appends a swear word when the input swore; otherwise it sometimes appends one of the user's
     * names. Every call in generalReply assigns mood straight afterwards, so the CHEEKY set here
     * does not survive those calls.
     */
    private String decorate(String generated) {

        if (swearing) {
            mood = Emotion.CHEEKY;
            generated += " " + pickRandom(swearWords);
        } else {
            // Of the nine draws, 4 to 6 append userName and 7 to 8 userNickName.
            int rand = random.nextInt(9); //return between 0 and 8
            // Draws 0 to 3 add nothing, so about 4 in 9 replies carry no name. An empty stored
            // name still adds a trailing space.
            if (rand > 3 && rand < 7) {
                generated += " " + userName;
            } else if (rand > 6) {
                generated += " " + userNickName;
            }
        }

        return generated;
    }

    private List<Pathway> pathwaysFor(String s) {
        /* Swearing, questioning and the general intention are detected first, then every pathway that
        matches the input is collected: greetings, ad complaints, audio on/off, laughter, yes, no,
        apologies and specific questions. If none match, the general pathway is used.
             */
        swearing = hasSwearWords(s);
        questioning = hasQueryWords(s);
        // detectIntention reads the swearing field, so swearing must be computed before it.
        intention = detectIntention(s);

        // Several pathways can match the same input and are kept in this fixed order; respond
        // joins their replies in the same order, so "yes sorry" gives the yes reply followed by
        // the apology.
        List<Pathway> pathways = new ArrayList<>();

        if (startsWithGreeting(s)) {
            pathways.add(Pathway.GREETING);
        }
        if (hasAdWords(s)) {
            pathways.add(Pathway.ADCOMPLAINT);
        }
        if (hasSpeechOffWords(s)) {
            pathways.add(Pathway.SOUNDOFF);
        }
        if (hasSpeechOnWords(s)) {
            pathways.add(Pathway.SOUNDON);
        }
        if (hasLaughterWords(s)) {
            pathways.add(Pathway.LAUGHTER);
        }
        if (hasYesWords(s)) {
            pathways.add(Pathway.YES);
        }
        if (hasNoWords(s)) {
            pathways.add(Pathway.NO);
        }
        if (hasSorryWords(s)) {
            pathways.add(Pathway.SORRY);
        }
        if (isSpecificQuestion(s)) {
            pathways.add(Pathway.SPECIFICQUESTIONS);
        }

        // The general pathway is used only when nothing else matched.
        if (pathways.size() < 1) {
            pathways.add(Pathway.GENERAL);
        }

        return pathways;
    }

    /**
     * Returns one random token that occurs as a substring of some allWords entry, or an empty
     * string when none do.
     */
    private String pickTopic(String s) {
        // List all the tokens.

        List<String> tokens = tokenize(s);
        String result;
        List<String> topics = new ArrayList<>();
        if (tokens.size() > 0) {
            // Keep the tokens that appear in the known words list.
            for (int i = 0; i < tokens.size(); i++) {
                boolean found = false;

                for (int j = 0; j < allWords.size(); j++) {
                    // A substring test, not equality, so a short token also matches any longer
                    // entry that contains it. An empty token, produced by two spaces in a row, is
                    // contained in every entry and can be picked, which also gives the empty
                    // result.
                    if ((allWords.get(j)).contains(tokens.get(i))) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    topics.add(tokens.get(i));
                }

            }
        }

        if (topics.size() > 0) {
            // Tokens that repeat in the input appear more than once in the candidates, so they are
            // proportionally more likely to be picked.
            result = topics.get(random.nextInt(topics.size()));
        } else {
            result = "";
        }

        BitmapUtils.logAi("Set Topic:", result);

        return result;
    }

    /**
     * Only words found in none of the deleteWords, queryWords, verbs, yesWords or noWords lists
     * are kept. Each kept word is followed by a space.
     */
    private String removeDeleteWords(String s) {
        StringBuilder newPhrase = new StringBuilder();
        // Tokens are lowercased, and comparison is exact, so list entries only take effect if they
        // are lowercase with no surrounding spaces.
        List<String> temp = tokenize(s);
        for (String word : temp) {
            boolean keep = true;
            // Do any match the delete words?
            for (int i = 0; i < deleteWords.size(); i++) {
                if (word.equals(deleteWords.get(i))) {
                    keep = false;
                    break;
                }
            }

            for (int i = 0; i < queryWords.size(); i++) {
                if (word.equals(queryWords.get(i))) {
                    keep = false;
                    break;
                }
            }

            for (int i = 0; i < verbs.size(); i++) {
                if (word.equals(verbs.get(i))) {
                    keep = false;
                    break;
                }
            }

            for (int i = 0; i < yesWords.size(); i++) {
                if (word.equals(yesWords.get(i))) {
                    keep = false;
                    break;
                }
            }

            for (int i = 0; i < noWords.size(); i++) {
                if (word.equals(noWords.get(i))) {
                    keep = false;
                    break;
                }
            }

            // Build new phrase here.
            if (keep) {
                // Keep it.
                newPhrase.append(word).append(" ");
            }
        }

        BitmapUtils.logAi("Finding Delete Words New Phrase:", newPhrase.toString());

        return newPhrase.toString();
    }

    /**
     * The keys and defaults must match those in savePrefs, including the "userNikName" spelling,
     * or stored values will not be read back.
     */
    private void loadPrefs() {

        // Get the last used topic.
        SharedPreferences settings = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        topic = settings.getString("lastTopic", "Greeting");
        userName = settings.getString("userName", "");
        userNickName = settings.getString("userNikName", "");
        retaliationLevel = settings.getInt("retaliationLevel", 0);
        audioEnabled = settings.getBoolean("audioEnabled", true);

    }

    /**
     * Substring test on the raw, case-sensitive input, unlike the token checks, which lowercase. A
     * short entry therefore also matches inside longer words.
     */
    private boolean hasAdWords(String s) {

        boolean has = false;
        for (String i : adWords) {
            // Does the s contain any one of the adWords.
            if (s.contains(i)) {
                has = true;
                break;
            }
        }
        return has;

    }

    /**
     * apply() returns immediately and writes in the background, so this is cheap enough to call
     * after every response.
     */
    private void savePrefs() {

        SharedPreferences settings = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastTopic", topic);
        editor.putString("userName", userName);
        editor.putString("userNikName", userNickName);
        editor.putInt("retaliationLevel", retaliationLevel);
        editor.putBoolean("audioEnabled", audioEnabled);
        editor.apply();

    }

    /**
     * Same substring rule as hasAdWords.
     */
    private boolean hasSpeechOffWords(String s) {
        boolean has = false;

        for (String word : speechOffWords) {
            if (s.contains(word)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private String randomGreeting() {

        return pickRandom(greetingWords);

    }

    private boolean hasSpeechOnWords(String s) {

        boolean has = false;

        for (String word : speechOnWords) {
            if (s.contains(word)) {
                has = true;
                break;
            }
        }

        return has;

    }

    /**
     * advanceTyping increments before slicing, so the first frame after a reset shows two
     * characters.
     */
    private void resetTyping() {
        charIndex = 1;
        scrollOffset = 0;
    }

    /**
     * Only the first lowercased token is compared, exactly. Input made only of spaces tokenizes to
     * an empty list, which the isEmpty check covers.
     */
    private boolean startsWithGreeting(String s) {

        List<String> temp = tokenize(s);
        boolean starts = false;

        for (String greetWord : greetingWords) {
            if (!temp.isEmpty() && temp.get(0).equals(greetWord)) {
                starts = true;
                break;
            }
        }

        return starts;

    }

    /**
     * A swearing complaint gets a PLAYFUL mood and is prefixed with "Ok" and a swear word;
     * otherwise the mood is CHEEKY.
     */
    private String adComplaintReply() {
        String complaint = "";
        if (swearing) {
            mood = Emotion.PLAYFUL;
            complaint = "Ok " + pickRandom(swearWords) + ". " + pickRandom(adsOffStatements);
        } else {
            mood = Emotion.CHEEKY;
            complaint = pickRandom(adsOffStatements);
        }

        return complaint;
    }

    /**
     * Substring test on the raw input. Its result also suppresses the topic intention and switches
     * many builders to their swear variants.
     */
    private boolean hasSwearWords(String s) {

        boolean has = false;

        for (String word : swearWords) {
            if (s.contains(word)) {
                has = true;
                break;
            }
        }

        return has;

    }

    private String yesReply() {

        String yes = "";
        if (swearing) {
            mood = Emotion.PLAYFUL;
            // The laughter line and the yes line are joined with no space between them.
            yes = "Oh " + pickRandom(swearWords) + "! " + pickRandom(laughterStatements) + pickRandom(yesStatements);
        } else {
            mood = Emotion.CHEEKY;
            yes = pickRandom(yesStatements);
        }

        return yes;

    }

    /**
     * A question mark anywhere counts as a question, and otherwise any query word that occurs as a
     * substring.
     */
    private boolean hasQueryWords(String s) {
        // Keep it simple.
        boolean has = false;
        if (s.contains("?")) {
            has = true;
        } else {
            for (String word : queryWords) {
                if (s.contains(word)) {
                    has = true;
                    break;
                }
            }
        }
        return has;

    }

    private String noReply() {
        String no = "";
        if (swearing) {
            mood = Emotion.PLAYFUL;
            // As in yesReply, the laughter and no lines are joined with no space.
            no = "Oh " + pickRandom(swearWords) + "! " + pickRandom(laughterStatements) + pickRandom(noStatements);
        } else {
            mood = Emotion.CHEEKY;
            no = pickRandom(noStatements);
        }

        return no;

    }

    /**
     * Exact comparison of lowercased tokens, so "yes!" does not match an entry "yes".
     */
    private boolean hasYesWords(String s) {
        boolean has = false;

        List<String> temp = tokenize(s);

        for (String yes : yesWords) {
            for (String word : temp) {
                if (word.equals(yes)) {
                    has = true;
                    break;
                }
            }
            if (has) break;

        }
        return has;

    }

    /**
     * Only an apology without swearing resets retaliationLevel to 0 and saves it; a swearing
     * apology leaves the level as it was. The reply text is drawn from the same sorryWords list
     * used to detect apologies.
     */
    private String sorryReply() {

        String sorry = "";

        if (swearing) {
            mood = Emotion.PLAYFUL;
            sorry = "HaHa " + pickRandom(swearWords) + "! " + pickRandom(laughterStatements) + pickRandom(sorryWords);
        } else {
            mood = Emotion.HAPPY;
            sorry = pickRandom(sorryWords);
            retaliationLevel = 0;
            savePrefs();
        }

        return sorry;
    }

    private boolean isSpecificQuestion(String s) {

        boolean specific = false;
        // All question marks are removed, and the whole remaining input must then equal a question
        // exactly. No lowercasing or trimming is applied, unlike in the token checks.
        s = s.replace("?", "");
        for (String question : specificQuestions) {
            if (s.equals(question)) {
                specific = true;
                break;
            }
        }

        return specific;
    }

    /**
     * Used for topic statements that are not questions; the swearing variant mocks and otherwise
     * gives a banter line.
     */
    private String topicReply() {

        String reply;
        if (swearing) {
            mood = Emotion.PLAYFUL;
            reply = "HaHa " + pickRandom(swearWords) + "! " + pickRandom(laughterStatements);
        } else {
            mood = Emotion.HAPPY;
            reply = pickRandom(banterStatements);
        }

        return reply;

    }

    /**
     * Same exact token rule as hasYesWords.
     */
    private boolean hasSorryWords(String s) {

        boolean has = false;

        List<String> temp = tokenize(s);

        for (String sorry : sorryWords) {
            for (String word : temp) {
                if (word.equals(sorry)) {
                    has = true;
                    break;
                }
            }

            if (has) break;
        }

        return has;

    }

    /**
     * Swearing laughter gets a PLAYFUL mood with a swear word prefix; otherwise the mood is
     * CHEEKY.
     */
    private String laughterReply() {
        String laugh = "";

        if (swearing) {
            mood = Emotion.PLAYFUL;
            laugh = "Oh " + pickRandom(swearWords) + "! " + pickRandom(laughterStatements);
        } else {
            mood = Emotion.CHEEKY;
            laugh = pickRandom(laughterStatements);
        }

        return laugh;

    }

    /**
     * Same exact token rule as hasYesWords.
     */
    private boolean hasNoWords(String s) {

        boolean has = false;

        List<String> temp = tokenize(s);

        for (String no : noWords) {
            for (String word : temp) {
                if (word.equals(no)) {
                    has = true;
                    break;
                }
            }

            if (has) break;
        }

        return has;

    }

    /**
     * The save here runs before audioEnabled changes, so it is the savePrefs at the end of respond
     * that stores the new value.
     */
    private String speechOnReply() {

        String speech = "";
        if (audioEnabled) {
            speech = "Audio is already enabled";
        } else {
            speech = "Audio has been enabled";
            savePrefs();
        }

        if (swearing) {
            // Swearing when audio was already on gives CONFUSED; swearing to actually turn it on
            // gives PLAYFUL.
            if (audioEnabled) {
                mood = Emotion.CONFUSED;
            } else {
                mood = Emotion.PLAYFUL;
            }
            speech += " " + pickRandom(swearWords);
        } else {
            mood = Emotion.HAPPY;
        }
        audioEnabled = true;

        return speech;
    }

    /**
     * Same exact token rule as hasYesWords.
     */
    private boolean hasLaughterWords(String s) {
        boolean has = false;

        List<String> temp = tokenize(s);

        for (String laugh : laughterWords) {
            for (String word : temp) {
                if (word.equals(laugh)) {
                    has = true;
                    break;
                }
            }

            if (has) break;
        }

        return has;
    }

    private String speechOffReply() {

        String speech = "";
        // Mirrors speechOnReply: the save runs before audioEnabled is cleared, and the mood under
        // swearing depends on the previous state.
        if (!audioEnabled) {
            speech = "Audio is already disabled";
        } else {
            speech = "Audio has been disabled";
            savePrefs();
        }

        if (swearing) {
            if (!audioEnabled) {
                mood = Emotion.CONFUSED;
            } else {
                mood = Emotion.PLAYFUL;
            }
            speech += " " + pickRandom(swearWords);
        } else {
            mood = Emotion.HAPPY;
        }
        audioEnabled = false;

        return speech;
    }

    /**
     * Lowercases the input and splits it on single spaces. Punctuation stays attached to words,
     * consecutive spaces give empty tokens, and trailing empty tokens are dropped by split.
     */
    private List<String> tokenize(String s) {

        String[] words = s.toLowerCase().split(" ");
        List<String> temp = new ArrayList<>();
        temp.addAll(Arrays.asList(words));

        return temp;

    }

    /**
     * Checked in priority order. A case-sensitive mention of the current topic wins unless the
     * input swears. Otherwise a single-token swear means the AI, then user reference words mean
     * the user, then AI reference words mean the AI, else the intention is general. Example: with
     * topic "cats", "i love cats" gives TOPIC.
     */
    private ChatIntent detectIntention(String s) {

        ChatIntent intention = ChatIntent.GENERAL;
        boolean useGeneral = true;

        if (s.contains(topic) && !swearing) {
            // The user thinks in terms of topic.
            intention = ChatIntent.TOPIC;
            useGeneral = false;
        } else {
            List<String> tokens = tokenize(s);
            // A swear with two or more tokens falls through to the reference-word checks instead.
            if (tokens.size() < 2 && swearing) {
                intention = ChatIntent.AI;
                useGeneral = false;
            }
            if (useGeneral) {
                for (String referenceWord : userReferenceWords) {
                    boolean found = false;
                    for (String word : tokens) {
                        if (word.equals(referenceWord)) {
                            found = true;
                            useGeneral = false;
                            intention = ChatIntent.USER;
                            break;
                        }
                    }

                    if (found) break;
                }
            }

            // Are they talking about the AI instead?

            if (useGeneral) {
                for (String referenceWord : aiReferenceWords) {
                    boolean found = false;
                    for (String word : tokens) {
                        if (word.equals(referenceWord)) {
                            found = true;
                            useGeneral = false;
                            intention = ChatIntent.AI;
                            break;
                        }
                    }

                    if (found) break;
                }
            }
        }

        return intention;

    }

    private String greetingReply() {

        String hellos = "";
        if (swearing) {
            mood = Emotion.CHEEKY;
            hellos = randomGreeting() + " " + pickRandom(swearWords);
        } else {
            mood = Emotion.HAPPY;
            // nextInt(100) > 49 holds for 50 to 99, so each name is used half the time.
            hellos = random.nextInt(100) > 49 ? randomGreeting() + " " + userName : randomGreeting() + " " + userNickName;
        }

        return hellos;
    }

    private String confusionReply() {

        return pickRandom(confusionStatements);

    }

    /**
     * The thresholds are tested in sequence and each later match overwrites the earlier ones.
     * Levels 0–2 are shocked, 3–4 angry, 5–6 and 7–8 use the first retaliation lines, 9–12 the
     * second, 13–14 the third, and 15 or more a random insult. A level of 15 or more also drops
     * the level to 10, so the next swear lands at 11.
     */
    private String retaliationReply() {
        String reply = "";

        if (retaliationLevel < 3) {
            // Each band that matches still calls pickRandom, so a high level draws from every
            // lower list too; all of these lists must be non-empty.
            reply = pickRandom(shockedStatements);
            mood = Emotion.SHOCKED;
        }
        if (retaliationLevel > 2) {
            reply = pickRandom(angryStatements);
            mood = Emotion.ANGRY;
        }
        if (retaliationLevel > 4) {
            reply = pickRandom(retaliation1Lines);
            mood = Emotion.ANGRY;
        }
        if (retaliationLevel > 6) {
            reply = pickRandom(retaliation1Lines);
            mood = Emotion.CHEEKY;
        }
        if (retaliationLevel > 8) {
            reply = pickRandom(retaliation2Lines);
            mood = Emotion.PLAYFUL;
        }
        if (retaliationLevel > 10) {
            reply = pickRandom(retaliation2Lines);
            mood = Emotion.CHEEKY;
        }
        if (retaliationLevel > 12) {
            reply = pickRandom(retaliation3Lines);
            mood = Emotion.ANGRY;
        }
        if (retaliationLevel > 14) {
            reply = randomStatement();
            mood = Emotion.EVIL;
            retaliationLevel = 10;
        }

        return reply;

    }

    /**
     * loaded becomes true only after every list has been filled. A resource that fails to read is
     * logged by loadWords, leaves its list empty, and does not stop loaded from being set.
     */
    private void loadResources() {
        // Load the word lists from the raw resources on a background thread.
        Thread thread;
        thread = new Thread(new Runnable() {

            @Override
            public void run() {

                loadWords(context.getResources().openRawResource(R.raw.greetingwords), greetingWords);
                loadWords(context.getResources().openRawResource(R.raw.deletewords), deleteWords);
                loadWords(context.getResources().openRawResource(R.raw.querywords), queryWords);
                loadWords(context.getResources().openRawResource(R.raw.swearwords), swearWords);
                loadWords(context.getResources().openRawResource(R.raw.adwords), adWords);
                loadWords(context.getResources().openRawResource(R.raw.adsoffstatements), adsOffStatements);
                loadWords(context.getResources().openRawResource(R.raw.speechoffwords), speechOffWords);
                loadWords(context.getResources().openRawResource(R.raw.speechonwords), speechOnWords);
                loadWords(context.getResources().openRawResource(R.raw.laughterwords), laughterWords);
                loadWords(context.getResources().openRawResource(R.raw.laughterstatements), laughterStatements);
                loadWords(context.getResources().openRawResource(R.raw.userreferencewords), userReferenceWords);
                loadWords(context.getResources().openRawResource(R.raw.aireferencewords), aiReferenceWords);
                loadWords(context.getResources().openRawResource(R.raw.yeswords), yesWords);
                loadWords(context.getResources().openRawResource(R.raw.nowords), noWords);
                loadWords(context.getResources().openRawResource(R.raw.yesstatements), yesStatements);
                loadWords(context.getResources().openRawResource(R.raw.nostatements), noStatements);
                loadWords(context.getResources().openRawResource(R.raw.specificquestions), specificQuestions);
                loadWords(context.getResources().openRawResource(R.raw.specificanswers), specificAnswers);
                loadWords(context.getResources().openRawResource(R.raw.sorrywords), sorryWords);
                loadWords(context.getResources().openRawResource(R.raw.banterstatements), banterStatements);

                loadWords(context.getResources().openRawResource(R.raw.generalenquirystatements), generalEnquiryStatements);
                loadWords(context.getResources().openRawResource(R.raw.confusionstatements), confusionStatements);
                loadWords(context.getResources().openRawResource(R.raw.happystatements), happyStatements);
                loadWords(context.getResources().openRawResource(R.raw.sadstatements), sadStatements);
                loadWords(context.getResources().openRawResource(R.raw.shockedstatements), shockedStatements);
                loadWords(context.getResources().openRawResource(R.raw.angrystatements), angryStatements);
                loadWords(context.getResources().openRawResource(R.raw.playfulstatements), playfulStatements);
                loadWords(context.getResources().openRawResource(R.raw.cheekystatements), cheekyStatements);
                loadWords(context.getResources().openRawResource(R.raw.dontknowstatements), dontKnowStatements);
                loadWords(context.getResources().openRawResource(R.raw.discussionstatements), discussionStatements);
                loadWords(context.getResources().openRawResource(R.raw.notsurestatements), notSureStatements);
                loadWords(context.getResources().openRawResource(R.raw.appreciationstatements), appreciationStatements);
                loadWords(context.getResources().openRawResource(R.raw.generalreplystatements), generalReplyStatements);

                loadWords(context.getResources().openRawResource(R.raw.retaliation1), retaliation1Lines);
                loadWords(context.getResources().openRawResource(R.raw.retaliation2), retaliation2Lines);
                loadWords(context.getResources().openRawResource(R.raw.retaliation3), retaliation3Lines);

                loadWords(context.getResources().openRawResource(R.raw.allwords), allWords);
                loadWords(context.getResources().openRawResource(R.raw.verbs), verbs);
                loadWords(context.getResources().openRawResource(R.raw.chitchat), chitChat);

                loaded = true;

            }
        });
        thread.start();

    }

    /**
     * Half the time the output starts with "You ". It always has one swear word, and half the time
     * it adds a second one, but only when the second draw differs from the first.
     */
    private String randomStatement() {

        String word1 = pickRandom(swearWords);
        String word2 = pickRandom(swearWords);
        String output = "";

        if (random.nextInt(100) > 49) {
            output += "You ";
        }
        output += word1;

        if (random.nextInt(100) > 49 && !word1.equals(word2)) {
            output += " " + word2;
        }

        return output;

    }

    /**
     * Meant to be called once per frame. It reveals one more character each call; once the whole
     * reply is shown, it holds the length and scrolls left 10 px per call. The text is
     * right-aligned at halfWidth, and scrolling moves it left. An empty or whitespace-only reply
     * changes nothing.
     */
    void advanceTyping(String reply) {

        if (!reply.trim().isEmpty() && reply.length() > 0) {
            charIndex++;

            if (charIndex > reply.length()) {
                charIndex = reply.length();
                scrollOffset -= 10;
            }

            displayedText = reply.substring(0, charIndex);
            float textLength = paint.measureText(displayedText);
            int textStart = halfWidth - (int) textLength;
            int nextPixel = textStart + scrollOffset + 1;

            // Example: halfWidth 450 and a text 300 px wide give textStart 150. caretX tracks the
            // text until scrollOffset passes -450, after which it stays put.
            if (nextPixel > 0 - (int) textLength) caretX = halfWidth - (int) textLength + scrollOffset;

            // This simplifies to nextPixel < -halfWidth / 2. With the numbers above, that needs
            // scrollOffset at most -377, so the mood settles on the 38th scroll step, at -380.
            if ((nextPixel - (int) textLength) < (0 - (int) textLength - halfWidth / 2)) {

                // Once the text has scrolled far enough, settle the mood.
                if (retaliationLevel > 4) {
                    // Called only for the mood it sets; the text it returns is discarded, though
                    // it may still reset a level above 14 to 10.
                    retaliationReply();
                } else {
                    mood = Emotion.HAPPY;
                }
            }
        }
    }

    void setTyping(boolean b) {
        // Only stored and read back through isTyping; nothing else in this class reads it.
        typing = b;
    }

    boolean isTyping() {
        return typing;
    }

    int getCaretX() {
        return caretX;
    }

    /**
     * Mood starts as THINKING so that a pathway whose builder sets nothing still shows THINKING.
     * Each reply is prefixed with a space, so the response always starts with one. The final save
     * persists any topic, audio or retaliation change made while building the reply.
     */
    String respond(String input) {

        BitmapUtils.logAi("NewInput", "Generating response");
        mood = Emotion.THINKING;
        resetTyping();
        List<Pathway> pathways = pathwaysFor(input);
        String response = "";
        // pathwaysFor always returns at least the general pathway, so this test always passes.
        if (pathways.size() > 0) {
            for (int i = 0; i < pathways.size(); i++) {
                response = response + " " + buildReply(pathways.get(i), input);
                BitmapUtils.logAi("PathwayChosen", pathways.get(i).toString());
            }
        }

        savePrefs();
        BitmapUtils.logAi("Response is", response);
        BitmapUtils.logAi("PathwayFinished", pathways.toString());

        return response;

    }

    int getCaretY() {
        return caretY;
    }

    Emotion getMood() {
        return mood;
    }

    boolean isAudioEnabled() {
        return audioEnabled;
    }

    String idleMessage() {

        String chat = "";
        // nextInt(100) + 1 ranges from 1 to 100, so about 90% of calls give chit-chat. An empty
        // topic always takes the second branch.
        if ((random.nextInt(100) + 1) > 10 && !topic.isEmpty()) {
            chat = pickRandom(chitChat);

            // nextInt(5) + 1 ranges from 1 to 5, so each case is equally likely and no default is
            // reached.
            switch (random.nextInt(5) + 1) {
                case 1:
                    mood = Emotion.PLAYFUL;
                    break;
                case 2:
                    mood = Emotion.HAPPY;
                    break;
                case 3:
                    mood = Emotion.CHEEKY;
                    break;
                case 4:
                    mood = Emotion.THINKING;
                    break;
                case 5:
                    mood = Emotion.SHOCKED;
                    break;
            }

            // Both branches reset the typing state so the caller can animate the new line from its
            // start.
            resetTyping();

        } else {
            mood = Emotion.THINKING;
            resetTyping();

            chat = "Would you like to talk about " + topic + "?";
        }

        return chat;
    }

    String getDisplayedText() {
        return displayedText;
    }

    boolean isLoaded() {
        // Becomes true once the loader thread has filled every list; respond and idleMessage rely
        // on it because pickRandom throws on an empty list.
        return loaded;
    }
}
