package com.thread.TURBO.ui.layout

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.ESignAuthBody
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.talberia.backbone.ResourcePathManager
import prefs.PreferenceStore
import studyserver.StudyServer

/**
 * Waiting for an e-signature: the order status is asked for until the server reports it
 * COMPLETED (true), or 12 times (false).
 */
@RunWith(RobolectricTestRunner::class)
class ESignStatusPollerTest {
    private val server = StudyServer().start(0)
    private val results = mutableListOf<Boolean>()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<MainApp>()
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
            .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
            .putBoolean("configurationDownloaded", true).commit()
        ResourcePathManager.studyVersion = "SV-3"
        val study = File(app.filesDir, "STUDY-001/SV-3/study.json")
        study.parentFile!!.mkdirs()
        study.writeText("{}")
        app.onConfigurationDownloaded()
        MainApp.dataProvider.initApiClient()
        MainApp.studyManager.saveSession(MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        activity.setTheme(R.style.Backbone_Theme)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun onResult(completed: Boolean) {
        results.add(completed)
    }

    private fun authBody(docId: String): ESignAuthBody = Gson().fromJson(
        "{\"type\":\"consent\",\"docId\":\"$docId\",\"userType\":\"participant\",\"orderTaskId\":\"ORDER-1\",\"studyId\":\"STUDY-001\"}",
        ESignAuthBody::class.java
    )

    private fun runFor(seconds: Long) {
        repeat((seconds / 5).toInt()) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
    }

    @Test
    fun aSignedDocumentEndsTheWaitWithTrue() {
        MainApp.dataProvider.uploadSignature("CONSENT-MAIN", "Alex Rivera", "c2lnbmF0dXJl").blockingFirst()
        ESignStatusPoller(activity, authBody("CONSENT-MAIN")).startWaiting(::onResult)
        runFor(30)
        assertEquals(listOf(true), results)
    }

    @Test
    fun anUnsignedDocumentGivesUpAfterTwelveRequests() {
        ESignStatusPoller(activity, authBody("CONSENT-MAIN")).startWaiting(::onResult)
        runFor(240)
        assertEquals(listOf(false), results)
        assertEquals(12, server.requests().count { it.path!!.startsWith("/esign/api/v1/order-status") })
    }
}
