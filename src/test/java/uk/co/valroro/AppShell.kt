package uk.co.valroro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.core.view.forEach
import com.google.android.material.navigation.NavigationBarView
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import uk.co.valroro.application.DaggerAppComponent
import uk.co.valroro.application.DiscipleApplication
import stubs.fcm.PushDelivery

/**
 * The start command: runs the app under Robolectric against the backend stand-in, prints the visible
 * screen and reads actions from standard input (tap ID|TEXT, type ID TEXT, pick FILE, back, wait SECONDS, png FILE, rotate, home, push JSON, open N, quit).
 * With -Dshell.account=EMAIL the app starts signed in as that account (-Dshell.onboarded=false: one
 * that has not finished onboarding); -Dshell.config=FILE lays that configuration JSON over the backend stand-in's;
 * -Dshell.seed=FILE loads that seed file into it first (BackendServer.loadSeed). The configuration's openid_connect
 * names the identity provider's stand-in, and the shell plays the browser for the sign-in the app opens there, signed
 * in at the provider as -Dshell.sso=EMAIL (a seeded account, with its password, or a new member). The PubNub stand-in
 * and S3 stand-ins run beside the backend, and the camera and microphone are allowed, as a person allows them when the app asks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall screen, so that a list such as the more menu shows all its rows
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
class AppShell {

    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private var browserPassword: String? = null
    /** The media picker the app has open, which `pick FILE` answers. */
    private var picker: Intent? = null
    /** The device shows its home screen: the app's screen is stopped, in the background. */
    private var atHome = false

    @Test
    fun run() {
        ShadowLog.stream = if (System.getProperty("shell.log") != null) System.err else null
        val context = RuntimeEnvironment.getApplication()
        // The device's id, which every real device has (the app registers for push and logs out under it).
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, java.util.UUID.randomUUID().toString().replace("-", "").take(16))
        // reading media and the camera allowed, as a person allows them when asked; the push messages' sender (Play services, whose broadcasts come from this process here) holds its permission
        shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, PushDelivery.PERMISSION_SEND,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return println("${context.javaClass.name} started; the manifest has no launcher activity yet")
        if (System.getProperty("backend.log") != null) System.err.println("backend: ${backend.server.baseUrl}")
        val seed = System.getProperty("shell.seed")?.let { file -> File(file).readText().also { backend.server.loadSeed(it) } }
        System.getProperty("shell.config")?.let { file -> backend.server.addConfiguration(File(file).readText()) }
        System.getProperty("shell.gifs")?.split(',')?.forEach { title -> backend.giphy?.addGif(title.trim()) }
        fun seeded(email: String) = seed?.let { JsonParser.parseString(it).asJsonObject.getAsJsonArray("accounts") }
            ?.map { it.asJsonObject }?.firstOrNull { it.get("email").asString.equals(email, ignoreCase = true) }
        val identityProvider = StandInIdentityProvider.start(backend.server)
        ShellBrowser.install(context)
        System.getProperty("shell.sso")?.let { email ->
            browserPassword = seeded(email)?.get("password")?.asString ?: "secret1"
            identityProvider.addUser(email, browserPassword!!, seeded(email)?.get("display_name")?.asString ?: email.substringBefore('@'))
        }
        System.getProperty("shell.account")?.let { email ->
            val seeded = seeded(email)
            if (seeded == null) backend.server.seedAccount(email, "secret1", onboardingCompleted = System.getProperty("shell.onboarded") != "false")
            val password = seeded?.get("password")?.asString ?: "secret1"
            ((context as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent).accountRepository.login(email, password).blockingGet()
        }
        DeviceHost.install(context)
        open(launcher)
        val input = System.`in`.bufferedReader()
        while (true) {
            settle()
            printScreen()
            print("> ")
            val typed = input.readLine() ?: break
            val line = typed.trim()
            val (command, argument) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (command) {
                "quit" -> break
                "back" -> stack.last().get().onBackPressed()
                "wait" -> repeat(argument.toIntOrNull() ?: 1) { settle() }
                "tap" -> find(argument)?.let { view -> rowOfList(view) ?: generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view }
                    ?.let { if (it.isEnabled) it.performClick() else println("$argument is disabled") } ?: println("no view $argument")
                // the text as typed, to its last space (a space after a web address asks for its card)
                "type" -> typed.trimStart().split(" ", limit = 3).drop(1).let { (id, text) ->
                    (find(id) as? EditText)?.apply { setText(text); setSelection(text.length) } ?: println("no field $id")
                }
                "pick" -> picker?.let { shadowOf(stack.last().get()).receiveResult(it, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(File(argument).absoluteFile))) }
                    .also { picker = null } ?: println("no media picker is open")
                "enter" -> (find(argument) as? TextView)?.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) ?: println("no field $argument")
                "png" -> File(argument).outputStream().use { out ->
                    val root = windows().last()
                    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    root.draw(android.graphics.Canvas(bitmap))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    println("saved $argument")
                }
                // The device turns: the shown activity is recreated from its saved state, as the system does
                "rotate" -> stack.last().recreate()
                "home" -> if (!atHome) stack.lastOrNull()?.pause()?.stop().also { atHome = true }
                // A push message from the backend to the push token it has for this device, its data given as JSON
                "push" -> backend.server.deviceTokens.lastOrNull()?.token?.let { token ->
                    val data = JsonParser.parseString(argument).asJsonObject.entrySet().associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
                    if (!PushDelivery.send(RuntimeEnvironment.getApplication(), token, data)) println("the push token is not this device's")
                } ?: println("no push token registered yet")
                // Taps the Nth posted notification: its intent is sent, and an auto-cancel one goes, as the system does
                "open" -> notifications().getOrNull((argument.toIntOrNull() ?: 0) - 1)?.let { (id, notification) ->
                    notification.contentIntent?.send()
                    if (notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) notificationManager().cancel(id)
                } ?: println("no notification $argument")
                else -> println("commands: tap ID|TEXT, type ID TEXT, enter ID, pick FILE, back, wait SECONDS, png FILE, home, push JSON, open N, quit")
            }
        }
    }

    private fun open(intent: Intent) {
        if (intent.component == null) return browse(intent)
        val type = runCatching { Class.forName(intent.component!!.className).asSubclass(Activity::class.java) }
            .getOrElse { return println("${intent.component!!.className} is not built yet (see not-yet-built.txt)") }
        // A running activity takes a CLEAR_TOP and SINGLE_TOP intent itself, those above it closed (AppAuth's redirect comes so)
        val running = stack.indexOfLast { it.get().javaClass == type }
        val reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        if (running >= 0 && intent.flags and reuse == reuse) {
            while (stack.size > running + 1) stack.removeLast().pause().stop().destroy()
            return run { stack.last().pause().newIntent(intent).resume() }
        }
        // The screen under the new one is paused, as the system does, so it resumes when the new one closes.
        stack.lastOrNull()?.takeUnless { it.get().isFinishing || atHome }?.pause()
        atHome = false
        stack.addLast(Robolectric.buildActivity(type, intent).setup())
    }

    /** Plays the browser for a web address the app opens: follows it as -Dshell.sso and opens the app's activity for where it ends. */
    private fun browse(intent: Intent) {
        // The media picker waits for `pick FILE`, the file the person picks.
        val content = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.takeIf { it.action == Intent.ACTION_GET_CONTENT }
        if (content != null) return run { picker = intent; println("the media picker asks for ${content.type}: pick FILE") }
        // An intent for another app (the share sheet, a browser) is only printed.
        if (!ShellBrowser.isWebAddress(intent)) return println("opens outside the app: ${intent.action} " +
            ((intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent).getStringExtra(Intent.EXTRA_TEXT) ?: intent.dataString ?: ""))
        println("== browser: ${intent.data}")
        ShellBrowser.follow(RuntimeEnvironment.getApplication(), intent, System.getProperty("shell.sso"), browserPassword)?.let { open(it) }
            ?: println("  the page asks who signs in (start with -Dshell.sso=EMAIL); back closes it")
    }

    /** Lets a second go by: the app's background work and main-thread messages run (its clock moves on), and the screens it opens are followed. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25))
            Thread.sleep(25)
            while (true) open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break)
            while (stack.isNotEmpty() && stack.last().get().isFinishing) {
                val finished = stack.removeLast().pause().stop().destroy()
                // one started for a result hands it to the activity below
                stack.lastOrNull()?.let { runCatching { shadowOf(it.get()).receiveResult(finished.intent, shadowOf(finished.get()).resultCode, shadowOf(finished.get()).resultIntent) } }
                stack.lastOrNull()?.resume()
            }
        }
    }

    /** A row of a list that takes its clicks as item clicks (a popup menu's), clicked as such. */
    private fun rowOfList(view: View): View? = generateSequence(view) { it.parent as? View }.zipWithNext()
        .firstOrNull { (_, parent) -> parent is android.widget.AdapterView<*> }?.let { (row, list) ->
            val items = list as android.widget.AdapterView<*>
            val position = items.getPositionForView(row)
            object : View(row.context) { override fun performClick() = items.performItemClick(row, position, items.getItemIdAtPosition(position)) }
        }

    private fun find(key: String): View? = windows().asReversed().flatMap { views(it) }.firstOrNull { view ->
        idName(view) == key || (view as? TextView)?.text?.toString() == key
    }

    /** The screen's window and the dialogs and pop-ups shown over it, the screen's first. */
    private fun windows(): List<View> {
        val activity = stack.last().get()
        val decor = activity.window.decorView
        val all = WindowManagerGlobal.getInstance().windowViews
        // a recreated screen shows the dialogs it restores in onStart, before its own window is added
        fun restored(view: View) = generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }.any { it === activity }
        return listOf(decor) + (if (decor in all) all.take(all.indexOf(decor)).filter { it.isShown && restored(it) } + all.drop(all.indexOf(decor) + 1).filter { it.isShown } else emptyList())
    }

    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun shownFragments(manager: FragmentManager): List<Fragment> = manager.fragments.filter { it.isVisible }
        .flatMap { fragment -> shownFragments(fragment.childFragmentManager).ifEmpty { listOf(fragment) } }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun notificationManager() = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)!!

    /** The posted notifications with their ids, oldest first. */
    private fun notifications() = shadowOf(notificationManager()).activeNotifications.sortedBy { it.postTime }.map { it.id to it.notification }

    private fun printScreen() {
        notifications().forEachIndexed { i, (_, notification) -> println("  notification ${i + 1}: ${notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)}: ${notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}") }
        if (atHome) return println("(the device's home screen: the app is in the background)")
        val activity = stack.lastOrNull()?.get() ?: return println("(no screen)")
        println("== ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.supportFragmentManager?.let { shownFragments(it) }
            ?.forEach { println("  (${it.javaClass.name})") }
        windows().flatMapIndexed { i, window -> if (i > 0) listOf(null) + views(window) else views(window) }.forEach { view ->
            if (view == null) return@forEach println("  -- over it:")
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                ?: (view as? android.widget.ProgressBar)?.takeIf { !it.isIndeterminate }?.let { "${it.progress * 100 / it.max.coerceAtLeast(1)}%" }
            val id = idName(view)
            val on = if ((view as? android.widget.Checkable)?.isChecked == true) " (on)" else ""
            if (text != null || (id != null && view.isClickable)) println("  [${id ?: "-"}] ${text ?: ""}$on")
            (view as? NavigationBarView)?.menu?.forEach { item ->
                view.getBadge(item.itemId)?.takeIf { it.isVisible }?.let { println("  [${view.resources.getResourceEntryName(item.itemId)}] badge ${it.number}") }
            }
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend(withPubNub = true, withS3 = true, withGiphy = true)

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppShell::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
