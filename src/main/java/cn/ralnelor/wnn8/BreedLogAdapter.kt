/*
 * Binds a list of BreedLog rows to list_item views in a RecyclerView. A row of type 1 is shown as
 * highlighted plain text, with its time, delete and edit views hidden. Any other row decodes its
 * Base64 content through a new BinTextView and shows its time in GMT+8. Its delete button confirms
 * in a dialog before starting RemoveItemThread on a new thread. Its edit button stores the row in
 * global state and loads frag_add_log in modify mode.
 */
package cn.ralnelor.wnn8

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar
import java.util.TimeZone

class BreedLogAdapter(val context: Context, var logs: List<BreedLog>)
    : RecyclerView.Adapter<BreedLogAdapter.MyViewHolder>()
{
    inner class MyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun set_data(blog:BreedLog,pos:Int){

            val contentView = itemView.findViewById<TextView>(R.id.tv_li_content)
            val timeView = itemView.findViewById<TextView>(R.id.tv_li_time)
            val delete_view = itemView.findViewById<ImageView>(R.id.iv_delete)
            val edit_view = itemView.findViewById<ImageView>(R.id.iv_edit)

            val adapter =  this@BreedLogAdapter
            if(delete_view==null){
                Log.d("!!!!!!!!!!!!!!!!!!!","delete_view==null")
            }
            // Holders are recycled, so both branches set the visibility of the time, delete and
            // edit views. Otherwise a row would inherit what the previous row bound to the holder
            // had set.
            if(blog.type==1){
                contentView.setBackgroundColor(global.get_color_pri(global.main_act))
                contentView.setTextColor(global.get_color_on_pri(global.main_act))
                timeView.setVisibility(View.GONE)

                contentView.text = blog.content
                delete_view.setVisibility(View.GONE)
                edit_view.setVisibility(View.GONE)

            }else{
                contentView.setBackgroundColor(Color.WHITE)
                contentView.setTextColor(Color.parseColor("#616161"))
                contentView.setPadding(32,0,0,0)
                delete_view.setVisibility(View.VISIBLE)
                edit_view.setVisibility(View.VISIBLE)
                timeView.setVisibility(View.VISIBLE)
                var cal = Calendar.getInstance()

                cal.timeZone = TimeZone.getTimeZone("GMT+8:00")
                // create_time is in seconds and Calendar wants milliseconds, so 1700000000 becomes
                // 1700000000000.
                cal.timeInMillis = blog.create_time*1000
                val time = AuxFun.gen_time_str(cal)
                timeView.setText(time)
                // The BinTextView renders the decoded parts straight into contentView. Its
                // plain-text form is then reused for the delete dialog's wording.
                val bv = BinTextView(global.main_act,contentView,"")
                var ba = Base64.decode(blog.content,Base64.DEFAULT)
                bv.set_data(ba)
                bv.update()

                // The click listener captures this bind's log and blog, so the dialog and the
                // delete request refer to the row that was on screen when it was bound.
                val log = time+" "+bv.get_display_string()
                delete_view.setOnClickListener {
                    val builder = AlertDialog.Builder(adapter.context)
                    builder.setMessage("是否要删除记录\"${log}\"?")
                        .setCancelable(false)
                        .setPositiveButton("是") { dialog, id ->
                                Toast.makeText(adapter.context, "正在删除 $log",Toast.LENGTH_SHORT).show();
                            // The delete runs on its own thread. Nothing here refreshes logs or
                            // notifies the adapter.
                            val rit = RemoveItemThread(blog.id)
                            val remove_thread = Thread(rit)
                            remove_thread.start()


                        }
                        .setNegativeButton("否") { dialog, id ->
                            dialog.cancel()
                        }
                    // Create the AlertDialog object and show it
                    val builder_fin = builder.create()
                    builder_fin.setTitle("删除记录")
                    builder_fin.show()

                }

                edit_view.setOnClickListener {
                    // Both globals are set before loadFragment, so they are already in place when
                    // the fragment is loaded.
                    global.app_action = global.APP_ACTION.modify
                    global.mod_blog=blog
                    global.main_act.loadFragment(global.frag_add_log)
                }
            }
        }


    }
    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : MyViewHolder{
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder : MyViewHolder, position : Int){
        holder.set_data(logs[position],position)
    }


    override fun getItemCount() : Int{
        return logs.size
    }



}
