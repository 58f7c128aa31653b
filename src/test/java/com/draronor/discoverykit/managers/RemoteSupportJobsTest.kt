/*
 * Runs remote support end to end against SupportServer. Each test launches the app and taps Remote
 * support in settings, then drives the session from the server's side. Meanwhile it watches the
 * manager's status stream, dialogs, the banner and the delegate calls. startApp resets the
 * process-wide manager and records its status into states, and listen() puts a recording proxy in
 * front of the session's delegate so that heard holds every call in order. Waits on the server
 * (take, response) must alternate with pumping the main looper through idle and until, since
 * dialogs and the banner only change when the main looper runs.
 */
package com.draronor.discoverykit.managers

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.hardware.display.DisplayManager
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.services.LantarexSessionScrapperService
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.GenericPromptDialog
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.remotesupport.RemoteSupportFragment
import com.lantarex.android.net.ThinProtocol.ErrorCode
import com.lantarex.android.net.ThinProtocol.MessageType
import com.lantarex.android.net.ThinProtocol.ThinEnvironment
import com.lantarex.android.sdk.LantarexSessionDelegate
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import replacement.support.ShadowSSLCertificateSocketFactory
import replacement.support.SupportServer
import java.io.File
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

/** Remote support as the app runs it: Settings → Remote support → a session with the support-server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, ShadowSSLCertificateSocketFactory::class],
    // the reconnect loop's clock is the one its sleeps advance
    instrumentedPackages = ["com.lantarex.android.common.android.client"])
class RemoteSupportJobsTest {
    private val manager = IrisLantarexManager.instance
    /**
     * The manager's status subject may emit on the session's thread, so a copy-on-write list lets
     * assertions on the test thread read it safely.
     */
    private val states = CopyOnWriteArrayList<LantarexStatus>()
    /** What the session told the app's delegate, by method name. */
    private val heard = CopyOnWriteArrayList<String>()
    private lateinit var server: SupportServer
    private lateinit var activity: RecordingActivity

    @Before
    fun startApp() {
        // activities get display contexts, as on a device (the banner asks for the display's size)
        System.setProperty("robolectric.createActivityContexts", "true")
        // the manager is process-wide: each test starts as a fresh process, without a session
        manager.lantarexSession = null
        manager.lantarexFloatingView = null
        // This onNext sets the subject's current value to DISCONNECTED. Because the subscription
        // at the end of startApp comes after it, states begins with that DISCONNECTED, as the
        // first test's expected list shows.
        manager.status.onNext(LantarexStatus.DISCONNECTED)
        // The support server is started before launch, and the host and port properties that
        // stopServer clears point the app at it.
        server = StartProgram.startSupport()
        activity = StartProgram.launch() as RecordingActivity
        // The subscription is made only after launch, so states holds only statuses from this
        // test's setup onward.
        manager.status.subscribe { states.add(it) }
    }

    @After
    fun stopServer() {
        server.close()
        // These are process-wide system properties, so each must be cleared or the next test would
        // inherit a changed port or context setting.
        listOf("discoverykit.support.host", "discoverykit.support.port", "robolectric.createActivityContexts").forEach { System.clearProperty(it) }
    }

    /**
     * Runs every task queued on the main looper, which does not run them by itself here; dialogs,
     * the banner and Compose clicks only take effect after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(what: String, condition: () -> Boolean) {
        // Polls against a 10-second wall-clock limit and pumps the main looper between checks. The
        // session works on its own thread and posts UI work back. When time runs out, check throws
        // IllegalStateException naming what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Not within 10 s: $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /** Settings → Remote support, then the screen's button. */
    private fun tapRemoteSupport() {
        // The settings list is opened only when the Remote support screen is not already present,
        // so second and later taps in a test reuse the open fragment.
        if (activity.supportFragmentManager.fragments.none { it is RemoteSupportFragment }) {
            activity.findViewById<View>(R.id.btn_camera_settings)!!.performClick()
            idle()
            val list = activity.findViewById<ListView>(R.id.camera_settings_list_view)!!
            // The row is found by its Action.RemoteSupport item. Only the position is computed,
            // and a null view and id 0 are passed.
            list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) is Action.RemoteSupport }, 0)
            idle()
        }
        val text = activity.getString(R.string.camera_settings_menu_remote_support)
        // The button is a Compose element, so it is found in the semantics trees of all Compose
        // roots under the decor view. The wanted node has a Text equal to the label and carries an
        // OnClick action.
        val button = composeRoots(activity.window.decorView).flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
            .first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true &&
                node.config.contains(SemanticsActions.OnClick) }
        // Invoking the OnClick semantics action runs the click handler directly, with no touch
        // input.
        button.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * Walks the view tree depth-first and collects every view that implements ViewRootForTest,
     * that is, each Compose host.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> = (if (view is ViewRootForTest) listOf(view) else emptyList()) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { composeRoots(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Flattens a semantics subtree in pre-order, with each node before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** Starts a session from the app and waits until it is connected; the app's delegate is then listened to. */
    private fun connect() {
        tapRemoteSupport()
        until("connected") { manager.status.value == LantarexStatus.CONNECTED }
        listen()
    }

    /** Puts a recorder between the app's session and its delegate (the app's manager), which still gets every call. */
    private fun listen() {
        val session = manager.lantarexSession!!
        // The field is read and written through reflection, so its name must match the session
        // class, or getDeclaredField throws NoSuchFieldException.
        val field = session.javaClass.getDeclaredField("delegate").apply { isAccessible = true }
        val delegate = field.get(session)
        field.set(session, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LantarexSessionDelegate::class.java)) { _, method, args ->
            heard.add(method.name + (args?.firstOrNull()?.let { "($it)" } ?: ""))
            // args is null for methods without parameters, so an empty array is spread instead
            // before the call goes on to the original delegate.
            method.invoke(delegate, *(args ?: emptyArray()))
        })
    }

    /**
     * getLatestDialog can return a dialog that has already been dismissed, so only a dialog that
     * is showing counts.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun dialogText(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id)?.text?.toString()

    /** The next value that the app sent for one environment key. */
    private fun environment(key: ThinEnvironment): String {
        // Skips set-environment messages that lack the key. Each payload is a count followed by
        // that many pairs of an int code and a string value, and take blocks until the next
        // message arrives.
        while (true) {
            val reader = server.take(MessageType.thinControlSetEnvironment).reader()
            repeat(reader.readInt()) {
                val code = reader.readInt()
                val value = reader.readString()
                if (code == key.code) return value
            }
        }
    }

    /** An action's answer: a nullable string. */
    private fun SupportServer.Message.answer(): String? = reader().let { if (it.readBoolean()) it.readString() else null }

    /** The result the system hands back for the screen-capture prompt: a granted projection. */
    private fun projectionGrant(): Intent {
        // This is lateinit because the proxy and the binder refer to each other: the proxy's
        // asBinder returns the binder, and the binder's queryLocalInterface returns the proxy.
        lateinit var binder: Binder
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) {
                // Every boolean method answers true except canProjectSecureVideo, which answers
                // false. Int methods answer 0, and all other methods answer null apart from
                // asBinder.
                Boolean::class.javaPrimitiveType -> method.name != "canProjectSecureVideo"
                Int::class.javaPrimitiveType -> 0
                else -> if (method.name == "asBinder") binder else null
            }
        }
        binder = object : Binder() { override fun queryLocalInterface(descriptor: String) = projection as IMediaProjection }
        // The binder is put under EXTRA_MEDIA_PROJECTION, the extra from which
        // MediaProjectionManager.getMediaProjection takes the projection's binder.
        return Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder) })
    }

    @Test
    fun issueCodeStartsASessionWithItsBannerAndFailedStartsShowTheirError() {
        // the gateway refuses the issue code
        server.refuseIssues("No open issue")
        tapRemoteSupport()
        until("the refusal's dialog") { dialog() != null }
        assertEquals("Error", dialogText(dialog()!!, androidx.appcompat.R.id.alertTitle))
        assertTrue(dialogText(dialog()!!, android.R.id.message)!!.contains("No open issue"))
        // The first DISCONNECTED comes from the reset in startApp, then CONNECTING for the
        // attempt, then DISCONNECTED again after the refusal.
        assertEquals(listOf(LantarexStatus.DISCONNECTED, LantarexStatus.CONNECTING, LantarexStatus.DISCONNECTED), states)
        dialog()!!.findViewById<Button>(R.id.dialog_choose_cancel)!!.performClick()
        idle()

        // a host that does not answer (a port that nothing listens on), as a fresh start of the app sees it
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("discoverykit.support.port", closed.toString())
        // Clearing the session makes the next tap create a new one instead of reusing the failed
        // one.
        manager.lantarexSession = null
        tapRemoteSupport()
        until("the unreachable host's dialog") { dialog() != null }
        assertEquals("Could not start session: The connection timed out.", dialogText(dialog()!!, android.R.id.message))
        dialog()!!.findViewById<Button>(R.id.dialog_choose_cancel)!!.performClick()

        System.setProperty("discoverykit.support.port", server.port().toString())
        manager.lantarexSession = null
        server.refuseIssues(null)
        // states is cleared so that the expected list covers only this attempt.
        states.clear()
        tapRemoteSupport()
        // the status is set before its subscribers hear it, on the session's thread: wait for this test's subscriber
        until("connected") { states.lastOrNull() == LantarexStatus.CONNECTED }
        assertEquals(listOf(LantarexStatus.CONNECTING, LantarexStatus.CONNECTED), states)
        // Two requests with the same issue code reached the server over this test's attempts.
        assertEquals(listOf("discoverykit_issue", "discoverykit_issue"), server.issueCodes())
        val banner = manager.lantarexFloatingView!!
        assertTrue(banner.isShown)
        // The banner is attached inside the recording screen's main layout, not in a window of its
        // own.
        assertEquals(activity.findViewById<View>(R.id.recording_mainLayout), banner.parent)
        assertTrue(manager.lantarexSession!!.isSessionConnected)
    }

    @Test
    fun aRefusedStartTakesDownItsBannerAndATapWhileConnectedAsksForNoCaptureAgain() {
        server.refuseIssues("No open issue")
        tapRemoteSupport()
        until("the refusal's dialog") { dialog() != null }
        // The banner made for the attempt is gone once the start is refused.
        assertNull(manager.lantarexFloatingView)
        dialog()!!.findViewById<Button>(R.id.dialog_choose_cancel)!!.performClick()

        server.refuseIssues(null)
        connect()
        val capture = activity.getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent()
        // Each call drains the shadow's queue of activities started for result and counts the
        // screen-capture ones, so a second call sees only requests made since the first.
        val captureRequests = { generateSequence { shadowOf(activity).nextStartedActivityForResult }.count { it.intent.filterEquals(capture) } }
        // This call empties the queue of the requests made while connecting, so the count below
        // sees only what the tap causes.
        captureRequests()
        tapRemoteSupport()
        assertEquals(0, captureRequests())
    }

    @Test
    fun screenIsSharedAsEncodedBlocksUntilThePrivacyScreenAndAfterTheCapturePermission() {
        connect()
        // the whole screen: blocks, the repeated ones as cache hits, then the flush
        server.requestScreen(true)
        // take blocks until a flush arrives; the block messages sent before it are then waiting on
        // the server.
        server.take(MessageType.thinScreenUpdateFlush)
        assertTrue(server.pending(MessageType.thinScreenUpdate))
        assertTrue(server.pending(MessageType.thinScreenUpdateCache))
        val block = server.take(MessageType.thinScreenUpdate).reader()
        // One leading unsigned byte is skipped before the block's four ints.
        block.readUnsignedByte()
        assertEquals(listOf(0, 0, 64, 64), List(4) { block.readInt() })
        // an unchanged screen sends no block
        while (server.pending(MessageType.thinScreenUpdate)) server.take(MessageType.thinScreenUpdate)
        // This request is made without the whole-screen flag, so once the queue is drained, any
        // block here would mean a change.
        server.requestScreen(false)
        server.take(MessageType.thinScreenUpdateFlush)
        assertFalse(server.pending(MessageType.thinScreenUpdate))

        // the rep's whiteboard strokes: the app shares its screen, not the camera stream that the whiteboard draws on,
        // so they change nothing that is sent and the session goes on
        server.beginStroke()
        server.draw(MessageType.thinWhiteboardDrawLine, 0xFFFF0000.toInt(), 4, 10, 10, 200, 120)
        server.endStroke()
        server.requestScreen(false)
        server.take(MessageType.thinScreenUpdateFlush)
        assertFalse(server.pending(MessageType.thinScreenUpdate))

        // the privacy screen: the rep is told, and asking for the screen gets nothing
        manager.lantarexSession!!.setPrivacyScreen(true)
        // idle lets main-thread work from setPrivacyScreen run before the test blocks on the
        // server for the environment message.
        idle()
        assertEquals("1", environment(ThinEnvironment.ENV_SESSION_SECUREDESKTOP))
        server.requestScreen(true)
        // A file listing round trip lets earlier replies arrive before the flush is checked, so a
        // missing flush is not just a slow one.
        server.response(server.listFiles("/"))
        assertFalse(server.pending(MessageType.thinScreenUpdateFlush))
        manager.lantarexSession!!.setPrivacyScreen(false)
        idle()
        assertEquals("0", environment(ThinEnvironment.ENV_SESSION_SECUREDESKTOP))

        // the screen-capture permission: asked for by the button (it starts the capture service) and by the session
        val capture = activity.getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent()
        // Exactly two capture prompts are expected here: one from the button and one from the
        // session.
        val results = generateSequence { shadowOf(activity).nextStartedActivityForResult }.filter { it.intent.filterEquals(capture) }.toList()
        assertEquals(2, results.size)
        // Every prompt gets RESULT_OK with a projection from projectionGrant, in the order the
        // requests were made.
        results.forEach { shadowOf(activity).callOnActivityResult(it.requestCode, Activity.RESULT_OK, projectionGrant()) }
        idle()
        val service = shadowOf(activity.application).nextStartedService!!
        assertEquals(LantarexSessionScrapperService::class.java.name, service.component!!.className)
        // The started intent is replayed into a service built by Robolectric, to check that the
        // service goes to the foreground with an ongoing notification.
        val running = Robolectric.buildService(LantarexSessionScrapperService::class.java, service).create().startCommand(0, 1).get()
        assertTrue(shadowOf(running).lastForegroundNotification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        // the session now captures the display through the projection: a virtual display of the screen's size
        server.requestScreen(true)
        val displays = activity.getSystemService(DisplayManager::class.java)!!
        // The virtual display appears only after the session uses the projection, so the test
        // polls for it by name.
        until("the projection's display") { displays.displays.any { it.name == "ScreenSharing" } }
        val width = { display: android.view.Display -> android.util.DisplayMetrics().also { display.getRealMetrics(it) }.widthPixels }
        // Both widths come from getRealMetrics, so the virtual display must match the activity's
        // display in real pixels.
        assertEquals(width(activity.display!!), width(displays.displays.first { it.name == "ScreenSharing" }))
    }

    @Test
    fun repPromptsChatUrlsAndPresenceReachTheApp() {
        connect()
        // a prompt: the dialog shows its text and buttons, and the chosen one goes back
        val id = server.prompt("May I take control?", 30, "Allow", "Deny")
        until("the prompt") { dialog() is GenericPromptDialog }
        val prompt = dialog()!!
        assertEquals("May I take control?", dialogText(prompt, R.id.prompt_message))
        val buttons = prompt.findViewById<LinearLayout>(R.id.prompt_button_list)!!
        assertEquals(listOf("Allow", "Deny"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as Button).text.toString() })
        // Clicks the second button, Deny, and the server gets 2, so buttons are counted from 1.
        buttons.getChildAt(1).performClick()
        idle()
        assertFalse(prompt.isShowing)
        assertEquals(2, server.response(id).reader().readInt())

        // chat in and out, a pushed URL, the rep joining and leaving
        server.chat("Hello from support")
        server.pushUrl("https://help.example/article")
        server.repJoined()
        // Presence arrives through delegate calls, so the test waits on the recorded calls.
        until("the rep") { "repDidConnect" in heard }
        assertTrue(manager.lantarexSession!!.isRepInSession)
        server.repLeft()
        until("the rep leaving") { "repDidDisconnect" in heard }
        assertFalse(manager.lantarexSession!!.isRepInSession)
        // The filter keeps only the did and rep calls, in the order the delegate received them.
        assertEquals(listOf("didReceiveChatMessage(Hello from support)", "didReceiveUrlPush(https://help.example/article)", "repDidConnect",
            "repDidDisconnect"), heard.filter { it.startsWith("did") || it.startsWith("rep") })
        manager.lantarexSession!!.sendChat("Thanks")
        val chat = server.take(MessageType.thinChatSimple).reader()
        // The chat message starts with a boolean, false for this outgoing message, before the
        // text.
        assertFalse(chat.readBoolean())
        assertEquals("Thanks", chat.readString())
    }

    @Test
    fun systemInformationActionsAndFilesThenTheBannerEndsTheSession() {
        connect()
        // This is handed to response, which runs it while waiting, so answers that need the main
        // thread can be produced.
        val pump = Runnable { idle() }
        val categories = String(server.response(server.requestSysInfoCategories(0), pump).payload, Charsets.UTF_8)
        assertTrue(categories, categories.contains("Installed Applications"))
        val apps = String(server.response(server.requestSysInfoData("Applications.Installed Applications"), pump).payload, Charsets.UTF_8)
        assertTrue(apps.contains(activity.packageName))
        // the actions: an empty answer is success
        assertEquals("", server.response(server.performAction("kill", "com.example.stuck"), pump).answer())
        assertEquals("", server.response(server.performAction("uninstall", "com.example.unwanted"), pump).answer())
        // Uninstalling is requested by starting an ACTION_DELETE activity for the package URI.
        val uninstall = generateSequence { shadowOf(activity.application).nextStartedActivity }.first { it.action == Intent.ACTION_DELETE }
        assertEquals("package:com.example.unwanted", uninstall.dataString)
        // This checks only that clear_data answers at all, not what its answer says.
        server.response(server.performAction("clear_data", "com.example.cached"), pump).answer()
        assertEquals("Unknown action.", server.response(server.performAction("reboot", "now"), pump).answer())

        // remote files: list, read, write, rename, delete
        val folder = File(activity.filesDir, "support").apply { mkdirs() }
        File(folder, "notes.txt").writeText("remote support")
        val listing = server.response(server.listFiles(folder.path)).reader()
        // The listing starts with a variable-length count of entries, 1 here. For each entry come
        // its name, a variable int that is skipped, and the size as an int: 14 bytes for "remote
        // support".
        assertEquals(1, listing.readVariableInt())
        assertEquals("notes.txt", listing.readString())
        listing.readVariableInt()
        assertEquals(14, listing.readInt())
        // Reading at offset 7 with a length of 100 returns only the 7 remaining bytes, "support",
        // because "remote " takes the first 7.
        assertArrayEquals("support".toByteArray(), server.response(server.readFile("${folder.path}/notes.txt", 7, 100)).reader().readBytes())
        assertEquals(ErrorCode.ENONE.code, server.response(server.writeFile("${folder.path}/log.txt", 0, "sent".toByteArray())).reader().readInt())
        assertEquals("sent", File(folder, "log.txt").readText())
        // The rename gives only the new name, kept.txt, and the file stays in the same folder, as
        // the listing below confirms.
        assertEquals(ErrorCode.ENONE.code, server.response(server.renameFile("${folder.path}/log.txt", "kept.txt")).reader().readInt())
        assertEquals(ErrorCode.ENONE.code, server.response(server.deleteFile("${folder.path}/notes.txt")).reader().readInt())
        assertEquals(listOf("kept.txt"), folder.list()!!.toList())
        // Deleting notes.txt a second time answers EIO instead of ENONE.
        assertEquals(ErrorCode.EIO.code, server.response(server.deleteFile("${folder.path}/notes.txt")).reader().readInt())

        // the banner ends the session after a confirmation
        manager.lantarexFloatingView!!.performClick()
        idle()
        val confirm = dialog()!!
        assertEquals(activity.getString(R.string.support_lantarex_cancel_prompt_text), dialogText(confirm, androidx.appcompat.R.id.alertTitle))
        confirm.findViewById<Button>(R.id.dialog_choose_accept)!!.performClick()
        idle()
        // The quit message must reach the server; the change to DISCONNECTED is then awaited
        // separately.
        server.take(MessageType.thinControlQuit)
        until("disconnected") { manager.status.value == LantarexStatus.DISCONNECTED }
        assertNull(manager.lantarexFloatingView)
        assertFalse(manager.lantarexSession!!.isSessionConnected)
        // Ending the session also stops the capture service started for it.
        assertEquals(LantarexSessionScrapperService::class.java.name, shadowOf(activity.application).nextStoppedService!!.component!!.className)
    }

    @Test
    fun aDroppedConnectionReconnectsUnderTheBannerAndEndsAfterItsLimit() {
        connect()
        val banner = manager.lantarexFloatingView!!
        states.clear()
        server.dropConnection()
        // Waits until the server has seen a second session, the one the reconnect opens.
        server.awaitSessions(2)
        until("reconnected") { "sessionReconnectSucceeded" in heard }
        // The delegate hears the reconnect start, a new connect and the success, in that order.
        assertEquals(listOf("sessionReconnectStart", "sessionDidConnect", "sessionReconnectSucceeded"),
            heard.filter { it.startsWith("session") })
        // the session goes on under the same banner
        assertTrue(states.none { it == LantarexStatus.DISCONNECTED })
        assertTrue(banner.isShown)
        val id = server.prompt("Still there?", 30, "Yes")
        until("the prompt") { dialog() is GenericPromptDialog }
        dialog()!!.findViewById<LinearLayout>(R.id.prompt_button_list)!!.getChildAt(0).performClick()
        // 1 is the first and only button, Yes.
        assertEquals(1, server.response(id).reader().readInt())

        // the server is gone for good: the session gives up after its tries, and the banner goes
        heard.clear()
        // With the server closed, every later reconnect attempt fails, so the session uses up its
        // tries.
        server.close()
        until("given up") { manager.status.value == LantarexStatus.DISCONNECTED }
        // Runs main-thread work still queued after the status change, such as the banner's
        // removal, before checking it.
        idle()
        assertEquals(listOf("sessionReconnectStart", "sessionDidDisconnect"), heard.filter { it.startsWith("session") })
        assertNull(manager.lantarexFloatingView)
        assertFalse(banner.isAttachedToWindow)
        // the removed banner follows the status no longer
        shadowOf(banner).clearWasInvalidated()
        // A status the banner would once have redrawn for; wasInvalidated staying false shows that
        // its subscription has ended.
        manager.status.onNext(LantarexStatus.CONNECTING)
        assertFalse(shadowOf(banner).wasInvalidated())
    }
}
