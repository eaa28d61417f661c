/*
 * Lists VisitLogBaby entries in a RecyclerView, one list_item_baby row each. A row shows the baby
 * name and a button. The button stores the log's bid in global.cur_bid and loads
 * global.frag_baby_home through global.main_act. When the row has a delete icon, it asks for
 * confirmation and then runs RemoveVisitLoghread with the log id on a new thread. The adapter
 * itself never changes logs or notifies RecyclerView of changes.
 */
package cn.ralnelor.wnn8

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

class BabyAdapter constructor(val context: Context,var logs:List<VisitLogBaby>) : RecyclerView.Adapter<BabyAdapter.MyViewHolder>()
{
    /**
     * Inner so the delete dialog can use the adapter's context.
     */
    inner class MyViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun set_data(vblog: VisitLogBaby, pos:Int){
            val tv: TextView = itemView.findViewById<TextView>(R.id.tv_li_baby_name)
            val btn= itemView.findViewById<Button>(R.id.btn_li_visit_baby)
            // Looked up as nullable: when the row has no delete icon, only a log line is written
            // and no delete action is set.
            val delete_view= itemView.findViewById<ImageView?>(R.id.iv_li_delete_visitlog)
            tv.setText(vblog.baby_name)


            btn.setOnClickListener{
                // cur_bid is set before the fragment loads.
                global.cur_bid=vblog.vl.bid
                global.main_act.loadFragment(global.frag_baby_home,true)

            }

            if (delete_view==null){
                Log.d("!!!!!!!!!!!!!!!!!!!","delete_view==null")
            }
            else{

                delete_view.setOnClickListener {
                    val builder = AlertDialog.Builder(context)
                    // The dialog cannot be dismissed by tapping outside; the user must choose yes
                    // or no.
                    builder.setMessage("是否要删除记录?")
                        .setCancelable(false)
                        .setPositiveButton(
                            "是"
                        ) { dialog, id ->
                            Toast.makeText(context,"正在删除记录",Toast.LENGTH_SHORT).show()
                            // Runs off the main thread; the row stays in the list until logs is
                            // replaced elsewhere.
                            var  loghread=RemoveVisitLoghread(vblog.vl.id)
                            var t = Thread(loghread)
                            t.start()
                        }
                        .setNegativeButton(
                            "否",
                            { dialog, id ->
                                // Dismiss the dialog
                                dialog.cancel() })
                    val alert = builder.create()
                    alert.setTitle("删除记录")
                    alert.show()


                }
            }
        }
    }

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_baby, parent, false)
        return MyViewHolder(view)
    }

    // binds the data to the TextView in each cell
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Binds the entry at the same index in logs, so logs must not change without the adapter
        // being notified.
        holder.set_data(logs[position],position)
    }

    // how many cells you want
    override fun getItemCount(): Int {
        return logs.size
    }
}
