/*
 * Pairs a result flag with a UUID; valid only when rzt holds and uuid differs from UUID(0,0).
 */
package cn.ralnelor.wnn8

import java.util.UUID

class RztUuid(var rzt: Boolean, var uuid: UUID)
{
    fun is_valid():Boolean {
        return( rzt == true && uuid != UUID(0,0) )
    }
}
