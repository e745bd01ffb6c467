/*
 * Drives the focus flow end to end through the app's Compose UI under Robolectric, using
 * FocusAppRule for the compose rule and the app container. The container's repositories are read
 * back to check what was stored. Most tests accept the privacy policy, open the 专注 tab and click
 * by visible text. They advance virtual time on the main looper to move the countdown, and read
 * the clock back through shownSeconds. Stored settings and sessions are read with runBlocking on
 * each Flow's first value and polled with waitUntil, because writes land asynchronously.
 */
package com.aries.focuslist

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.domain.model.TaskPriority
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * 专注 from MainActivity: prepare → focus → review → rest. The countdown runs on the main looper
 * against SystemClock, so ShadowLooper.idleMainLooper(duration) moves it on.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class FocusFlowTest {
    /**
     * The rule is created fresh for each test, so every test starts with its own app container and
     * repositories.
     */
    @get:Rule
    val app = FocusAppRule()

    private val compose get() = app.compose
    private val tasks get() = app.container.taskRepository
    /**
     * Each read blocks on the first emission of the Flow, giving a fresh snapshot every time the
     * property is used. That is why it can serve as a waitUntil condition.
     */
    private val settings get() = runBlocking { app.container.settingsRepository.settings.first() }
    private val sessions get() = runBlocking { tasks.focusSessions.first() }

    /**
     * Counts exact-text matches without failing on zero or several nodes, unlike onNodeWithText,
     * which fails unless there is exactly one.
     */
    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) {
        // performScrollTo needs a scrollable ancestor. That is why clickPlain exists for the focus
        // and rest pages, whose content does not scroll.
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
    }
    private fun clickPlain(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }
    /**
     * Only one text-settable node is expected on screen, and onNode fails if there are none or
     * several. On the prepare page that node is the custom-minutes field.
     */
    private fun customField() = compose.onNode(hasSetTextAction())
    private fun advance(seconds: Long) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due, including each countdown tick. waitForIdle then lets Compose recompose.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        compose.waitForIdle()
    }

    private fun openPrepare() {
        app.acceptPrivacy()
        // The exact text 专注 combined with a click action singles out the clickable tab, even if
        // another node shows the same text.
        compose.onNode(hasText("专注") and hasClickAction()).performClick()
        app.waitForText("开始专注")
    }

    /**
     * Inserts straight into the repository with MEDIUM priority and returns the new task's id for
     * later lookups.
     */
    private fun addTask(title: String, estimate: Int): Long = runBlocking {
        tasks.addTask(title, TaskPriority.MEDIUM, null, estimate, "")
    }

    /** From prepare: start, then \u7ed3\u675f after [seconds], which opens the review. */
    private fun focusAndEndAfter(seconds: Long) {
        click("开始专注")
        app.waitForText("\u7ed3\u675f")
        // The virtual time passes before the end click, so the session records at least the given
        // length.
        advance(seconds)
        clickPlain("\u7ed3\u675f")
        app.waitForText("专注复盘")
    }

    @Test
    fun modesCustomMinutesAndSwitchesOnThePreparePage() {
        openPrepare()
        // A fresh prepare page defaults to the 25-minute mode with the 待开始 · 专注 status.
        assertTrue(exists("25:00") && exists("待开始 · 专注"))
        click("深度专注 45 分钟")
        app.waitForText("45:00")
        click("冲刺专注 15 分钟")
        app.waitForText("15:00")
        click("自定义专注")
        customField().performTextReplacement("30")
        app.waitForText("30:00")
        // clamp: at most three digits, 1..180
        customField().performTextReplacement("999")
        app.waitForText("180:00")
        customField().performTextReplacement("0")
        app.waitForText("01:00")
        // The letter is dropped and the digits kept, so "12a5" becomes 125 minutes, and the field
        // itself shows 125.
        customField().performTextReplacement("12a5")
        app.waitForText("125:00")
        assertTrue(exists("125"))
        // a blank custom length falls back to the settings' focus length
        runBlocking { app.container.settingsRepository.setFocusDuration(50) }
        compose.waitForIdle()
        customField().performTextClearance()
        app.waitForText("50:00")

        click("铃声提醒")
        click("振动提醒")
        click("专注结束后自动进入休息")
        // A single click on each switch must turn it off, so all three start on. waitUntil polls
        // the stored settings until the asynchronous writes land.
        compose.waitUntil(5_000) { settings.let { !it.ringReminderEnabled && !it.vibrationReminderEnabled && !it.autoEnterRest } }
    }

    @Test
    fun focusCountsDownPausesRecordsAnInterruptionAndEndsIntoTheReview() {
        val taskId = addTask("写论文", 4)
        openPrepare()
        app.waitForText("写论文 0/4")
        click("写论文 0/4")
        click("开始专注")
        app.waitForText("\u672c\u6b21\u4e2d\u65ad 0 \u6b21")
        assertTrue(exists("快速专注") && exists("写论文"))
        // The flag is found by walking the activity's view tree. It must be on while focusing and
        // off again after leaving the focus page.
        assertTrue(screenKeptOn())
        val started = shownSeconds()
        // The quick mode is 25 minutes, or 1500 s. 1499 is allowed because a tick may pass before
        // the clock is read.
        assertTrue("$started", started in 1499..1500)
        advance(3)
        assertCountedDown(started, 3)

        clickPlain("\u6682\u505c")
        app.waitForText("\u5f53\u524d\u5df2\u6682\u505c")
        val paused = shownSeconds()
        // Ten seconds of virtual time pass while paused, and the shown value must not move.
        advance(10)
        assertEquals(paused, shownSeconds())
        // \u9000\u51fa goes back to prepare and keeps the session; the start button returns to it
        clickPlain("\u9000\u51fa")
        app.waitForText("回到专注")
        assertFalse(screenKeptOn())
        click("回到专注")
        app.waitForText("\u5f53\u524d\u5df2\u6682\u505c")
        // Coming back through the start button restores the same paused session with its remaining
        // time unchanged.
        assertEquals(paused, shownSeconds())
        clickPlain("\u7ee7\u7eed")
        advance(2)
        assertCountedDown(paused, 2)
        assertFalse(exists("\u5f53\u524d\u5df2\u6682\u505c"))

        clickPlain("\u8bb0\u5f55\u4e2d\u65ad")
        clickPlain(InterruptionReason.PHONE.label)
        app.waitForText("\u672c\u6b21\u4e2d\u65ad 1 \u6b21")
        // The interruption is written asynchronously, so the test polls until one exists. It then
        // checks its reason and that it carries the linked task's id.
        compose.waitUntil(5_000) { runBlocking { tasks.focusInterruptions.first() }.isNotEmpty() }
        val interruption = runBlocking { tasks.focusInterruptions.first() }.single()
        assertEquals(listOf(InterruptionReason.PHONE, taskId), listOf(interruption.reason, interruption.taskId))

        // ended after 5 s: the review (opened by itself) records at least 60 s
        clickPlain("\u7ed3\u675f")
        app.waitForText("专注复盘")
        // Only about five seconds of focus ran, yet the review reports 1 分钟, which bears out the
        // 60 s floor named in the comment above.
        assertTrue(exists("本次专注时长：1 分钟") && exists("关联任务：写论文") && exists("本次中断：1 次") && exists("本次为主动结束。"))
    }

    @Test
    fun countdownEndRingsVibratesAndOpensTheReviewByItself() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Must run before the countdown ends so the reminder's MediaPlayer is caught by the create
        // listener.
        val players = prepareRingtone(context)
        openPrepare()
        click("自定义专注")
        customField().performTextReplacement("1")
        app.waitForText("01:00")
        click("开始专注")
        app.waitForText("\u672c\u6b21\u4e2d\u65ad 0 \u6b21")
        // One second more than the one-minute length, so the final tick has certainly fired and
        // the review opens without any click.
        advance(61)
        app.waitForText("专注复盘")
        assertTrue(exists("本次专注时长：1 分钟") && !exists("本次为主动结束。"))
        compose.waitUntil(5_000) { vibrator(context).let { shadowOf(it).isVibrating } }
        // The vibration length must equal the stored reminder duration in milliseconds.
        assertEquals(settings.reminderDurationSeconds * 1000L, shadowOf(vibrator(context)).milliseconds)
        compose.waitUntil(5_000) { players.any { it.state == ShadowMediaPlayer.State.STARTED } }

        click("保存本次专注")
        compose.waitUntil(5_000) { sessions.isNotEmpty() }
        // A countdown that runs out stores exactly 60 s and is not marked as ended manually,
        // unlike the end-button path.
        assertEquals(listOf(60, false), sessions.single().let { listOf(it.durationSeconds, it.endedManually) })
    }

    @Test
    fun reminderRingsAndVibratesOnlyWhenEachIsOn() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val players = prepareRingtone(context)
        FocusReminderFeedback(context).notify(ringEnabled = false, vibrationEnabled = true, durationSeconds = 3)
        assertEquals(3000L, shadowOf(vibrator(context)).milliseconds)
        assertTrue(players.isEmpty())
        // Four seconds outlast the first call's 3 s vibration, so the next isVibrating check
        // reflects only the second call.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        FocusReminderFeedback(context).notify(ringEnabled = true, vibrationEnabled = false, durationSeconds = 3)
        assertFalse(shadowOf(vibrator(context)).isVibrating)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }

    @Test
    fun reviewButtonsStoreTheSessionAndGoWhereTheySay() {
        openPrepare()
        focusAndEndAfter(90)
        assertTrue(exists("本次专注时长：1 分钟"))
        // 保存本次专注 with auto-enter-rest on: rest
        click(FocusFeeling.NORMAL.label)
        compose.onNodeWithText("本次备注").performTextInput("还行")
        click("保存本次专注")
        // 短休息 marks the rest page. Saving with auto-enter-rest still on leads there.
        app.waitForText("短休息")
        clickPlain("下一轮专注")
        app.waitForText("开始专注")

        // 保存并开启下一轮: prepare
        focusAndEndAfter(5)
        click(FocusFeeling.DISTRACTED.label)
        click("保存并开启下一轮")
        app.waitForText("开始专注")

        // 保存并开始休息: rest
        focusAndEndAfter(5)
        click("保存并开始休息")
        app.waitForText("短休息")
        clickPlain("跳过休息")
        app.waitForText("开始专注")

        // 保存本次专注 with auto-enter-rest off: home
        click("专注结束后自动进入休息")
        // Waits for the stored flag to turn off before the next session, so the save below follows
        // the new setting.
        compose.waitUntil(5_000) { !settings.autoEnterRest }
        focusAndEndAfter(5)
        click("保存本次专注")
        // the top bar's title and the tab's own label
        compose.waitUntil(5_000) { compose.onAllNodesWithText("首页").fetchSemanticsNodes().size == 2 }

        // Four reviews were saved, one per round above. Sorting by startedAt lines them up with
        // the order of the rounds.
        compose.waitUntil(5_000) { sessions.size == 4 }
        val stored = sessions.sortedBy { it.startedAt }
        // ended after 90 s (a tick more, as in assertCountedDown), then three times below the 60 s floor
        assertTrue(stored[0].durationSeconds in 90..91)
        assertEquals(listOf(60, 60, 60), stored.drop(1).map { it.durationSeconds })
        // The last two rounds picked no feeling and were stored as FOCUSED, and rounds without a
        // typed note were stored with an empty one.
        assertEquals(listOf(FocusFeeling.NORMAL, FocusFeeling.DISTRACTED, FocusFeeling.FOCUSED, FocusFeeling.FOCUSED), stored.map { it.feeling })
        assertEquals(listOf("还行", "", "", ""), stored.map { it.note })
        assertTrue(stored.all { it.endedManually })
    }

    @Test
    fun reachingTheEstimateOffersToCompleteTheTask() {
        val taskId = addTask("背单词", 1)
        openPrepare()
        click("背单词 0/1")
        focusAndEndAfter(5)
        click("保存本次专注")
        // An estimate of 1 is met by the single saved session, so the 达标 prompt appears right
        // after saving.
        app.waitForText("任务番茄已达标")
        assertTrue(exists("“背单词”已完成 1/1 个番茄，是否标记为已完成？"))
        clickPlain("标记完成")
        compose.waitUntil(5_000) { runBlocking { tasks.tasks.first() }.single { it.id == taskId }.completed }
        assertFalse(exists("任务番茄已达标"))
        // Completing the task keeps its progress: the five-second session still counts as one
        // pomodoro.
        assertEquals(1, runBlocking { tasks.tasks.first() }.single().completedPomodoros)
    }

    @Test
    fun restCountsDownExtendsFinishesAndLeadsToPrepare() {
        openPrepare()
        focusAndEndAfter(5)
        click("保存并开始休息")
        app.waitForText("短休息")
        val started = shownSeconds()
        // The short break starts at 300 s. 299 allows for one tick before reading.
        assertTrue("$started", started in 299..300)
        advance(2)
        assertCountedDown(started, 2)
        val beforeExtending = shownSeconds()
        clickPlain("+5 分钟")
        // +5 minutes adds 300 s, so from − shown must land in −300..−299. For example, 298 becomes
        // 598 or 597.
        assertCountedDown(beforeExtending, -300)
        // 600 s is more than the roughly 598 s left, so the break runs out and the finished state
        // appears.
        advance(600)
        app.waitForText("休息结束")
        assertFalse(exists("跳过休息") || exists("+5 分钟"))
        clickPlain("下一轮专注")
        app.waitForText("开始专注")
        // After a finished break, the next focus returns to the default 25:00 length.
        assertTrue(exists("25:00"))
    }

    /** The countdown shown (mm:ss) in seconds. */
    private fun shownSeconds(): Int {
        compose.waitForIdle()
        // Minutes may have two or three digits, so 125:00 and 180:00 match. matchEntire skips any
        // text that is not purely the clock.
        val clock = Regex("""(\d{2,3}):(\d{2})""")
        // The unmerged tree lists each Text on its own even inside merged cards and buttons.
        // firstNotNullOf throws if no clock is on screen.
        val shown = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
            .firstNotNullOf { clock.matchEntire(it.text) }
        // Worked example: "24:57" gives 24 × 60 + 57 = 1497.
        return shown.groupValues[1].toInt() * 60 + shown.groupValues[2].toInt()
    }

    /**
     * The display floors the remaining time and ticks every 250 ms, while the test's clock can run
     * a frame past an advance, so the count may land one second further on.
     */
    private fun assertCountedDown(from: Int, seconds: Int) {
        val shown = shownSeconds()
        // Worked example: with from 1500 and 3 s advanced, a shown 1497 or 1496 passes, since 3
        // and 4 both lie in 3..4.
        assertTrue("$from → $shown", from - shown in seconds..seconds + 1)
    }

    private fun screenKeptOn(): Boolean {
        // Recurses through every ViewGroup child and returns true as soon as any view in the
        // window has keepScreenOn set.
        fun View.keptOn(): Boolean = keepScreenOn || (this is ViewGroup && (0 until childCount).any { getChildAt(it).keptOn() })
        return compose.activity.window.decorView.keptOn()
    }

    private fun vibrator(context: Context): Vibrator =
        context.getSystemService(VibratorManager::class.java)!!.defaultVibrator

    /**
     * Robolectric's MediaPlayer plays only a source it knows, and a ringtone is silent at volume
     * 0: give the default notification sound a length and turn the volumes up. Returns the shadows
     * of the players created from now on.
     */
    private fun prepareRingtone(context: Context): List<ShadowMediaPlayer> {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Registers the default notification URI as a 1_000 ms source, so a player created from it
        // can prepare and start under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(1_000, 0))
        val audio = context.getSystemService(AudioManager::class.java)!!
        for (stream in listOf(AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING)) {
            // Both the notification and ring streams are set to their maximum volume, so the
            // ringtone is not skipped as silent.
            audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), 0)
        }
        val players = Collections.synchronizedList(mutableListOf<ShadowMediaPlayer>())
        // From here on, every created MediaPlayer's shadow is appended, so tests can check
        // afterwards whether one reached STARTED or none was made.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        return players
    }
}
