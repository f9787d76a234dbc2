/*
 * Checks under Robolectric that opening the main menu starts the background audio service, that
 * the service's player plays in a loop, and that pausing the menu stops the service while
 * destroying it ends the player. Robolectric only records the start intent and does not run the
 * service, so the test builds the service from that recorded intent and drives create, start,
 * pause and destroy in that order.
 */
package com.torrerex.perfectpianomagictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ColorTilesBackgroundAudioServiceTest {

    @Test
    public void musicLoopsWhileTheMenuIsInFrontAndStopsWhenItPauses() {
        Start.setUpMediaPlayer();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ColorTilesBackgroundAudioService.class.getName(), started.getComponent().getClassName());

        ServiceController<ColorTilesBackgroundAudioService> service =
                Robolectric.buildService(ColorTilesBackgroundAudioService.class, started).create().startCommand(0, 1);
        // The player is read through reflection from the field named mediaPlayer, so renaming that
        // field in the service breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        menu.pause();
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        // END is the player state after release, so this shows that destroying the service
        // released the player, not just paused it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
