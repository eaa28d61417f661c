/*
 * Masks longs, ints and UUIDs reversibly with the key pair m and t. The long encode adds t and
 * then XORs with m, and decode XORs and then subtracts t, so wrapping addition makes the round
 * trip exact. With m=5, t=2 and data=1: (1+2) xor 5 = 6, and 6 xor 5 = 3, minus 2 gives 1. The int
 * forms use the low 32 bits of m and t.
 */
package cn.ralnelor.wnn8

import java.util.UUID

class XorCodec(var m :Long, var t: Long)
{
    fun encode(data: Long): Long {
        // Zero passes through unchanged in both directions.
        if (data == 0L) return 0;
        return (data + t) xor m
    }

    fun encode(data: Int): Int {
        return (data + t.toInt()) xor m.toInt()
    }

    fun decode(data: Long): Long {
        if (data == 0L) return 0;
        return (data xor m ) - t
    }

    fun decode(data: Int): Int {
        return (data xor m.toInt() ) - t.toInt()
    }
    fun encode(data: UUID): UUID {
        // Each 64-bit half of the UUID is masked on its own.
        return UUID( encode(data.mostSignificantBits), encode( data.leastSignificantBits))
    }

    fun decode(data: UUID): UUID {
        return UUID( decode(data.mostSignificantBits), decode(data.leastSignificantBits))
    }

}
