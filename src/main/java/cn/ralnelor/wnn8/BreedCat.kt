/*
 * Wraps a category's display name, which is fixed at construction.
 */
package cn.ralnelor.wnn8

class BreedCat {
    val name:String
    constructor(name_:String){
        this.name=name_
    }


}
