/*
 * Drives the game-over screen under Robolectric. Each test starts it with an intent carrying a
 * score, a mode and a volume flag, then checks what it shows or which activity a button click
 * starts. The record view depends only on whether the "hs" extra is present. Play-again must pass
 * the same mode and volume on to a new game, and in both button paths the screen finishes itself.
 */
package com.zallario.repeatafterme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

    /**
     * Score 5, mode 1 and sound off. setup() runs the lifecycle up to resumed, so the views are
     * laid out before any assertion.
     */
    private static GameOver start(boolean record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOver.class)
                .putExtra("scores", 5).putExtra("type", 1).putExtra("volume", false);
        if (record) {
            intent.putExtra("hs", true);
        }
        return Robolectric.buildActivity(GameOver.class, intent).setup().get();
    }

    @Test
    public void showsScoreModeAndRecordOnlyWithHs() {
        GameOver over = start(true);
        assertEquals("5", MenuTest.text(over, R.id.score));
        assertTrue(MenuTest.shown(over, R.id.record));
        assertTrue(MenuTest.shown(over, R.id.normal));
        // A second screen started without "hs" must keep the record view hidden.
        assertEquals(false, MenuTest.shown(start(false), R.id.record));
    }

    @Test
    public void playAgainStartsGameWithTheSameModeAndVolume() {
        GameOver over = start(false);
        over.findViewById(R.id.playagain).performClick();
        // getNextStartedActivity removes the recorded intent, so a second call here would return
        // null.
        Intent game = shadowOf(over).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("type", -1));
        assertEquals(false, game.getBooleanExtra("volume", true));
        assertTrue(over.isFinishing());
    }

    @Test
    public void toMenuCloses() {
        GameOver over = start(false);
        over.findViewById(R.id.tomenu).performClick();
        // Null means going back to the menu starts no new activity; the screen only finishes.
        assertNull(shadowOf(over).getNextStartedActivity());
        assertTrue(over.isFinishing());
    }
}
