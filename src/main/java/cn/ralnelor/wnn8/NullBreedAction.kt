/*
 * Builds a BreedAction with id 0, an empty name, "null" category and unit, and the m2 drawable.
 */
package cn.ralnelor.wnn8

fun create_null_breed_action(): BreedAction {
    return BreedAction(
        id_=0, name_ = "", BreedCat("null breedcat"), BreedUnit("null unit"), R.drawable.m2
    );

}
