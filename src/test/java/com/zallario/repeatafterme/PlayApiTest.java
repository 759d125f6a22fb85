/*
 * Tests PlayApi, which plays one of the sounds it was given by index and reports through
 * Callbacks.onComplete. With volume off it reports without playing. With volume on it reports only
 * after its duration has passed. Loading is reported once the last listed sound has loaded. Every
 * report's uptime goes into completed so that delays can be measured.
 */
package com.zallario.repeatafterme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayApiTest {

    /**
     * One uptime stamp per onComplete call, in order.
     */
    private final List<Long> completed = new ArrayList<>();

    private PlayApi player(boolean volume, int... sounds) {
        return new PlayApi(RuntimeEnvironment.getApplication(), new PlayApi.Callbacks() {
            public void onComplete(String output) {
                completed.add(SystemClock.uptimeMillis());
            }

            public void onError(String error) {
            }
        }, volume, sounds);
    }

    @Before
    public void noNotePlaying() {
        // The flag is shared by every player, and earlier tests may leave a note on.
        PlayApi.playing = false;
    }

    @Test
    public void volumeOffReportsWithoutPlaying() {
        PlayApi player = player(false, R.raw.afour);
        // Index 0 is the only listed sound here.
        player.play(0);
        GameTest.until(() -> completed.size() == 1);
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.afour));
    }

    @Test
    public void volumeOnPlaysTheNoteAndReportsAfterItsStop() {
        PlayApi player = player(true, R.raw.afour);
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        player.play(0);
        GameTest.until(() -> shadowOf(pool).wasResourcePlayed(R.raw.afour));
        long played = SystemClock.uptimeMillis();
        assertTrue(completed.isEmpty());
        GameTest.until(() -> completed.size() == 1);
        // The report comes no sooner than duration minus 50 ms after the play was seen. The 50 ms
        // covers the looper step in which the play was noticed.
        assertTrue(completed.get(0) - played >= PlayApi.duration - 50);
        // Exactly one report per play.
        assertEquals(1, completed.size());
    }

    @Test
    public void loadIsReportedWhenTheLastSoundHasLoaded() {
        PlayApi player = player(true, 0, R.raw.afour);
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.afour, true);
        // The leading 0 entry is not waited for: loading the last sound alone gives one report,
        // right away with no looper step.
        assertEquals(1, completed.size());
    }
}
