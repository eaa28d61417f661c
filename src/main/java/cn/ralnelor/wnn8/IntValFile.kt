/*
 * Stores one Int as four big-endian bytes at the start of a file and reads it back. save creates
 * the file if it is missing and overwrites bytes 0 to 3 without truncating the file. load returns
 * rzt false when the file is missing or holds fewer than four bytes.
 */
package cn.ralnelor.wnn8

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

class IntValFile(fn_: String) {
    val fn:String = fn_
    var f: File = File(fn_)

    fun check_create(){
        if (!f.exists()){
            f.createNewFile()
            Log.d("!!!created config file at ",f.absolutePath)
        }
    }

    fun save(data:Int){
        check_create()
        f.setWritable(true)
        // Mode "rws" writes content and metadata to storage synchronously on every update.
        val rf:RandomAccessFile = RandomAccessFile(fn,"rws")
        val byte_buffer: ByteBuffer = ByteBuffer.allocate(4)
        byte_buffer.putInt(data)
        rf.seek(0)
        rf.write(byte_buffer.array())
        rf.close()
    }

    fun load(): RztVal<Int> {
        val rzt: RztVal<Int> = RztVal(false,0)
        if (!f.exists()){
            return rzt
        }
        val rf:RandomAccessFile = RandomAccessFile(fn,"rws")
        val bts:ByteArray = ByteArray(4)
        rf.seek(0)
        val c = rf.read(bts)
        if(c == 4){
            val byte_buffer = ByteBuffer.wrap(bts)
            rzt.data = byte_buffer.getInt()
            rzt.rzt = true
        }
        rf.close()

        return rzt
    }
}
