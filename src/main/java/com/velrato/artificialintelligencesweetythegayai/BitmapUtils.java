package com.velrato.artificialintelligencesweetythegayai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * The order of the Emotion values is tied to the numbers 1 to 9 that loadFace takes.
 */
class BitmapUtils
{
    enum ChatIntent
    {
        USER, AI, TOPIC, GENERAL
    }

    enum Emotion
    {
        HAPPY, SAD, THINKING, CONFUSED, SHOCKED, ANGRY, PLAYFUL, CHEEKY, EVIL
    }

    enum Direction
    {
        FORWARD, LEFT, RIGHT
    }

    enum Pathway
    {
        ADCOMPLAINT, SOUNDON, SOUNDOFF, GREETING, GENERAL, LAUGHTER, YES, NO, SORRY, SPECIFICQUESTIONS
    }

    /**
     * Returns a new bitmap sized to the bounds of the rotated rectangle. For example, 360x240 at
     * 15 degrees gives about 409x325. The turn keeps the original's centre, unshifted, so the
     * original's frame at the origin shows the image turned in place: FaceRenderer crops the
     * tilted heads that way.
     */
    public static Bitmap rotate(Bitmap bitmapOriginal, float degrees)
    {
        int width = bitmapOriginal.getWidth();
        int height = bitmapOriginal.getHeight();
        int centreX = width / 2;
        int centreY = height / 2;

        Matrix m = new Matrix();
        m.setRotate(degrees, centreX, centreY);

        RectF bounds = new RectF(0, 0, width, height);
        m.mapRect(bounds);

        // Truncates the float bounds toward zero.
        int intWidth = (int) bounds.width();
        int intHeight = (int) bounds.height();

        Bitmap outputBitmap = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(bitmapOriginal, m, new Paint());

        return outputBitmap;
    }

    /**
     * The output is sized by destination, and the coordinates region is scaled to fill it. src
     * keeps no link to the result.
     */
    public static Bitmap copyRegion(final Bitmap src, Rect coordinates, Rect destination)
    {
        int width = destination.width();
        int height = destination.height();
        Bitmap destinationBitmap = Bitmap.createBitmap(width, height, src.getConfig());
        Canvas canvas = new Canvas(destinationBitmap);

        canvas.drawBitmap(src, coordinates, new Rect(0, 0, width, height), new Paint());

        return destinationBitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Bitmap.Config bitmapConfig, int passedWidth, int passedHeight)
    {
        Bitmap returnedBitmap = Bitmap.createBitmap(passedWidth, passedHeight, bitmapConfig);
        Canvas canvas = new Canvas(returnedBitmap);
        // The drawable is stretched to the requested size, whatever its own aspect ratio.
        drawable.setBounds(0, 0, passedWidth, passedHeight);
        drawable.draw(canvas);

        return returnedBitmap;
    }

    static void logAi(String chunkType, String chunk)
    {
        //Creates a log line prefixed with [AI] followed by the chunkType (prefixed with a space)
        Log.i("[AI] " + chunkType, chunk);
    }
}
