/*
 * Uses IntValFile's pattern for a Long: eight big-endian bytes at offset 0, overwritten in place
 * without truncating the file. load returns rzt false if the file is missing or shorter than eight
 * bytes, and otherwise the restored value with rzt true. Files written by save can only be read
 * back by load.
 */
package cn.ralnelor.wnn8

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * Persists one Long as eight bytes, run through global.client_priv_xor_codec on both save and load.
 */
class LongValFile(fn_: String) {
    val fn:String = fn_
    var f: File = File(fn_)

    fun check_create(){
        if (!f.exists()){
            f.createNewFile()
            Log.d("!!!created config file at ",f.absolutePath)
        }
    }

    fun save(data:Long){
        check_create()
        f.setWritable(true)
        val rf:RandomAccessFile = RandomAccessFile(fn,"rws")
        val byte_buffer: ByteBuffer = ByteBuffer.allocate(8)
        byte_buffer.putLong(global.client_priv_xor_codec.encode(data))
        rf.seek(0)
        rf.write(byte_buffer.array())
        rf.close()
    }

    fun load(): RztLong {
        val rzt: RztLong = RztLong(false,0)
        if (!f.exists()){
            return rzt
        }
        // Existence was checked just above, so opening in "rws" mode here does not normally create
        // a file.
        val rf:RandomAccessFile = RandomAccessFile(fn,"rws")
        val bts:ByteArray = ByteArray(8)
        rf.seek(0)
        val c = rf.read(bts)
        // A file shorter than eight bytes fails here, leaving data 0 and rzt false.
        if(c == 8){
            val byte_buffer = ByteBuffer.wrap(bts)
            rzt.data = byte_buffer.getLong()
            rzt.data = global.client_priv_xor_codec.decode(rzt.data)
            rzt.rzt = true
        }
        rf.close()

        return rzt
    }
}
