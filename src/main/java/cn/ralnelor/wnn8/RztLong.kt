package cn.ralnelor.wnn8

/**
 * Pairs a success flag with a Long; LongValFile.load returns it, with equals and copy generated.
 */
data class RztLong(var rzt:Boolean,
            var data:Long){
}
