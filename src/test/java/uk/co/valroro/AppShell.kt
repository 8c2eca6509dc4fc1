package uk.co.valroro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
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

/**
 * The start command: runs the app under Robolectric against the backend stand-in, prints the visible
 * screen and reads actions from standard input (tap ID|TEXT, type ID TEXT, back, png FILE, quit).
 * With -Dshell.account=EMAIL the app starts signed in as that account (-Dshell.onboarded=false: one
 * that has not finished onboarding); -Dshell.config=FILE starts the backend stand-in with that configuration JSON;
 * -Dshell.seed=FILE loads that seed file into it first (BackendServer.loadSeed).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppShell {

    private val stack = ArrayDeque<ActivityController<out Activity>>()

    @Test
    fun run() {
        ShadowLog.stream = if (System.getProperty("shell.log") != null) System.err else null
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return println("${context.javaClass.name} started; the manifest has no launcher activity yet")
        val seed = System.getProperty("shell.seed")?.let { file -> File(file).readText().also { backend.server.loadSeed(it) } }
        System.getProperty("shell.config")?.let { file -> backend.server.setConfiguration(File(file).readText()) }
        System.getProperty("shell.account")?.let { email ->
            val seeded = seed?.let { JsonParser.parseString(it).asJsonObject.getAsJsonArray("accounts") }
                ?.map { it.asJsonObject }?.firstOrNull { it.get("email").asString.equals(email, ignoreCase = true) }
            if (seeded == null) backend.server.seedAccount(email, "secret1", onboardingCompleted = System.getProperty("shell.onboarded") != "false")
            val password = seeded?.get("password")?.asString ?: "secret1"
            ((context as DiscipleApplication.EntryPoint).generatedComponent() as DaggerAppComponent).accountRepository.login(email, password).blockingGet()
        }
        open(launcher)
        val input = System.`in`.bufferedReader()
        while (true) {
            settle()
            printScreen()
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val (command, argument) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (command) {
                "quit" -> break
                "back" -> stack.last().get().onBackPressed()
                "tap" -> find(argument)?.let { view -> generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view }
                    ?.performClick() ?: println("no view $argument")
                "type" -> argument.split(" ", limit = 2).let { (id, text) ->
                    (find(id) as? EditText)?.setText(text) ?: println("no field $id")
                }
                "png" -> File(argument).outputStream().use { out ->
                    val root = stack.last().get().window.decorView
                    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    root.draw(android.graphics.Canvas(bitmap))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    println("saved $argument")
                }
                else -> println("commands: tap ID|TEXT, type ID TEXT, back, png FILE, quit")
            }
        }
    }

    private fun open(intent: Intent) {
        // An intent for another app (the share sheet, a browser) is only printed.
        if (intent.component == null) return println("opens outside the app: ${intent.action} " +
            ((intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent).getStringExtra(Intent.EXTRA_TEXT) ?: intent.dataString ?: ""))
        val type = runCatching { Class.forName(intent.component!!.className).asSubclass(Activity::class.java) }
            .getOrElse { return println("${intent.component!!.className} is not built yet (see not-yet-built.txt)") }
        stack.addLast(Robolectric.buildActivity(type, intent).setup())
    }

    /** Lets the app's background work and main-thread messages run, and follows the screens it opens. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (started != null) open(started)
            while (stack.isNotEmpty() && stack.last().get().isFinishing) {
                stack.removeLast().pause().stop().destroy()
                stack.lastOrNull()?.resume()
            }
        }
    }

    private fun find(key: String): View? = views(stack.last().get().window.decorView).firstOrNull { view ->
        idName(view) == key || (view as? TextView)?.text?.toString() == key
    }

    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun shownFragments(manager: FragmentManager): List<Fragment> = manager.fragments.filter { it.isVisible }
        .flatMap { fragment -> shownFragments(fragment.childFragmentManager).ifEmpty { listOf(fragment) } }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun printScreen() {
        val activity = stack.lastOrNull()?.get() ?: return println("(no screen)")
        println("== ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.supportFragmentManager?.let { shownFragments(it) }
            ?.forEach { println("  (${it.javaClass.name})") }
        views(activity.window.decorView).forEach { view ->
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            val id = idName(view)
            if (text != null || (id != null && view.isClickable)) println("  [${id ?: "-"}] ${text ?: ""}")
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = StandInBackend()

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppShell::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
