/*
 * Converts a Long to text and back, using each character of base_dict as one digit and the
 * dictionary's length as the radix. encode writes digits least significant first, and decode reads
 * them in that same order.
 */
package cn.ralnelor.wnn8

class Base32(base_dict_: String) {
    var base_dict: String = base_dict_

    //把数字转化为 base_dict加密后的文本
    fun encode(num: Long): String {
        // A negative num is treated as its unsigned two's-complement value, so it encodes as a
        // very large number.
        var quotient = num.toULong()
        val base_num = base_dict.length
        val nums = ArrayList<UInt>()
        var ret_str = ""
        if(quotient == 0x00uL){
            ret_str += base_dict[0]
        }
        // Each pass emits the remainder as a digit. With dictionary "0123456789", 123 gives 3,
        // then 2, then 1, which makes "321".
        while (quotient > 0uL){
            val pquotient = quotient
            quotient /= base_num.toULong()
            val index = (pquotient % base_num.toULong()).toInt()
            val remainder = pquotient - index.toLong().toULong()
            nums.add(index.toUInt())
            ret_str += base_dict[index]
        }




        return ret_str
    }

    fun decode(encoded_text: String): Long {
        var enc_text = encoded_text
        // Strip trailing zero digits (the most significant positions)
        while(enc_text.isNotEmpty()){
            val index = enc_text.length-1
            val code = enc_text[index]
            val zero_code = base_dict[0]

            if( code == zero_code){
                enc_text = enc_text.substring(0,enc_text.length-1)
            }else{
                break
            }
        }

        var sum: Long =0
        // A character missing from base_dict adds nothing to the sum but still takes up a digit
        // position.
        for(i in 0 until enc_text.length){
            val char_code = enc_text[i]
            val index = base_dict.indexOf(char_code)
            val base = base_dict.length
            if(index!= -1){
                var pow = 0x01L
                var pile =0x00L
                while(pile<i){
                    pow *= base
                    pile=pile+1
                }
                sum += index*pow
            }
        }
        return sum

    }
}
