/*
 * The example host: plays Unity's part under Robolectric, and no more. It makes an activity
 * UnityPlayer.currentActivity, starts the platform stand-in and points the SDK at it, then runs a
 * script with one line a call: `Wrapper.method arg ...` calls the static method of
 * com.fenvozo.unity.Wrapper by reflection, with string, number and boolean arguments as Unity
 * passes them ('quoted' for spaces); the user's lines are `click <id>`, `type <id> <text>`,
 * `back` and `screenshot <file.png>`. Every UnitySendMessage is printed as it arrives. The tests
 * drive the SDK through the same class.
 *
 *   mvn -q test-compile exec:exec -Dscript=host/example.txt
 */
package com.fenvozo.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import standin.PlatformServer
import java.io.File
import kotlin.system.exitProcess

object UnityHost {
    private val screens = ArrayList<ActivityController<out Activity>>()
    /** The intent each screen was started with. */
    private val requests = HashMap<Activity, Intent>()

    /** The activity on top: the last screen the SDK opened, else the game's. */
    val screen: Activity get() = screens.last().get()

    /** Starts the stand-in, points the SDK at it and makes the game's activity current. */
    fun setUp() {
        resetSdkState()
        val application = RuntimeEnvironment.getApplication()
        val url = PlatformServer.start()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
            .applicationInfo!!.apply { if (metaData == null) metaData = android.os.Bundle() }
            .metaData.apply {
                putString("com.fenvozo.base.platform_url", url)
                // What the game's manifest gives the SDK.
                putString("com.fenvozo.environment", "LIVE")
            }
        screens.clear()
        screens.add(Robolectric.buildActivity(Activity::class.java).setup())
        UnityPlayer.currentActivity = screen
        UnityPlayer.messages.clear()
    }

    /**
     * Robolectric keeps the SDK's singletons from test to test but gives each test a new
     * application and closes its databases: drop the ones that hold the last test's (the logs,
     * their databases, and Push with its login observer).
     */
    private fun resetSdkState() {
        fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
        fun reset(owner: Class<*>, name: String, value: Any?) = field(owner, name).set(null, value)
        reset(com.fenvozo.log.Log::class.java, "initialized", false)
        reset(com.fenvozo.log.Log::class.java, "platformLogger", null)
        reset(com.fenvozo.log.LogRoomDatabase::class.java, "instance", null)
        reset(com.fenvozo.base.log.room.SdkLogDatabase::class.java, "instance", null)
        reset(com.fenvozo.base.log.Logger::class.java, "repository", null)
        reset(com.fenvozo.push.Push::class.java, "firebase", null)
        (field(com.fenvozo.auth.AuthObserver::class.java, "observers").get(null) as MutableList<*>).clear()
    }

    /** Calls one Unity line (`Wrapper.method arg ...`) and returns the method's value. */
    fun call(line: String): Any? {
        val words = Regex("'([^']*)'|(\\S+)").findAll(line).map { it.groupValues[1].ifEmpty { it.value } }.toList()
        val (className, methodName) = words[0].split(".")
        val arguments = words.drop(1)
        val method = Class.forName("com.fenvozo.unity.$className").methods
            .first { it.name == methodName && it.parameterCount == arguments.size && java.lang.reflect.Modifier.isStatic(it.modifiers) }
        val values = method.parameterTypes.zip(arguments).map { (type, word) ->
            when (type) {
                Int::class.javaPrimitiveType -> word.toInt()
                Long::class.javaPrimitiveType -> word.toLong()
                Float::class.javaPrimitiveType -> word.toFloat()
                Double::class.javaPrimitiveType -> word.toDouble()
                Boolean::class.javaPrimitiveType -> word.toBoolean()
                else -> word
            }
        }
        return method.invoke(null, *values.toTypedArray())
    }

    /** Runs the main looper and opens the screens the SDK starts, until [done] or [timeoutMs]. */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            openStartedScreens()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits for the next [count] replies after [since] and returns them. */
    fun replies(since: Int, count: Int = 1, timeoutMs: Long = 10_000): List<String> {
        await(timeoutMs) { UnityPlayer.messages.size >= since + count }
        return UnityPlayer.messages.drop(since)
    }

    private fun openStartedScreens() {
        screens.removeAll { it.get().isFinishing.also { finishing -> if (finishing && it !== screens.first()) { answer(it); it.pause().stop().destroy() } } && it !== screens.first() }
        while (true) {
            val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return
            // An intent that names no class opens the screen the package manager resolves it to (another app's).
            val name = intent.component?.className ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Activity>
            screens.add(Robolectric.buildActivity(type, Intent(intent)).setup().also { requests[it.get()] = intent })
        }
    }

    /** As the system does: a finished screen's result goes to the screen under it, if that one started it for a result. */
    private fun answer(finished: ActivityController<out Activity>) {
        val request = requests.remove(finished.get()) ?: return
        val activity = shadowOf(finished.get())
        runCatching { shadowOf(screens[screens.indexOf(finished) - 1].get()).receiveResult(request, activity.resultCode, activity.resultIntent) }
    }

    private fun view(idName: String): View {
        val id = screen.resources.getIdentifier(idName, "id", screen.packageName)
        return screen.window.decorView.findViewById(id) ?: error("no view $idName on ${screen.javaClass.simpleName}")
    }

    /** Runs one line of a script: a Unity call or the user's action. */
    fun run(line: String) {
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        when (words[0]) {
            "click" -> view(words[1]).performClick()
            "type" -> (view(words[1]) as TextView).text = words.getOrElse(2) { "" }
            @Suppress("DEPRECATION")
            "back" -> screen.onBackPressed()
            "screenshot" -> {
                val root = screen.window.decorView
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File(words[1]).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            else -> call(line)?.takeIf { it != Unit }?.let { println("$line => $it") }
        }
        // Until the replies stop: a call without one ends after a short wait.
        var count = UnityPlayer.messages.size
        var quietSince = System.currentTimeMillis()
        await(15_000) {
            if (UnityPlayer.messages.size != count) {
                count = UnityPlayer.messages.size
                quietSince = System.currentTimeMillis()
            }
            System.currentTimeMillis() - quietSince > 1_000
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("script", args[0])
        val result = JUnitCore().run(Script::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Script {
        @Test
        fun run() {
            setUp()
            File(System.getProperty("script")!!).readLines().map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                .forEach {
                    println("> $it")
                    run(it)
                }
        }
    }
}
