/*
 * The notification helper and service are checked together. requestStart issues a start intent for
 * AudioMsgPlayerNotificationService, and a stop asked for before the service exists is issued only
 * once it is created. The service then goes foreground with the helper's notification id and
 * title. The notification's first action and its content intent are fed back to the service: the
 * action makes the helper's player play, and the content intent starts an activity.
 */
package com.vk.audiomsg.player.service

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.vk.audiomsg.player.AudioMsgTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AudioMsgPlayerNotificationHelperTest {

    @Test
    fun startsTheNotificationServiceAndStopsItOnceStarted() {
        val context = RuntimeEnvironment.getApplication()
        val app = shadowOf(context)
        val helper = AudioMsgPlayerNotificationHelper
        val serviceName = AudioMsgPlayerNotificationService::class.java.name

        helper.requestStart()
        val start = app.nextStartedService
        assertEquals(serviceName, start.component!!.className)
        helper.processStop()
        // Before the service exists, processStop produces no stop request.
        assertNull(app.nextStoppedService)

        val controller = Robolectric.buildService(AudioMsgPlayerNotificationService::class.java, start).create()
        // The stop asked for earlier is issued once the service is created.
        assertEquals(serviceName, app.nextStoppedService.component!!.className)
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals(helper.getNotificationId(), service.lastForegroundNotificationId)
        assertEquals(helper.getTitle(), notification.extras.getString(Notification.EXTRA_TITLE))

        // getPlayerProvider returns a factory, and invoking it yields the player that the
        // notification action acts on.
        val player = helper.getPlayerProvider()()
        // a server that takes the connection and never answers keeps the track loading while it is checked
        ServerSocket(0).use { silent ->
            player.setTracks(helper.getPlayerActionsSource(), listOf(AudioMsgTrack(1, "http://127.0.0.1:${silent.localPort}/1.ogg", 1)))
            // The first action's saved intent is sent back to the service as a start command, and
            // the player is playing right after.
            controller.withIntent(shadowOf(notification.actions[0].actionIntent).savedIntent).startCommand(0, 1)
            assertTrue(player.isPlaying())
            player.clear(helper.getPlayerActionsSource())
        }

        // A launcher activity is registered so the content intent has a target to resolve.
        val launcher = ComponentName(context, "com.vtosters.lite.Launcher")
        val packages = shadowOf(context.packageManager)
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        controller.withIntent(shadowOf(notification.contentIntent).savedIntent).startCommand(0, 2)
        assertNotNull(app.nextStartedActivity)
    }
}
