/*
 * Maps names to ascending integer identifiers in a single holder class. Fields set at declaration
 * are compile-time constants copied into callers, while the eight blank finals are filled in by
 * the static initializer and read from this class at run time. Values rise in declaration order,
 * and the static-block values slot between their neighbours. The sequence still has gaps, so no
 * identifier should be derived by arithmetic from another.
 */
package app.resources;

/**
 * The constant-initialized fields are copied into callers' class files at compile time. If one of
 * their values changes here, callers only see the new value after they are recompiled.
 */
public final class DrawableIds {
  public static final int abc_ab_share_pack_mtrl_alpha = 2131231156;
  public static final int abc_action_bar_item_background_material = 2131231157;
  public static final int abc_btn_borderless_material = 2131231158;
  public static final int abc_btn_check_material = 2131231159;
  public static final int abc_btn_check_material_anim = 2131231160;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131231161;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131231162;
  public static final int abc_btn_colored_material = 2131231163;
  public static final int abc_btn_default_mtrl_shape = 2131231164;
  public static final int abc_btn_radio_material = 2131231165;
  public static final int abc_btn_radio_material_anim = 2131231166;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131231167;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131231168;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231169;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231170;
  public static final int abc_cab_background_internal_bg = 2131231171;
  public static final int abc_cab_background_top_material = 2131231172;
  public static final int abc_cab_background_top_mtrl_alpha = 2131231173;
  public static final int abc_control_background_material = 2131231174;
  public static final int abc_dialog_material_background = 2131231175;
  public static final int abc_edit_text_material = 2131231176;
  public static final int abc_ic_ab_back_material = 2131231177;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131231178;
  public static final int abc_ic_clear_material = 2131231179;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231180;
  public static final int abc_ic_go_search_api_material = 2131231181;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231182;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131231183;
  public static final int abc_ic_menu_overflow_material = 2131231184;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231185;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231186;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131231187;
  public static final int abc_ic_search_api_material = 2131231188;
  public static final int abc_ic_voice_search_api_material = 2131231189;
  public static final int abc_item_background_holo_dark = 2131231190;
  public static final int abc_item_background_holo_light = 2131231191;
  public static final int abc_list_divider_material = 2131231192;
  public static final int abc_list_divider_mtrl_alpha = 2131231193;
  public static final int abc_list_focused_holo = 2131231194;
  public static final int abc_list_longpressed_holo = 2131231195;
  public static final int abc_list_pressed_holo_dark = 2131231196;
  public static final int abc_list_pressed_holo_light = 2131231197;
  public static final int abc_list_selector_background_transition_holo_dark = 2131231198;
  public static final int abc_list_selector_background_transition_holo_light = 2131231199;
  public static final int abc_list_selector_disabled_holo_dark = 2131231200;
  public static final int abc_list_selector_disabled_holo_light = 2131231201;
  public static final int abc_list_selector_holo_dark = 2131231202;
  public static final int abc_list_selector_holo_light = 2131231203;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231204;
  public static final int abc_popup_background_mtrl_mult = 2131231205;
  public static final int abc_ratingbar_indicator_material = 2131231206;
  public static final int abc_ratingbar_material = 2131231207;
  public static final int abc_ratingbar_small_material = 2131231208;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131231209;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231210;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231211;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131231212;
  public static final int abc_scrubber_track_mtrl_alpha = 2131231213;
  public static final int abc_seekbar_thumb_material = 2131231214;
  public static final int abc_seekbar_tick_mark_material = 2131231215;
  public static final int abc_seekbar_track_material = 2131231216;
  public static final int abc_spinner_mtrl_am_alpha = 2131231217;
  public static final int abc_spinner_textfield_background_material = 2131231218;
  /**
   * Gap: the previous value is 2131231218 and this one is 2131231221, so 2131231219 and 2131231220
   * match no field in this class, and a search by value for them finds nothing.
   */
  public static final int abc_switch_thumb_material = 2131231221;
  public static final int abc_switch_track_mtrl_alpha = 2131231222;
  public static final int abc_tab_indicator_material = 2131231223;
  public static final int abc_tab_indicator_mtrl_alpha = 2131231224;
  public static final int abc_text_cursor_material = 2131231225;
  /**
   * The run skips from 2131231225 to 2131231229, leaving three unused values.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131231229;
  public static final int abc_textfield_default_mtrl_alpha = 2131231230;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131231231;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131231232;
  public static final int abc_textfield_search_material = 2131231233;
  public static final int abc_vector_test = 2131231234;
  public static final int avd_hide_password = 2131231235;
  public static final int avd_show_password = 2131231236;
  /**
   * Another gap, from 2131231236 for avd_show_password to 2131231241 here.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231241;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231242;
  public static final int btn_checkbox_unchecked_mtrl = 2131231243;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231244;
  public static final int btn_radio_off_mtrl = 2131231245;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131231246;
  public static final int btn_radio_on_mtrl = 2131231247;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131231248;
  /**
   * Largest jump in the class, from 2131231248 to 2131231470. The run then continues one by one
   * through design_snackbar_background, with the blank final below filling 2131231473.
   */
  public static final int design_fab_background = 2131231470;
  public static final int design_ic_visibility = 2131231471;
  public static final int design_ic_visibility_off = 2131231472;
  /**
   * Blank final assigned 2131231473 in the static initializer, the slot between 2131231472 above
   * and 2131231474 below. It is not a constant expression, so switch labels cannot use it and each
   * read goes through this class.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background = 2131231474;
  /**
   * Values from here on are sparse: 2131231474 jumps to 2131231495, then 2131231501, then
   * 2131231504.
   */
  public static final int ic_clock_black_24dp = 2131231495;
  public static final int ic_keyboard_black_24dp = 2131231501;
  public static final int ic_m3_chip_check = 2131231504;
  public static final int ic_m3_chip_checked_circle = 2131231505;
  public static final int ic_m3_chip_close = 2131231506;
  public static final int ic_mtrl_checked_circle = 2131231509;
  public static final int ic_mtrl_chip_checked_black = 2131231510;
  public static final int ic_mtrl_chip_checked_circle = 2131231511;
  public static final int ic_mtrl_chip_close_circle = 2131231512;
  public static final int m3_appbar_background = 2131231518;
  public static final int m3_popupmenu_background_overlay = 2131231519;
  public static final int m3_radiobutton_ripple = 2131231520;
  public static final int m3_selection_control_ripple = 2131231521;
  public static final int m3_tabs_background = 2131231522;
  public static final int m3_tabs_line_indicator = 2131231523;
  public static final int m3_tabs_rounded_line_indicator = 2131231524;
  public static final int m3_tabs_transparent_background = 2131231525;
  public static final int material_cursor_drawable = 2131231526;
  /**
   * Blank final set to 2131231527 in the static block. Together with material_ic_edit_black_24dp
   * at 2131231529, it interleaves with the inline values 2131231526, 2131231528 and 2131231530, so
   * the run from material_cursor_drawable through mtrl_tabs_default_indicator has no gaps.
   */
  public static final int material_ic_calendar_black_24dp;
  public static final int material_ic_clear_black_24dp = 2131231528;
  public static final int material_ic_edit_black_24dp;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231530;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231531;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231532;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231533;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231534;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231535;
  public static final int mtrl_dialog_background = 2131231536;
  /**
   * mtrl_dropdown_arrow, mtrl_ic_arrow_drop_down, mtrl_ic_cancel and
   * mtrl_navigation_bar_item_background are blank finals. Their static-block values 2131231537,
   * 2131231538, 2131231540 and 2131231542 interleave with the inline 2131231539, 2131231541 and
   * 2131231543.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down;
  public static final int mtrl_ic_arrow_drop_up = 2131231539;
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_error = 2131231541;
  public static final int mtrl_navigation_bar_item_background;
  public static final int mtrl_popupmenu_background = 2131231543;
  public static final int mtrl_popupmenu_background_overlay = 2131231544;
  public static final int mtrl_tabs_default_indicator = 2131231545;
  /**
   * Blank final receiving 2131231546, one below the 2131231547 of notification_action_background.
   * This keeps the run consecutive up to 2131231558.
   */
  public static final int navigation_empty_icon;
  public static final int notification_action_background = 2131231547;
  public static final int notification_bg = 2131231548;
  public static final int notification_bg_low = 2131231549;
  public static final int notification_bg_low_normal = 2131231550;
  public static final int notification_bg_low_pressed = 2131231551;
  public static final int notification_bg_normal = 2131231552;
  public static final int notification_bg_normal_pressed = 2131231553;
  public static final int notification_icon_background = 2131231554;
  public static final int notification_template_icon_bg = 2131231555;
  public static final int notification_template_icon_low_bg = 2131231556;
  public static final int notification_tile_bg = 2131231557;
  public static final int notify_panel_notification_icon_bg = 2131231558;
  /**
   * Jumps from 2131231558 to 2131231576, then to 2131231579 and 2131231580, the largest values in
   * this class.
   */
  public static final int test_custom_background = 2131231576;
  public static final int tooltip_frame_dark = 2131231579;
  public static final int tooltip_frame_light = 2131231580;

  static {
    design_password_eye = 2131231473;
    material_ic_calendar_black_24dp = 2131231527;
    material_ic_edit_black_24dp = 2131231529;
    mtrl_dropdown_arrow = 2131231537;
    mtrl_ic_arrow_drop_down = 2131231538;
    mtrl_ic_cancel = 2131231540;
    mtrl_navigation_bar_item_background = 2131231542;
    navigation_empty_icon = 2131231546;
  }
}
