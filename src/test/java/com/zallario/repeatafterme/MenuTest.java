/*
 * Tests the menu screen: its mode panels and stored high score, the demo that lights buttons in
 * turn while the menu is in front, the sound toggle, play, and sharing. The chosen mode and volume
 * go to Game as the "type" and "volume" extras. High scores sit in defaults keyed "HS" plus the
 * mode index and are shown as "High score: n". The demo advances over time, so tests wait on it
 * with GameTest's looper helpers. background, text and shown are reused by the other screens'
 * tests.
 */
package com.zallario.repeatafterme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static Menu start() {
        return Robolectric.buildActivity(Menu.class).setup().get();
    }

    static int background(Activity activity, int id) {
        // Lit and unlit button states are told apart by the resource id the background drawable
        // was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startsInNormalModeWithItsDemoAndHighScore() {
        // The default is written before start, so the menu reads it on creation; normal mode is
        // index 1.
        Menu.setDefaults("HS1", "7", RuntimeEnvironment.getApplication());
        Menu menu = start();
        assertEquals("High score: 7", text(menu, R.id.hs));
        assertTrue(shown(menu, R.id.normal));
        assertFalse(shown(menu, R.id.easy) || shown(menu, R.id.hard));
        assertEquals(R.drawable.modes_under_switched, background(menu, R.id.mode2));
        assertEquals(R.drawable.bluenp, background(menu, R.id.bluen));
        // The demo begins with blue lit, then moves on to red and leaves blue unlit.
        GameTest.until(() -> background(menu, R.id.redn) == R.drawable.rednp);
        assertEquals(R.drawable.bluen, background(menu, R.id.bluen));
    }

    @Test
    public void leavingTheMenuStopsTheDemoUntilItResumes() throws Exception {
        ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class).setup();
        Menu menu = controller.get();
        // A short real sleep lets the demo begin before the pause.
        Thread.sleep(50);
        controller.pause();
        GameTest.idle(3000);
        // After 3 s of looper time while paused, blue is still lit, so the demo did not advance;
        // resuming starts it again.
        assertEquals(R.drawable.bluenp, background(menu, R.id.bluen));
        controller.resume();
        GameTest.until(() -> background(menu, R.id.redn) == R.drawable.rednp);
    }

    @Test
    public void modeButtonShowsItsPanelAndHighScore() {
        Menu.setDefaults("HS2", "12", RuntimeEnvironment.getApplication());
        Menu menu = start();
        // mode3 is index 2, so it shows HS2's "12" and the hard panel. The switched background
        // moves from mode2 to mode3, and the hard blue button starts lit.
        menu.findViewById(R.id.mode3).performClick();
        assertEquals("High score: 12", text(menu, R.id.hs));
        assertTrue(shown(menu, R.id.hard));
        assertFalse(shown(menu, R.id.normal));
        assertEquals(R.drawable.modes_under_switched, background(menu, R.id.mode3));
        assertEquals(R.drawable.modes_under, background(menu, R.id.mode2));
        assertEquals(R.drawable.bluehp, background(menu, R.id.blueh));
        menu.findViewById(R.id.mode1).performClick();
        // Easy mode has no stored value, so it shows 0.
        assertEquals("High score: 0", text(menu, R.id.hs));
        assertTrue(shown(menu, R.id.easy));
    }

    @Test
    public void soundButtonSwitchesAndClicksWhenBackOn() {
        Menu menu = start();
        View sound = menu.findViewById(R.id.sound);
        // The first click turns sound off and the second turns it back on. The click sound plays
        // through the menu's own player.
        sound.performClick();
        assertEquals(R.drawable.sound_off, background(menu, R.id.sound));
        sound.performClick();
        assertEquals(R.drawable.sound_on, background(menu, R.id.sound));
        SoundPool pool = ReflectionHelpers.getField(menu.player, "soundPool");
        GameTest.until(() -> shadowOf(pool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void playStopsTheDemoAndStartsGameWithModeAndVolume() throws Exception {
        Menu menu = start();
        // Easy mode with sound off must reach Game as type 0 and volume false.
        menu.findViewById(R.id.mode1).performClick();
        menu.findViewById(R.id.sound).performClick();
        Thread.sleep(50);
        menu.findViewById(R.id.play).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(0, game.getIntExtra("type", -1));
        assertFalse(game.getBooleanExtra("volume", true));
        GameTest.idle(3000);
        // After 3 s of looper time both easy buttons are unlit, so play stopped the demo.
        assertEquals(R.drawable.bluee, background(menu, R.id.bluee));
        assertEquals(R.drawable.rede, background(menu, R.id.rede));
    }

    @Test
    public void shareHandsMessageAndLinkToTheShareSheet() throws Exception {
        // Registers an arbitrary activity that accepts plain-text ACTION_SEND, so the share intent
        // resolves and the chooser is started.
        ComponentName app = new ComponentName("org.example.share", "org.example.share.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Menu menu = start();
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(app, filter);
        menu.findViewById(R.id.twiBut).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is the network name. The text is the sharing message, a space, and the
        // app's store address.
        assertEquals("Twitter", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(menu.getString(R.string.sharing_message)
                + " http://play.google.com/store/apps/details?id=com.zallario.repeatafterme",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(menu.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithNoAppToTakeItShowsTheError() {
        Menu menu = start();
        // With no app registered, the send intent does not resolve: nothing starts and the error
        // toast is shown.
        menu.findViewById(R.id.fbBut).performClick();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertEquals("An error has occurred. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginResultWithNoActiveSessionIsDropped() {
        Menu menu = start();
        // A result with this request code must leave the menu running.
        menu.onActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertFalse(menu.isFinishing());
    }
}
