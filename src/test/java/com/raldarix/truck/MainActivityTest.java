/*
 * Tests the title screen MainActivity. The Play button's background must be a frame animation with
 * at least two frames, and Credits must be shown. Play must restart the animation from frame 0,
 * start the beep and open ButtonsCode, and Credits must open CreditsCode.
 */
package com.raldarix.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    MainActivity main;

    @Before
    public void launch()
    {
        Start.host();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void startsWithAnimatedPlayAndCredits()
    {
        assertTrue(main.findViewById(R.id.btnPlay).getBackground() instanceof AnimationDrawable);
        // Two frames are needed so that the restart test can see the animation leave frame 0 and
        // come back.
        assertTrue(main.playAnimation.getNumberOfFrames() >= 2);
        assertTrue(main.findViewById(R.id.btnCredits).isShown());
    }

    @Test
    public void playRestartsAnimationPlaysBeepAndOpensMenu()
    {
        main.playAnimation.start();
        // Idling 10 ms past frame 0's duration moves the animation to frame 1, so the frame-0
        // check after the click shows a restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.playAnimation.getDuration(0) + 10));
        assertSame(main.playAnimation.getFrame(1), main.playAnimation.getCurrent());

        main.findViewById(R.id.btnPlay).performClick();

        assertSame(main.playAnimation.getFrame(0), main.playAnimation.getCurrent());
        // The click must leave the animation running, not just reset to frame 0.
        assertTrue(main.playAnimation.isRunning());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.mPlayerBeep).getState());
        assertEquals(ButtonsCode.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creditsOpensCreditsScreen()
    {
        main.findViewById(R.id.btnCredits).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreditsCode.class.getName(), next.getComponent().getClassName());
    }
}
