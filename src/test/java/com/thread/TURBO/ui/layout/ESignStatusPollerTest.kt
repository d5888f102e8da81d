package com.thread.TURBO.ui.layout

import android.os.Looper
import com.google.gson.Gson
import com.thread.TURBO.ParticipantSupport
import com.thread.TURBO.bridge.body.ESignAuthBody
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Waiting for an e-signature, for the signed-in participant: the order status is asked for 12
 * times, then the wait gives up (false); once the document is signed on the web the wait ends
 * (true). Nothing in the app starts the wait yet, so it is started here over the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class ESignStatusPollerTest {
    @get:Rule
    val participant = ParticipantSupport()
    private val results = mutableListOf<Boolean>()

    private fun onResult(completed: Boolean) {
        results.add(completed)
    }

    private fun waitFor(seconds: Long) {
        ESignStatusPoller(participant.top(), Gson().fromJson(
            "{\"type\":\"consent\",\"docId\":\"CONSENT-MAIN\",\"userType\":\"participant\",\"orderTaskId\":\"ORDER-1\",\"studyId\":\"STUDY-001\"}",
            ESignAuthBody::class.java)).startWaiting(::onResult)
        repeat((seconds / 5).toInt()) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
    }

    @Test
    fun theWaitEndsWhenTheDocumentIsSignedOrGivesUp() {
        participant.signIn()
        waitFor(240)
        assertEquals(listOf(false), results)
        assertEquals(12, participant.server.requests().count { it.path!!.startsWith("/esign/api/v1/order-status") })
        participant.server.signOnTheWeb("P-1001", "CONSENT-MAIN")
        waitFor(30)
        assertEquals(listOf(false, true), results)
    }
}
