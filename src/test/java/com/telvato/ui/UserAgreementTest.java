/*
 * Tests the user-agreement flow through TelvaToUnityWrapper. UserAgreement on a game activity
 * finishes the game and starts the UserAgreement screen, whose buttons pass 1 or 0 to the
 * callback. After agreeing, the game restarts through its launcher entry, and a later game
 * activity gets 1 at once without leaving. Disagreeing leaves isUserAgreement false.
 * userAgreementSet stores an answer without ending the game.
 */
package com.telvato.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.telvato.TestHost;
import com.telvato.example.GameActivity;
import com.telvato.wrapper.TelvaToUnityWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    /**
     * Collects every answer that a callback reports, in order.
     */
    private final List<Integer> answers = new ArrayList<>();
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        game = TestHost.start();
    }

    /** Asks for the agreement and opens the screen that the game's activity started. */
    private UserAgreement ask() {
        TelvaToUnityWrapper.UserAgreement(game, answers::add);
        assertTrue(game.isFinishing());
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(UserAgreement.class.getName(), screen.getComponent().getClassName());
        // The screen is built from the very intent the game started, as the system would do.
        return Robolectric.buildActivity(UserAgreement.class, screen).setup().get();
    }

    @Test
    public void agreeIsRememberedAndRestartsTheGame() {
        ComponentName launcher = new ComponentName(game, GameActivity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        // Registers GameActivity as MAIN/LAUNCHER so the agree button's getLaunchIntentForPackage
        // finds it.
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);

        UserAgreement screen = ask();
        screen.findViewById(android.R.id.button1).performClick();
        assertEquals(Arrays.asList(1), answers);
        assertTrue(screen.isFinishing());
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(TelvaToUnityWrapper.isUserAgreement(game));

        // There is no reset here, so the answer stored by the agree click is still in place for
        // this second activity.
        GameActivity again = TestHost.start();
        TelvaToUnityWrapper.UserAgreement(again, answers::add);
        assertEquals(Arrays.asList(1, 1), answers);
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void disagreeIsStoredAsZero() {
        UserAgreement screen = ask();
        screen.findViewById(android.R.id.button2).performClick();
        assertEquals(Arrays.asList(0), answers);
        assertTrue(screen.isFinishing());
        assertFalse(TelvaToUnityWrapper.isUserAgreement(game));
    }

    @Test
    public void userAgreementSetStoresWithoutEndingTheGame() {
        TelvaToUnityWrapper.userAgreementSet(1, "");
        assertTrue(TelvaToUnityWrapper.isUserAgreement(game));
        assertFalse(game.isFinishing());
    }
}
