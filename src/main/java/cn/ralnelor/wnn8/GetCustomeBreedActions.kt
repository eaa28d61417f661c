/*
 * Fetches custom breed actions for the current baby off the UI thread and passes them to
 * FragBabyHome. G and global are the same object, so the logged and the requested cur_bid are one
 * volatile field.
 */
package cn.ralnelor.wnn8

import android.os.Looper
import android.util.Log

class GetCustomeBreedActions(val parent: FragBabyHome  ):Runnable {
    override fun run() {
        Log.d("GetCustomeBreedActions, cur_bid=", G.cur_bid.toString());
        val breed_actions = logic_layer.get_custom_breed_actions( global.cur_bid );
        Looper.prepare();
        parent.on_get_custom_breed_action_fin( breed_actions );
    }
}
