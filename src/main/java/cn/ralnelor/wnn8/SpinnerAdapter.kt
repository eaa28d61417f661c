/*
 * Supplies ImageSpinnerItem rows to an Android adapter view such as a spinner. getCount and
 * getItem read the list directly, and getView inflates layout rid for each position and fills its
 * text and image views from that item's text and rid. The layout passed in must contain views with
 * ids tv_image_spinner and iv_image_spinner.
 */
package cn.ralnelor.wnn8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class SpinnerAdapter(var ctx: Context, var rid: Int, var items: List<ImageSpinnerItem>) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    /**
     * Ids equal positions, so the item at position 3 has id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }



    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A new row is inflated on every call, and convertView is not reused; false keeps the
        // inflater from attaching the row, which the adapter view does itself.
        val view = LayoutInflater.from(ctx).inflate(rid, parent, false)
        view.findViewById<TextView>(R.id.tv_image_spinner).text = items[position].text
        view.findViewById<ImageView>(R.id.iv_image_spinner).setImageResource(items[position].rid)
        return view
    }

}
