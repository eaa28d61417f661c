/*
 * Stores one UUID in a file as 16 bytes and reads it back. save_all writes the least significant
 * half first and then the most significant half, each as a big-endian long, the ByteBuffer
 * default. load_all reads the two longs in that same order and rebuilds UUID(hi, lo), so the two
 * methods must keep matching layouts. Both open the file in "rws" mode, which writes content and
 * metadata to storage synchronously on each update.
 */
package cn.ralnelor.wnn8

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.UUID

class UuidFile(val fn: String) {

    var f: File = File(fn)

    @Throws(IOException::class)
    fun check_create() {
        if (!f.exists()) {
            f.createNewFile()
            Log.d("!!!created config file at ", f.absolutePath)
        }
    }

    fun remove() {
        if (f.exists()) {
            f.delete()
        }
    }

    /**
     * Overwrites the first 16 bytes; any bytes after them are left as they are.
     */
    fun save_all( uuid: UUID) {
        //currently only one uuid
        check_create()
        f.setWritable(true)
        val file = RandomAccessFile(fn, "rws")
        val buf = ByteBuffer.allocate(16)

        buf.putLong(uuid.leastSignificantBits)
        buf.putLong(uuid.mostSignificantBits)
        file.seek(0) // this applies to the next write/read operation
        file.write(buf.array())
        file.close()
    }

    fun load_all(): RztUuid
    {
        val ru = RztUuid( false, UUID(0,0))
        // A missing file is created empty, and the result reports success with UUID(0,0).
        if (f.exists() == false) {
            f.createNewFile()
            ru.rzt = true
            ru.uuid = UUID(0,0)
            return ru
        }
        if (f.exists()) {
            val file = RandomAccessFile(fn, "rws")
            //uuid occupies 16 bytes
            var ba = ByteArray(16)
            file.seek(0)
            // A file holding fewer than 16 bytes leaves rzt false and the uuid at UUID(0,0).
            if ( file.read(ba) == 16) {
                val tbuf = ByteBuffer.wrap(ba)
                val lo = tbuf.getLong()
                val hi = tbuf.getLong()
                ru.uuid = UUID(hi, lo)
                ru.rzt = true
            }
            file.close()
        }
        return ru
    }

    fun save_all() {
    }

}
