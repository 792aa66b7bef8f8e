/*
 * Draws an animated figure onto a canvas passed in each frame, and counts frames to raise
 * chit-chat and connectivity-check flags for the caller to poll and clear. The constructor sizes a
 * square figure at a third of the screen width and splits it into a face strip (the top two
 * thirds) and a body strip. It also starts threads that build the background and the first
 * emotion's bitmaps. draw advances the timers and the talking bob, reloads frames when the passed
 * emotion differs from the current one, then has drawFrame paint the background, the face frame
 * for the head's direction, and the body. Loader threads swap the frame bitmaps in, so for a few
 * frames they can be null or belong to the previous emotion.
 */
package com.velrato.artificialintelligencesweetythegayai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.Random;

class FaceRenderer
{
    private BitmapUtils.Emotion emotion = BitmapUtils.Emotion.HAPPY;
    private BitmapUtils.Direction direction = BitmapUtils.Direction.FORWARD;

    private Paint textPaint = new Paint();
    private Context context;

    /**
     * Face frames are faceWidth by splitHeight; the tilted ones are larger, sized to the rotated
     * bounds. All four stay null until the first loader thread finishes.
     */
    private Bitmap frameBitmap, leftFrame, rightFrame, bodyBitmap;
    /**
     * Crop rects index the square source bitmap, dest rects place the parts on screen, and
     * bodySrcRect covers the whole of bodyBitmap.
     */
    private Rect faceCropRect, faceDestRect, bodyCropRect, bodyDestRect, bodySrcRect;
    private Bitmap backgroundBitmap;

    private int splitHeight = 0;
    private int screenWidth = 0, screenHeight = 0;
    /**
     * bobOffset is how far, in pixels, the face is raised above faceTop, and it can go negative,
     * which lowers the face; bobRange is the peak it must pass before turning, and bobSpeed the
     * pixels moved per talking frame.
     */
    private int faceWidth = 0, faceTop = 0, faceLeft = 0, bobOffset = 0, bobLimit = 0, baseTop = 0, swayAmount = 0, bobSpeed = 0, bobRange = 0;
    private boolean rising = true, noNetworkPending = false, talking = false, sharePending = false, chitChatDue = false, adCheckDue = false;

    /**
     * Counters start at 1 and fire once they pass their interval, so an interval of 140 raises the
     * flag once every 140 draw calls.
     */
    private int chitChatTicks = 1;
    private int chitChatInterval = 140;

    private int adCheckTicks = 1;
    private int adCheckInterval = 300;

    private Random random = new Random();


    FaceRenderer(Context passedContext, Activity cActivity)
    {
        this.context = passedContext;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        cActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Example: a 1080x1920 screen gives faceWidth 360, faceTop 384, faceLeft 360 and
        // splitHeight 240 (360/3 is taken first, then doubled), so the face strip is 360x240 and
        // the body strip 360x120.
        faceWidth = screenWidth/3;
        faceTop = screenHeight/5;

        faceLeft = (screenWidth - faceWidth)/2;
        splitHeight = faceWidth/3 * 2;

        faceCropRect = new Rect(0, 0, faceWidth, splitHeight);
        bodyCropRect = new Rect(0, splitHeight, faceWidth,  faceWidth);
        bodySrcRect = new Rect(0, 0, faceWidth, faceWidth - splitHeight);

        faceDestRect = new Rect(faceLeft, faceTop, faceLeft+faceWidth, faceTop+splitHeight);
        bodyDestRect = new Rect(faceLeft, faceTop+splitHeight, faceLeft+faceWidth, faceTop+faceWidth);

        swayAmount = faceWidth/3;

        bobOffset = 0;
        // nextInt needs faceWidth/6 to be at least 1, so a screen narrower than 18 pixels makes
        // this throw.
        bobLimit = (faceTop - (random.nextInt(faceWidth/6) + faceWidth/6));
        baseTop = faceTop;
        rising = true;
        // Because bobRange starts at 0, the first rising step already passes the peak and draws a
        // fresh range and speed.
        bobSpeed = random.nextInt(faceWidth/3) + faceWidth/3;

        // Both loads run on their own threads, so draw may run before any bitmap exists.
        loadBackground();
        loadEmotion(BitmapUtils.Emotion.HAPPY);

        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/book.ttf");

        // One eighteenth of the screen width, for example 60 px on a 1080-wide screen, with a
        // floor of 2.
        int textSize = (screenWidth / 18);

        if (textSize < 2)
        {
            textSize = 2;
        }

        textPaint.setColor(this.context.getResources().getColor(R.color.white_normal));
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(font);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
    }

    private Canvas drawFrame(Canvas canvas, Bitmap frame)
    {
        // Only the face moves with bobOffset while the body rect stays put, so a raised face
        // leaves a gap above the body and a negative offset overlaps it.
        faceDestRect = new Rect(faceLeft, faceTop-bobOffset, faceLeft+faceWidth, faceTop+splitHeight-bobOffset);
        bodyDestRect = new Rect(faceLeft, faceTop+splitHeight, faceLeft+faceWidth, faceTop+faceWidth);

        if (backgroundBitmap != null)
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }

        if (frame != null)
        {
            // Only the top-left faceWidth by splitHeight of the frame is shown, so the larger
            // tilted frames are cut to that area.
            canvas.drawBitmap(frame, faceCropRect, faceDestRect, null);
        }

        if (bodyBitmap != null)
        {
            // The body is drawn last, so it covers the face's lower edge where the two overlap.
            canvas.drawBitmap(bodyBitmap, bodySrcRect, bodyDestRect, null);
        }

        return canvas;
    }

    /**
     * Maps 1 to 9 onto the face drawables in Emotion order; any other value returns null, and
     * loadEmotion passes only 1 to 9.
     */
    private Drawable loadFace(int value)
    {
        Drawable face = null;

        switch (value)
        {
            case 1:
                face = context.getResources().getDrawable(R.raw.facehappy);
                break;
            case 2:
                face = context.getResources().getDrawable(R.raw.facesad);
                break;
            case 3:
                face = context.getResources().getDrawable(R.raw.facethinking);
                break;
            case 4:
                face = context.getResources().getDrawable(R.raw.faceconfused);
                break;
            case 5:
                face = context.getResources().getDrawable(R.raw.faceshocked);
                break;
            case 6:
                face = context.getResources().getDrawable(R.raw.facesangry);
                break;
            case 7:
                face = context.getResources().getDrawable(R.raw.facesplayful);
                break;
            case 8:
                face = context.getResources().getDrawable(R.raw.facecheeky);
                break;
            case 9:
                face = context.getResources().getDrawable(R.raw.faceevil);
                break;
        }

        return face;
    }

    /**
     * Synchronized, so two loader threads that finish together cannot mix their writes. Each face
     * frame is its own copy of the source's top strip, and two are turned 15 degrees each way; the
     * body is the strip below, copied into a bitmap the size of bodySrcRect.
     */
    private synchronized void buildFrames(BitmapUtils.Emotion wanted, Bitmap base)
    {
        // A loader whose emotion has since been replaced leaves the frames to the newer one.
        if (wanted != emotion) return;
        frameBitmap = BitmapUtils.copyRegion(base, faceCropRect, faceCropRect);
        leftFrame = BitmapUtils.rotate(BitmapUtils.copyRegion(base, faceCropRect, faceCropRect), 15);
        rightFrame = BitmapUtils.rotate(BitmapUtils.copyRegion(base, faceCropRect, faceCropRect), -15);
        bodyBitmap = BitmapUtils.copyRegion(base, bodyCropRect, bodySrcRect);
    }

    /**
     * Each call starts a new thread that replaces the frame fields when it finishes, unless the
     * emotion has changed again by then. Until then the previous emotion keeps drawing.
     */
    private void loadEmotion(final BitmapUtils.Emotion emotion)
    {
        Thread faceThread = new Thread(new Runnable()
        {
            public void run()
            {
                switch (emotion)
                {
                    case HAPPY:
                        // Each emotion is rendered from a faceWidth-square bitmap of its drawable,
                        // which buildFrames splits into face and body.
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(1), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case SAD:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(2), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case THINKING:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(3), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case CONFUSED:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(4), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case SHOCKED:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(5), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case ANGRY:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(6), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case PLAYFUL:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(7), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case CHEEKY:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(8), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                    case EVIL:
                        buildFrames(emotion, BitmapUtils.drawableToBitmap(loadFace(9), Bitmap.Config.ARGB_8888, faceWidth, faceWidth));
                        break;
                }
            }
        });

        faceThread.start();
    }

    private void loadBackground()
    {
        Thread backThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Picks 7 to 9 (three in ten) use background2, 0 and 1 (two in ten) leave none,
                // and 2 to 6 (five in ten) use background1, stretched to the full screen in
                // RGB_565.
                int pick = random.nextInt(10);

                if (pick > 6)
                {
                    backgroundBitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.raw.background2), Bitmap.Config.RGB_565, screenWidth, screenHeight);
                }
                else if (pick < 2)
                {
                    backgroundBitmap = null;
                }
                else
                {
                    backgroundBitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.raw.background1), Bitmap.Config.RGB_565, screenWidth, screenHeight);
                }
            }
        });

        backThread.start();
    }

    Canvas draw(Canvas cNewCanvas, BitmapUtils.Emotion emotion, boolean doTalking)
    {
        // Ticks count draw calls, so how often the flags rise depends on the caller's frame rate.
        chitChatTicks+=1;

        if (chitChatTicks > chitChatInterval)
        {
            BitmapUtils.logAi("ChitChat Timer", "Making Chitchat");

            resetChitChatTicks();
            // The flag stays set until the caller calls clearChitChatDue.
            chitChatDue = true;
        }

        adCheckTicks+=1;

        if (adCheckTicks > adCheckInterval)
        {
            BitmapUtils.logAi("System Check", "adCheck, checking for online connectivity");

            adCheckTicks = 1;
            // After the first check the interval is 0 to 190 in steps of 10; at 0 the check fires
            // again on the very next call.
            adCheckInterval = (random.nextInt(20) * 10);
            adCheckDue = true;
        }

        if (doTalking)
        {
            int offset = 0;

            // Example with faceWidth 360: at the peak, bobRange becomes 36 to 71 and bobSpeed is
            // bobRange divided by 0.80 to 0.90, so 50 at 0.85 gives 58. The speed exceeds the
            // range, so the descent from 60 goes to 2, then to -56, where rising resumes, and the
            // face dips below rest on each cycle.
            if (rising)
            {
                bobOffset = bobOffset + bobSpeed;

                if (bobOffset > bobRange)
                {
                    rising = false;

                    bobRange = (random.nextInt(faceWidth/10) + faceWidth/10);
                    bobSpeed = (int) (bobRange/(10 * (0.08 + (random.nextDouble() * 0.01))));

                    if (bobSpeed < 1) bobSpeed = 1;


                    // Each peak picks left, forward or right with equal odds, and the head keeps
                    // that tilt until the next peak.
                    switch ((random.nextInt(3) + 1))
                    {
                        case 1:
                            direction = BitmapUtils.Direction.LEFT;
                            break;
                        case 2:
                            direction = BitmapUtils.Direction.FORWARD;
                            break;
                        case 3:
                            direction = BitmapUtils.Direction.RIGHT;
                            break;
                    }
                }
            }
            else
            {
                bobOffset = bobOffset - bobSpeed;

                // offset is always 0, so the turn comes as soon as bobOffset drops below zero.
                if (bobOffset < offset)
                {
                    rising = true;
                    bobLimit = offset;
                }
            }
        }
        else
        {
            bobOffset = 0;
            direction = BitmapUtils.Direction.FORWARD;
        }

        if (this.emotion != emotion)
        {
            // The field is set before the load so that buildFrames can reject a slower loader for
            // an earlier emotion.
            this.emotion = emotion;
            loadEmotion(emotion);
        }

        // A frame that is still null is skipped by drawFrame, which leaves the background and the
        // body.
        switch (direction)
        {
            case FORWARD:
                drawFrame(cNewCanvas, frameBitmap);
                break;

            case LEFT:
                drawFrame(cNewCanvas, leftFrame);
                break;

            case RIGHT:
                drawFrame(cNewCanvas, rightFrame);
        }

        return cNewCanvas;
    }

    Paint getTextPaint()
    {
        return textPaint;
    }

    /**
     * noNetworkPending, sharePending and talking are only stored and returned here; draw reads
     * none of them.
     */
    void setNoNetworkPending(boolean pending)
    {
        noNetworkPending = pending;
    }

    void setSharePending(boolean pending)
    {
        sharePending = pending;
    }

    boolean getChitChatDue()
    {
        return chitChatDue;
    }

    void clearChitChatDue()
    {
        chitChatDue = false;
    }

    void setTalking(boolean bIsTalking)
    {
        talking = bIsTalking;
    }

    void resetChitChatTicks()
    {
        this.chitChatTicks = 1;
    }

    boolean getAdCheckDue()
    {
        return adCheckDue;
    }

    void clearAdCheckDue()
    {
        adCheckDue = false;
    }

    boolean getNoNetworkPending()
    {
        return noNetworkPending;
    }

    boolean getSharePending()
    {
        return sharePending;
    }

    boolean getTalking()
    {
        return talking;
    }
}
