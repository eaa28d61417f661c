/*
 * Lists, as one enum, the screen states, operation outcomes, log categories, units, food items and
 * other codes the app passes around. Kotlin gives each constant an ordinal in declaration order,
 * so inserting one mid-list shifts every later ordinal and any stored ordinal would then name a
 * different constant.
 */
package cn.ralnelor.wnn8

enum class ST {
    /**
     * First constant, so its ordinal is 0.
     */
    nothing,

    /**
     * Screens and steps of the greeting, login and registration flow, with their results.
     */
    greeting,
    brand,
    reg_user,
    login,
    logout,
    reg,
    username,
    pwd,
    pwd_repeat,
    appuser_exist,
    appuser_name_avail,
    username_wrong_format,
    reg_user_suc,
    reg_user_failed,
    pwd_wrong_format,

    /**
     * Outcomes of input checks on the password, the baby name and the repeated password.
     */
    pwd_too_simple,
    pwd_invalid_char,
    baby_name_too_short,
    pwd_repeat_not_match,

    /**
     * Log edit actions and their success or failure results.
     */
    add_baby,
    add_log,
    modify_log,
    erase_log,
    modify,
    add_log_go,
    add_log_suc,
    add_log_failed,
    modify_log_suc,
    modify_log_failed,
    get_log_suc,
    get_log_failed,

    // log categories
    milk_cat,
    supplyment_cat,
    size_cat,
    sleep_cat,
    outdoor_cat,
    wash_cat,

    //log units
    ml_unit,

    gram_unit,
    min_unit,
    cm_unit,

    //content categories
    milk_act,
    breast_feed_act,

    /**
     * Food groups, each followed by its members, with the excretion group and its entries in
     * between.
     */
    main_food_cat,
    noodle,
    bread,
    rice,

    excrete_cat,
    pee,
    poo,

    mass_pee,
    mass_poo,

    D3,
    AD,

    fish_oil,
    remove_log_suc,
    remove_log_failed,
    content_holder,

    veg_cat,
    meat_cat,
    veg_fruit_cat,

    potato,
    tomato,
    banana,
    pork,
    beef,
    eggs,
    lettuce,
    spinach,
    rice_porridge,
    millet_porridge,
    cheese,
    gada_porridge,
    crushed_dried_pork,
    rice_noodle,
    blueberry,
    dragon_fruit,
    fish,
    shrimp,
    bao_cai,
    broccoli,
    apple,
    xiaobaicai,
    chicken,
    qincai,
    carrot,
    orange,
    grape,
    strawberry,
    yellow_peach,
    peach,
    pear,
    avocado,
    xihulu,
    cherry,
    cabbage,
    chinese_cabbage,
    pumpkin,
    cucumber,
    eggplant,
    salmon,

    /**
     * Mixed outcome codes and codes for visiting, changing user, custom food and support.
     */
    filter_nothing,
    shower,
    init_failed,
    init_succ,
    login_failed,
    login_succ,
    cant_add_null_log,
    get_baby_failed,
    visit_baby,
    visit_code,
    logger_code,
    change_user,
    change_user_code,
    visit_baby_fail,
    remove_visit_log_suc,
    remove_visit_log_failed,

    custom_food,
    add_custom_food_fail,
    add_custom_food_suc,

    custom_service,

    refer_code,
}
