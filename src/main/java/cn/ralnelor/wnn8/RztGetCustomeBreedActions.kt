/*
 * Result of get_custom_breed_actions: a success flag and the actions in reply order.
 */
package cn.ralnelor.wnn8

class RztGetCustomeBreedActions(var rzt:Boolean,
                                var vcbas:ArrayList<CustomBreedAction>) {
}
