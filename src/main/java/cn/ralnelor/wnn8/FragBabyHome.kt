/*
 * Shows a baby's breed logs in a RecyclerView whose adapter wraps the shared Supplier.logs list,
 * with date header rows inserted between days and an optional filter by action type. load_logs
 * starts background work whose results come back through on_get_baby_fin, on_get_logs_fin and
 * on_get_custom_breed_action_fin. The unfiltered server list is kept in vlogs, and adjust_logs or
 * adjust_logs_with_filter rebuild Supplier.logs from it before the adapter is notified. The
 * spinner filter stores its position in global.cur_log_filter, and on_get_logs_fin reapplies that
 * filter after every reload. UI updates from these results are moved onto the main thread with
 * runOnUiThread or msg_handler.
 */
package cn.ralnelor.wnn8

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.TimeZone

/**
 * Argument keys read in onCreate; both params stay null when the fragment has no arguments bundle.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FragBabyHome(var parent: MainActivity) : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onViewCreated; every method that notifies or scrolls the list needs it set
     * first.
     */
    lateinit var rv1: RecyclerView
    /**
     * Holds the last unfiltered server result, which is the source for every rebuild and filter;
     * it stays uninitialized until the first logs result arrives, which is why the filter paths
     * check isInitialized.
     */
    lateinit var vlogs: ArrayList<BreedLog>
    /**
     * Bound to the main looper and created in onCreateView, so on_get_baby_fin must not run before
     * the view exists.
     */
    lateinit var msg_handler: Handler



    override fun onContextItemSelected(item: MenuItem): Boolean {
        return super.onContextItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    // Resolves a drawable resource id given as text into a 60x60 drawable
    private val imageGetter: Html.ImageGetter
        get() = Html.ImageGetter { source ->
            val drawable = parent.getDrawable(source.toInt())!!
            drawable.setBounds(0, 0, 60, 60)
            drawable
        }

    /**
     * Empties the adapter's backing list and redraws at once, so stale rows vanish while a reload
     * is running.
     */
    fun clear_logs() {
        Supplier.logs.clear()
        rv1.adapter!!.notifyDataSetChanged()
    }

    /**
     * The three threads are started independently and never joined, so their results can arrive in
     * any order.
     */
    fun load_logs() {
        clear_logs()
        var t = Thread(GetBabyThread(this))
        t.start()
        t = Thread(GetLogsThread(this))
        t.start()

        t = Thread(GetCustomeBreedActions(this))
        t.start()
    }

    /**
     * The adapter holds Supplier.logs itself, so later rebuilds of that list only need
     * notifyDataSetChanged. rv1 is assigned before load_logs because clear_logs uses it.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        Log.d("p!!onViewCreated called!!", "p info")
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        val adapter = BreedLogAdapter(v.context, Supplier.logs)
        rv1 = v.findViewById(R.id.rv1)
        rv1.layoutManager = llm
        rv1.adapter = adapter
        rv1.adapter!!.notifyDataSetChanged()
        load_logs()

    }

    /**
     * Both poo and mass_poo entries pass this filter. Passing true adds empty date rows for days
     * with no matching log, and the list then scrolls to its last row.
     */
    fun on_filter_poo() {
        val ids: ArrayList<Short> = arrayListOf(BreedAction.ID.poo.ordinal.toShort(), BreedAction.ID.mass_poo.ordinal.toShort())
        adjust_logs_with_filter(ids, true)
        rv1.adapter!!.notifyDataSetChanged()
        rv1.layoutManager!!.scrollToPosition(rv1.adapter!!.itemCount - 1)
    }

    fun on_filter_D3() {
        val ids: ArrayList<Short> = arrayListOf(BreedAction.ID.D3.ordinal.toShort())
        adjust_logs_with_filter(ids, true)
        rv1.adapter!!.notifyDataSetChanged()
        rv1.layoutManager!!.scrollToPosition(rv1.adapter!!.itemCount - 1)
    }

    fun on_filter_pee() {
        val ids: ArrayList<Short> = arrayListOf(BreedAction.ID.pee.ordinal.toShort(), BreedAction.ID.mass_pee.ordinal.toShort())
        adjust_logs_with_filter(ids, true)
        rv1.adapter!!.notifyDataSetChanged()
        rv1.layoutManager!!.scrollToPosition(rv1.adapter!!.itemCount - 1)
    }

    fun on_filter_shower() {
        val ids: ArrayList<Short> = arrayListOf(BreedAction.ID.shower.ordinal.toShort())
        adjust_logs_with_filter(ids, true)
        rv1.adapter!!.notifyDataSetChanged()
        rv1.layoutManager!!.scrollToPosition(rv1.adapter!!.itemCount - 1)
    }

    fun reset_list_with_no_filter() {
        // Before the first load there are no logs to list, as in adjust_logs_with_filter.
        if (!::vlogs.isInitialized) return
        // Rebuilds from the full vlogs, adding a date row only where the day changes; no empty-day
        // rows are added.
        adjust_logs(vlogs)
        rv1.adapter!!.notifyDataSetChanged()
        rv1.layoutManager!!.scrollToPosition(rv1.adapter!!.itemCount - 1)
    }

    fun change_filter_sel() {
        // The spinner position and global.cur_log_filter share the same 0..4 numbering.
        sp_filter.setSelection(global.cur_log_filter)
    }

    /**
     * Positions follow the order of lsi_filter: 0 none, 1 poo, 2 D3, 3 shower, 4 pee. Any other
     * value changes nothing, and global.cur_log_filter keeps its old value.
     */
    fun filter_logs(filter_id: Int) {
        when (filter_id) {
            0 -> {
                global.cur_log_filter = 0
                reset_list_with_no_filter()
            }
            1 -> {
                global.cur_log_filter = 1
                on_filter_poo()
            }
            2 -> {
                global.cur_log_filter = 2
                on_filter_D3()
            }
            3 -> {
                global.cur_log_filter = 3
                on_filter_shower()
            }
            4 -> {
                global.cur_log_filter = 4
                on_filter_pee()
            }
        }
    }

    lateinit var lsi_filter: ArrayList<ImageSpinnerItem>
    lateinit var sp_filter: Spinner
    /**
     * Last spinner position seen by the listener; it is updated even when the selection causes no
     * filtering.
     */
    var prev_filter_selection = 0
    fun init_sp_filter(v: View) {
        lsi_filter = ArrayList()
        // The order of these five items must match the numbering in filter_logs. The icon id for
        // an action is null when the registry has no entry for it.
        lsi_filter.add(ImageSpinnerItem(gst.g(ST.filter_nothing), global.default_rid))
        lsi_filter.add(ImageSpinnerItem(gst.g(ST.poo), BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.poo.ordinal.toShort())?.rid))
        lsi_filter.add(ImageSpinnerItem(gst.g(ST.D3), BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.D3.ordinal.toShort())?.rid))
        lsi_filter.add(ImageSpinnerItem(gst.g(ST.shower), BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.shower.ordinal.toShort())?.rid))
        lsi_filter.add(ImageSpinnerItem(gst.g(ST.pee), BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.pee.ordinal.toShort())?.rid))
        sp_filter = v.findViewById(R.id.sp_filter)
        // The spinner is hidden for server versions up to 10, but its adapter and listener are
        // still set.
        if (global.server_version <= 10) {
            sp_filter.visibility = View.GONE
        }
        val adp_filter = SpinnerAdapter(parent, R.layout.spinner_item, lsi_filter)
        sp_filter.adapter = adp_filter
        filter_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // Selecting the position that is already active does nothing, so
                // change_filter_sel, which sets the spinner to global.cur_log_filter, pushes no
                // back stack entry.
                if (global.cur_log_filter != pos) {
                    if (pos == 0 && prev_filter_selection != 0) {
                        reset_list_with_no_filter()
                    }
                    // The entry records the fragment and the filter in force before the change, so
                    // a back step can return to the earlier filter.
                    global.back_stack.push(global.BackStackItem(global.cur_frag, global.cur_log_filter))
                    filter_logs(pos)
                    parent.check_back_stack()
                }
                prev_filter_selection = pos
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }

        }
        sp_filter.onItemSelectedListener = filter_on_item_change
    }

    override fun onResume() {
        super.onResume()
        parent.change_to_dl_nav_logger()
    }

    lateinit var btn_add_log:ImageButton
    lateinit var btn_refresh:ImageButton
    lateinit var filter_on_item_change:AdapterView.OnItemSelectedListener
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title starts as the add-log string; the handler's what 2 case later replaces it with
        // the baby's name.
        parent.update_title(gst.g(ST.add_log))
        parent.change_to_dl_nav_logger()
        val v = inflater.inflate(R.layout.fragment_baby_home, container, false)
        btn_add_log = v.findViewById(R.id.imgbtn_add_log)
        btn_add_log.setOnClickListener {
            global.app_action = global.APP_ACTION.add
            parent.loadFragment(global.frag_add_log)
        }
        btn_refresh = v.findViewById(R.id.btn_refresh)
        btn_refresh.setOnClickListener {
            // uptimeMillis counts from boot and ignores clock changes. The timestamp is stored
            // even for rejected taps, so taps at 1000, 1050 and 1100 ms reject both later taps,
            // because each comes 50 ms after the one before.
            val cur_time = SystemClock.uptimeMillis()
            if (cur_time - global.last_request_time < 80) {
                global.info_dlg_message = "请求刷新过于频繁"
                global.main_act.show_info_dlg(MainActivity.InfoDlgStyle.nonblock)
            }
            else {
                load_logs()
            }
            global.last_request_time = cur_time
        }
        // what 1 carries an "add_log_result" boolean shown as a toast. what 2 carries the baby
        // name and sets the add button and the navigation from global.cur_baby.is_logger.
        msg_handler = object: Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    1 -> {
                        val b = msg.data
                        val result = b.getBoolean("add_log_result")
                        if (result) {
                            Toast.makeText(parent, gst.g(ST.add_log_suc), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(parent, gst.g(ST.add_log_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                    2 -> {
                        val b = msg.data
                        val baby_name = b.getString("baby_name")
                        if (!global.cur_baby.is_logger) {
                            // INVISIBLE hides the add button but keeps its space in the layout.
                            btn_add_log.visibility = View.INVISIBLE
                            parent.change_to_visitor_nav()
                        }
                        else {
                            btn_add_log.visibility = View.VISIBLE
                        }
                        parent.update_title(baby_name?: "")
                    }
                }
            }
        }
        init_sp_filter(v)
        return v
    }

    /**
     * Turns a copy of a log into a date header row: id 0, type 1, and a year-month-day text.
     * create_time is in seconds, hence the multiply by 1000. Calendar.MONTH counts from 0, so
     * January's 0 is shown as 1. The fixed GMT+8 zone makes day boundaries the same on every
     * device.
     */
    fun create_date_tag_log(src_log: BreedLog) : BreedLog {
        val ret_log = src_log.copy()
        ret_log.id = 0
        ret_log.type = 1
        val date_info = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
        date_info.setTimeInMillis(ret_log.create_time * 1000)
        ret_log.content = "${date_info.get(Calendar.YEAR)}年${date_info.get(Calendar.MONTH)+1}月${date_info.get(
            Calendar.DAY_OF_MONTH
        )}日"
        return ret_log
    }

    /**
     * Unlike the other overload, this one takes milliseconds and builds a blank log. Both
     * overloads use the same zone and text format, so headers from either match.
     */
    fun create_date_tag_log(src_time: Long) : BreedLog {
        val ret_log = BreedLog(0,0,0, "", 0, 1)
        val date_info = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
        date_info.setTimeInMillis(src_time)
        ret_log.content = "${date_info.get(Calendar.YEAR)}年${date_info.get(Calendar.MONTH)+1}月${date_info.get(
            Calendar.DAY_OF_MONTH
        )}日"
        return ret_log
    }

    /**
     * First keeps each log whose content yields at least one part for the given action ids; the
     * whole original log is kept, in its original order. Then it builds rows with date headers. If
     * nothing matches, Supplier.logs ends up empty.
     */
    fun adjust_logs_with_filter(filter_ids_of_breed_actions: ArrayList<Short>, add_null_date_tag: Boolean) {
        if (!::vlogs.isInitialized) return
        Log.d("vlogs.sizes= ", vlogs.size.toString())
        val new_logs: ArrayList<BreedLog> = arrayListOf()
        val ori_logs_cop: ArrayList<BreedLog> = arrayListOf()
        // Read only when bi > 0, which is after the first loop pass has assigned it.
        lateinit var last_log: BreedLog
        var bi = 0
        vlogs.forEach {
            val ps = global.data_string_to_logpart(it.content, filter_ids_of_breed_actions)
            if (ps.size > 0) {
                ori_logs_cop.add(it)
            }
        }
        ori_logs_cop.forEach {
            if (bi == 0) {
                new_logs.add(create_date_tag_log(it))
            }
            else {
                val cur_date = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
                cur_date.timeInMillis = it.create_time * 1000
                val cur_date_minus_one_day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
                // Starts one global.millis_in_day before the current log, so the walk below covers
                // only the days strictly between the two logs.
                cur_date_minus_one_day.timeInMillis = it.create_time * 1000 - global.millis_in_day
                val pre_date = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
                pre_date.timeInMillis = last_log.create_time * 1000
                if (add_null_date_tag) {
                    val interpolation_tags: ArrayList<BreedLog> = arrayListOf()
                    if (!AuxFun.is_same_day(cur_date, pre_date)) {
                        val tag_log_last_add = create_date_tag_log(it)
                        // Insert empty date tags for each day without logs between the two entries
                        while (!AuxFun.is_same_day(cur_date_minus_one_day, pre_date)) {
                            interpolation_tags.add(create_date_tag_log(cur_date_minus_one_day.timeInMillis))
                            cur_date_minus_one_day.timeInMillis -= global.millis_in_day
                        }
                        interpolation_tags.reverse()
                        new_logs.addAll(interpolation_tags)
                        new_logs.add(tag_log_last_add)
                    }
                }
                else {
                    if (!AuxFun.is_same_day(cur_date, pre_date)) {
                        new_logs.add(create_date_tag_log(it))
                    }
                }
            }
            new_logs.add(it)
            last_log = it
            bi++
        }
        // The list is refilled only after all rows are built; callers still have to notify the
        // adapter.
        Supplier.logs.clear()
        new_logs.forEach { Supplier.logs.add(it) }
    }

    /**
     * Logs a and b on day 1 and c on day 3 become [header 1, a, b, header 3, c]; days in between
     * get no header.
     */
    fun adjust_logs(vblog: ArrayList<BreedLog>) {
        val supp_logs: ArrayList<BreedLog> = arrayListOf()
        lateinit var last_log: BreedLog
        var bi = 0
        vblog.forEach {
            if (bi == 0) {
                supp_logs.add(create_date_tag_log(it))
            }
            else {
                val cur_date = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
                cur_date.timeInMillis = it.create_time * 1000
                val pre_date = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
                pre_date.timeInMillis = last_log.create_time * 1000
                 if (!AuxFun.is_same_day(cur_date, pre_date)) {
                     supp_logs.add(create_date_tag_log(it))
                 }
            }
            supp_logs.add(it)
            last_log = it
            bi++
        }
        Supplier.logs.clear()
        supp_logs.forEach { Supplier.logs.add(it) }
    }

    /**
     * Copies rows with no date headers and no filtering.
     */
    fun copy_to_supp(vblog: ArrayList<BreedLog>) {
        Supplier.logs.clear()
        vblog.forEach { Supplier.logs.add(it) }
    }

    /**
     * Merges the custom actions fetched for the baby into the registry under the global.cur_bid in
     * force when the result arrives.
     */
    fun on_get_custom_breed_action_fin(rzt_cbas: RztGetCustomeBreedActions) {
        BreedActionRegistry.try_init_cbam_for_bid(global.cur_bid)
        Log.d("get custom breed action items=", rzt_cbas.vcbas.size.toString())
        rzt_cbas.vcbas.forEach {
            // The map for global.cur_bid is set up first, so the non-null assertion holds. Each custom
            // action is keyed by its aid as a Short, and a repeated aid overwrites the earlier
            // entry.
            BreedActionRegistry.cbam.get(global.cur_bid)!!.put(it.aid.toShort(), it)
        }
    }

    /**
     * vlogs is replaced on the calling thread while the rebuild is posted to the UI thread. After
     * the full rebuild, a non-zero global.cur_log_filter is applied again, so the chosen filter
     * survives a reload.
     */
    fun on_get_logs_fin(rzt_log: RztGetLogs) {
        if (rzt_log.rzt == logic_layer.service_ret.OK.ordinal) {
            if (rzt_log.vlogs.size > 0) {
                Log.d("rzt_log.vlogs.size", " > 0")
                vlogs = rzt_log.vlogs
                parent.runOnUiThread {
                    adjust_logs(vlogs)
                    rv1.adapter!!.notifyDataSetChanged()
                    rv1.layoutManager!!.scrollToPosition(rv1.adapter!!.itemCount - 1)
                    if (global.cur_log_filter != 0) {
                        filter_logs(global.cur_log_filter)
                    }
                }
                // A list of exactly one log shows a one-time hint dialog after the first entry.
                if (rzt_log.vlogs.size == 1) {
                    global.info_dlg_message = "  您已经添加了一条喂养记录，您现在可以让亲友一起做喂养记录， 点击右上角菜单按钮，选择\"记录码\"，通过微信发送给对方吧！"
                    global.main_act.show_info_dlg_roui(MainActivity.InfoDlgStyle.nonblock)
                }
            }
            else if (rzt_log.vlogs.size ==  0) {
                Log.d("rzt_log.vlogs.size", " == 0")
                // Keeping the empty list in vlogs makes later filters produce no rows instead of
                // reusing older data.
                vlogs = rzt_log.vlogs
                parent.runOnUiThread {
                    Supplier.logs.clear()
                    rv1.adapter!!.notifyDataSetChanged()
                }
                global.info_dlg_message = "当前无记录，请点击下方\"+\"添加按钮添加记录"
                global.main_act.show_info_dlg_roui(MainActivity.InfoDlgStyle.nonblock)
            }
        }
        else if (rzt_log.rzt == logic_layer.service_ret.EXPIRED.ordinal) {
            // Any open dialog is dismissed before the expiry message is shown, and the switch to
            // the visit fragment runs on the UI thread.
            global.main_act.dismiss_info_dlg_roui()
            global.info_dlg_message = "宝贝使用期限已到，请联系客服购买使用时长"
            global.main_act.show_info_dlg_roui(MainActivity.InfoDlgStyle.nonblock)
            global.main_act.runOnUiThread {
                global.main_act.loadFragment(global.frag_visit_baby)
            }
        }
        else {
            Toast.makeText(parent, gst.g(ST.get_log_failed), Toast.LENGTH_SHORT).show()
        }
    }

    fun on_get_baby_fin(rzt: RztGetBaby) {
        if (rzt.rzt) {
            // global.cur_baby is set before the message is sent, so the handler reads the new
            // is_logger value.
            global.cur_baby = rzt.baby
            // Non-logger babies switch the menu to visitor navigation in the handler (what 2), on
            // the UI thread after onResume has set the logger menu.
            if (!rzt.baby.is_logger) {
                Log.d("get baby fin, not a logger", "no u r not")
            }
            // The name travels in a Bundle under "baby_name", and what 2 picks the handler branch
            // that changes the title and the button.
            val msg = Message()
            val m = Bundle()
            m.putString("baby_name", rzt.baby.name)
            msg.data = m
            msg.what = 2
            msg_handler.sendMessage(msg)
        }
        else {
            Toast.makeText(parent, gst.g(ST.get_baby_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success only the logs are fetched again; the baby and its custom actions are left as they
     * are.
     */
    fun on_remove_log_fin(rzt: Boolean) {
        if (rzt) {
            Toast.makeText(global.main_act, gst.g(ST.remove_log_suc), Toast.LENGTH_SHORT).show()
            refresh_list()
        }
        else {
            Toast.makeText(global.main_act, gst.g(ST.remove_log_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unlike load_logs, this neither clears the list first nor fetches the baby or custom actions.
     * It starts the thread for global.frag_baby_home, and the cast throws if that is not a
     * FragBabyHome.
     */
    fun refresh_list() {
        global.main_act.runOnUiThread {
            val gh = (global.frag_baby_home as FragBabyHome)
            val t = Thread(GetLogsThread(gh))
            t.start()
        }
    }
}
