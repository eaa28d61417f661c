package cn.ralnelor.wnn8

import android.os.Looper

/**
 * Reads global.cur_bid when run, not when built, so it uses the baby current at run time.
 */
class AddCustomFoodThread(val parent:FragAddLog, val food_name:String, val icon_id:Int) : Runnable {
    override fun run() {
        val ar = logic_layer.add_custom_food(global.cur_bid,icon_id,food_name)

        // Looper.prepare throws if this thread already has one, so this runs once per thread.
        Looper.prepare()
        parent.on_add_custom_food_fin(ar,food_name,icon_id)
    }
}
