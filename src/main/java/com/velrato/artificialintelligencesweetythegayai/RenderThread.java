/*
 * Runs the drawing loop for a ChatView: each pass locks the surface's canvas, has the view draw
 * into it while holding the holder's lock, posts it, then sleeps so a pass lasts about frameDelay
 * (100 ms). setRunning(true) must come before start, since the loop checks the flag first.
 */
package com.velrato.artificialintelligencesweetythegayai;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class RenderThread extends Thread
{
    private final ChatView surface;
    private boolean running = false;

    private long frameStart;
    private long frameTime;

    private int frameDelay = 100;
    private int fps;
    private long sleepTime;

    RenderThread(ChatView view)
    {
        surface = view;
    }

    public void setRunning(boolean run)
    {
        running = run;
    }

    /**
     * onDraw is called directly from this thread, which lint's WrongCall check would otherwise
     * flag.
     */
    @Override
    @SuppressLint("WrongCall")
    public void run()
    {
        Canvas c;

        while (running)
        {
            c = null;
            frameStart = System.currentTimeMillis();

            try
            {
                c = surface.getHolder().lockCanvas();

                synchronized (surface.getHolder())
                {
                    surface.onDraw(c);
                }
            }
            finally
            {
                // The finally block posts the canvas even if onDraw throws, so the surface is not
                // left locked.
                if (c != null)
                {
                    surface.getHolder().unlockCanvasAndPost(c);
                }
            }

            frameTime = (System.currentTimeMillis() - frameStart);

            if (frameTime > 0)
            {
                // A 40 ms frame gives 25, which is averaged with the previous fps; a 0 ms frame
                // would divide by zero, so fps becomes 0 instead.
                fps = (fps + (1000 / (int) frameTime)) / 2;
            }
            else
            {
                fps = 0;
            }

            // A 40 ms frame sleeps 60 ms, while a frame of 100 ms or more still sleeps 10 ms.
            sleepTime = (frameDelay - frameTime);

            try
            {
                if (sleepTime > 0)
                {
                    sleep(sleepTime);
                }
                else
                {
                    sleep(10);
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
