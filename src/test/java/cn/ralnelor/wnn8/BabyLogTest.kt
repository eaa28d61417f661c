/*
 * Exercises baby creation, the baby home list, adding, modifying and deleting logs, custom foods
 * and the home filter against WnnServer. Helpers read FragBabyHome's RecyclerView by creating and
 * binding one holder per item, turning each into a "[date]" header or a "time content" line, and
 * the tests compare those strings. Log entry goes through FragAddLog: toggle buttons and spinners
 * build the content text, the date and time buttons shift the entry, and submit returns to the
 * home. After a submit each test waits until both the server and the list show the change. Dates
 * are judged in GMT+8.
 */
package cn.ralnelor.wnn8

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.WnnServer
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** Add baby, baby home, add/modify/delete log, custom food, filter. */
@RunWith(RobolectricTestRunner::class)
class BabyLogTest : AppHarness() {
    /**
     * Getters, so each access reads global's current fragment and casts it to the concrete class
     * whose fields the tests use.
     */
    val home get() = global.frag_baby_home as FragBabyHome
    val add get() = global.frag_add_log as FragAddLog

    fun toast(): String = ShadowToast.getTextOfLatestToast()?.toString() ?: ""
    /**
     * Strips U+FFFC, the object-replacement character that image spans sit on, so content with
     * icons compares as plain words.
     */
    fun text(tv: TextView) = tv.text.toString().replace("\uFFFC", "").trim()

    /** The bound rows of the home list: "[date]" or "time content". */
    fun row_views(): List<View> {
        // Every position is bound into a fresh holder rather than read from laid-out children, so
        // rows off screen are included too; view type 0 is passed for every row.
        val a = home.rv1.adapter!!
        return (0 until a.itemCount).map { i -> a.createViewHolder(home.rv1, 0).also { a.bindViewHolder(it, i) }.itemView }
    }

    fun rows(): List<String> = row_views().map {
        val t = it.findViewById<TextView>(R.id.tv_li_time)
        val c = text(it.findViewById(R.id.tv_li_content))
        // A visible time view marks a log line; a hidden one marks a date header, which is
        // returned in brackets.
        if (t.visibility == View.VISIBLE) text(t) + " " + c else "[$c]"
    }

    fun wait_rows(expected: List<String>) = idle_until("rows $expected") { rows() == expected }

    fun sel(sp: Spinner, pos: Int) {
        // setSelection delivers its listener call through the main looper, so idling it makes the
        // entry update before the test reads the results.
        sp.setSelection(pos)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun open_add_baby(act: MainActivity) {
        click(global.frag_add_or_visit_baby.requireView().findViewById<Button>(R.id.btn_add_baby))
        wait_screen(act, global.frag_add_baby)
    }

    fun submit_baby(name: String) {
        global.frag_add_baby.requireView().findViewById<EditText>(R.id.et_babyname).setText(name)
        click(global.frag_add_baby.requireView().findViewById(R.id.btn_submit))
    }

    /** A date row as the list shows it, [back] days before now (GMT+8). */
    fun day(back: Int): String {
        // Counts back in the GMT+8 calendar so the header matches the list's day split; back = 1
        // gives the previous GMT+8 day even when the host's own zone is already on another day.
        val c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
        c.add(Calendar.DATE, -back)
        // MONTH is zero-based, hence the +1; year, month and day are written without zero padding,
        // as the list shows them.
        return "[${c.get(Calendar.YEAR)}年${c.get(Calendar.MONTH) + 1}月${c.get(Calendar.DAY_OF_MONTH)}日]"
    }

    fun start_with_baby(): MainActivity {
        val act = first_start()
        add_baby(act, "小明")
        return act
    }

    fun open_add(act: MainActivity) {
        click(home.btn_add_log)
        wait_screen(act, add)
    }

    /** Adds a log of toggle buttons [btns], [days] back; returns its "[date]" and "time content" rows. */
    fun add_log(act: MainActivity, days: Int, vararg btns: Int): List<String> {
        open_add(act)
        btns.forEach { click(add.requireView().findViewById(it)) }
        repeat(days) { click(add.btn_dec_date) }
        // The expected rows are read from the entry before submit, so they follow whatever date
        // and time the form shows after the date steps.
        val r = listOf("[${add.tv_date.text}]", text(add.tv_time) + " " + text(add.tv_content))
        val n = server.logs.size
        click(add.btn_submit)
        wait_screen(act, home)
        // Waits on both the server's count growing by one and the row appearing, since the upload
        // and the list refresh finish on other threads.
        idle_until("log added") { server.logs.size == n + 1 && rows().contains(r[1]) }
        return r
    }

    @Test
    fun add_baby_opens_its_home() {
        val act = first_start()
        open_add_baby(act)
        assertEquals("创建宝贝", title(act))
        val v = global.frag_add_baby.requireView()
        v.findViewById<EditText>(R.id.et_babyname).setText("小明")
        // Tapping 男 picks male; the server row must then carry the name, the MALE ordinal and the
        // current uid as owner, and the new baby becomes cur_bid.
        click(v.findViewById(R.id.tv_male))
        click(v.findViewById(R.id.btn_submit))
        wait_screen(act, home)
        idle_until("title") { title(act) == "小明" }
        val b = server.babies.values.single()
        assertEquals(listOf("小明", BabyGender.MALE.ordinal, global.uid), listOf(b.name, b.gender, b.owner))
        assertEquals(b.bid, global.cur_bid)
        // The second baby keeps the form's initial choice, which the assertion below expects to be
        // FEMALE.
        add_baby(act, "小红") // 男/女 left as the new view shows them
        assertEquals(BabyGender.FEMALE.ordinal, server.babies.values.single { it.name == "小红" }.gender)
    }

    @Test
    fun add_baby_refusals() {
        val act = first_start()
        open_add_baby(act)
        // A blank name and a name with # are refused on the form with a dialog; the server gets no
        // baby from either.
        submit_baby(" ")
        assertEquals("宝贝名称不能为空!", dialog_text(act))
        submit_baby("小#明")
        assertEquals("宝贝名称包含非法字符!", dialog_text(act))
        assertTrue(server.babies.isEmpty())
        synchronized(server) {
            // Filling the user up to MAX_BABIES on the server makes the next creation come back
            // refused in a reply, shown in both the dialog and the form's alert while the screen
            // stays on FragAddBaby.
            for (i in 1..WnnServer.MAX_BABIES) server.babies[9000L + i] =
                WnnServer.Baby(9000L + i, global.uid, "b$i", 0, 0, Long.MAX_VALUE, WnnServer.baby_status.TRIAL, 1)
        }
        submit_baby("小明")
        idle_until("max babies") { dialog_text(act) == "已到最大宝贝，不可再创建宝贝" }
        val alert = global.frag_add_baby.requireView().findViewById<TextView>(R.id.tv_alert)
        assertEquals(listOf(View.VISIBLE, "已到最大宝贝，不可再创建宝贝"), listOf(alert.visibility, alert.text.toString()))
        assertEquals(WnnServer.MAX_BABIES, server.babies.size)
        assertTrue(screen(act) === global.frag_add_baby)
    }

    @Test
    fun baby_home_lists_days_refreshes_and_hides_add_for_visitor() {
        val act = start_with_baby()
        // A new baby with no logs shows the empty-list hint in the info dialog.
        idle_until("empty hint") { dialog_text(act) == "当前无记录，请点击下方\"+\"添加按钮添加记录" }
        assertEquals(View.VISIBLE, home.btn_add_log.visibility)
        // another logger's two logs, either side of midnight GMT+8; then this user may only visit
        val pee = global.encode_log_parts_to_string(arrayListOf(LogPart(BreedAction.ID.pee.ordinal.toShort(), 0)))
        // Log content is the encoded string of LogParts: pee with quantity 0 and milk with 90,
        // which the list shows as 小 and 奶 90毫升.
        val milk = global.encode_log_parts_to_string(arrayListOf(LogPart(BreedAction.ID.milk.ordinal.toShort(), 90)))
        synchronized(server) {
            val b = server.babies[global.cur_bid]!!
            server.logs[9001] = WnnServer.BabyLog(9001, b.bid, 1704123000, pee, 1) // 2024-01-01 23:30 GMT+8
            server.logs[9002] = WnnServer.BabyLog(9002, b.bid, 1704126600, milk, 1) // 2024-01-02 00:30 GMT+8
            // Emptying the loggers and adding a Visit turns the current user into a visitor of
            // this baby, which only the refresh brings to the app.
            b.loggers.clear()
            server.visits[9003] = WnnServer.Visit(9003, b.owner, b.bid, 0)
        }
        // Moves the looper clock on before the first refresh; the second refresh, right after it,
        // is refused as too frequent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        click(home.btn_refresh)
        // Rows come oldest first, with a header before each day's first log; the two logs are 3600
        // seconds apart yet land on different days, and hours drop the leading zero, as in 0:30.
        wait_rows(listOf("[2024年1月1日]", "23:30 小", "[2024年1月2日]", "0:30 奶 90毫升"))
        idle_until("visitor") { home.btn_add_log.visibility == View.INVISIBLE }
        assertEquals("小明", title(act))
        click(home.btn_refresh)
        assertEquals("请求刷新过于频繁", dialog_text(act))
    }

    @Test
    fun add_log_with_buttons_spinners_and_date() {
        val act = start_with_baby()
        open_add(act)
        click(add.btn_pee)
        // Spinners are driven by position: milk position 3 gives 30毫升 and breast-feed position 4
        // gives 20分钟, while position 1 in the vegetable and meat spinners gives their first real
        // items.
        sel(add.milk_sp, 3)
        sel(add.breast_feed_sp, 4)
        sel(add.sp_veg, 1)
        sel(add.sp_meat_cat, 1)
        assertEquals("小 奶 30毫升 母乳 20分钟 西红柿 牛肉", text(add.tv_content))
        // The picker dialogs are set and confirmed directly; the month in updateDate is
        // zero-based, so 0 is the first month.
        click(add.tv_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 0, 2) }.getButton(BUTTON_POSITIVE).performClick()
        click(add.tv_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(7, 3) }.getButton(BUTTON_POSITIVE).performClick()
        // One day forward from the picked day, then the time goes from 7:03 to 7:05: the increment
        // rounds up to the next five-minute mark rather than adding five minutes.
        click(add.btn_inc_date)
        click(add.btn_inc_time) // up to the next 5 minutes
        assertEquals(listOf("2024年1月3日", "7:05"), listOf(add.tv_date.text.toString(), text(add.tv_time)))
        click(add.btn_submit)
        wait_screen(act, home)
        wait_rows(listOf("[2024年1月3日]", "7:05 小 奶 30毫升 母乳 20分钟 西红柿 牛肉"))
        assertEquals("添加记录成功", toast())
        // Saving a log also opens an info dialog about the first feeding log.
        idle_until("first log hint") { dialog_text(act).contains("您已经添加了一条喂养记录") }
        // Both sides are compared in whole minutes, so only the picked date and 7:05 matter, not
        // the seconds.
        assertEquals(1704236700 / 60, server.logs.values.single().time / 60) // 2024-01-03 07:05 GMT+8
    }

    @Test
    fun add_log_refuses_empty_entry_and_sixth_part() {
        val act = start_with_baby()
        open_add(act)
        // An empty entry is refused with a toast before anything is sent.
        click(add.btn_submit)
        assertEquals("记录内容不能为空", toast())
        // Five toggles fill the entry; the spinner's sixth part is refused, leaving the content
        // unchanged, the screen on FragAddLog and nothing on the server.
        listOf(add.btn_pee, add.btn_poo, add.btn_D3, add.btn_fish_oil, add.btn_shower).forEach { click(it) }
        sel(add.main_food_sp, 2)
        assertEquals("添加记录失败", toast())
        assertEquals("小 大 D3 鱼油 洗澡", text(add.tv_content))
        assertTrue(screen(act) === add && server.logs.isEmpty())
    }

    @Test
    fun modify_log_from_row_edit_icon() {
        val act = start_with_baby()
        val r = add_log(act, 1, R.id.btn_pee)
        // Row 0 is the date header and row 1 the log, whose edit icon opens FragAddLog in modify
        // mode filled from that log.
        click(row_views()[1].findViewById(R.id.iv_edit))
        wait_screen(act, add)
        assertEquals(listOf("修改记录", "修改", "小", r[1].substringBefore(" ")),
            listOf(title(act), add.btn_submit.text.toString(), text(add.tv_content), text(add.tv_time)))
        assertEquals(r[0], "[${add.tv_date.text}]")
        ctl.pause().resume() // the app left and taken up again: the entry starts again from the log
        assertEquals("小", text(add.tv_content))
        click(add.btn_pee) // a pressed toggle lets go and presses again
        click(add.btn_pee)
        assertEquals("小", text(add.tv_content))
        // Pee off, poo on and the time one step back; the server must then hold one log with only
        // the poo part and the entry's new time.
        click(add.btn_pee)
        click(add.btn_poo)
        click(add.btn_dec_time)
        val time = text(add.tv_time)
        click(add.btn_submit)
        wait_screen(act, home)
        wait_rows(listOf("[${add.tv_date.text}]", "$time 大"))
        val l = server.logs.values.single()
        val poo = global.encode_log_parts_to_string(arrayListOf(LogPart(BreedAction.ID.poo.ordinal.toShort(), 0)))
        // add.cal holds the entry's date and time; its milliseconds over 1000 must equal the
        // stored seconds.
        assertEquals(listOf(add.cal.timeInMillis / 1000, poo), listOf(l.time, l.content))
    }

    @Test
    fun delete_log_from_row_icon() {
        val act = start_with_baby()
        val a = add_log(act, 0, R.id.btn_pee)
        val b = add_log(act, 0, R.id.btn_poo)
        // Both logs fall on today, so the list holds one header and two lines; the pee line is
        // found by its text.
        val i = rows().indexOf(a[1])
        click(row_views()[i].findViewById(R.id.iv_delete))
        val dlg = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dlg).message.toString().contains("是否要删除记录"))
        dlg.getButton(BUTTON_POSITIVE).performClick()
        // Only the poo log remains, still under its day header.
        wait_rows(listOf(b[0], b[1]))
        assertEquals("删除记录成功", toast())
        assertEquals(1, server.logs.size)
    }

    @Test
    fun custom_food_added_listed_and_offered() {
        val act = start_with_baby()
        open_add(act)
        add.et_custom_food.setText("米糊")
        // Each custom food is created on the server and also added as a part of the current entry.
        click(add.btn_add_custom_food)
        idle_until("custom food") { text(add.tv_content) == "米糊" && toast() == "添加自定义食物成功" }
        add.et_custom_food.setText("燕麦糊")
        click(add.btn_add_custom_food)
        idle_until("both custom foods") { text(add.tv_content) == "米糊 燕麦糊" }
        // Sorted by action_id; the assertion expects the first-added food first and the omni_food
        // icon on it.
        val f = server.custom_foods.values.sortedBy { it.action_id }
        assertEquals(listOf("米糊", "燕麦糊", R.drawable.omni_food), listOf(f[0].name, f[1].name, f[0].icon_id))
        click(add.btn_submit)
        wait_screen(act, home)
        idle_until("row") { rows().any { it.endsWith(" 米糊 燕麦糊") } }
        val c = row_views()[1].findViewById<TextView>(R.id.tv_li_content).text as Spanned
        // Each custom-food part draws as an ImageSpan whose source is the omni_food drawable id as
        // a string; distinct folds the two spans into one.
        assertEquals(listOf(R.drawable.omni_food.toString()), c.getSpans(0, c.length, ImageSpan::class.java).map { it.source }.distinct())
        val row = row_views()[1]
        click(row.findViewById(R.id.iv_delete))
        val dlg = ShadowAlertDialog.getLatestAlertDialog()
        // The confirmation quotes the row's time and content, with a space after the last part.
        assertEquals("是否要删除记录\"${row.findViewById<TextView>(R.id.tv_li_time).text} 米糊 燕麦糊 \"?", shadowOf(dlg).message.toString())
        // Cancelling keeps the log.
        dlg.getButton(BUTTON_NEGATIVE).performClick()
        open_add(act)
        val sp = add.custom_food_sp
        // Position 0 of the custom-food spinner is a heading; the foods follow in order, so
        // position 1 makes 米糊's action id the entry's only part.
        assertEquals(listOf("自定义食物", "米糊", "燕麦糊"), (0 until sp.adapter.count).map { sp.adapter.getItem(it) })
        sel(sp, 1)
        assertEquals(f[0].action_id.toShort(), add.btv.parts.single().act_id)
    }

    @Test
    fun filter_shows_matching_days_and_back_restores() {
        val act = start_with_baby()
        // Logs three days back, one day back and today; the pee log has a day to itself.
        val p1 = add_log(act, 3, R.id.btn_poo)
        val e = add_log(act, 1, R.id.btn_pee)
        val p2 = add_log(act, 0, R.id.btn_poo, R.id.btn_D3)
        val all = listOf(p1[0], p1[1], e[0], e[1], p2[0], p2[1])
        wait_rows(all)
        sel(home.sp_filter, 1)
        // The poo filter still gives a header for each day between the first and last log, two and
        // one days back here, though no poo log falls on them.
        val poo = listOf(p1[0], p1[1], day(2), day(1), p2[0], p2[1])
        assertEquals(poo, rows())
        // Position 4 keeps only the pee log and its header.
        sel(home.sp_filter, 4)
        assertEquals(listOf(e[0], e[1]), rows())
        // Back undoes filters one step at a time: first to the poo filter with its spinner
        // position restored, then to the unfiltered list.
        click(act.btn_back)
        assertEquals(poo, rows())
        assertEquals(1, home.sp_filter.selectedItemPosition)
        click(act.btn_back)
        assertEquals(all, rows())
    }
}
