/*
 * Mutable holder of an action's id, bid, aid, icon id and name.
 */
package cn.ralnelor.wnn8

class CustomBreedAction(id_: Long, bid_: Long, aid_: Long, icon_id_: Long, name_: String) {
    var id: Long = id_;
    var bid: Long = bid_;
    var aid: Long = aid_;
    var icon_id: Long = icon_id_;
    var name: String = name_;
}
