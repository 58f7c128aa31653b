package com.draronor.discoverykit.usecases.recording

import android.view.View
import android.widget.EditText
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.CameraStandIn
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.usecases.recording.RecordingRig.button
import com.draronor.discoverykit.usecases.recording.RecordingRig.launch
import com.draronor.discoverykit.usecases.recording.RecordingRig.record
import com.draronor.discoverykit.usecases.recording.RecordingRig.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Recording jobs through the recording screen, on the camera, encoder and microphone stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w800dp-h450dp-land",
    shadows = [BindingInstrumentation::class, CameraStandIn.Session::class, CameraStandIn.Encoder::class,
        CameraStandIn.Display::class, CameraStandIn.RecordingMonitor::class]
)
class RecordingJobsTest {

    /** Record, stop: the file, its video row linked to the new reflection, then the title screen. */
    @Test
    fun recordAndStop() {
        val activity = launch()
        assertEquals(activity.getString(R.string.start_recording), button(activity).text)
        record(activity)
        assertEquals(activity.getString(R.string.stop_recording), button(activity).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recording_txt_time)!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recording_indicator)!!.visibility)
        val video = activity.presenter.irisVideo!!
        val reflection = activity.presenter.currentReflection!!

        button(activity).performClick()
        waitUntil("the title screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit) != null }
        assertEquals(activity.getString(R.string.start_recording), button(activity).text)
        assertTrue(File(video.localPath!!).length() > 0)
        val stored = runBlocking { IrisVideoDataManager(activity).videoById(video.id!!) }!!
        assertEquals(video.localPath, stored.localPath)
        assertEquals(true, stored.isRecorded)
        assertEquals(reflection.id, stored.reflectionId)
        assertEquals(reflection.id, runBlocking { IrisReflectionDataManager(activity).reflectionFromVideo(stored) }?.id)
    }
}
