/*
 * Holds app-wide mutable state in one singleton, reachable as global or G: file handles, current
 * user and baby ids, fragment instances, theme settings, connection settings and codecs.
 * init(dir_prefix) must run before the lateinit file members are read. The no-argument init must
 * run before get_retry_delay, because it fills the table that method reads. The XOR and base-32
 * codecs are built in initializer blocks, so they are ready on first access. It also converts log
 * parts to and from Base64 text, stored as a count followed by pairs of 16-bit values.
 */
package cn.ralnelor.wnn8

import android.app.Activity
import android.content.res.Resources
import android.util.Base64
import android.util.TypedValue
import androidx.fragment.app.Fragment
import java.nio.ByteBuffer
import java.util.Stack
import java.util.UUID

/**
 * Top-level alias for the same object, so G.cur_bid and global.cur_bid are one field.
 */
var G = global;

object global{
    lateinit var uuid: UUID
    var uid:Long = 0

    var last_request_time:Long = 0

    lateinit var uuid_file:UuidFile
    lateinit var aux_file: AuxFile
    lateinit var uid_file: LongValFile
    lateinit var default_bid_file: LongValFile
    lateinit var session_key_file:LongValFile

    var default_bid:Long = 0
    /**
     * Volatile because background threads read it while the UI thread sets it.
     */
    @Volatile
    var cur_bid:Long = 0
    var cur_log_filter = 0
    lateinit var cur_baby:Baby

    //fragment页面
    lateinit var frag_login:Fragment
    lateinit var frag1:Fragment
    lateinit var frag_reg_user:Fragment
    lateinit var frag_login_or_reg:Fragment
    lateinit var frag_baby_home:Fragment
    lateinit var frag_add_baby:Fragment
    lateinit var frag_visit_baby:Fragment
    lateinit var frag_logger_code_display:Fragment
    lateinit var frag_visit_code_display:Fragment
    lateinit var frag_refer_code_display:Fragment
    lateinit var frag_add_log:Fragment
    lateinit var frag_custom_service:Fragment
    lateinit var frag_change_user:Fragment
    lateinit var frag_change_user_code_display:Fragment
    lateinit var frag_add_or_visit_baby:Fragment

    enum class APP_ACTION{
        none,add,modify
    }
    var app_action:APP_ACTION = APP_ACTION.none

    lateinit var cur_frag:Fragment

    /**
     * Pairs a fragment with an int payload for the hand-managed back_stack.
     */
    class BackStackItem(frag_: Fragment, data_: Int){
        var frag:Fragment = frag_
        var data:Int = data_
    }

    var back_stack = Stack<BackStackItem>()

    //参数
    var cs_msg = "请添加客服微信:\\nexample_service"
    lateinit var main_act: MainActivity
    var server_ip = "203.0.113.10"
    var server_port = 8888
    var conn_to = 2000

    //最大重试连接次数
    var max_retry_conn = 256

    //主题id
    var theme_id = R.style.Theme_Wnn8
    //主题是否改变
    var theme_changed:Boolean = false
    var title = "喂奶奶"

    var greeting_msg = ""
    var greeting_msg_time:Long = 0
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int.
     */
    var greeting_msg_interval = 24 * 60 * 60 * 1000
    var urgent_msg = ""
    lateinit var cf:ConfigFile

    var main_configfile_name = "wnn_full_config.dat"
    var uuid_file_name = "wnn_uuid.dat"
    var aux_file_name = "wnn_aux.dat"
    var session_key_file_name = "wnn_session_key.dat"
    var uid_file_name = "wnn_uid.dat"
    var default_bid_file_name = "wnn_bid.dat"

    /**
     * 16 * 1024 = 16,384 bytes.
     */
    var recv_buf_size = 16 * 1024
    var default_rid = R.drawable.m2

    //一天的毫秒数
    var millis_in_day = 86400000L
    var version = 1
    var server_version:Int = 1
    lateinit var mod_blog: BreedLog

    var info_dlg_message = "提示信息"

    var codec_key:Long = 0

    var server_pubkey = 9055923508218398877L
    var client_pubkey = 5806844896906575804L
    var client_privkey = 7264432047317456282L
    var visit_code_key = 7264432047317456282L
    var server_pub_xor_codec:XorCodec
    var client_pub_xor_codec:XorCodec
    var client_priv_xor_codec:XorCodec
    var session_key = 0L

    lateinit var session_xor_codec:XorCodec

    init {
        // 每个密钥的第二参数取其 5/6
        server_pub_xor_codec = XorCodec(server_pubkey, server_pubkey * 5 / 6)
        client_pub_xor_codec = XorCodec(client_pubkey,client_pubkey * 5 / 6)
        client_priv_xor_codec = XorCodec(client_privkey, client_privkey * 5 / 6)
    }

    /**
     * Builds each file object as dir_prefix plus slash plus its name; a prefix of files gives
     * files/wnn_uid.dat for the uid file.
     */
    fun init(dir_prefix:String){
        cf = ConfigFile("$dir_prefix/$main_configfile_name")
        uuid_file = UuidFile("$dir_prefix/$uuid_file_name")
        aux_file = AuxFile("$dir_prefix/$aux_file_name")
        uid_file = LongValFile("$dir_prefix/$uid_file_name")
        default_bid_file = LongValFile("$dir_prefix/$default_bid_file_name")
        session_key_file = LongValFile("$dir_prefix/$session_key_file_name")
    }

    /**
     * Resolves a theme attribute, following references, and returns its raw data, which for a
     * color attribute is the packed ARGB value.
     */
    fun get_theme_color(theme:Resources.Theme, resid:Int):Int{
        var value = TypedValue();
        theme.resolveAttribute(resid, value, true);
        return value.data
    }
    /**
     * Applies a theme chosen by mark_change_theme only once, clearing the flag after restyling and
     * recoloring the status bar to the new primary color.
     */
    fun change_theme(act:Activity){
        if (theme_changed){
            act.theme.applyStyle(theme_id, true)
            val c = get_theme_color(act.theme, R.attr.colorPrimary)
            act.window.statusBarColor = c
            theme_changed = false
        }
    }

    fun get_color_pri(act:Activity):Int{
        return get_theme_color(act.theme, R.attr.colorPrimary)
    }

    fun get_color_pri_focus(act:Activity):Int{
        return get_theme_color(act.theme, R.attr.colorPrimaryFocus)
    }

    fun get_color_on_pri(act:Activity):Int{
        return get_theme_color(act.theme, R.attr.colorOnPrimary)
    }


    fun mark_change_theme(new_theme_id:Int){
        theme_id = new_theme_id
        theme_changed = true
    }

    var base32_dict:String = "6QXU9YVC5E7T4PRLFHAJK3DGMSZNB2W8"
    var b32_coder:Base32

    /**
     * Kotlin runs property initializers and init blocks in textual order, so base32_dict is
     * already set when the coder is built here.
     */
    init {
        b32_coder = Base32(base32_dict)
    }

    var retry_delay_list = ArrayList<Int>()

    /**
     * Appends nine delays each time it is called, so a second call doubles the table;
     * get_retry_delay's modulo on an empty table would throw.
     */
    fun init(){
        retry_delay_list.add(2)
        retry_delay_list.add(2)
        retry_delay_list.add(2)
        retry_delay_list.add(4)
        retry_delay_list.add(4)
        retry_delay_list.add(4)
        retry_delay_list.add(8)
        retry_delay_list.add(8)
        retry_delay_list.add(8)
    }

    /**
     * Cycles through the table: with nine entries, idx 10 gives 10 % 9 = 1, which reads 2.
     */
    fun get_retry_delay(idx:Int):Int{
        return retry_delay_list[idx % retry_delay_list.size]
    }


    //解码
    fun data_string_to_logpart(data_string:String, filter: ArrayList<Short>? =null): ArrayList<LogPart>{
        // Flag 0 is Base64.DEFAULT.
        val data = Base64.decode(data_string, 0)
        return bytes_to_logpart(data, filter)
    }

    /**
     * Reads a 16-bit count and then that many act_id and quan shorts, big-endian as ByteBuffer
     * defaults. Bytes 00 02 00 01 00 03 00 05 00 01 give parts (1,3) and (5,1). A filter keeps
     * only listed act_ids, but every pair is still read so the position stays aligned.
     */
    fun bytes_to_logpart(data: ByteArray, filter:ArrayList<Short>? = null): ArrayList<LogPart>{
        val list = ArrayList<LogPart>()
        val bb = ByteBuffer.allocate(data.size)
        bb.put(data)
        bb.position(0)
        val sz = bb.short
        // The count is a signed short; 0 or a negative count gives an empty range and no parts.
        for (i in 0..sz-1){
            val log_part = LogPart(bb.getShort(), bb.getShort())
            if (filter != null){
                if (filter.contains(log_part.act_id)) list.add(log_part)
            }else list.add(log_part)
        }
        return list
    }

    //只打包
    fun encode_log_parts_to_string(parts:ArrayList<LogPart>): String{
        // Two bytes for the count plus four per part, so 3 parts take 14 bytes.
        val bb = ByteBuffer.allocate(2 + parts.size * 4)
        bb.putShort(parts.size.toShort())
        for (part in parts){
            bb.putShort(part.act_id)
            bb.putShort(part.quan)
        }
        return Base64.encodeToString(bb.array(), 0)
    }

    var forbid_chars = "+='\"[]{}!@#$%^&*()`~/?,<>/*.+"

    /**
     * Returns false at the first character of input found in forbid_chars; an empty input returns
     * true.
     */
    fun string_check(input:String):Boolean{
        for (i in 0..input.length - 1){
            for (j in 0..forbid_chars.length - 1){
                if (input[i] == forbid_chars[j]) return false
            }
        }
        return true
    }

    fun gen_refer_code(uid:Long):String{
        return ""
    }
}
