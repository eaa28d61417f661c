/*
 * Helpers shared across the app: color scaling, clock strings, day comparison, clipboard copy and
 * trimming. They also read little-endian binary values from a stream. get_string_socket_data
 * builds on get_int_socket_data, and get_long_socket_data and get_char_socket_data build on
 * read_all. The int and short readers throw ConnectionError when the stream ends before all bytes
 * arrive.
 */
package cn.ralnelor.wnn8

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.Log

import androidx.core.content.ContextCompat

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar

object AuxFun {

    fun color_darker(clr: Int, percent:Float): Int {
        val r =Color.red(clr)
        val g =Color.green(clr)
        val b =Color.blue(clr)
        // Scales each channel by 1 - percent; percent 0.2 turns (200,100,50) into (160,80,40).
        val f = 1.0f-percent
        return Color.rgb((r*f).toInt(),(g*f).toInt(),(b*f).toInt())
    }


    fun color_lighter(clr: Int, percent:Float): Int {
        val r =Color.red(clr)
        val g =Color.green(clr)
        val b =Color.blue(clr)
        var d=1.0f
        if (r>=g && r >=b)
            d=255.0f/r
        else if (g>=r && g>=b)
            d= 255.0f/g
        else if(b>=r && b>=g)
            d=255.0f/b
        // The brightest channel becomes 255*percent and the others keep their ratio; (100,50,0)
        // with percent 1 gives d = 2.55 and (255,127,0).
        d*=percent
        return Color.rgb((r*d).toInt(),(g*d).toInt(),(b*d).toInt())
    }


    @Throws(Exception::class)
    fun read_all(ins: InputStream, n:Int): ByteArray {
        val data=ByteArray(n)
        var total_read=0
        var loop_ct=0
        // read may return fewer bytes than asked, so it loops until n bytes are in; a return below
        // 0 means the stream ended early.
        while(total_read<n){
            var left=n-total_read
            var nr=ins.read(data,total_read,left)
            if (nr<0){
                Log.d("InputStream read_all error","req n=$n, total_read=$total_read loop_ct= $loop_ct")
                throw Exception("InputStream read_all error")
            }
            total_read+=nr
            ++loop_ct
        }
        return data
    }


    fun gen_time_str(c: Calendar): String {
        var hour=c.get(Calendar.HOUR_OF_DAY).toString()
        if (hour.length==1)
            // Hours are padded with a space and minutes with a zero, so 7:05 becomes " 7:05".
            hour=" $hour"
        var minute=c.get(Calendar.MINUTE).toString()
        if (minute.length==1)
            minute="0$minute"
        return "$hour:$minute"
    }

    fun is_same_day(calendar1: Calendar, calendar2: Calendar): Boolean {
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
    }


    @Throws(Exception::class)
    fun get_long_socket_data(ins: InputStream): Long {
        // read_all reads on until all eight bytes are in, and throws if the stream ends first
        val data=read_all(ins, 8)
        val dataBuff = ByteBuffer.allocate(8)
        // The byte order is little-endian, unlike ByteBuffer's default big-endian.
        dataBuff.order(ByteOrder.LITTLE_ENDIAN)
        dataBuff.put(data)
        dataBuff.position(0)
        return dataBuff.long
    }

    @Throws(ConnectionError::class, IOException::class)
    fun get_int_socket_data(ins: InputStream): Int {
        val data=ByteArray(4)
        var nr=ins.read(data)
        // a read may return part of the value: read on until all four bytes are in or the stream ends
        while(nr in 1..3){
            val more=ins.read(data,nr,4-nr)
            if (more<0)
                break
            nr+=more
        }
        if (nr!=4){
            Log.d("nr11=",nr.toString())
            for (i in 0 ..nr-1){
                Log.d("b=","$i ${data[i]}")
            }
            // This extra read only feeds the log below and consumes up to four more bytes before
            // the throw.
            val nr2=ins.read(data)
            Log.d("get int socket data len=",nr.toString())
            Log.d("nr2=",nr2.toString())

            throw ConnectionError("get_int_socket_data len error")

        }

        val dataBuff = ByteBuffer.allocate(4)
        dataBuff.order(ByteOrder.LITTLE_ENDIAN)
        dataBuff.put(data)
        dataBuff.position(0)
        return dataBuff.int
    }

    @Throws(ConnectionError::class, IOException::class)
    fun get_short_socket_data(ins: InputStream): Short {
        val data=ByteArray(2)
        var nr=ins.read(data)
        // a read may return the first byte alone: read on until the second is in or the stream ends
        while(nr==1){
            val more=ins.read(data,nr,2-nr)
            if (more<0)
                break
            nr+=more
        }
        if (nr!=2){
            Log.d("nr11=",nr.toString())
            for (i in 0 ..nr-1){
                Log.d("b=","$i ${data[i]}")
            }
            val nr2=ins.read(data)
            Log.d("get int socket data len=",nr.toString())
            Log.d("nr2=",nr2.toString())

            throw ConnectionError("get_int_socket_data len error")

        }
        val dataBuff = ByteBuffer.allocate(2)
        dataBuff.order(ByteOrder.LITTLE_ENDIAN)
        dataBuff.put(data)
        dataBuff.position(0)
        return dataBuff.short
    }


    @Throws(IOException::class)
    fun get_char_socket_data(ins: InputStream): Char {
        val data=read_all(ins, 2)
        val dataBuff = ByteBuffer.allocate(2)
        dataBuff.order(ByteOrder.LITTLE_ENDIAN)
        dataBuff.put(data)
        dataBuff.position(0)
        return dataBuff.char
    }


    @Throws(ConnectionError::class, IOException::class)
    fun get_string_socket_data(ins: InputStream): String {
        val str_len=get_int_socket_data(ins)
        if (str_len<0){
            throw ConnectionError("get_string_socket_data len error")
        }
        // Length-prefixed string: a four-byte little-endian length, then that many UTF-8 bytes
        // read in chunks of at most 8192. A length of 0 skips the loop and returns an empty
        // string.
        val out=ByteArrayOutputStream(minOf(str_len,8192))
        val chunk=ByteArray(minOf(str_len,8192))
        var total_read=0
        while(total_read<str_len){
            val nr=ins.read(chunk,0,minOf(chunk.size,str_len-total_read))
            if (nr<0)
                throw ConnectionError("get_string_socket_data len error")
            out.write(chunk,0,nr)
            total_read+=nr
        }
        return out.toByteArray().toString(Charsets.UTF_8)
    }


    fun copy_to_clipboard(context:Context,text:String){
        val clipboard:ClipboardManager=ContextCompat.getSystemService(context, ClipboardManager::class.java)!!
        // The clip's label and its content are both the text.
        val clip=ClipData.newPlainText(text,text)
        clipboard.setPrimaryClip(clip)
    }


    fun trim_all_dangrous_char(input: String): String {
        // Only leading and trailing characters from this set are removed; the same characters
        // inside the string stay.
        return input.trim('\n','\r',' ','\t',':','`')
    }
}
