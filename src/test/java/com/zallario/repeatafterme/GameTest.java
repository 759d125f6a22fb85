/*
 * Exercises the game screen in its three modes through Robolectric, reading its fields
 * (combination, count, block and the two PlayApi players) to follow a round. Loading is simulated
 * on the note player's SoundPool shadow. The game then replays its combination and clears block so
 * the player can repeat it. until and idle advance the main looper in 50 ms steps, so work posted
 * from other threads can land. Touches go to per-mode button ids, and the record is read back
 * through Menu's stored defaults.
 */
package com.zallario.repeatafterme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Button ids per mode index: two in mode 0, four in mode 1 and six in mode 2. They are indexed
     * by the same color values that combination holds.
     */
    private static final int[][] BUTTONS = {
        {R.id.rede, R.id.bluee},
        {R.id.redn, R.id.bluen, R.id.greenn, R.id.yellown},
        {R.id.redh, R.id.blueh, R.id.greenh, R.id.yellowh, R.id.pinkh, R.id.aquah}};

    /** Runs the main looper in small steps, letting worker threads post, until done holds. */
    static void until(BooleanSupplier done) {
        // At most 200 calls of idle(50), about 10 s of looper time, before the final assert fails
        // the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(int ms) {
        // Each step sleeps 10 ms of real time so other threads can run, then advances the looper
        // by 50 ms. For example, idle(3000) makes 60 steps, and idle(0) makes none.
        for (int t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static ActivityController<Game> controller(int mode, boolean volume) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class)
                .putExtra("type", mode).putExtra("volume", volume);
        return Robolectric.buildActivity(Game.class, intent).setup();
    }

    static Game start(int mode, boolean volume) {
        return controller(mode, volume).get();
    }

    /** Reports the game's sounds loaded and waits until the replay hands input to the player. */
    static void replayed(Game game) {
        // For mode m this loads sounds[2m+1], the last of the mode's 2m+2 notes (index 3 in mode
        // 1). Per PlayApiTest, that is the sound whose loading gets reported.
        SoundPool pool = ReflectionHelpers.getField(game.notePlayer, "soundPool");
        shadowOf(pool).notifyResourceLoaded(game.sounds[2 * game.mode + 1], true);
        until(() -> !game.block);
    }

    static void touch(Game game, int color) {
        View button = game.findViewById(BUTTONS[game.mode][color]);
        // Sends a full press as raw down and up touch events, not performClick, with zero times
        // and coordinates.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void roundReplaysThenGrowsOnACorrectRepeat() {
        Game game = start(1, true);
        SoundPool pool = ReflectionHelpers.getField(game.notePlayer, "soundPool");
        // Mode 1 has four notes, so index 3 is the last one and its load starts the replay.
        shadowOf(pool).notifyResourceLoaded(game.sounds[3], true);
        int first = game.combination[0];
        until(() -> shadowOf(pool).wasResourcePlayed(game.sounds[first]));
        int[] lit = {R.drawable.rednp, R.drawable.bluenp, R.drawable.greennp, R.drawable.yellownp};
        // While its note plays, the button shows its pressed drawable.
        assertEquals(lit[first], MenuTest.background(game, BUTTONS[1][first]));
        touch(game, first);
        // The length is still 1, so a touch during the replay did not count.
        assertEquals(1, game.combination.length);
        // Input is open once the note player's callback has been switched to the game's
        // callbackUser.
        until(() -> ReflectionHelpers.getField(game.notePlayer, "callback") == game.callbackUser);
        touch(game, first);
        assertEquals("1", MenuTest.text(game, R.id.level));
        assertEquals(2, game.combination.length);
        touch(game, game.combination[0]);
        // Right after a level-up, a touch does not advance count.
        assertEquals(0, game.count);
        until(() -> game.block);
        // (first + 1) % 4 is always a different one of the four colors. While block is set, this
        // wrong touch starts no game-over screen and leaves count at 0.
        touch(game, (game.combination[0] + 1) % 4);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, game.count);
        until(() -> !game.block);
        touch(game, game.combination[0]);
        touch(game, game.combination[1]);
        // After the two-note replay, repeating both notes raises the level to 2 and grows the
        // combination to three notes.
        assertEquals("2", MenuTest.text(game, R.id.level));
        assertEquals(3, game.combination.length);
    }

    @Test
    public void wrongButtonEndsTheGameAndKeepsTheRecord() {
        Game game = start(2, true);
        replayed(game);
        touch(game, game.combination[0]);
        until(() -> !game.block);
        // (c + 1) % 6 is always a wrong color in the six-button mode, and it ends the game after
        // one cleared level.
        touch(game, (game.combination[0] + 1) % 6);
        assertTrue(game.isFinishing());
        assertEquals(500, shadowOf((Vibrator) game.getSystemService(Game.VIBRATOR_SERVICE)).getMilliseconds());
        SoundPool buzzer = ReflectionHelpers.getField(game.buzzerPlayer, "soundPool");
        until(() -> shadowOf(buzzer).wasResourcePlayed(R.raw.buzzer));
        Intent over = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOver.class.getName(), over.getComponent().getClassName());
        // Score 1 beats the empty record, so "hs" is sent and HS2 is stored as "1".
        assertEquals(1, over.getIntExtra("scores", -1));
        assertEquals(2, over.getIntExtra("type", -1));
        assertTrue(over.getBooleanExtra("volume", false));
        assertTrue(over.getBooleanExtra("hs", false));
        assertEquals("1", Menu.getDefaults("HS2", game));

        Game again = start(2, false);
        replayed(again);
        // Failing on the first note does not beat the stored 1, so there is no "hs" and the record
        // stays unchanged.
        touch(again, (again.combination[0] + 1) % 6);
        assertFalse(shadowOf(again).getNextStartedActivity().hasExtra("hs"));
        assertEquals("1", Menu.getDefaults("HS2", again));
    }

    @Test
    public void backKeyFinishesAndTheSoundsAreFreed() {
        ActivityController<Game> controller = controller(0, true);
        Game game = controller.get();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        // Both pools must be released once destroy has run, not before.
        controller.pause().stop().destroy();
        for (PlayApi player : new PlayApi[] {game.buzzerPlayer, game.notePlayer}) {
            // PlayerBase's state 0 is PLAYER_STATE_RELEASED.
            assertEquals(0, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(player, "soundPool"), "mState"));
        }
    }

    @Test
    public void eachModeHasItsButtonsWithTheirOwnNotes() {
        int[] panels = {R.id.easy, R.id.normal, R.id.hard};
        for (int mode = 0; mode < 3; mode++) {
            Game game = start(mode, true);
            // 2 + 2·mode gives 2, 4 and 6 distinct nonzero sound ids; zero entries are left out of
            // the count.
            int buttons = 2 + 2 * mode;
            assertEquals(buttons, Arrays.stream(game.sounds).filter(s -> s != 0).distinct().count());
            for (int p = 0; p < 3; p++) {
                // Only the panel of the started mode is visible.
                assertEquals(p == mode, MenuTest.shown(game, panels[p]));
            }
        }
    }
}
