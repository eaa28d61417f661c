package cn.ralnelor.wnn8

fun create_null_breed_action(): BreedAction {
    val unused = "null breedcat";

    val breed_action = BreedAction(
        id_=0, name_ = "", BreedCat(unused), BreedUnit("null unit"), R.drawable.m2
    );

    return breed_action;

}
