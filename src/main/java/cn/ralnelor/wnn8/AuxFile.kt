/*
 * Stores a single Long, the last greeting display time, as eight bytes at offset 0 of the file at
 * path fn. ByteBuffer's default order makes it big-endian. save_all creates the file if needed and
 * overwrites those bytes; load_all reads them back into an RztAuxFile. A missing file is created
 * and reported as a success with time 0, while an existing file shorter than eight bytes yields
 * rzt false.
 */
package cn.ralnelor.wnn8

import android.util.Log

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer

class AuxFile constructor(val fn:String){
    var f=File(fn)
    @Throws(IOException::class)
    fun check_create(){
        if (!f.exists()){
            f.createNewFile()
            Log.d("!!!created config file at ",f.absolutePath)
        }
    }
    public fun remove(){
        if (f.exists())
            f.delete()
    }
    public fun save_all(){

    }
    public fun save_all(last_greeting_msg_display_time:Long){
        this.check_create()
        f.setWritable(true)
        // Mode "rws" makes each write reach storage before the call returns.
        val file=RandomAccessFile(fn,"rws")
        val buffer=ByteBuffer.allocate(8)
        buffer.putLong(last_greeting_msg_display_time)
        file.seek(0)
        file.write(buffer.array())
        file.close()
    }
    public fun load_all(): RztAuxFile {
        val rzt_aux_file=RztAuxFile(false,0)
        if (!f.exists()){
            f.createNewFile()
            rzt_aux_file.rzt=true
            rzt_aux_file.last_greeting_msg_display_time=0
            return rzt_aux_file
        }
        val rafile=RandomAccessFile(fn,"rws")
        var b=ByteArray(8)
        rafile.seek(0)
        var nr=rafile.read(b)
        // Only a full eight-byte read counts; a short or empty file leaves rzt false and the time
        // 0.
        if (nr==8){
            var lbytes=ByteBuffer.wrap(b)
            rzt_aux_file.last_greeting_msg_display_time=lbytes.getLong()
            rzt_aux_file.rzt=true
        }
        rafile.close()
        return rzt_aux_file
    }
}
