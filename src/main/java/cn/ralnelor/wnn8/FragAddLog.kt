/*
 * Builds the screen for composing one log entry and sending it to be saved, either as a new entry
 * or as an edit of an existing one. Toggle buttons and several spinners (milk amount, breast-feed
 * minutes, main food, vegetables, meat, custom foods) each pass an action id and a value to btv,
 * which renders the result into tv_content. A single Calendar, cal, holds the entry time; step
 * buttons and picker dialogs change that instance in place. Submit hands the fragment, the baby
 * id, cal and btv.get_data() to AddLogThread or ModifyLogThread on a new thread, and the on_*_fin
 * methods show the outcome. onCreateView must bind the views, create btv and fill btn_map before
 * check_modify loads an existing entry. onResume skips the first resume after view creation and
 * resets the form on every later one.
 */
package cn.ralnelor.wnn8

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.nio.ByteBuffer
import java.util.Calendar

/**
 * Bundle keys that onCreate reads to fill param1 and param2 when arguments are present.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The hosting MainActivity is passed in and kept in parent. It is the Context for adapters, toasts
 * and dialogs, it supplies drawables, and it receives title updates and fragment switches.
 */
class FragAddLog(parent_: MainActivity) : Fragment() {
    // TODO: Rename and change types of parameters
    var parent : MainActivity = parent_
    private var param1: String? = null
    private var param2: String? = null
    /**
     * btv receives every selected action. It is created in onCreateView before any spinner
     * listener is attached, so selections fired during setup already find it initialised.
     */
    lateinit var btv: BinTextView

    lateinit var tv_content: TextView
    lateinit var ul_content: ByteBuffer
    lateinit var tv_tag_milk: TextView
    lateinit var tv_tag_breast_feed: TextView
    /**
     * True when global.app_action is modify. It decides whether submit runs ModifyLogThread or
     * AddLogThread, and whether cal starts from the stored entry time. onCreateView and
     * check_modify both set it.
     */
    var b_modify:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)

        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. Only messages with what ==
     * 1 are handled, and each one shows a toast picked by the boolean stored under
     * "add_log_result".
     */
    lateinit var msg_handler: Handler
    lateinit var tv_time: TextView
    lateinit var tv_date: TextView
    lateinit var btn_inc_time: Button
    lateinit var btn_dec_time: Button
    lateinit var btn_dec_date: Button
    lateinit var btn_inc_date: Button
    lateinit var on_date_set: DatePickerDialog.OnDateSetListener
    lateinit var on_time_set: TimePickerDialog.OnTimeSetListener
    /**
     * The entry's timestamp, created in onCreateView. Every time and date control changes this one
     * instance, and submit passes it as it is.
     */
    lateinit var cal: Calendar
    /**
     * Keys are the short ordinals of BreedAction.ID, the same form on_btn_pressed and the stored
     * parts use. This lets check_modify find the toggle button for each stored act_id.
     */
    lateinit var btn_map:Map<Short,Button>
    /**
     * Refreshes only the time text. Callers whose change can cross midnight also call
     * update_date_view.
     */
    fun update_time_view(){
        tv_time.text = AuxFun.gen_time_str(cal)
    }
    fun update_date_view(){
        // Calendar.MONTH is zero-based, so 1 is added: month 0 is shown as 1月.
        tv_date.text = "${cal.get(Calendar.YEAR)}年${cal.get(Calendar.MONTH)+1}月${cal.get(Calendar.DAY_OF_MONTH)}日"
    }

    /**
     * Moves the minute one step at a time in the chosen direction until it is a multiple of 5, so
     * it always moves by at least one minute and at most five. Example: 10:07 up goes 10:08,
     * 10:09, 10:10 and stops; 10:07 down stops at 10:05; 10:10 up goes to 10:15, not staying put.
     * The passed Calendar is changed and returned as the same instance, and crossing midnight also
     * changes the day.
     */
    fun round_time(cal: Calendar, bup:Boolean = true):Calendar{
        while (true) {
            if (bup){
                cal.add(Calendar.MINUTE, 1)
            }else{
                cal.add(Calendar.MINUTE, -1)
            }
            if(cal.get(Calendar.MINUTE) %5 == 0){
                break
            }
        }
        return cal
    }



    /**
     * Html.fromHtml calls this for each img tag with its src. update_cat_tag and update_btn_text
     * always write a drawable resource id there as decimal text, so toInt turns it back into the
     * id. A non-numeric src would throw NumberFormatException. Every icon gets fixed bounds of 52
     * by 52 pixels whatever its own size, and the !! throws if parent returns no drawable.
     */
    private fun getImageGetter(): Html.ImageGetter {
        return Html.ImageGetter { s ->
            val rid = s.toInt()
            val drawable = parent.getDrawable(rid)
            drawable!!.setBounds(0, 0, 52, 52)
            drawable
        }
    }
    lateinit var sp_meat_cat:Spinner
    /**
     * Renders the icon for rid followed by the category name and a trailing space into tv as HTML,
     * resolving the image through getImageGetter.
     */
    fun update_cat_tag(tv:TextView, cat_name:String, rid:Int){
        val imageGetter = getImageGetter()
        tv.setText(Html.fromHtml(StringBuffer()
            .append("<img style='positon:relative;top:-20px;' src='$rid'>")
            .append(cat_name+" ")
            .toString(),imageGetter,null))
    }
    /**
     * Gives a button the icon for rid followed by its label. onCreateView uses it for each toggle
     * with a localized name.
     */
    fun update_btn_text(btn:Button, name:String, rid: Int){
        val imageGetter = getImageGetter()
        btn.setText(Html.fromHtml(StringBuffer()
            .append("<img src='$rid'>")
            .append(name+" ")
            .toString(),imageGetter,null))
    }
    /**
     * The toggle buttons that are currently on. Membership in this list is the toggle state, and
     * the background colour only mirrors it. onCreateView creates a new list, and onResume and
     * btn_clear empty it.
     */
    lateinit var pressed_btn_list: ArrayList<Button>

    /**
     * Toggles by membership in pressed_btn_list. A button already in the list gets the primary
     * colour back, its act_id is removed from btv, and it leaves the list; otherwise it is
     * highlighted, act_id is added to btv with value 0, and it joins the list. Tapping pee twice
     * therefore adds pee's id and then removes it. Colour, btv and the list must change together,
     * or the next tap will take the wrong branch.
     */
    fun on_btn_pressed(btn: Button, act_id: Short){
        if(pressed_btn_list.contains(btn)){
            //un pressed
            btn.setBackgroundColor(global.get_color_pri(global.main_act))
            btv.remove(act_id)
            btv.update()
            pressed_btn_list.remove(btn)
        }else{
            //pressed
            hl_btn(btn)
            btv.add(act_id,0)
            btv.update()
            pressed_btn_list.add(btn)
        }
    }

    fun un_hl_btn(btn: Button) {
    }


    fun hl_btn(btn: Button) {
        // Uses the focus variant of global's primary colour for main_act. Buttons are released
        // with get_color_pri.
        btn.setBackgroundColor(global.get_color_pri_focus(global.main_act))
    }

    fun add_to_result_box(act_name: String, icon_id: Int) {
    }

    fun init_btn_map(){
        // Covers only the seven toggle buttons. It must run after onCreateView has bound them,
        // since reading an unassigned lateinit throws, and before check_modify, which looks
        // buttons up here.
        btn_map = mapOf(BreedAction.ID.pee.ordinal.toShort() to btn_pee,
            BreedAction.ID.poo.ordinal.toShort() to btn_poo,
            BreedAction.ID.mass_pee.ordinal.toShort() to btn_mass_pee,
            BreedAction.ID.mass_poo.ordinal.toShort() to btn_mass_poo,
            BreedAction.ID.D3.ordinal.toShort() to btn_D3,
            BreedAction.ID.fish_oil.ordinal.toShort() to btn_fish_oil,
            BreedAction.ID.shower.ordinal.toShort() to btn_shower
        )
    }
    /**
     * While true, the custom-food listener ignores selections, so setSelection(0) calls during
     * setup and in onResume add nothing from that spinner.
     */
    var b_cf_initing: Boolean = true
    /**
     * onCreateView sets this to true, so the onResume that follows view creation returns early
     * instead of resetting the form it has just built.
     */
    var first_time_resume: Boolean = true;
    /**
     * In modify mode this sets the title and the submit label, parses global.mod_blog.content into
     * parts, and highlights and records the toggle button for each part whose act_id is in
     * btn_map. Parts with other ids, such as foods or amounts, have no button and skip that step.
     * In add mode it only clears b_modify. It needs btn_map, btv, btn_submit and pressed_btn_list
     * to be initialised first.
     */
    fun check_modify(){
        if(global.app_action == global.APP_ACTION.modify){
            b_modify = true
            parent.update_title(gst.g(ST.modify_log))
            btn_submit.text = gst.g(ST.modify)
            val bloglist = global.data_string_to_logpart(global.mod_blog.content)
            // 需要变色
            for(bl in bloglist){
                val tar_btn = btn_map.get(bl.act_id)
                if(tar_btn == null){continue}
                hl_btn(tar_btn)
                pressed_btn_list.add(tar_btn)
            }
            // Assigning parts replaces whatever btv held with the stored entry, and update
            // re-renders it.
            btv.parts = bloglist
            btv.update()
        }else{
            b_modify = false
        }
    }

    /**
     * onCreateView has already set everything up for the first resume, so that one is skipped.
     * Later resumes reset every spinner to its header entry, empty btv, release the toggles and
     * re-apply modify mode.
     */
    override fun onResume() {
        super.onResume()
        if(first_time_resume){
            // initial
            first_time_resume = false
            return
        }
        // Every spinner listener here adds nothing for position 0, so returning each spinner to
        // its header changes only the display.
        milk_sp.setSelection(0)
        breast_feed_sp.setSelection(0)
        // The flag is raised only around the custom-food reset, because that listener is the one
        // that checks it.
        b_cf_initing = true
        custom_food_sp.setSelection(0)
        b_cf_initing = false
        main_food_sp.setSelection(0)
        sp_veg.setSelection(0)
        sp_meat_cat.setSelection(0)
        // btv is emptied before check_modify, so an edit starts from exactly the stored parts and
        // a new entry starts empty.
        this.btv.clear()
        this.btv.update()
        // the toggles are reset with btv, so check_modify marks each one once
        for( btn:Button in pressed_btn_list){
            btn.setBackgroundColor(global.get_color_pri(global.main_act))
        }
        pressed_btn_list.clear()
        check_modify()
    }
    lateinit var main_food_sp: Spinner
    lateinit var lsi_main_food: ArrayList<ImageSpinnerItem>
    lateinit var main_food_on_item_change: AdapterView.OnItemSelectedListener
    /**
     * Builds two parallel lists in the same order: display items for the spinner and BreedAction
     * objects in la_main_food, so spinner position i stands for la_main_food[i]. Position 0 is the
     * main_food_cat header and is never added. When the registry lacks an action,
     * create_null_breed_action fills its slot so later positions stay aligned. Example: picking
     * position 2 (rice) adds la_main_food[2].id with value 0, and the spinner then returns to the
     * header.
     */
    fun init_main_food_fp(v: View) {
        lsi_main_food = arrayListOf(
            create_ispi_by_action_id(BreedAction.ID.main_food_cat),
            create_ispi_by_action_id(BreedAction.ID.bread),
            create_ispi_by_action_id(BreedAction.ID.rice),
            create_ispi_by_action_id(BreedAction.ID.noodle),
            create_ispi_by_action_id(BreedAction.ID.rice_porridge),
            create_ispi_by_action_id(BreedAction.ID.millet_porridge),
            create_ispi_by_action_id(BreedAction.ID.rice_noodle),
            create_ispi_by_action_id(BreedAction.ID.gada_porridge)
        )
        // Must match lsi_main_food entry for entry. A shorter or reordered list would add the
        // wrong food or fail with an index out of bounds.
        val la_main_food = arrayListOf(
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.main_food_cat.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.bread.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.rice.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.noodle.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.rice_porridge.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.millet_porridge.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.rice_noodle.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.gada_porridge.ordinal.toShort()) ?: create_null_breed_action()
        )

        this.main_food_sp = v.findViewById<Spinner>(R.id.sp_main_food)
        val main_food_sp_adp = SpinnerAdapter(parent,R.layout.spinner_item, lsi_main_food)
        main_food_sp.adapter = main_food_sp_adp

        this.main_food_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Returning on the header also ends the second callback caused by the
                // setSelection(0) below.
                if( i == 0) return
                btv.add(la_main_food[i].id,0)
                btv.update()
                // Returning to the header lets the same food be picked again, since choosing the
                // item that is already selected would not fire the listener.
                main_food_sp.setSelection(0)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        main_food_sp.onItemSelectedListener = this.main_food_on_item_change
    }


    lateinit var sp_veg:Spinner
    lateinit var lsi_veg: ArrayList<ImageSpinnerItem>
    lateinit var veg_on_item_change:AdapterView.OnItemSelectedListener


    /**
     * Works like init_main_food_fp for vegetables and fruit: the veg_cat header plus 25 items. The
     * position in the spinner indexes la_veg.
     */
    fun init_veg_fp(v:View){
        lsi_veg = arrayListOf(
            create_ispi_by_action_id(BreedAction.ID.veg_cat),
                    create_ispi_by_action_id(BreedAction.ID.tomato),
                    create_ispi_by_action_id(BreedAction.ID.potato),
                    create_ispi_by_action_id(BreedAction.ID.xiaobaicai),
                    create_ispi_by_action_id(BreedAction.ID.qincai),
                    create_ispi_by_action_id(BreedAction.ID.broccoli),
                    create_ispi_by_action_id(BreedAction.ID.spinach),
                    create_ispi_by_action_id(BreedAction.ID.carrot),
                    create_ispi_by_action_id(BreedAction.ID.bao_cai),
                    create_ispi_by_action_id(BreedAction.ID.apple),
                    create_ispi_by_action_id(BreedAction.ID.orange),
                    create_ispi_by_action_id(BreedAction.ID.banana),
                    create_ispi_by_action_id(BreedAction.ID.pear),
                    create_ispi_by_action_id(BreedAction.ID.peach),
                    create_ispi_by_action_id(BreedAction.ID.yellow_peach),
                    create_ispi_by_action_id(BreedAction.ID.dragon_fruit),
                    create_ispi_by_action_id(BreedAction.ID.avocado),
                    create_ispi_by_action_id(BreedAction.ID.grape),
                    create_ispi_by_action_id(BreedAction.ID.strawberry),
                    create_ispi_by_action_id(BreedAction.ID.blueberry),
                    create_ispi_by_action_id(BreedAction.ID.cherry),
                    create_ispi_by_action_id(BreedAction.ID.cucumber),
                    create_ispi_by_action_id(BreedAction.ID.pumpkin),
                    create_ispi_by_action_id(BreedAction.ID.cabbage),
                    create_ispi_by_action_id(BreedAction.ID.chinese_cabbage),
                    create_ispi_by_action_id(BreedAction.ID.eggplant),
        )
        // Must stay aligned with lsi_veg entry for entry, with veg_cat at position 0.
        val la_veg = arrayListOf(
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.veg_cat.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.tomato.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.potato.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.xiaobaicai.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.qincai.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.broccoli.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.spinach.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.carrot.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.bao_cai.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.apple.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.orange.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.banana.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.pear.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.peach.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.yellow_peach.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.dragon_fruit.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.avocado.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.grape.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.strawberry.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.blueberry.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.cherry.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.cucumber.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.pumpkin.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.cabbage.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.chinese_cabbage.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.eggplant.ordinal.toShort()) ?: create_null_breed_action(),
        )

        this.sp_veg = v.findViewById<Spinner>(R.id.sp_veg_cat)
        val veg_spadp = SpinnerAdapter(parent,R.layout.spinner_item, lsi_veg)
        sp_veg.adapter = veg_spadp
        this.veg_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if( i == 0) return
                // Each pick adds the action id with value 0. Picking the same vegetable twice
                // calls btv.add twice.
                btv.add(la_veg[i].id,0)
                btv.update()
                sp_veg.setSelection(0)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        this.sp_veg.onItemSelectedListener = veg_on_item_change
    }

    lateinit var lsi_meat:ArrayList<ImageSpinnerItem>
    lateinit var meat_cat_on_item_click: AdapterView.OnItemClickListener
    lateinit var meat_cat_on_item_change: AdapterView.OnItemSelectedListener

    /**
     * Same pattern for meat and protein foods, with meat_cat as the header. Unlike the other two
     * lists, this listener calls setSelection(0) after every selection, header included, and
     * onNothingSelected only writes a debug log.
     */
    fun init_meat_fp(v:View){
        lsi_meat = arrayListOf(
            create_ispi_by_action_id(BreedAction.ID.meat_cat),
            create_ispi_by_action_id(BreedAction.ID.beef),
            create_ispi_by_action_id(BreedAction.ID.pork),
            create_ispi_by_action_id(BreedAction.ID.chicken),
            create_ispi_by_action_id(BreedAction.ID.eggs),
            create_ispi_by_action_id(BreedAction.ID.cheese),
            create_ispi_by_action_id(BreedAction.ID.fish),
            create_ispi_by_action_id(BreedAction.ID.shrimp),
            create_ispi_by_action_id(BreedAction.ID.crushed_dried_pork),
            create_ispi_by_action_id(BreedAction.ID.salmon)
        )
        // Aligned with lsi_meat: the header plus nine items, 10 entries in all.
        val la_meat = arrayListOf<BreedAction>(
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.meat_cat.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.beef.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.pork.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.chicken.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.eggs.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.cheese.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.fish.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.shrimp.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.crushed_dried_pork.ordinal.toShort()) ?: create_null_breed_action(),
            BreedActionRegistry.get_breed_action_by_id(BreedAction.ID.salmon.ordinal.toShort()) ?: create_null_breed_action()
        )

        this.sp_meat_cat = v.findViewById<Spinner>(R.id.sp_meat_cat)
        val meat_spadp = SpinnerAdapter(parent,R.layout.spinner_item, lsi_meat)
        sp_meat_cat.adapter = meat_spadp
        this.meat_cat_on_item_click = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
            }
        }
        this.meat_cat_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if( i == 0) {}
                else{
                    btv.add(la_meat[i].id,0)
                    btv.update()
                }
                // Runs for the header too. There it reselects the position already shown.
                sp_meat_cat.setSelection(0)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                Log.d("nothing selected","meat listener")
            }
        }
        this.sp_meat_cat.onItemSelectedListener = meat_cat_on_item_change
    }

    /**
     * The seven toggle buttons, bound and labelled in onCreateView and keyed by action id in
     * btn_map.
     */
    lateinit var btn_pee: Button
    lateinit var btn_poo: Button
    lateinit var btn_mass_poo: Button;
    lateinit var btn_mass_pee: Button;
    lateinit var btn_D3: Button;
    lateinit var btn_fish_oil: Button;
    lateinit var btn_shower: Button;


    /**
     * A missing action gives an empty name with the m2 icon.
     */
    fun create_ispi_by_action_id(ba_id:BreedAction.ID): ImageSpinnerItem {
        // Looks the action up in BreedActionRegistry.bam by the short ordinal of the enum
        // constant, the same key form the la_ lists pass to get_breed_action_by_id.
        var ba = BreedActionRegistry.bam.get(ba_id.ordinal.toShort()) ?: return ImageSpinnerItem("",  R.drawable.m2)
        val name = ba.name
        val rid = ba.rid
        return ImageSpinnerItem(name, rid)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        parent.update_title(gst.g(ST.add_log))
        // The order below matters: buttons, submit and clear, the date and time controls, btv, the
        // spinners, then btn_map, check_modify and the custom-food input.
        var rzt = inflater.inflate(R.layout.fragment_add_log, container, false)
        // A new list for each view, so toggles from an earlier view never carry over to the new
        // buttons.
        pressed_btn_list = ArrayList()
        first_time_resume = true
        // Set here from global.app_action so it is correct before cal is initialised below.
        // check_modify sets it again.
        this.b_modify = if(global.app_action == global.APP_ACTION.modify){
            true
        }else{
            false
        }
        Log.d("FragAddLog oncreatecalled!","!!!!!!!!!!!!!!!")


        // Each toggle is bound, given its icon and label, and wired to on_btn_pressed with its
        // action id. That id must match the button's key in init_btn_map.
        btn_pee = rzt.findViewById(R.id.btn_pee)
        update_btn_text(btn_pee, gst.g(ST.pee),R.drawable.pee)
        btn_pee.setOnClickListener{ on_btn_pressed( btn_pee, BreedAction.ID.pee.ordinal.toShort()) }


        btn_mass_pee = rzt.findViewById<Button>(R.id.btn_mass_pee)
        update_btn_text(btn_mass_pee, gst.g(ST.mass_pee),R.drawable.pee)
        btn_mass_pee.setOnClickListener{ on_btn_pressed( btn_mass_pee, BreedAction.ID.mass_pee.ordinal.toShort()) }


        btn_poo = rzt.findViewById(R.id.btn_poo)
        update_btn_text(btn_poo, gst.g(ST.poo),R.drawable.poo)
        btn_poo.setOnClickListener{ on_btn_pressed( btn_poo, BreedAction.ID.poo.ordinal.toShort()) }


        btn_mass_poo = rzt.findViewById<Button>(R.id.btn_mass_poo)
        update_btn_text(btn_mass_poo, gst.g(ST.mass_poo),R.drawable.poo)
        btn_mass_poo.setOnClickListener{ on_btn_pressed( btn_mass_poo, BreedAction.ID.mass_poo.ordinal.toShort()) }


        btn_D3 = rzt.findViewById<Button>(R.id.btn_D3)
        update_btn_text(btn_D3, gst.g(ST.D3),R.drawable.vitamin)
        btn_D3.setOnClickListener{ on_btn_pressed( btn_D3, BreedAction.ID.D3.ordinal.toShort()) }


        btn_fish_oil = rzt.findViewById<Button>(R.id.btn_fish_oil)
        update_btn_text(btn_fish_oil, gst.g(ST.fish_oil), R.drawable.fish_oil)
        btn_fish_oil.setOnClickListener{ on_btn_pressed( btn_fish_oil, BreedAction.ID.fish_oil.ordinal.toShort()) }


        btn_shower = rzt.findViewById<Button>(R.id.btn_shower)
        update_btn_text(btn_shower, gst.g(ST.shower),R.drawable.shower256)
        btn_shower.setOnClickListener{ on_btn_pressed( btn_shower, BreedAction.ID.shower.ordinal.toShort()) }



        // Read once when the view is created and captured by the submit listener. A later change
        // to global.cur_bid reaches submit only after the view is rebuilt.
        var bid = global.cur_bid

        tv_content = rzt.findViewById<TextView>(R.id.tv_content)
        btn_submit = rzt.findViewById<Button>(R.id.btn_submit)
        // An empty parts list is refused with a toast. Otherwise a new thread runs
        // ModifyLogThread, which also gets the edited entry's id from global.mod_blog, or
        // AddLogThread. Both receive this fragment, bid, cal and btv.get_data().
        btn_submit.setOnClickListener {
            if(btv.parts.size <= 0){
                Toast.makeText(parent, gst.g(ST.cant_add_null_log), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(b_modify){
                val thread = Thread(ModifyLogThread(this, global.mod_blog.id,  bid, cal, btv.get_data()))
                thread.start()
            }else{
                val thread = Thread(AddLogThread(this, bid, cal, btv.get_data()))
                thread.start()
            }
        }

        btn_clear = rzt.findViewById<Button>(R.id.btn_clear)
        // Releases every toggle and empties btv, then writes the placeholder "内容" into tv_content
        // directly rather than through btv.update. Spinners and cal are left as they are.
        btn_clear.setOnClickListener {
            if(pressed_btn_list.size > 0){
                for( btn:Button in pressed_btn_list){
                    btn.setBackgroundColor(global.get_color_pri(global.main_act))
                }
                pressed_btn_list.clear()
            }
            btv.clear()
            tv_content.text = "内容"
        }
        msg_handler = object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                if(msg.what == 1){
                    val data = msg.data
                    val b_add_log_result = data.getBoolean("add_log_result")
                    if(b_add_log_result){
                        Toast.makeText(parent, gst.g(ST.add_log_suc), Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(parent, gst.g(ST.add_log_failed), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
            }
        }

        tv_time = rzt.findViewById<TextView>(R.id.tv_time)
        tv_date = rzt.findViewById<TextView>(R.id.tv_date)
        btn_inc_time = rzt.findViewById<Button>(R.id.btn_inc_time)
        btn_dec_time = rzt.findViewById<Button>(R.id.btn_dec_time)
        btn_dec_date = rzt.findViewById<Button>(R.id.btn_dec_date)
        btn_inc_date = rzt.findViewById<Button>(R.id.btn_inc_date)
        // The zone is fixed at GMT+8 whatever the device setting, so the shown hour and minute and
        // the picker values are in that zone.
        var tz = java.util.TimeZone.getTimeZone("GMT+8:00")
        cal = Calendar.getInstance(tz)
        // create_time is in seconds and is multiplied by 1000: 1,700,000,000 becomes
        // 1,700,000,000,000.
        if(b_modify){
            // cal.timeInMillis 单位是 ms
            cal.timeInMillis = global.mod_blog.create_time * 1000
        }
        update_date_view()
        update_time_view()
        // Both time buttons move to the previous or next multiple of five minutes. The date is
        // refreshed too, because rounding can cross midnight: 23:58 rounded up becomes 00:00 on
        // the next day.
        btn_dec_time.setOnClickListener{
            round_time(cal,false)
            update_date_view()
            update_time_view()
        }
        btn_inc_time.setOnClickListener{
            round_time(cal)
            update_date_view()
            update_time_view()
        }
        btn_inc_date.setOnClickListener{
            // Changes the day by one and keeps the time. Calendar carries the change into the
            // month and year at their ends.
            cal.add(Calendar.DATE,1)
            update_date_view()
        }
        btn_dec_date.setOnClickListener{
            cal.add(Calendar.DATE,-1)
            update_date_view()
        }
        on_date_set = object :DatePickerDialog.OnDateSetListener{
            // DatePicker gives a zero-based month, as Calendar does, so it is stored unchanged.
            // Only the date fields change; the time of day stays.
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR,year)
                cal.set(Calendar.MONTH,monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH,dayOfMonth)
                update_date_view()
            }
        }
        on_time_set = object :TimePickerDialog.OnTimeSetListener{
            // Sets the hour in 24-hour form. Seconds and milliseconds keep whatever values cal
            // already had.
            override fun onTimeSet(view: TimePicker?, hour: Int, min: Int) {
                cal.set(Calendar.HOUR_OF_DAY,hour)
                cal.set(Calendar.MINUTE,min)
                update_time_view()
            }
        }
        tv_date.setOnClickListener{
            // The dialog opens on cal's current date, and on_date_set writes the choice back into
            // cal.
            val dlg = DatePickerDialog(parent,R.style.GirlPickerStyle, on_date_set,
                cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH))
            dlg.show()
        }
        tv_time.setOnClickListener {
            // The final true asks for a 24-hour picker, matching the HOUR_OF_DAY value written
            // back by on_time_set.
            val dlg = TimePickerDialog(parent,R.style.GirlPickerStyle,on_time_set,
                cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),true
            )
            dlg.show()
        }
        // Created before any spinner is wired, and cleared so a new view starts with empty
        // content.
        btv = BinTextView(parent, tv_content)
        btv.clear()
        // The header plus 20 amounts from 10 to 200 in steps of 10, so position i stands for i *
        // 10 ml. Example: position 3 is "30" plus the unit and adds milk with value 30. The
        // largest value, 200, fits in a Short.
        val spinnerItems = ArrayList<String?>()
        spinnerItems.add(gst.g(ST.milk_act))
        for (i in 10..200 step(10)) {
            spinnerItems.add(i.toString() + gst.g(ST.ml_unit))
        }
        milk_sp = rzt.findViewById<Spinner>(R.id.milk_sp)
        val milk_sp_dap = ArrayAdapter(parent, R.layout.al_font_changed, spinnerItems)
        milk_sp.adapter = milk_sp_dap

        milk_sp_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (i == 0) {

                } else {
                    // The amount is rebuilt from the position rather than parsed from the label,
                    // so the labels must stay in steps of 10.
                    btv.add(BreedAction.ID.milk.ordinal.toShort(), (i * 10).toShort())
                    btv.update()
                    Log.d("content update", "content_updated")
                    milk_sp.setSelection(0)
                }
                Log.d("selected","${i}ML")
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        milk_sp.onItemSelectedListener = this.milk_sp_on_item_change


        // The header plus 24 durations from 5 to 120 in steps of 5, so position i stands for i * 5
        // minutes: position 24 adds breast with value 120.
        val spinnerItems_breast_feed = ArrayList<String?>()
        spinnerItems_breast_feed.add(gst.g(ST.breast_feed_act))
        for (i in 5..120 step(5)) {

            spinnerItems_breast_feed.add(i.toString() + gst.g(ST.min_unit))
        }
        breast_feed_sp = rzt.findViewById<Spinner>(R.id.breast_feed_sp)
        val breast_feed_sp_dap = ArrayAdapter(parent, R.layout.al_font_changed, spinnerItems_breast_feed)
        breast_feed_sp.adapter = breast_feed_sp_dap

        breast_feed_sp_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (i == 0) {

                } else {
                    btv.add(BreedAction.ID.breast.ordinal.toShort(), (i * 5).toShort())
                    btv.update()
                    breast_feed_sp.setSelection(0)
                }
                Log.d("selected","${i}ML")
                Log.d("content update","content_update")
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        breast_feed_sp.onItemSelectedListener = this.breast_feed_sp_on_item_change

        // The raised flag keeps the custom-food listener from adding anything while this spinner
        // is built and reset.
        b_cf_initing = true
        // Holds the ids for the custom foods only, without the header, so spinner position i maps
        // to spinnerItems_custom_food_ids[i - 1]. Example: the first custom food, at position 1,
        // uses index 0. Both lists are filled in one pass over the map, so they share its
        // iteration order.
        val spinnerItems_custom_food_ids = ArrayList<Short>()
        val spinnerItems_custom_food = ArrayList<String?>()
        // The custom foods for the current baby id. When there are none, the spinner holds only
        // its header.
        val cbam = BreedActionRegistry.cbam[global.cur_bid]
        spinnerItems_custom_food.add("自定义食物")
        cbam?.let{
            for ( ep: MutableMap.MutableEntry<Short, CustomBreedAction> in  it){
                spinnerItems_custom_food.add(ep.value.name)
                // aid is narrowed through Int to Short, the id type btv.add takes.
                spinnerItems_custom_food_ids.add((ep.value.aid.toInt()).toShort())
            }
        }
        custom_food_sp = rzt.findViewById<Spinner>(R.id.sp_custom_food)
        val custom_food_sp_dap = ArrayAdapter(parent, R.layout.al_font_changed, spinnerItems_custom_food)
        custom_food_sp.adapter = custom_food_sp_dap

        custom_food_on_item_change = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Both conditions are needed: position 0 is the header, and b_cf_initing blocks
                // programmatic resets.
                if (i > 0 && !b_cf_initing) {
                    btv.add(spinnerItems_custom_food_ids[i - 1], 0)
                    btv.update()
                    custom_food_sp.setSelection(0)
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        custom_food_sp.onItemSelectedListener = this.custom_food_on_item_change
        custom_food_sp.setSelection(0)
        b_cf_initing = false

            milk_sp.setSelection(0)
        breast_feed_sp.setSelection(0)








        // The food spinners need btv, which exists by now. btn_map needs the seven bound buttons.
        // check_modify runs after both and after btn_submit is bound, because it uses all of them.
        init_veg_fp(rzt)
        init_main_food_fp(rzt)
        init_meat_fp(rzt)

        init_btn_map()

        check_modify()

        init_custom_food(rzt)
        return rzt
    }


    lateinit var breast_feed_sp: Spinner
    lateinit var breast_feed_sp_on_item_change: AdapterView.OnItemSelectedListener
    lateinit var milk_sp: Spinner
    lateinit var milk_sp_on_item_change: AdapterView.OnItemSelectedListener

    lateinit var custom_food_sp:Spinner
    lateinit var custom_food_on_item_change: AdapterView.OnItemSelectedListener

    lateinit var btn_clear:Button
    lateinit var btn_submit:Button
    lateinit var btn_add_custom_food:Button
    lateinit var et_custom_food:EditText
    /**
     * A non-empty name (length is checked without trimming) starts AddCustomFoodThread with this
     * fragment, the name and the omni_food icon. The text field is not cleared.
     * on_add_custom_food_fin takes a result together with a name and an icon id, matching these
     * arguments.
     */
    fun init_custom_food(v: View){
        et_custom_food = v.findViewById<EditText>(R.id.et_custom_food)
        btn_add_custom_food = v.findViewById<Button>(R.id.btn_add_custom_food)
        btn_add_custom_food.setOnClickListener{
            var custom_food_name = et_custom_food.text.toString()
            if(custom_food_name.length > 0){
                val rid = R.drawable.omni_food
                val th = Thread(AddCustomFoodThread(this, custom_food_name, rid))
                th.start()
            }

        }
    }

    /**
     * On success it shows a toast, empties btv and loads global.frag_baby_home, passing false. On
     * failure it only shows a toast, leaving the entry in place so it can be submitted again. It
     * shows toasts and switches fragments, so it must run on the main thread.
     */
    fun on_add_log_fin(rzt:Boolean){
        if(rzt){
            Toast.makeText(parent, gst.g(ST.add_log_suc), Toast.LENGTH_SHORT).show()
            this.btv.clear()
            parent.loadFragment(global.frag_baby_home, false)
        }else{
            Toast.makeText(parent, gst.g(ST.add_log_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Behaves like on_add_log_fin and shows the same add_log_suc and add_log_failed messages.
     */
    fun on_modify_log_fin(rzt:Boolean){
        if(rzt){
            Toast.makeText(parent, gst.g(ST.add_log_suc), Toast.LENGTH_SHORT).show()
            this.btv.clear()
            parent.loadFragment(global.frag_baby_home, false)
        }else{
            Toast.makeText(parent, gst.g(ST.add_log_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success it records the new food in BreedActionRegistry.cbam under the current baby id and
     * adds its id with value 0 to btv, so the food is part of the current entry at once.
     * custom_food_sp's list is built in onCreateView and is not changed here. On failure it only
     * shows a toast.
     */
    fun on_add_custom_food_fin(rzt: AddCustomFoodResult, name:String, icon_id:Int){

        if(rzt.rzt){
            // Narrowed to Short so it matches the key type of the custom-food map and the id type
            // btv.add takes.
            var aid = rzt.action_id.toInt().toShort()
            // Must come before the put below, which asserts the map for the current baby id is
            // non-null. An existing map keeps the foods already in it.
            BreedActionRegistry.cbam.getOrPut(global.cur_bid) { mutableMapOf() }
            // The icon id is widened to Long for CustomBreedAction, and the food is stored under
            // the current baby id.
            val ba = CustomBreedAction(0, global.cur_bid, rzt.action_id, icon_id.toLong(), name)
            BreedActionRegistry.cbam[global.cur_bid]!!.put(aid, ba)

            btv.add(aid, 0)
            btv.update()
            Toast.makeText(parent,
                gst.g(ST.add_custom_food_suc),
                Toast.LENGTH_SHORT).show()
        }else{
            Toast.makeText(parent,
                gst.g(ST.add_custom_food_fail),
                Toast.LENGTH_SHORT).show()
        }
    }


}
