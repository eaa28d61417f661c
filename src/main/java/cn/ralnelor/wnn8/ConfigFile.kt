/*
 * Stores three longs (session key, uid, default bid) as a 24-byte big-endian record at the start
 * of one file and reads them back. save_all creates the file if needed and rewrites that record.
 * load_all returns a RztSessionKey whose flag stays false unless the file exists and a full 24
 * bytes were read.
 */
package cn.ralnelor.wnn8

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

class ConfigFile(fn_: String) {
    val fn = fn_
    var f = File(fn_)
    fun check_create()
    {
        if (!f.exists())
        {
            f.createNewFile();
            Log.d("!!!created config file at ", f.absolutePath)
        }
    }
    fun remove()
    {
        if (f.exists())
        {
            f.delete();
        }
    }
    fun save_all(sdata: SessionData)
    {
        save_all(sdata.session_key, sdata.uid, sdata.default_bid);
    }
    fun save_all(session_key_: Long, uid_: Long, default_bid_: Long)
    {
        check_create();
        f.setWritable(true);
        val raf = RandomAccessFile(fn,"rws")
        val bb = ByteBuffer.allocate(8 * 3)
        bb.putLong(session_key_);
        bb.putLong(uid_);
        bb.putLong(default_bid_);
        // Writing from offset 0 replaces any earlier record; a longer file keeps its trailing
        // bytes.
        raf.seek(0);
        raf.write(bb.array());
        raf.close();
        Log.d("!!!saved session key", "")
    }
    /**
     *
     * @return rzt为false表示暂时没有存key和uid
     */
    fun load_all() : RztSessionKey
    {


        var rzt = RztSessionKey(false, 0, 0, 0);
        if (f.exists())
        {
            val raf = RandomAccessFile(fn,"rws")
            val len = 8 * 3
            val buff = ByteArray(len)
            raf.seek(0)
            val bytes_cnt = raf.read(buff);
            // A short read, for example from an empty file made by check_create, leaves the fields
            // at 0 and rzt false.
            if (bytes_cnt == len)
            {

                val bb = ByteBuffer.wrap(buff);
                rzt.sdata.session_key = bb.getLong()
                rzt.sdata.uid = bb.getLong()
                rzt.sdata.default_bid = bb.getLong()
                rzt.rzt = true;
                Log.d("!!!load config!!", "");
                Log.d("!!!!!!!!uid=", rzt.sdata.uid.toString());


            }
            raf.close();
        }
        return rzt;
    }
}
