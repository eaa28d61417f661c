/*
 * Keeps a per-language table of display strings keyed by ST entries, plus a current language that
 * picks which table g reads and p writes. The init block creates empty tables for Lang.cn and
 * Lang.en. It then switches lang to each language in turn and calls p to fill that table. Finally
 * it sets lang back to Lang.cn, so lookups return Chinese until lang is changed. The English table
 * holds only a subset of the entries, and g returns an empty string for any entry the current
 * table lacks rather than falling back to another language.
 */
package cn.ralnelor.wnn8

object gst {
    /**
     * Selects the inner map that both g and p use. It must name a language that has a map in m, or
     * both methods throw through the !! operator.
     */
    var lang: Lang
    /**
     * Outer map from each language to its entry table; only Lang.cn and Lang.en get tables, both
     * created in init.
     */
    var m: MutableMap<Lang, MutableMap<ST, String>>

    /**
     * Looks up entry in the current language's table. For example, with lang set to Lang.en,
     * g(ST.add_log) returns "" because that entry is filled only for Lang.cn.
     */
    fun g(entry: ST): String {
        return m[this.lang]!![entry] ?: ""
    }

    /**
     * Writes into the current language's table and replaces any earlier value for the same id, so
     * when an id is passed twice the last call wins.
     */
    fun p(id: ST, content: String) {
        this.m[this.lang]!![id] = content
    }

    init {
        // Assigns lang first so the property is definitely initialized before anything else in
        // init runs.
        this.lang = Lang.cn
        // The tables must exist before the first p call, because p dereferences m[lang] with !!.
        m = mutableMapOf()
        m[Lang.cn] = mutableMapOf()
        m[Lang.en] = mutableMapOf()
        // cn
        lang = Lang.cn
        // These calls run while lang is Lang.cn, so each one lands in the Chinese table.
        p(ST.username, "用户名")
        p(ST.pwd, "密码")
        p(ST.pwd_repeat, "确认密码")
        p(ST.brand, "喂奶奶!")
        p(ST.greeting, "欢迎来到喂奶奶!")
        p(ST.reg_user, "注册用户")
        p(ST.add_baby, "创建宝贝")
        p(ST.visit_baby, "访问宝贝")
        p(ST.login, "登录")
        p(ST.reg, "注册")
        p(ST.appuser_exist, "用户名已存在，换一个吧")
        p(ST.appuser_name_avail, "用户名可用")
        p(ST.reg_user_failed, "注册用户失败")
        p(ST.reg_user_suc, "注册用户成功")
        p(
            ST.username_wrong_format,
            "用户名请使用英文或数字，最小长度4位"
        )
        p(ST.pwd_wrong_format, "密码请使用英文、数字或标点符号，最小长度6位")
        p(ST.pwd_repeat_not_match, "两次输入密码必须一致")
        p(ST.add_log, "添加记录")
        p(ST.modify, "修改")
        p(ST.modify_log, "修改记录")
        p(ST.add_log_go, "添加!")
        p(ST.add_log_failed, "添加记录失败")
        p(ST.add_log_suc, "添加记录成功")
        p(ST.get_log_failed, "取得记录失败")
        p(ST.get_log_suc, "取得记录成功")
        p(ST.milk_cat, "奶")
        p(ST.supplyment_cat, "辅食")
        p(ST.sleep_cat, "睡眠")
        p(ST.size_cat, "体型")
        p(ST.outdoor_cat, "户外")
        p(ST.wash_cat, "洗漱")
        p(ST.gram_unit, "克")
        p(ST.cm_unit, "厘米")
        p(ST.min_unit, "分钟")
        p(ST.ml_unit, "毫升")
        p(ST.milk_act, "奶")
        p(ST.breast_feed_act, "母乳")
        p(ST.main_food_cat, "主食")
        p(ST.noodle, "面条")
        p(ST.bread, "面包")
        p(ST.rice, "米饭")
        p(ST.excrete_cat, "排泄")
        p(ST.pee, "小")
        p(ST.poo, "大")
        p(ST.mass_pee, "小(多)")
        p(ST.mass_poo, "大(多)")
        p(ST.supplyment_cat, "补剂")
        p(ST.D3, "D3")
        p(ST.fish_oil, "鱼油")
        p(ST.AD, "AD")
        p(ST.remove_log_suc, "删除记录成功")
        p(ST.remove_log_failed, "删除记录失败")
        p(ST.content_holder, "无内容")
        p(ST.veg_cat, "蔬菜")
        p(ST.veg_fruit_cat, "果蔬")
        p(ST.meat_cat, "肉")
        p(ST.potato, "土豆")
        p(ST.tomato, "西红柿")
        p(ST.lettuce, "生菜")
        p(ST.spinach, "菠菜")
        p(ST.rice_porridge, "大米粥")
        p(ST.millet_porridge, "小米粥")
        p(ST.cheese, "奶酪")
        p(ST.gada_porridge, "疙瘩汤")
        p(ST.crushed_dried_pork, "肉松")
        p(ST.rice_noodle, "米粉")
        p(ST.banana, "香蕉")
        p(ST.dragon_fruit, "火龙果")
        p(ST.blueberry, "蓝莓")
        p(ST.fish, "鱼")
        p(ST.shrimp, "虾")
        p(ST.bao_cai, "包菜")
        p(ST.broccoli, "西兰花")
        p(ST.apple, "苹果")
        p(ST.xiaobaicai, "小白菜")
        p(ST.chicken, "鸡肉")
        p(ST.qincai, "芹菜")
        p(ST.carrot, "胡萝卜")
        p(ST.orange, "桔子")
        p(ST.grape, "葡萄")
        p(ST.strawberry, "草莓")
        p(ST.yellow_peach, "黄桃")
        p(ST.peach, "桃子")
        p(ST.pear, "梨")
        p(ST.avocado, "牛油果")
        p(ST.xihulu, "西葫芦")
        p(ST.cherry, "车厘子")
        p(ST.cabbage, "卷心菜")
        p(ST.chinese_cabbage, "大白菜")
        p(ST.pumpkin, "南瓜")
        p(ST.cucumber, "黄瓜")
        p(ST.eggplant, "茄子")
        p(ST.salmon, "三文鱼")
        p(ST.pork, "猪肉")
        p(ST.beef, "牛肉")
        p(ST.eggs, "鸡蛋")
        p(ST.nothing, "无")
        p(ST.filter_nothing, "过滤器:(无)")
        p(ST.shower, "洗澡")
        p(ST.init_failed, "初始化失败")
        p(ST.init_succ, "初始化成功")
        p(ST.login_succ, "登录成功")
        p(ST.login_failed, "登录失败")
        p(ST.cant_add_null_log, "记录内容不能为空")
        p(ST.get_baby_failed, "获得宝贝信息失败")
        p(ST.visit_code, "访客码")
        p(ST.logger_code, "记录码")
        p(ST.change_user, "切换用户")
        p(ST.change_user_code, "切换码")
        p(ST.custom_service, "客户服务")
        p(ST.refer_code, "推荐码")
        p(ST.visit_baby_fail, "访问宝贝失败")
        p(ST.remove_visit_log_suc, "删除访问记录成功")
        p(ST.remove_visit_log_failed, "删除访问记录失败")
        p(ST.custom_food, "自定义辅食")
        p(ST.modify_log_suc, "修改记录成功")
        p(ST.modify_log_failed, "修改记录失败")
        p(ST.add_custom_food_fail,"添加自定义食物错误")
        p(ST.add_custom_food_suc,"添加自定义食物成功")
        // en
        lang = Lang.en
        // From here p fills the English table, because lang was just switched to Lang.en.
        p(ST.brand, "breedbreed!")
        p(ST.greeting, "welcome to breedbreed!")
        p(ST.username, "Username")
        p(ST.pwd, "Password")
        p(ST.pwd_repeat, "Repeat password")
        p(ST.eggs, "eggs")
        p(ST.reg_user, "Register")
        p(ST.add_baby, "Add Baby")
        p(ST.visit_baby, "Visit Baby")
        p(ST.login, "Login")
        p(ST.reg, "Register")
        p(ST.appuser_exist, "Username exists")
        p(ST.appuser_name_avail, "Username avail")
        p(ST.reg_user_failed, "Registeration failed")
        p(ST.reg_user_suc, "Registeration succeeded")
        p(
            ST.username_wrong_format,
            "Please use alphabet or numbers for your username, with a minimum length of 4 characters."
        )
        p(
            ST.pwd_wrong_format,
            "Please use alphabet, numbers or punctuation marks for your password, with a minimum length of 6 characters"
        )
        p(
            ST.pwd_repeat_not_match,
            "The password entered must be consistent"
        )
        // return to default
        lang = Lang.cn
    }
}
