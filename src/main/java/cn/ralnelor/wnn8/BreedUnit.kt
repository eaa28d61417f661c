package cn.ralnelor.wnn8

class BreedUnit
{
    val name:String
    constructor(name_:String){
        this.name=name_
    }

}
