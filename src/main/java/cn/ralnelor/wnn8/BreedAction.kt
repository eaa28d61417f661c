/*
 * Describes one loggable action by its Short id, display name, category, optional unit and
 * drawable resource id. An enum lists the built-in action kinds by name.
 */
package cn.ralnelor.wnn8

class BreedAction
{
    enum class ID{
        milk,breast,pee,poo,mass_pee,mass_poo,D3,AD,fish_oil,shower,
        bread,rice,main_food_cat,veg_cat,meat_cat,noodle,beef,pork,
        tomato,potato,eggs,spinach,lettuce,rice_porridge,millet_porridge,
        cheese,gada_porridge,crushed_dried_pork,rice_noodle,blueberry,dragon_fruit,
        fish,shrimp,bao_cai,broccoli,apple,xiaobaicai,chicken,qincai,carrot,orange,
        grape,strawberry,yellow_peach,peach,pear,avocado,xihulu,banana,cherry,cabbage,
        chinese_cabbage,pumpkin,cucumber,eggplant,salmon
    }

    val id:Short
    val name:String
    val cat: BreedCat
    // Null for actions that take no unit.
    val unit: BreedUnit?
    val rid : Int
    constructor(id_:Short,name_:String,cat_:BreedCat,unit_: BreedUnit?,rid_:Int){
        this.id=id_
        this.name=name_
        this.cat=cat_
        this.unit=unit_
        this.rid=rid_
    }
}
