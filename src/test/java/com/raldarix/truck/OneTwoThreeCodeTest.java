/*
 * Tests the counting game OneTwoThreeCode. It checks truck and back-button sizes on the default
 * screen and on a 1100 × 800 dp screen. It checks that a truck tap says its number at once and,
 * 750 ms later, plays the tune and attaches the truck's rotation. It also checks the back button,
 * and pausing and stopping. Sounds are matched by data source, built for the raw resource the same
 * way as for the players, and time moves only through idleFor on the main looper.
 */
package com.raldarix.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OneTwoThreeCodeTest
{
    static final int[] TRUCKS = { R.id.truck1, R.id.truck2, R.id.truck3, R.id.truck4, R.id.truck5,
            R.id.truck6, R.id.truck7, R.id.truck8, R.id.truck9, R.id.truck10 };

    ActivityController<OneTwoThreeCode> controller;

    @Before
    public void host()
    {
        Start.host();
        // frames do not move the clock, and a sound is told by where it lies in the resource file
        ShadowChoreographer.setPaused(true);
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
    }

    OneTwoThreeCode launch()
    {
        controller = Robolectric.buildActivity(OneTwoThreeCode.class).setup();
        return controller.get();
    }

    void assertSizes(OneTwoThreeCode game, int truck, int back)
    {
        for (int id : TRUCKS)
        {
            assertEquals(truck, game.findViewById(id).getLayoutParams().width);
            assertEquals(truck, game.findViewById(id).getLayoutParams().height);
        }
        assertEquals(back, game.findViewById(R.id.previous).getLayoutParams().width);
        assertEquals(back, game.findViewById(R.id.previous).getLayoutParams().height);
    }

    void assertPlaying(MediaPlayer player, int rawId) throws Exception
    {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(rawId);
        // The expected source goes through the same transform, so it equals the player's source
        // only when both point at the same offset in the resource file.
        assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void opensWithTenTrucksSizedForTheScreen()
    {
        assertSizes(launch(), 60, 60);
        // New qualifiers apply to activities built afterwards, so only the second launch sees the
        // larger screen and its sizes of 180 and 100.
        RuntimeEnvironment.setQualifiers("w1100dp-h800dp");
        assertSizes(launch(), 180, 100);
    }

    @Test
    public void truckPlaysItsNumberThenItsTuneAndMoves() throws Exception
    {
        OneTwoThreeCode game = launch();
        View truck3 = game.findViewById(R.id.truck3);
        truck3.performClick();
        assertPlaying(game.mMediaPlayer, R.raw.number_three);
        // Right after the tap only the number plays, and the truck has no animation yet.
        assertNull(truck3.getAnimation());

        // Advancing 750 ms runs the delayed step: the tune starts and myRotateTruck3 is set on the
        // truck.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertPlaying(game.mMusicPlayer, R.raw.honk_honk);
        assertEquals(game.myRotateTruck3, truck3.getAnimation());
    }

    @Test
    public void backFinishes()
    {
        OneTwoThreeCode game = launch();
        game.findViewById(R.id.previous).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingPausesAndCancelsThenStopReleasesAndFinishes()
    {
        OneTwoThreeCode game = launch();
        game.findViewById(R.id.truck10).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        // Kept in locals so that their states can be checked after pause and stop.
        MediaPlayer word = game.mMediaPlayer, tune = game.mMusicPlayer;
        Animation move = game.myRotateTruck10;

        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(word).getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(tune).getState());
        // Animation.cancel sets the start time to Long.MIN_VALUE, so this shows the move was
        // cancelled on pause.
        assertEquals(Long.MIN_VALUE, move.getStartTime());

        controller.stop();
        // END is a player's state after release, so stop must release both players.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(word).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tune).getState());
        assertTrue(game.isFinishing());
    }
}
