package com.draronor.discoverykit

import android.app.Activity
import android.app.Instrumentation
import android.app.Service
import android.content.ComponentName
import android.app.Application
import android.content.pm.PackageManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.CamcorderProfile
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Messenger
import android.util.Range
import android.util.Size
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.draronor.discoverykit.application.DeviceUuid
import com.draronor.discoverykit.managers.ble.BLEClient
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import replacement.Replacements
import replacement.ntp.NtpServer
import replacement.support.ShadowSSLCertificateSocketFactory
import replacement.support.SupportServer
import java.io.File
import java.time.Duration

/**
 * The host's part of starting the program, as Android does it: Robolectric creates the manifest's application
 * class, then this starts the manifest's launcher activity, runs the main looper, and starts each activity that
 * the screen on top asks for. It prints what the last screen shows and draws it to target/start/screen.png.
 * Run by `mvn -B -q test -Pstart`; the normal test run leaves it out (its name is no test's).
 * Replacement servers that the app needs are started here, before the launch, each pointed at by its setting; the time
 * server before the application is created.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, ShadowSSLCertificateSocketFactory::class])
class StartProgram {

    @Test
    fun start() {
        // the replacement servers start here, before the launch: the service and S3 (discoverykit.server)
        val replacements = Replacements.start()
        // the support server (discoverykit.support.host and discoverykit.support.port)
        val support = startSupport()
        try {
            val activity = launch()
            println("Screen: ${activity.javaClass.name}")
            describe(activity.window.decorView)
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start/screen.png").absoluteFile
            png.parentFile!!.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Drawn to $png")
        } finally {
            replacements.stop()
            support.close()
        }
    }

    /** Prints the visible views that show text or take a tap. */
    private fun describe(view: View) {
        if (!view.isShown) return
        val text = (view as? TextView)?.text?.toString().orEmpty()
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val control = view.isClickable || view is CompoundButton
        if (text.isNotBlank() || control || (view is ImageView && id != null)) {
            val state = (view as? CompoundButton)?.let { if (it.isChecked) " checked" else "" }.orEmpty() +
                if (!view.isEnabled) " disabled" else ""
            println("  ${view.javaClass.simpleName}${id?.let { " #$it" }.orEmpty()}" +
                (if (text.isNotBlank()) " \"$text\"" else "") +
                (view.contentDescription?.let { " ($it)" }.orEmpty()) + state)
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it)) }
    }

    companion object {
        private var timeServer: NtpServer? = null

        /** The time server starts before the application, whose onCreate asks it (TrueTime: truetime.ntp.host/port). */
        @BeforeClass
        @JvmStatic
        fun startTimeServer() {
            timeServer = NtpServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopTimeServer() {
            timeServer?.stop()
        }

        /** Starts the support-server stand-in, makes this JVM trust it and points the app's support host and port at it. */
        fun startSupport(): SupportServer {
            SupportServer.trustOnThisJvm()
            val server = SupportServer()
            System.setProperty("discoverykit.support.host", SupportServer.HOST)
            System.setProperty("discoverykit.support.port", server.port().toString())
            return server
        }

        /**
         * Starts the launcher activity (on a device with a front camera too, when [frontCamera]; whose user has not yet
         * allowed the app's permissions, unless [granted]) and follows the activities it starts; returns the one on top.
         */
        fun launch(frontCamera: Boolean = false, granted: Boolean = true): Activity {
            // Firebase's background work fails on the placeholder options and unmerged library manifests: printed, in place
            // of Crashlytics' handler (installed by the application)
            PrintUncaught.install()
            val context = ApplicationProvider.getApplicationContext<Application>()
            // a new process: the process-wide BLE link of an earlier test in this JVM is not this one's
            ReflectionHelpers.setField(BLEClient, "instance", null)
            ReflectionHelpers.setField(BLEClient, "creator", { c: Context -> BLEClient(c, DeviceUuid(c).deviceUuid) })
            // Firebase's session service answers on a messenger (Robolectric binds unknown services to no binder, and the
            // session client's sends then fail in coroutines, which a compose test's test scope collects as failures)
            val sessions = ComponentName(context, "com.google.firebase.sessions.SessionLifecycleService")
            val binder = Messenger(Handler(Looper.getMainLooper())).binder
            shadowOf(context).setComponentNameAndServiceForBindService(sessions, binder)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(context).boundServiceConnections.filter { it.javaClass.name.startsWith("com.google.firebase.sessions.") }
                .forEach { it.onServiceConnected(sessions, binder) }
            // a device on which the user has allowed what the app asks for
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            if (granted) shadowOf(context).grantPermissions(*info.requestedPermissions!!)
            // every device has an id for the app (the remote-support session names the device by it)
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5eed0fdeadbeef00")
            addCamera(context, CameraCharacteristics.LENS_FACING_BACK)
            if (frontCamera) addCamera(context, CameraCharacteristics.LENS_FACING_FRONT)
            addEncoders()
            var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            var top: ActivityController<Activity>? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                top?.pause()
                val next = Robolectric.buildActivity(type, intent).setup()
                top?.let { if (it.get().isFinishing) it.stop().destroy() else it.stop() }
                top = next
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                // the first of this app's activities that was asked for; another app's (asked for earlier) does not hide it
                intent = generateSequence { shadowOf(next.get()).nextStartedActivity }.firstOrNull { it.component?.packageName == context.packageName }
            }
            return top!!.get()
        }

        /**
         * One of the device's cameras (720p), from Robolectric's camera shadows: its profiles and Camera2 description; as a phone
         * lists them, the back camera is 0 and the front camera 1, whose sensor is turned the other way.
         */
        private fun addCamera(context: Context, facing: Int) {
            val back = facing == CameraCharacteristics.LENS_FACING_BACK
            val id = if (back) 0 else 1
            val orientation = if (back) 90 else 270
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply {
                this.facing = if (back) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT; this.orientation = orientation
            })
            val sizes = listOf(Size(1280, 720), Size(720, 480), Size(640, 480), Size(320, 240))
            listOf(CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_LOW)
                .zip(listOf(sizes[0], sizes[0], sizes[1], sizes[3], sizes[3])).forEach { (quality, size) ->
                    ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(30, quality,
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, size.width * size.height * 10, 30,
                        size.width, size.height, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2))
                }
            val map = StreamConfigurationMapBuilder.newBuilder().apply {
                // the HAL's formats: implementation-defined (PRIVATE), YUV_420_888, blob (JPEG)
                sizes.forEach { listOf(0x22, 0x23, 0x21).forEach { f -> addOutputSize(f, it) } }
            }.build()
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
                set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
                set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1280, 720))
                set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
            }
            shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id.toString(), characteristics)
        }

        /** The device's encoders: H.264 from a surface, AAC. */
        private fun addEncoders() {
            listOf(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                .forEach { format ->
                    val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .apply {
                            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                                setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface))
                                setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel4
                                }))
                            }
                        }.build()
                    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder." + format.getString(MediaFormat.KEY_MIME))
                        .setIsEncoder(true).setCapabilities(capabilities).build())
                }
        }
    }
}

/** Binds the app's services as Android does: creates each service once and hands on what its onBind returns. */
@Implements(Instrumentation::class)
class BindingInstrumentation : ShadowInstrumentation() {
    private val services = HashMap<ComponentName, Service>()

    override fun getServiceConnectionDataWrapper(intent: Intent): ServiceConnectionDataWrapper {
        val component = intent.component
        val context = RuntimeEnvironment.getApplication()
        // a service that the manifest does not declare is not bound (library manifests are not merged)
        if (component == null || context.packageManager.resolveService(intent, 0) == null) {
            return super.getServiceConnectionDataWrapper(intent)
        }
        @Suppress("UNCHECKED_CAST")
        val service = services.getOrPut(component) {
            Robolectric.buildService(Class.forName(component.className) as Class<Service>, intent).create().get()
        }
        return ServiceConnectionDataWrapper(component, service.onBind(intent))
    }
}
