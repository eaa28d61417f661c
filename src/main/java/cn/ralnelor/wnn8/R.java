package cn.ralnelor.wnn8;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;
    public static final int dark_blue = 0x7f05002f;
    public static final int ic_launcher_background = 0x7f050060;
    public static final int light_turquoise = 0x7f050061;
    public static final int purple = 0x7f05023e;
    public static final int purple_200 = 0x7f05023f;
    public static final int purple_500 = 0x7f050240;
    public static final int purple_700 = 0x7f050241;
    public static final int rose = 0x7f050245;
    public static final int rose_focus = 0x7f050246;
    public static final int rose_light = 0x7f050247;
    public static final int teal_200 = 0x7f050252;
    public static final int teal_700 = 0x7f050253;
    public static final int turquoise = 0x7f050259;
    public static final int white = 0x7f05025a;
  }

  public static final class drawable {
    private drawable() {}

    public static final int add_24 = 0x7f070056;
    public static final int add_24_purple = 0x7f070057;
    public static final int add_32 = 0x7f070058;
    public static final int apple256 = 0x7f070059;
    public static final int avocado256 = 0x7f07005c;
    public static final int backspace_24_boy = 0x7f07005d;
    public static final int backspace_24_girl = 0x7f07005e;
    public static final int bad_24 = 0x7f07005f;
    public static final int banana256 = 0x7f070060;
    public static final int baseline_arrow_drop_down_24 = 0x7f070061;
    public static final int baseline_draw_24 = 0x7f070062;
    public static final int baseline_menu_24 = 0x7f070063;
    public static final int baseline_question_mark_24 = 0x7f070064;
    public static final int bg_msg_dlg = 0x7f070065;
    public static final int blueberry256 = 0x7f070066;
    public static final int bread256 = 0x7f070067;
    public static final int breast64x64 = 0x7f070068;
    public static final int btn_bg_choice = 0x7f070069;
    public static final int btn_bg_focus = 0x7f07006a;
    public static final int cabbage256 = 0x7f070073;
    public static final int carrot256 = 0x7f070074;
    public static final int change_user_24 = 0x7f070075;
    public static final int cheese256 = 0x7f070076;
    public static final int cherry256 = 0x7f070077;
    public static final int chicken256 = 0x7f070078;
    public static final int cucumber256 = 0x7f070079;
    public static final int draon_fruit256 = 0x7f07007f;
    public static final int eggplant256 = 0x7f070080;
    public static final int eggs256 = 0x7f070081;
    public static final int error_24 = 0x7f070082;
    public static final int et_bg = 0x7f070083;
    public static final int et_bg_focus = 0x7f070084;
    public static final int et_bg_normal = 0x7f070085;
    public static final int excrete = 0x7f070086;
    public static final int fish256 = 0x7f070087;
    public static final int fish_oil = 0x7f070088;
    public static final int forward_24 = 0x7f070089;
    public static final int grape256 = 0x7f07008a;
    public static final int holder = 0x7f07008b;
    public static final int ic_launcher_background = 0x7f07008e;
    public static final int ic_launcher_foreground = 0x7f07008f;
    public static final int lettuce256 = 0x7f070097;
    public static final int logger_24 = 0x7f070098;
    public static final int logout_24 = 0x7f070099;
    public static final int m2 = 0x7f07009a;
    public static final int meat256 = 0x7f0700ad;
    public static final int msg_tv_bg = 0x7f0700ae;
    public static final int my_seekbar = 0x7f0700b9;
    public static final int noodle = 0x7f0700bb;
    public static final int noodle256 = 0x7f0700bc;
    public static final int note_24 = 0x7f0700bd;
    public static final int omni_food = 0x7f0700ca;
    public static final int onpri_no_border = 0x7f0700cb;
    public static final int orange256 = 0x7f0700cc;
    public static final int peach256 = 0x7f0700cd;
    public static final int pear256 = 0x7f0700ce;
    public static final int pee = 0x7f0700cf;
    public static final int pig256 = 0x7f0700d0;
    public static final int poo = 0x7f0700d1;
    public static final int porridge = 0x7f0700d2;
    public static final int potato256 = 0x7f0700d3;
    public static final int pri_no_border = 0x7f0700d4;
    public static final int pri_no_border_no_radius = 0x7f0700d5;
    public static final int pri_var_round_conner_border = 0x7f0700d6;
    public static final int pumpkin256 = 0x7f0700d7;
    public static final int refresh24 = 0x7f0700d8;
    public static final int rice256 = 0x7f0700d9;
    public static final int round_button = 0x7f0700da;
    public static final int salmon256 = 0x7f0700db;
    public static final int shower256 = 0x7f0700dc;
    public static final int shrimp256 = 0x7f0700dd;
    public static final int spinner_arrow_down = 0x7f0700de;
    public static final int spinner_border = 0x7f0700df;
    public static final int strawberry256 = 0x7f0700e0;
    public static final int tomato256 = 0x7f0700e3;
    public static final int user_move_24 = 0x7f0700e6;
    public static final int veg_fruit = 0x7f0700e7;
    public static final int visibility_24 = 0x7f0700e8;
    public static final int vitamin = 0x7f0700e9;
    public static final int yellow_peach256 = 0x7f0700ea;
  }

  public static final class font {
    private font() {}

    public static final int cus_font2 = 0x7f080000;
    public static final int cwyjkas = 0x7f080001;
  }

  public static final class id {
    private id() {}

    public static final int arcBgView = 0x7f090051;
    public static final int breast_feed_sp = 0x7f090063;
    public static final int btn_D3 = 0x7f090064;
    public static final int btn_add_baby = 0x7f090065;
    public static final int btn_add_custom_food = 0x7f090066;
    public static final int btn_back = 0x7f090067;
    public static final int btn_change_user_ok = 0x7f090068;
    public static final int btn_clear = 0x7f090069;
    public static final int btn_copy_change_user_code = 0x7f09006a;
    public static final int btn_copy_cs_wechat_id = 0x7f09006b;
    public static final int btn_copy_logger_code = 0x7f09006c;
    public static final int btn_copy_refer_code = 0x7f09006d;
    public static final int btn_copy_visit_code = 0x7f09006e;
    public static final int btn_dec_date = 0x7f09006f;
    public static final int btn_dec_time = 0x7f090070;
    public static final int btn_fish_oil = 0x7f090071;
    public static final int btn_inc_date = 0x7f090072;
    public static final int btn_inc_time = 0x7f090073;
    public static final int btn_info_dlg_ok = 0x7f090074;
    public static final int btn_li_visit_baby = 0x7f090075;
    public static final int btn_login = 0x7f090076;
    public static final int btn_mass_pee = 0x7f090077;
    public static final int btn_mass_poo = 0x7f090078;
    public static final int btn_pee = 0x7f090079;
    public static final int btn_poo = 0x7f09007a;
    public static final int btn_refresh = 0x7f09007b;
    public static final int btn_reguser = 0x7f09007c;
    public static final int btn_shower = 0x7f09007d;
    public static final int btn_submit = 0x7f09007e;
    public static final int btn_visit_baby = 0x7f09007f;
    public static final int btn_visit_baby_ok = 0x7f090080;
    public static final int dl_nav = 0x7f0900be;
    public static final int dl_nav_logout = 0x7f0900bf;
    public static final int dl_nav_visitor = 0x7f0900c0;
    public static final int et_babyname = 0x7f0900d4;
    public static final int et_change_user_code = 0x7f0900d5;
    public static final int et_custom_food = 0x7f0900d6;
    public static final int et_password = 0x7f0900d7;
    public static final int et_password_repeat = 0x7f0900d8;
    public static final int et_username = 0x7f0900d9;
    public static final int et_visit_baby_input = 0x7f0900da;
    public static final int fl_fragment = 0x7f0900e5;
    public static final int ib_nav = 0x7f0900fa;
    public static final int imgbtn_add_log = 0x7f090101;
    public static final int iv_breast_feed_sp = 0x7f09010d;
    public static final int iv_delete = 0x7f09010e;
    public static final int iv_edit = 0x7f09010f;
    public static final int iv_image_spinner = 0x7f090110;
    public static final int iv_li_delete_visitlog = 0x7f090111;
    public static final int iv_milk_sp = 0x7f090112;
    public static final int iv_password = 0x7f090113;
    public static final int iv_password_repeat = 0x7f090114;
    public static final int iv_username = 0x7f090115;
    public static final int lo_add_log = 0x7f090122;
    public static final int mi_add_baby = 0x7f09013a;
    public static final int mi_change_user = 0x7f09013b;
    public static final int mi_change_user_code_display = 0x7f09013c;
    public static final int mi_custom_service = 0x7f09013d;
    public static final int mi_logger_code_display = 0x7f09013e;
    public static final int mi_refer_code_display = 0x7f09013f;
    public static final int mi_visit_baby = 0x7f090140;
    public static final int mi_visit_code_display = 0x7f090141;
    public static final int milk_sp = 0x7f090143;
    public static final int nav_drawer = 0x7f090164;
    public static final int nav_drawer_logout = 0x7f090165;
    public static final int nav_drawer_visitor = 0x7f090166;
    public static final int rv1 = 0x7f090199;
    public static final int rv_baby = 0x7f09019a;
    public static final int scrollView2 = 0x7f0901a4;
    public static final int sp_custom_food = 0x7f0901c2;
    public static final int sp_filter = 0x7f0901c3;
    public static final int sp_main_food = 0x7f0901c4;
    public static final int sp_meat_cat = 0x7f0901c5;
    public static final int sp_veg_cat = 0x7f0901c6;
    public static final int textView = 0x7f0901f7;
    public static final int tv_alert = 0x7f090211;
    public static final int tv_change_user_code = 0x7f090212;
    public static final int tv_content = 0x7f090213;
    public static final int tv_content_tag = 0x7f090214;
    public static final int tv_date = 0x7f090215;
    public static final int tv_enter_visit_code_hint = 0x7f090216;
    public static final int tv_fc_sp = 0x7f090217;
    public static final int tv_female = 0x7f090218;
    public static final int tv_gender_tag = 0x7f090219;
    public static final int tv_image_spinner = 0x7f09021a;
    public static final int tv_info_dlg = 0x7f09021b;
    public static final int tv_input_change_user_code = 0x7f09021c;
    public static final int tv_li_baby_name = 0x7f09021d;
    public static final int tv_li_content = 0x7f09021e;
    public static final int tv_li_time = 0x7f09021f;
    public static final int tv_logger_code = 0x7f090220;
    public static final int tv_male = 0x7f090221;
    public static final int tv_msg = 0x7f090222;
    public static final int tv_password = 0x7f090223;
    public static final int tv_password_repeat = 0x7f090224;
    public static final int tv_refer_amount = 0x7f090225;
    public static final int tv_refer_code = 0x7f090226;
    public static final int tv_tag_date = 0x7f090227;
    public static final int tv_tag_time = 0x7f090228;
    public static final int tv_time = 0x7f090229;
    public static final int tv_title = 0x7f09022a;
    public static final int tv_username_tag = 0x7f09022b;
    public static final int tv_visit_code = 0x7f09022c;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0c001c;
    public static final int al_font_changed = 0x7f0c001d;
    public static final int frag_refer_code_display = 0x7f0c002e;
    public static final int fragmen_reg_user = 0x7f0c002f;
    public static final int fragment_add_baby = 0x7f0c0030;
    public static final int fragment_add_log = 0x7f0c0031;
    public static final int fragment_add_or_visit_baby = 0x7f0c0032;
    public static final int fragment_baby_home = 0x7f0c0033;
    public static final int fragment_blank = 0x7f0c0034;
    public static final int fragment_change_user = 0x7f0c0035;
    public static final int fragment_change_user_code_dispaly = 0x7f0c0036;
    public static final int fragment_custom_service = 0x7f0c0037;
    public static final int fragment_logger_code_display = 0x7f0c0038;
    public static final int fragment_login = 0x7f0c0039;
    public static final int fragment_login_or_reg = 0x7f0c003a;
    public static final int fragment_visit_baby = 0x7f0c003b;
    public static final int fragment_visit_code_display = 0x7f0c003c;
    public static final int info_dlg = 0x7f0c003d;
    public static final int list_item = 0x7f0c003e;
    public static final int list_item_baby = 0x7f0c003f;
    public static final int popup_test = 0x7f0c0074;
    public static final int spinner_item = 0x7f0c0078;
  }

  public static final class menu {
    private menu() {}

    public static final int drawer_items = 0x7f0d0000;
    public static final int drawer_items_logout = 0x7f0d0001;
    public static final int drawer_items_visitor = 0x7f0d0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0000;
    public static final int ic_launcher_foreground = 0x7f0e0001;
    public static final int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;

    public static final int hello_blank_fragment = 0x7f100029;
  }

  public static final class style {
    private style() {}

    public static final int GirlPickerStyle = 0x7f110115;
    public static final int Theme_Wnn8 = 0x7f11023e;
    public static final int Theme_boy_Wnn8 = 0x7f1102a1;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130000;
    public static final int data_extraction_rules = 0x7f130001;
  }
}
