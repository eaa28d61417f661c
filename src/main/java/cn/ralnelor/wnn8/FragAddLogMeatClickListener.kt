/*
 * Click handler for AdapterView items, implementing OnItemClickListener with a single onItemClick
 * override.
 */
package cn.ralnelor.wnn8

import android.view.View
import android.widget.AdapterView

class FragAddLogMeatClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        TODO("Not yet implemented")
    }
}
