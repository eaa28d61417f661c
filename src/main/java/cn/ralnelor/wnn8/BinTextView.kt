/*
 * Keeps a list of LogPart entries (an action id plus a quantity) and renders it into a TextView as
 * HTML, with an inline icon before each action name. Entries come in through add/remove, or all at
 * once through set_data, which decodes bytes via global.bytes_to_logpart. The view changes only
 * when update() is called. get_data and get_display_string turn the same list into an encoded
 * string or into plain text.
 */
package cn.ralnelor.wnn8

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.widget.TextView
import android.widget.Toast

class BinTextView(act_:Activity, tv_: TextView, prefix_:String ="") {
    var act: Activity = act_
    var tv: TextView = tv_
    var prefix: String = prefix_

    /**
     * Html.fromHtml passes each img src to this getter, which parses it as a drawable resource id
     * and scales the drawable to 60x60. A src that is not a number makes toInt throw.
     */
    private val imageGetter: Html.ImageGetter
        private get() {
            val view: BinTextView = this
            return Html.ImageGetter { id ->
                val drawable: Drawable = view.act.getDrawable(
                    id.toInt()
                )!!
                drawable.setBounds(0, 0, 60, 60)
                drawable
            }
    }
    var ba = ByteArray(1024)
    var ba_len = 0
    var parts = ArrayList<LogPart>()
    fun add(act_id:Short,quan:Short){
        Log.d("BTV add called","BTV add called!")
        // A sixth entry is refused with a toast instead of being added. Repeated ids are not
        // checked.
        if(parts.size>=5){
            Toast.makeText(act, gst.g(ST.add_log_failed), Toast.LENGTH_SHORT).show()
            return
        }
        parts.add(LogPart(act_id,quan))
    }
    fun remove(act_id:Short){

        // Only the last entry with a matching id is removed. If the id is absent, nothing changes.
        var rem:Int=-1
        for(i in 0 until parts.size){

            if(parts[i].act_id==act_id){
                rem=i
            }

        }
        if(rem!=-1){
            parts.removeAt(rem)
        }

    }
    fun update(){
        // With no entries, the placeholder text is shown and no HTML is built.
        if(parts.size==0){
            tv.text = gst.g(ST.content_holder)
            return
        }
        val sb_html = StringBuffer()
        for(p in parts){
            // Ids below 10000 come from BreedActionRegistry.bam. Higher ids come from the table for global.cur_bid,
            // and the !! throws if that table is missing.
            if(p.act_id<10000) {
                val act = BreedActionRegistry.bam[p.act_id]
                val icon_name = act?.rid
                if(prefix.isNotEmpty()){
                    sb_html.append(prefix)
                }

                sb_html.append("<img src='${icon_name}'>")
                sb_html.append("${act?.name}" + " ")

                // A zero quantity prints no quantity at all, so the entry renders as the icon and
                // name only.
                if(p.quan!=0.toShort())
                {
                    sb_html.append("${p.quan}"+"${act?.unit?.name}"+" ")
                }

            }else{
                val builds = BreedActionRegistry.cbam[global.cur_bid]!!
                val act = builds[p.act_id]
                val icon_id = act?.icon_id

                if(prefix.isNotEmpty()){
                    sb_html.append(prefix)
                }
                sb_html.append("<img src='${icon_id}'>")

                sb_html.append("${act?.name}" + " ")

                if(p.quan!=0.toShort())
                {
                    sb_html.append("${p.quan}"+"${act?.name}"+" ")
                }

            }

        }
        // If the built text contains "null" anywhere, as it does after a failed lookup, the view
        // is left showing whatever it showed before.
        if(sb_html.toString()!="null" && sb_html.toString()!="<img src='null'>null"
            && !sb_html.toString().contains("null")){
            tv.text = Html.fromHtml(sb_html.toString(), imageGetter, null)

        }


    }

    fun clear(){
        parts.clear()
        tv.text = "内容"
    }

    fun set_data(data: ByteArray,filter: ArrayList<Short>? = null){
        // parts is replaced wholesale by the decoded list, which the five-entry limit in add()
        // does not cover. update() still has to be called afterwards.
        clear()

        parts = global.bytes_to_logpart(data,filter)

    }
    fun get_data(): String {
        return global.encode_log_parts_to_string(parts)
    }



    /**
     * Names are found as update() finds them: ids of 10000 and above are the current baby's custom
     * foods.
     */
    fun get_display_string():String{
        var str = ""
        for(p in parts){
            val act = BreedActionRegistry.bam[p.act_id]
            str+=(if(p.act_id<10000) act?.name else BreedActionRegistry.cbam[global.cur_bid]?.get(p.act_id)?.name)+ " "
            if(p.quan.toInt()!=0){
                str+=p.quan.toString()+act?.unit?.name + " "
            }

        }
        return str
    }
}
