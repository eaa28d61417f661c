/*
 * Holds the app's catalogue of breed actions in a single lazily created object. It keeps two
 * tables: built-in actions looked up by a Short id, and custom actions grouped per bid, where each
 * bid's group starts empty. On first access the object builds its categories and units from
 * localized strings. It then fills the built-in table with init_data, which needs those categories
 * and units already assigned. Every built-in key is the ordinal of a BreedAction.ID constant
 * converted to Short, and get_breed_action_by_id reads from that same table only.
 */
package cn.ralnelor.wnn8

/**
 * As a Kotlin object, its init block runs once, on the first access to any member, so callers
 * outside it see bam already filled and every lateinit field set.
 */
object BreedActionRegistry{
    /**
     * Maps each built-in action's Short key to its action. This property must stay declared above
     * the init block, because Kotlin runs property initializers and init blocks in textual order.
     * Moved below it, the property would not yet hold a map when init_data writes into it, and the
     * object would fail to initialize.
     */
    var bam: MutableMap<Short, BreedAction> = mutableMapOf()

    /**
     * Custom actions are grouped first by bid, then by a Short key within that bid. A bid has an
     * inner map only after try_init_cbam_for_bid or a direct write; reading cbam[bid] for an
     * unknown bid gives null.
     */
    var cbam: MutableMap<Long, MutableMap<Short, CustomBreedAction>> = mutableMapOf()

    // Replaces any existing custom action map for the given bid with an empty one
    fun try_init_cbam_for_bid(bid: Long) {
        // After this call cbam[bid] is always a new, empty map, so every custom action previously
        // stored for that bid is dropped. Code still holding the previous inner map keeps that old
        // object, and its later edits no longer reach the registry.
        if (cbam.containsKey(bid)) {
            cbam.remove(bid)
        }
        cbam[bid] = mutableMapOf()
    }

    /**
     * The categories and units are lateinit so the init block can assign them. init_data reads
     * them, and reading one before assignment throws UninitializedPropertyAccessException. They
     * are declared after bam and cbam, but only the init block gives them values, so their
     * position among the declarations does not matter.
     */
    lateinit var bc_milk: BreedCat
    lateinit var bc_sleep: BreedCat
    lateinit var bc_size: BreedCat
    lateinit var bc_wash: BreedCat
    lateinit var bc_outdoor: BreedCat
    lateinit var bc_supplyment: BreedCat
    lateinit var bc_excrete: BreedCat
    lateinit var bc_main_food: BreedCat
    lateinit var bc_veg: BreedCat
    lateinit var bc_meat: BreedCat
    lateinit var bc_custom_food: BreedCat
    /**
     * Units are attached only to milk (ml_unit) and breast (min_unit) in init_data. Every other
     * built-in action is passed null as its unit.
     */
    lateinit var ml_unit: BreedUnit
    lateinit var gram_unit: BreedUnit
    lateinit var min_unit: BreedUnit


    init {
        // Names are resolved through gst once, here. A later locale change does not
        // rename these categories, since nothing in this object rebuilds them.
        bc_milk = BreedCat(gst.g(ST.milk_cat))
        bc_sleep = BreedCat(gst.g(ST.sleep_cat))
        bc_size = BreedCat(gst.g(ST.size_cat))
        bc_wash = BreedCat(gst.g(ST.wash_cat))
        bc_outdoor = BreedCat(gst.g(ST.outdoor_cat))
        bc_supplyment = BreedCat(gst.g(ST.supplyment_cat))
        bc_excrete = BreedCat(gst.g(ST.excrete_cat))
        bc_main_food = BreedCat(gst.g(ST.main_food_cat))
        bc_veg = BreedCat(gst.g(ST.veg_cat))
        bc_meat = BreedCat(gst.g(ST.meat_cat))
        bc_custom_food = BreedCat(gst.g(ST.custom_food))

        ml_unit = BreedUnit(gst.g(ST.ml_unit))
        gram_unit = BreedUnit(gst.g(ST.gram_unit))
        min_unit = BreedUnit(gst.g(ST.min_unit))

        // This call must stay after the assignments above, because each BreedAction built there
        // takes one of these categories or units.
        init_data()
    }

    // Registers the built-in breed actions, keyed by their ID ordinal
    fun init_data() {
        // Each entry passes the same ordinal both as the map key and as the first constructor
        // argument, so a lookup by key returns an action built with that key. Because keys are
        // ordinals, inserting or reordering constants in BreedAction.ID changes which number
        // reaches which action. Any Short kept elsewhere and passed to get_breed_action_by_id
        // would then resolve to a different action. Rerunning init_data replaces these entries
        // with newly built ones and re-resolves their names through gst, but leaves any other keys
        // in bam in place.
        bam[BreedAction.ID.milk.ordinal.toShort()] = BreedAction(
            BreedAction.ID.milk.ordinal.toShort(), gst.g(
                ST.milk_act
            ), bc_milk, ml_unit, R.drawable.m2
        )
        // Breast feeding shares bc_milk with bottle milk but uses min_unit instead of ml_unit.
        // Entries in the same category can therefore carry different units, e.g. milk in
        // millilitres and breast in minutes.
        bam[BreedAction.ID.breast.ordinal.toShort()] = BreedAction(
            BreedAction.ID.breast.ordinal.toShort(),
            gst.g(ST.breast_feed_act),
            bc_milk, min_unit, R.drawable.breast64x64
        )
        // Excretion entries carry no unit. pee and mass_pee share one drawable, as do poo and
        // mass_poo below, so the icon alone does not tell these actions apart; only their ID key
        // and name do.
        bam[BreedAction.ID.pee.ordinal.toShort()] = BreedAction(
            BreedAction.ID.pee.ordinal.toShort(), gst.g(
                ST.pee
            ), bc_excrete, null, R.drawable.pee
        )
        bam[BreedAction.ID.poo.ordinal.toShort()] = BreedAction(
            BreedAction.ID.poo.ordinal.toShort(), gst.g(
                ST.poo
            ), bc_excrete, null, R.drawable.poo
        )

        bam[BreedAction.ID.mass_pee.ordinal.toShort()] = BreedAction(
            BreedAction.ID.mass_pee.ordinal.toShort(), gst.g(
                ST.mass_pee
            ), bc_excrete, null, R.drawable.pee
        )

        bam[BreedAction.ID.mass_poo.ordinal.toShort()] = BreedAction(
            BreedAction.ID.mass_poo.ordinal.toShort(), gst.g(
                ST.mass_poo
            ), bc_excrete, null, R.drawable.poo
        )


        // D3 and fish_oil are the two built-in entries under bc_supplyment, each with its own
        // drawable.
        bam[BreedAction.ID.D3.ordinal.toShort()] = BreedAction(
            BreedAction.ID.D3.ordinal.toShort(), gst.g(
                ST.D3
            ), bc_supplyment, null, R.drawable.vitamin
        )
        bam[BreedAction.ID.fish_oil.ordinal.toShort()] = BreedAction(
            BreedAction.ID.fish_oil.ordinal.toShort(), gst.g(
                ST.fish_oil
            ), bc_supplyment, null, R.drawable.fish_oil
        )
        bam[BreedAction.ID.shower.ordinal.toShort()] = BreedAction(
            BreedAction.ID.shower.ordinal.toShort(), gst.g(
                ST.shower
            ), bc_wash, null, R.drawable.shower256
        )
        bam[BreedAction.ID.noodle.ordinal.toShort()] = BreedAction(
            BreedAction.ID.noodle.ordinal.toShort(), gst.g(
                ST.noodle
            ), bc_main_food, null, R.drawable.noodle256
        )
        bam[BreedAction.ID.bread.ordinal.toShort()] = BreedAction(
            BreedAction.ID.bread.ordinal.toShort(), gst.g(
                ST.bread
            ), bc_main_food, null, R.drawable.bread256
        )
        bam[BreedAction.ID.rice.ordinal.toShort()] = BreedAction(
            BreedAction.ID.rice.ordinal.toShort(), gst.g(
                ST.rice
            ), bc_main_food, null, R.drawable.rice256
        )
        // The main-food category is also registered as an action under its own ID constant. It
        // looks up the same string key, ST.main_food_cat, that named bc_main_food in init, so the
        // action and its category resolve to the same text. veg_cat and meat_cat below follow the
        // same pattern.
        bam[BreedAction.ID.main_food_cat.ordinal.toShort()] = BreedAction(
            BreedAction.ID.main_food_cat.ordinal.toShort(), gst.g(
                ST.main_food_cat
            ), bc_main_food, null, R.drawable.rice256
        )

        // rice_porridge, millet_porridge, rice_noodle and gada_porridge all use
        // R.drawable.porridge, so these four differ only by ID and name.
        bam[BreedAction.ID.rice_porridge.ordinal.toShort()] = BreedAction(
            BreedAction.ID.rice_porridge.ordinal.toShort(), gst.g(
                ST.rice_porridge
            ), bc_main_food, null, R.drawable.porridge
        )

        bam[BreedAction.ID.millet_porridge.ordinal.toShort()] = BreedAction(
            BreedAction.ID.millet_porridge.ordinal.toShort(), gst.g(
                ST.millet_porridge
            ), bc_main_food, null, R.drawable.porridge
        )

        bam[BreedAction.ID.rice_noodle.ordinal.toShort()] = BreedAction(
            BreedAction.ID.rice_noodle.ordinal.toShort(), gst.g(
                ST.rice_noodle
            ), bc_main_food, null, R.drawable.porridge
        )

        bam[BreedAction.ID.gada_porridge.ordinal.toShort()] = BreedAction(
            BreedAction.ID.gada_porridge.ordinal.toShort(), gst.g(
                ST.gada_porridge
            ), bc_main_food, null, R.drawable.porridge
        )

        // From here down to eggplant, both vegetables and fruit are filed under bc_veg; no
        // separate fruit category is built in init.
        bam[BreedAction.ID.veg_cat.ordinal.toShort()] = BreedAction(
            BreedAction.ID.veg_cat.ordinal.toShort(), gst.g(
                ST.veg_cat
            ), bc_veg, null, R.drawable.veg_fruit
        )
        bam[BreedAction.ID.tomato.ordinal.toShort()] = BreedAction(
            BreedAction.ID.tomato.ordinal.toShort(), gst.g(
                ST.tomato
            ), bc_veg, null, R.drawable.tomato256
        )

        bam[BreedAction.ID.potato.ordinal.toShort()] = BreedAction(
            BreedAction.ID.potato.ordinal.toShort(), gst.g(
                ST.potato
            ), bc_veg, null, R.drawable.potato256
        )

        // lettuce, spinach, qincai, broccoli, xiaobaicai, bao_cai and xihulu all reuse lettuce256.
        // chinese_cabbage and cabbage share cabbage256 in the same way.
        bam[BreedAction.ID.lettuce.ordinal.toShort()] = BreedAction(
            BreedAction.ID.lettuce.ordinal.toShort(), gst.g(
                ST.lettuce
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.spinach.ordinal.toShort()] = BreedAction(
            BreedAction.ID.spinach.ordinal.toShort(), gst.g(
                ST.spinach
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.qincai.ordinal.toShort()] = BreedAction(
            BreedAction.ID.qincai.ordinal.toShort(), gst.g(
                ST.qincai
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.broccoli.ordinal.toShort()] = BreedAction(
            BreedAction.ID.broccoli.ordinal.toShort(), gst.g(
                ST.broccoli
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.xiaobaicai.ordinal.toShort()] = BreedAction(
            BreedAction.ID.xiaobaicai.ordinal.toShort(), gst.g(
                ST.xiaobaicai
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.apple.ordinal.toShort()] = BreedAction(
            BreedAction.ID.apple.ordinal.toShort(), gst.g(
                ST.apple
            ), bc_veg, null, R.drawable.apple256
        )

        bam[BreedAction.ID.pear.ordinal.toShort()] = BreedAction(
            BreedAction.ID.pear.ordinal.toShort(), gst.g(
                ST.pear
            ), bc_veg, null, R.drawable.pear256
        )

        bam[BreedAction.ID.yellow_peach.ordinal.toShort()] = BreedAction(
            BreedAction.ID.yellow_peach.ordinal.toShort(), gst.g(
                ST.yellow_peach
            ), bc_veg, null, R.drawable.yellow_peach256
        )

        bam[BreedAction.ID.orange.ordinal.toShort()] = BreedAction(
            BreedAction.ID.orange.ordinal.toShort(), gst.g(
                ST.orange
            ), bc_veg, null, R.drawable.orange256
        )

        bam[BreedAction.ID.peach.ordinal.toShort()] = BreedAction(
            BreedAction.ID.peach.ordinal.toShort(), gst.g(
                ST.peach
            ), bc_veg, null, R.drawable.peach256
        )

        bam[BreedAction.ID.avocado.ordinal.toShort()] = BreedAction(
            BreedAction.ID.avocado.ordinal.toShort(), gst.g(
                ST.avocado
            ), bc_veg, null, R.drawable.avocado256
        )

        bam[BreedAction.ID.banana.ordinal.toShort()] = BreedAction(
            BreedAction.ID.banana.ordinal.toShort(), gst.g(
                ST.banana
            ), bc_veg, null, R.drawable.banana256
        )

        bam[BreedAction.ID.dragon_fruit.ordinal.toShort()] = BreedAction(
            BreedAction.ID.dragon_fruit.ordinal.toShort(), gst.g(
                ST.dragon_fruit
            ), bc_veg, null, R.drawable.draon_fruit256
        )

        bam[BreedAction.ID.grape.ordinal.toShort()] = BreedAction(
            BreedAction.ID.grape.ordinal.toShort(), gst.g(
                ST.grape
            ), bc_veg, null, R.drawable.grape256
        )

        bam[BreedAction.ID.strawberry.ordinal.toShort()] = BreedAction(
            BreedAction.ID.strawberry.ordinal.toShort(), gst.g(
                ST.strawberry
            ), bc_veg, null, R.drawable.strawberry256
        )

        bam[BreedAction.ID.carrot.ordinal.toShort()] = BreedAction(
            BreedAction.ID.carrot.ordinal.toShort(), gst.g(
                ST.carrot
            ), bc_veg, null, R.drawable.carrot256
        )

        bam[BreedAction.ID.bao_cai.ordinal.toShort()] = BreedAction(
            BreedAction.ID.bao_cai.ordinal.toShort(), gst.g(
                ST.bao_cai
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.xihulu.ordinal.toShort()] = BreedAction(
            BreedAction.ID.xihulu.ordinal.toShort(), gst.g(
                ST.xihulu
            ), bc_veg, null, R.drawable.lettuce256
        )

        bam[BreedAction.ID.blueberry.ordinal.toShort()] = BreedAction(
            BreedAction.ID.blueberry.ordinal.toShort(), gst.g(
                ST.blueberry
            ), bc_veg, null, R.drawable.blueberry256
        )

        bam[BreedAction.ID.cherry.ordinal.toShort()] = BreedAction(
            BreedAction.ID.cherry.ordinal.toShort(), gst.g(
                ST.cherry
            ), bc_veg, null, R.drawable.cherry256
        )

        bam[BreedAction.ID.cucumber.ordinal.toShort()] = BreedAction(
            BreedAction.ID.cucumber.ordinal.toShort(), gst.g(
                ST.cucumber
            ), bc_veg, null, R.drawable.cucumber256
        )

        bam[BreedAction.ID.pumpkin.ordinal.toShort()] = BreedAction(
            BreedAction.ID.pumpkin.ordinal.toShort(), gst.g(
                ST.pumpkin
            ), bc_veg, null, R.drawable.pumpkin256
        )

        bam[BreedAction.ID.chinese_cabbage.ordinal.toShort()] = BreedAction(
            BreedAction.ID.chinese_cabbage.ordinal.toShort(), gst.g(
                ST.chinese_cabbage
            ), bc_veg, null, R.drawable.cabbage256
        )

        bam[BreedAction.ID.cabbage.ordinal.toShort()] = BreedAction(
            BreedAction.ID.cabbage.ordinal.toShort(), gst.g(
                ST.cabbage
            ), bc_veg, null, R.drawable.cabbage256
        )

        bam[BreedAction.ID.eggplant.ordinal.toShort()] = BreedAction(
            BreedAction.ID.eggplant.ordinal.toShort(), gst.g(
                ST.eggplant
            ), bc_veg, null, R.drawable.eggplant256
        )

        // meat_cat heads the bc_meat group. This group also holds cheese and eggs, so it is not
        // limited to meat in the strict sense.
        bam[BreedAction.ID.meat_cat.ordinal.toShort()] = BreedAction(
            BreedAction.ID.meat_cat.ordinal.toShort(), gst.g(
                ST.meat_cat
            ), bc_meat, null, R.drawable.meat256
        )

        bam[BreedAction.ID.cheese.ordinal.toShort()] = BreedAction(
            BreedAction.ID.cheese.ordinal.toShort(), gst.g(
                ST.cheese
            ), bc_meat, null, R.drawable.cheese256
        )

        bam[BreedAction.ID.beef.ordinal.toShort()] = BreedAction(
            BreedAction.ID.beef.ordinal.toShort(), gst.g(
                ST.beef
            ), bc_meat, null, R.drawable.meat256
        )

        bam[BreedAction.ID.pork.ordinal.toShort()] = BreedAction(
            BreedAction.ID.pork.ordinal.toShort(), gst.g(
                ST.pork
            ), bc_meat, null, R.drawable.pig256
        )

        bam[BreedAction.ID.chicken.ordinal.toShort()] = BreedAction(
            BreedAction.ID.chicken.ordinal.toShort(), gst.g(
                ST.chicken
            ), bc_meat, null, R.drawable.chicken256
        )

        bam[BreedAction.ID.eggs.ordinal.toShort()] = BreedAction(
            BreedAction.ID.eggs.ordinal.toShort(), gst.g(
                ST.eggs
            ), bc_meat, null, R.drawable.eggs256
        )

        bam[BreedAction.ID.fish.ordinal.toShort()] = BreedAction(
            BreedAction.ID.fish.ordinal.toShort(), gst.g(
                ST.fish
            ), bc_meat, null, R.drawable.fish256
        )

        bam[BreedAction.ID.shrimp.ordinal.toShort()] = BreedAction(
            BreedAction.ID.shrimp.ordinal.toShort(), gst.g(
                ST.shrimp
            ), bc_meat, null, R.drawable.shrimp256
        )

        // crushed_dried_pork reuses pig256 like pork, so its icon matches that entry.
        bam[BreedAction.ID.crushed_dried_pork.ordinal.toShort()] = BreedAction(
            BreedAction.ID.crushed_dried_pork.ordinal.toShort(), gst.g(
                ST.crushed_dried_pork
            ), bc_meat, null, R.drawable.pig256
        )

        bam[BreedAction.ID.salmon.ordinal.toShort()] = BreedAction(
            BreedAction.ID.salmon.ordinal.toShort(), gst.g(
                ST.salmon
            ), bc_meat, null, R.drawable.salmon256
        )


    }


    /**
     * Reads only bam, so it returns null for any Short without a built-in entry, including keys
     * that exist only inside a cbam inner map. Custom actions have to be read through cbam with
     * their bid. A miss gives null rather than a default action or an exception, so callers must
     * handle the null case.
     */
    fun get_breed_action_by_id(id: Short): BreedAction? {
        return bam[id]
    }


}
