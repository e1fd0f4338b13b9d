/*
 * Robolectric check of the game activity. It verifies that the app runs under its own Application
 * class. After the main looper settles, the last message sent to the Unity side must be
 * MicaSDKListener.OnGetScreenWH with a width_height string. A back key pressed before SDK init
 * must be consumed without finishing the activity or sending anything.
 */
package com.Pelnera.SnqxExilium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void gameActivityStartsThroughTheSdkAndSendsItsSize() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExiliumApplication);
        // Clearing first keeps messages from other tests out of the last-message check.
        UnityPlayer.MESSAGES.clear();
        ExiliumMainActivity activity = Robolectric.buildActivity(ExiliumMainActivity.class).setup().visible().get();
        // Runs tasks posted during start-up, so the size message is already recorded when the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] last = UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
        assertTrue(last[0].equals("MicaSDKListener") && last[1].equals("OnGetScreenWH"));
        // Both parts must be positive integers without leading zeros: "1080_2340" passes, while
        // "0_2340" and "1080x2340" fail.
        assertTrue(last[2], last[2].matches("[1-9]\\d*_[1-9]\\d*"));

        // back before init: consumed, nothing sent, the game stays
        int before = UnityPlayer.MESSAGES.size();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The count is taken after idling, so a message posted later by the key handler would also
        // be caught.
        assertTrue(UnityPlayer.MESSAGES.size() == before);
    }
}
