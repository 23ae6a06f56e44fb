/*
 * Declares 716 named int constants and nothing else: every field is public, static and final, and
 * the values run without a gap from 2131296256 to 2131296971. Fields appear in ascending order of
 * their names, compared character by character by character code, so the all-uppercase names lead
 * and editText precedes edit_query, which precedes edittext. Each value equals 2131296256 plus the
 * field's zero-based position in that order, so a field's position and its value can each be
 * worked out from the other. Other code reads these values by name; nothing here changes or
 * computes them at run time.
 */
package app.resources;

/**
 * Only static fields are declared, so no state lives in instances and every reader sees one shared
 * set of values. The class is final, so no subclass can add names alongside these or hide one with
 * a field of the same name. Since all values are distinct, two of these fields compared with ==
 * are equal only when they are the same field.
 */
public final class ResourceIds {

  /**
   * ALT sits at position 0 and so sets the base value, 2131296256. Every later field is that base
   * plus its position: the last field, zxing_viewfinder_view at position 715, gets 2131296256 +
   * 715 = 2131296971.
   */
  public static final int ALT = 2131296256;

  /**
   * CTRL is base + 1. As a constant variable it can serve as a case label in a switch on an int,
   * and because no two fields share a value, a switch listing several of these names cannot end up
   * with duplicate labels.
   */
  public static final int CTRL = 2131296257;

  /**
   * The six all-uppercase names come first because in character-code order 'A' to 'Z' (65 to 90)
   * sort below 'a' to 'z' (97 to 122); FUNCTION, at position 2, takes 2131296258.
   */
  public static final int FUNCTION = 2131296258;

  public static final int META = 2131296259;

  /**
   * SHIFT, base + 4 = 2131296260, follows META because 'M' (77) sorts below 'S' (83), and precedes
   * SYM because at the second character 'H' (72) is below 'Y' (89).
   */
  public static final int SHIFT = 2131296260;

  /**
   * SYM closes the uppercase run at position 5, value 2131296261. A class that names
   * ResourceIds.SYM holds 2131296261 in its own code once built, as Java does for any constant
   * variable, so renumbering a field here reaches such code only after that code is rebuilt.
   */
  public static final int SYM = 2131296261;

  /**
   * The switch from uppercase to lowercase names leaves no gap: about_company is position 6, value
   * 2131296262, exactly one above SYM.
   */
  public static final int about_company = 2131296262;

  public static final int about_top = 2131296263;

  /**
   * accessibility_action_clickable_span precedes every accessibility_custom_action_ field because,
   * after the shared accessibility_ prefix, the names first differ at 'a' versus 'c'.
   */
  public static final int accessibility_action_clickable_span = 2131296264;

  /**
   * The 32 fields accessibility_custom_action_0 to _31 are ordered by their suffix as text, not as
   * a number: _0, _1, _10 through _19, _2, _20 through _29, _3, _30, _31, then _4 to _9. So _0 is
   * 2131296265 and _1 is 2131296266, but _10 is 2131296267, and a value cannot be found by adding
   * the suffix to the value of _0.
   */
  public static final int accessibility_custom_action_0 = 2131296265;

  public static final int accessibility_custom_action_1 = 2131296266;

  public static final int accessibility_custom_action_10 = 2131296267;

  public static final int accessibility_custom_action_11 = 2131296268;

  public static final int accessibility_custom_action_12 = 2131296269;

  public static final int accessibility_custom_action_13 = 2131296270;

  public static final int accessibility_custom_action_14 = 2131296271;

  public static final int accessibility_custom_action_15 = 2131296272;

  public static final int accessibility_custom_action_16 = 2131296273;

  public static final int accessibility_custom_action_17 = 2131296274;

  public static final int accessibility_custom_action_18 = 2131296275;

  public static final int accessibility_custom_action_19 = 2131296276;

  /**
   * Suffix _2 lands at position 21, value 2131296277, which is 11 above _1 (2131296266) because
   * the ten fields _10 to _19 sit between them in text order.
   */
  public static final int accessibility_custom_action_2 = 2131296277;

  public static final int accessibility_custom_action_20 = 2131296278;

  public static final int accessibility_custom_action_21 = 2131296279;

  public static final int accessibility_custom_action_22 = 2131296280;

  public static final int accessibility_custom_action_23 = 2131296281;

  public static final int accessibility_custom_action_24 = 2131296282;

  public static final int accessibility_custom_action_25 = 2131296283;

  public static final int accessibility_custom_action_26 = 2131296284;

  public static final int accessibility_custom_action_27 = 2131296285;

  public static final int accessibility_custom_action_28 = 2131296286;

  public static final int accessibility_custom_action_29 = 2131296287;

  /**
   * Suffix _3 is 2131296288; _30 and _31 follow it before _4, which is why _4 below is 2131296291,
   * three above rather than one.
   */
  public static final int accessibility_custom_action_3 = 2131296288;

  public static final int accessibility_custom_action_30 = 2131296289;

  public static final int accessibility_custom_action_31 = 2131296290;

  public static final int accessibility_custom_action_4 = 2131296291;

  public static final int accessibility_custom_action_5 = 2131296292;

  public static final int accessibility_custom_action_6 = 2131296293;

  public static final int accessibility_custom_action_7 = 2131296294;

  public static final int accessibility_custom_action_8 = 2131296295;

  /**
   * Suffix _9 ends the numbered group at 2131296296; the next name, action0, gets 2131296297 since
   * accessibility and action first differ at the third character, 'c' (99) against 't' (116).
   */
  public static final int accessibility_custom_action_9 = 2131296296;

  /**
   * action0 precedes action_bar and the other action_ names because the digit '0' (48) sorts below
   * the underscore (95).
   */
  public static final int action0 = 2131296297;

  public static final int action_bar = 2131296298;

  public static final int action_bar_activity_content = 2131296299;

  public static final int action_bar_container = 2131296300;

  public static final int action_bar_root = 2131296301;

  public static final int action_bar_spinner = 2131296302;

  public static final int action_bar_subtitle = 2131296303;

  public static final int action_bar_title = 2131296304;

  public static final int action_container = 2131296305;

  public static final int action_context_bar = 2131296306;

  public static final int action_divider = 2131296307;

  public static final int action_image = 2131296308;

  public static final int action_menu_divider = 2131296309;

  public static final int action_menu_presenter = 2131296310;

  public static final int action_mode_bar = 2131296311;

  public static final int action_mode_bar_stub = 2131296312;

  public static final int action_mode_close_button = 2131296313;

  public static final int action_text = 2131296314;

  /**
   * actions, 2131296315, comes after the 18 names from action0 to action_text because both '0'
   * (48) and '_' (95) sort below 's' (115).
   */
  public static final int actions = 2131296315;

  public static final int activity_chooser_view_content = 2131296316;

  /**
   * add at 2131296317 precedes addOrRemove at 2131296318: when one name is a prefix of another,
   * the shorter one sorts first and the longer one takes the next value.
   */
  public static final int add = 2131296317;

  public static final int addOrRemove = 2131296318;

  public static final int agree = 2131296319;

  public static final int album_cover = 2131296320;

  public static final int album_media_count = 2131296321;

  public static final int album_name = 2131296322;

  /**
   * alertTitle follows album_name since after the shared 'al' the letters 'b' (98) and 'e' (101)
   * decide; the uppercase T plays no part in this comparison.
   */
  public static final int alertTitle = 2131296323;

  public static final int all = 2131296324;

  public static final int always = 2131296325;

  public static final int arrow = 2131296326;

  public static final int arrow_down = 2131296327;

  public static final int arrow_up = 2131296328;

  public static final int async = 2131296329;

  public static final int attach_read = 2131296330;

  public static final int attach_read2 = 2131296331;

  public static final int attend = 2131296332;

  public static final int auto = 2131296333;

  public static final int back = 2131296334;

  public static final int barrier = 2131296335;

  public static final int baseline = 2131296336;

  public static final int beginning = 2131296337;

  public static final int beizhu = 2131296338;

  public static final int blocking = 2131296339;

  public static final int both = 2131296340;

  public static final int bottom = 2131296341;

  public static final int bottom_footer = 2131296342;

  public static final int bottom_layout = 2131296343;

  public static final int bottom_toolbar = 2131296344;

  public static final int box = 2131296345;

  /**
   * btnCancel precedes btnSubmit because the first differing characters are 'C' (67) and 'S' (83);
   * letter case only matters at the position where two names first differ.
   */
  public static final int btnCancel = 2131296346;

  public static final int btnSubmit = 2131296347;

  public static final int buttonPanel = 2131296348;

  public static final int button_apply = 2131296349;

  public static final int button_back = 2131296350;

  public static final int button_preview = 2131296351;

  public static final int calendar_days_header = 2131296352;

  public static final int cancel = 2131296353;

  public static final int cancel_action = 2131296354;

  public static final int cancel_button = 2131296355;

  /**
   * center, centerCrop, center_horizontal and center_vertical take 2131296356 to 2131296359 in
   * that order: after the common prefix, end of name sorts first, then 'C' (67), then '_' (95).
   */
  public static final int center = 2131296356;

  public static final int centerCrop = 2131296357;

  public static final int center_horizontal = 2131296358;

  public static final int center_vertical = 2131296359;

  public static final int chains = 2131296360;

  public static final int changePass = 2131296361;

  public static final int checkUpdate = 2131296362;

  /**
   * check_view (2131296363) sits between checkUpdate (2131296362) and checkbox (2131296364)
   * because 'U' (85) is below '_' (95), which is below 'b' (98).
   */
  public static final int check_view = 2131296363;

  public static final int checkbox = 2131296364;

  public static final int checked = 2131296365;

  public static final int chip = 2131296366;

  public static final int chip_group = 2131296367;

  public static final int chronometer = 2131296368;

  public static final int clear = 2131296369;

  public static final int clear_text = 2131296370;

  public static final int clear_username = 2131296371;

  public static final int clip_horizontal = 2131296372;

  public static final int clip_vertical = 2131296373;

  public static final int close = 2131296374;

  public static final int collapseActionView = 2131296375;

  public static final int color_container = 2131296376;

  public static final int column = 2131296377;

  public static final int column_reverse = 2131296378;

  public static final int comment = 2131296379;

  public static final int commit = 2131296380;

  public static final int commonEnterRoot = 2131296381;

  public static final int condition = 2131296382;

  public static final int confirm = 2131296383;

  public static final int confirm_button = 2131296384;

  public static final int confirm_edittext = 2131296385;

  public static final int confirm_key = 2131296386;

  public static final int contact_header = 2131296387;

  public static final int contact_indicator = 2131296388;

  public static final int contact_tabbar = 2131296389;

  public static final int contact_top = 2131296390;

  public static final int container = 2131296391;

  public static final int content = 2131296392;

  public static final int contentPanel = 2131296393;

  public static final int content_container = 2131296394;

  public static final int content_edit = 2131296395;

  public static final int control = 2131296396;

  public static final int coordinator = 2131296397;

  public static final int createUnitName = 2131296398;

  /**
   * created follows createUnitName because 'U' (85) sorts below 'd' (100), even though an order
   * that ignored case would put d first.
   */
  public static final int created = 2131296399;

  public static final int custom = 2131296400;

  public static final int customPanel = 2131296401;

  public static final int cut = 2131296402;

  /**
   * The five cv_ fields take consecutive values 2131296403 to 2131296407, ordered by the text
   * after the prefix: black, blue, green, red, yellow.
   */
  public static final int cv_black = 2131296403;

  public static final int cv_blue = 2131296404;

  public static final int cv_green = 2131296405;

  public static final int cv_red = 2131296406;

  public static final int cv_yellow = 2131296407;

  public static final int date_picker_actions = 2131296408;

  public static final int datetime = 2131296409;

  public static final int day = 2131296410;

  public static final int dbName = 2131296411;

  public static final int dbTaskName = 2131296412;

  public static final int decor_content_parent = 2131296413;

  public static final int default_activity_button = 2131296414;

  public static final int delete = 2131296415;

  public static final int design_bottom_sheet = 2131296416;

  public static final int design_menu_item_action_area = 2131296417;

  public static final int design_menu_item_action_area_stub = 2131296418;

  public static final int design_menu_item_text = 2131296419;

  public static final int design_navigation_view = 2131296420;

  public static final int dialog_button = 2131296421;

  public static final int dialog_progress_title = 2131296422;

  public static final int dimensions = 2131296423;

  public static final int direct = 2131296424;

  /**
   * disableHome precedes disagree: the two names first differ at the fifth character, 'b' (98)
   * against 'g' (103).
   */
  public static final int disableHome = 2131296425;

  public static final int disagree = 2131296426;

  /**
   * doc_View (2131296427) precedes doc_switch (2131296428) because 'V' (86) sorts below 's' (115).
   */
  public static final int doc_View = 2131296427;

  public static final int doc_switch = 2131296428;

  public static final int done = 2131296429;

  public static final int drawview = 2131296430;

  public static final int dropdown_menu = 2131296431;

  public static final int edge = 2131296432;

  public static final int edge_email = 2131296433;

  public static final int edit = 2131296434;

  /**
   * editText (2131296435), edit_query (2131296436) and edittext (2131296437) are three distinct
   * fields: Java names are case-sensitive, so editText and edittext do not clash, and their order
   * follows 'T' (84) < '_' (95) < 't' (116).
   */
  public static final int editText = 2131296435;

  public static final int edit_query = 2131296436;

  public static final int edittext = 2131296437;

  public static final int email_image = 2131296438;

  public static final int email_image_layout = 2131296439;

  public static final int email_layout = 2131296440;

  /**
   * emptyView at 2131296441 and empty_view at 2131296444 are separate constants with separate
   * values; empty_detail and empty_text sit between them because 'V' (86) sorts below '_' (95).
   */
  public static final int emptyView = 2131296441;

  public static final int empty_detail = 2131296442;

  public static final int empty_text = 2131296443;

  public static final int empty_view = 2131296444;

  /**
   * The names that extend empty_view with a further underscore part run from 2131296445 to
   * 2131296449, each placed after empty_view because a name sorts after its own prefix.
   */
  public static final int empty_view_button = 2131296445;

  public static final int empty_view_content = 2131296446;

  public static final int empty_view_detail = 2131296447;

  public static final int empty_view_loading = 2131296448;

  public static final int empty_view_title = 2131296449;

  public static final int end = 2131296450;

  public static final int end_arrow = 2131296451;

  public static final int end_key = 2131296452;

  public static final int end_layout = 2131296453;

  public static final int end_padder = 2131296454;

  public static final int end_value = 2131296455;

  public static final int enterAlways = 2131296456;

  public static final int enterAlwaysCollapsed = 2131296457;

  public static final int et_password = 2131296458;

  public static final int et_username = 2131296459;

  public static final int et_view = 2131296460;

  public static final int exitUntilCollapsed = 2131296461;

  /**
   * expand_activities_button precedes expanded_menu since at the seventh character '_' (95) is
   * below 'e' (101).
   */
  public static final int expand_activities_button = 2131296462;

  public static final int expanded_menu = 2131296463;

  public static final int face_rect_view = 2131296464;

  public static final int fade = 2131296465;

  /**
   * The three fastadapter_ names take 2131296466 to 2131296468: expandable sorts before item on
   * 'e' against 'i', and fastadapter_item precedes fastadapter_item_adapter as its prefix.
   */
  public static final int fastadapter_expandable_item_id = 2131296466;

  public static final int fastadapter_item = 2131296467;

  public static final int fastadapter_item_adapter = 2131296468;

  public static final int feedback = 2131296469;

  public static final int feedback_btn = 2131296470;

  public static final int file_header = 2131296471;

  public static final int file_recyclerView = 2131296472;

  public static final int files = 2131296473;

  public static final int files_empty_view = 2131296474;

  public static final int fill = 2131296475;

  public static final int fill_horizontal = 2131296476;

  public static final int fill_vertical = 2131296477;

  public static final int filled = 2131296478;

  public static final int filter_chip = 2131296479;

  public static final int finger_layout = 2131296480;

  public static final int finger_login_tips = 2131296481;

  public static final int finger_switch = 2131296482;

  public static final int finger_tips = 2131296483;

  public static final int finish = 2131296484;

  public static final int finish_empty = 2131296485;

  public static final int finish_more = 2131296486;

  public static final int finish_textView = 2131296487;

  public static final int finishdoc_recyclerView = 2131296488;

  /**
   * fitCenter, fitToContents and fitXY take 2131296489 to 2131296491 by their capitals C, T and X;
   * fixed follows at 2131296492 because 't' (116) is below 'x' (120).
   */
  public static final int fitCenter = 2131296489;

  public static final int fitToContents = 2131296490;

  public static final int fitXY = 2131296491;

  public static final int fixed = 2131296492;

  public static final int flex_end = 2131296493;

  public static final int flex_start = 2131296494;

  public static final int forever = 2131296495;

  public static final int form_title = 2131296496;

  public static final int forward = 2131296497;

  public static final int fragment_container = 2131296498;

  public static final int from = 2131296499;

  public static final int ghost_view = 2131296500;

  public static final int gif = 2131296501;

  public static final int glide_custom_view_target_tag = 2131296502;

  public static final int gone = 2131296503;

  public static final int green = 2131296504;

  public static final int group_divider = 2131296505;

  public static final int groups = 2131296506;

  public static final int handleContent = 2131296507;

  public static final int has_new = 2131296508;

  public static final int header = 2131296509;

  public static final int header_layout = 2131296510;

  public static final int header_title = 2131296511;

  public static final int hideable = 2131296512;

  public static final int hint = 2131296513;

  public static final int home = 2131296514;

  public static final int homeAsUp = 2131296515;

  public static final int home_recyclerView = 2131296516;

  public static final int home_search = 2131296517;

  public static final int horizontal = 2131296518;

  public static final int hour = 2131296519;

  public static final int ic_approval_empty = 2131296520;

  public static final int ic_file_empty = 2131296521;

  public static final int ic_notice_empty = 2131296522;

  public static final int icon = 2131296523;

  public static final int icon_group = 2131296524;

  public static final int icon_image = 2131296525;

  public static final int icon_name = 2131296526;

  public static final int id_progress = 2131296527;

  public static final int ifRoom = 2131296528;

  public static final int image = 2131296529;

  public static final int imageView = 2131296530;

  public static final int image_layout = 2131296531;

  public static final int image_view = 2131296532;

  public static final int indicator_container = 2131296533;

  public static final int indicator_scrollview = 2131296534;

  public static final int info = 2131296535;

  public static final int invalid = 2131296536;

  public static final int invisible = 2131296537;

  public static final int isNoticed = 2131296538;

  public static final int isPublic = 2131296539;

  public static final int italic = 2131296540;

  public static final int item_doc_detail_file = 2131296541;

  public static final int item_image_layout = 2131296542;

  public static final int item_issue_things = 2131296543;

  public static final int item_meeting_feed_user = 2131296544;

  public static final int item_meeting_sign_condition = 2131296545;

  public static final int item_meeting_sign_condition_header = 2131296546;

  public static final int item_recyclerView = 2131296547;

  public static final int item_touch_helper_previous_elevation = 2131296548;

  public static final int item_type_meeting_detail_info = 2131296549;

  public static final int item_type_meeting_detail_info_vertical = 2131296550;

  public static final int item_type_metting = 2131296551;

  public static final int item_type_metting_header = 2131296552;

  public static final int item_type_metting_section_header = 2131296553;

  /**
   * iv_file_check and the other iv_ names follow every item_ name because 't' (116) is below 'v'
   * (118) at the second character; job comes right after them at 2131296557.
   */
  public static final int iv_file_check = 2131296554;

  public static final int iv_file_icon = 2131296555;

  public static final int iv_icon = 2131296556;

  public static final int job = 2131296557;

  public static final int key = 2131296558;

  public static final int labeled = 2131296559;

  public static final int large = 2131296560;

  public static final int largeLabel = 2131296561;

  public static final int leadUnitName = 2131296562;

  public static final int left = 2131296563;

  public static final int limitDate = 2131296564;

  public static final int line = 2131296565;

  public static final int line1 = 2131296566;

  public static final int line2 = 2131296567;

  public static final int line3 = 2131296568;

  public static final int line_bottom = 2131296569;

  public static final int line_top = 2131296570;

  public static final int listMode = 2131296571;

  public static final int list_item = 2131296572;

  public static final int ll = 2131296573;

  public static final int ll_01 = 2131296574;

  public static final int loading_gif = 2131296575;

  public static final int login_finger = 2131296576;

  /**
   * mWebView (2131296577) falls between login_finger (2131296576) and masked (2131296578): its 'W'
   * (87) is below 'a' (97), so it leads the names that begin with m.
   */
  public static final int mWebView = 2131296577;

  public static final int masked = 2131296578;

  public static final int media_actions = 2131296579;

  public static final int media_thumbnail = 2131296580;

  public static final int meeting_info_footer = 2131296581;

  public static final int menu_layout = 2131296582;

  public static final int message = 2131296583;

  public static final int message_image = 2131296584;

  public static final int message_image_layout = 2131296585;

  public static final int message_layout = 2131296586;

  public static final int message_switch = 2131296587;

  public static final int middle = 2131296588;

  public static final int min = 2131296589;

  public static final int mini = 2131296590;

  public static final int month = 2131296591;

  public static final int month_bar = 2131296592;

  public static final int month_drop_select = 2131296593;

  public static final int month_grid = 2131296594;

  public static final int month_next = 2131296595;

  public static final int month_pager = 2131296596;

  public static final int month_previous = 2131296597;

  public static final int more = 2131296598;

  public static final int more_icon = 2131296599;

  public static final int more_layout = 2131296600;

  /**
   * The seven mtrl_ names take 2131296601 to 2131296607 with no other name between them.
   */
  public static final int mtrl_calendar_frame = 2131296601;

  public static final int mtrl_card_checked_layer_id = 2131296602;

  public static final int mtrl_child_content_container = 2131296603;

  public static final int mtrl_internal_children_alpha_tag = 2131296604;

  public static final int mtrl_picker_header = 2131296605;

  public static final int mtrl_picker_header_text = 2131296606;

  public static final int mtrl_picker_title_text = 2131296607;

  public static final int multiply = 2131296608;

  /**
   * name, name2 and name_edittext take 2131296609 to 2131296611; the digit '2' (50) sorts below
   * '_' (95).
   */
  public static final int name = 2131296609;

  public static final int name2 = 2131296610;

  public static final int name_edittext = 2131296611;

  public static final int name_key = 2131296612;

  public static final int name_layout = 2131296613;

  public static final int nav_back = 2131296614;

  public static final int nav_back_tv = 2131296615;

  public static final int nav_cancel = 2131296616;

  public static final int nav_edit = 2131296617;

  public static final int nav_increase = 2131296618;

  public static final int nav_message = 2131296619;

  public static final int nav_message_layout = 2131296620;

  public static final int nav_search = 2131296621;

  public static final int navigation = 2131296622;

  public static final int navigation_dashboard = 2131296623;

  public static final int navigation_header_container = 2131296624;

  public static final int navigation_home = 2131296625;

  public static final int navigation_notifications = 2131296626;

  public static final int nestScrollView = 2131296627;

  public static final int never = 2131296628;

  public static final int new_edittext = 2131296629;

  public static final int new_key = 2131296630;

  public static final int new_layout = 2131296631;

  public static final int next = 2131296632;

  public static final int night = 2131296633;

  /**
   * noScroll precedes noice and none since at the third character 'S' (83) is below both 'i' (105)
   * and 'n' (110).
   */
  public static final int noScroll = 2131296634;

  public static final int noice = 2131296635;

  public static final int none = 2131296636;

  public static final int normal = 2131296637;

  public static final int notattend = 2131296638;

  public static final int notification_background = 2131296639;

  public static final int notification_main_column = 2131296640;

  public static final int notification_main_column_container = 2131296641;

  public static final int nowrap = 2131296642;

  public static final int number = 2131296643;

  public static final int off = 2131296644;

  public static final int old_content = 2131296645;

  public static final int old_content_edit = 2131296646;

  public static final int old_edittext = 2131296647;

  public static final int old_email = 2131296648;

  public static final int old_key = 2131296649;

  public static final int old_layout = 2131296650;

  public static final int on = 2131296651;

  /**
   * options1 to options3 (2131296652 to 2131296654) precede optionspicker because digits sort
   * below 'p' (112).
   */
  public static final int options1 = 2131296652;

  public static final int options2 = 2131296653;

  public static final int options3 = 2131296654;

  public static final int optionspicker = 2131296655;

  /**
   * oragn_key and oragn_value precede organName because the names first differ at the third
   * character, 'a' (97) against 'g' (103).
   */
  public static final int oragn_key = 2131296656;

  public static final int oragn_value = 2131296657;

  public static final int organName = 2131296658;

  public static final int organTreeView = 2131296659;

  public static final int organ_layout = 2131296660;

  public static final int original = 2131296661;

  public static final int originalLayout = 2131296662;

  public static final int other_login = 2131296663;

  public static final int other_login_layout = 2131296664;

  public static final int outline = 2131296665;

  public static final int outmost_container = 2131296666;

  public static final int packed = 2131296667;

  public static final int pager = 2131296668;

  public static final int parallax = 2131296669;

  public static final int parent = 2131296670;

  public static final int parentPanel = 2131296671;

  public static final int parent_matrix = 2131296672;

  /**
   * partment (2131296673) precedes password (2131296674): the third characters 'r' (114) and 's'
   * (115) decide.
   */
  public static final int partment = 2131296673;

  public static final int password = 2131296674;

  public static final int password_edit = 2131296675;

  public static final int password_layout = 2131296676;

  public static final int password_toggle = 2131296677;

  public static final int peekHeight = 2131296678;

  public static final int people_select = 2131296679;

  public static final int percent = 2131296680;

  public static final int person = 2131296681;

  public static final int personName = 2131296682;

  public static final int person_key = 2131296683;

  public static final int person_layout = 2131296684;

  public static final int person_value = 2131296685;

  /**
   * persons follows person_value (2131296685) at 2131296686 because '_' (95) is below 's' (115).
   */
  public static final int persons = 2131296686;

  public static final int phone = 2131296687;

  public static final int phone_image = 2131296688;

  public static final int phone_image_layout = 2131296689;

  public static final int phone_layout = 2131296690;

  public static final int pick_file = 2131296691;

  public static final int pick_image = 2131296692;

  public static final int picture = 2131296693;

  public static final int pin = 2131296694;

  public static final int point = 2131296695;

  public static final int preview = 2131296696;

  public static final int previewView = 2131296697;

  public static final int progress = 2131296698;

  public static final int progressBar = 2131296699;

  public static final int progress_circular = 2131296700;

  public static final int progress_horizontal = 2131296701;

  public static final int progress_number = 2131296702;

  public static final int progress_percent = 2131296703;

  public static final int progress_text = 2131296704;

  public static final int published = 2131296705;

  public static final int qcode = 2131296706;

  public static final int radio = 2131296707;

  public static final int radioGroup = 2131296708;

  public static final int reason = 2131296709;

  public static final int reason_edittext = 2131296710;

  public static final int reason_number = 2131296711;

  public static final int recall = 2131296712;

  public static final int receive_key = 2131296713;

  public static final int receive_value = 2131296714;

  public static final int record_content = 2131296715;

  public static final int record_name = 2131296716;

  public static final int record_time = 2131296717;

  public static final int record_title = 2131296718;

  /**
   * recyclerView, recycler_container, recyclerview, recyclerview1 and recyclerview2 hold
   * 2131296719 to 2131296723; the order is 'V' (86), '_' (95), then 'v' (118), with the
   * digit-suffixed names after the bare one.
   */
  public static final int recyclerView = 2131296719;

  public static final int recycler_container = 2131296720;

  public static final int recyclerview = 2131296721;

  public static final int recyclerview1 = 2131296722;

  public static final int recyclerview2 = 2131296723;

  public static final int refresh_layout = 2131296724;

  public static final int register = 2131296725;

  public static final int rememberPassword = 2131296726;

  public static final int remove = 2131296727;

  public static final int reply = 2131296728;

  public static final int right = 2131296729;

  public static final int right_icon = 2131296730;

  public static final int right_side = 2131296731;

  public static final int right_tv = 2131296732;

  public static final int root = 2131296733;

  public static final int rootview = 2131296734;

  public static final int rounded = 2131296735;

  public static final int row = 2131296736;

  public static final int row_reverse = 2131296737;

  public static final int rv_approval = 2131296738;

  public static final int rv_file = 2131296739;

  public static final int rv_notice = 2131296740;

  public static final int rv_topbar = 2131296741;

  public static final int save = 2131296742;

  public static final int save_image_matrix = 2131296743;

  public static final int save_non_transition_alpha = 2131296744;

  public static final int save_scale_type = 2131296745;

  public static final int scale = 2131296746;

  public static final int screen = 2131296747;

  public static final int scroll = 2131296748;

  /**
   * scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollable run from 2131296749 to
   * 2131296752: 'D' (68) < 'U' (85) orders the first pair, then 'I' (73) < 'V' (86) < 'a' (97).
   */
  public static final int scrollIndicatorDown = 2131296749;

  public static final int scrollIndicatorUp = 2131296750;

  public static final int scrollView = 2131296751;

  public static final int scrollable = 2131296752;

  /**
   * The eleven search_ names run from 2131296753 to 2131296763 with no other name between them.
   */
  public static final int search_badge = 2131296753;

  public static final int search_bar = 2131296754;

  public static final int search_button = 2131296755;

  public static final int search_close_btn = 2131296756;

  public static final int search_edit_frame = 2131296757;

  public static final int search_go_btn = 2131296758;

  public static final int search_layout = 2131296759;

  public static final int search_mag_icon = 2131296760;

  public static final int search_plate = 2131296761;

  public static final int search_src_text = 2131296762;

  public static final int search_voice_btn = 2131296763;

  public static final int second = 2131296764;

  public static final int section_title = 2131296765;

  public static final int segment = 2131296766;

  public static final int segment_layout = 2131296767;

  /**
   * selectAll, select_dialog_listview, selected and selected_album take 2131296768 to 2131296771,
   * following 'A' (65) < '_' (95) < 'e' (101).
   */
  public static final int selectAll = 2131296768;

  public static final int select_dialog_listview = 2131296769;

  public static final int selected = 2131296770;

  public static final int selected_album = 2131296771;

  public static final int send = 2131296772;

  public static final int sendText = 2131296773;

  public static final int send_from = 2131296774;

  public static final int send_key = 2131296775;

  public static final int send_time = 2131296776;

  public static final int send_value = 2131296777;

  public static final int setting_container = 2131296778;

  public static final int share = 2131296779;

  public static final int shareName = 2131296780;

  public static final int shareTo = 2131296781;

  public static final int shortcut = 2131296782;

  public static final int showCustom = 2131296783;

  public static final int showHome = 2131296784;

  public static final int showTitle = 2131296785;

  public static final int show_pass = 2131296786;

  public static final int sign = 2131296787;

  public static final int signImage = 2131296788;

  public static final int signPic = 2131296789;

  public static final int sign_guide = 2131296790;

  public static final int sign_guide_hand = 2131296791;

  public static final int sign_guide_hand_img = 2131296792;

  public static final int sign_guide_hand_text = 2131296793;

  public static final int sign_guide_pen = 2131296794;

  public static final int sign_guide_pen_img = 2131296795;

  public static final int sign_guide_pen_text = 2131296796;

  public static final int sign_rv = 2131296797;

  /**
   * signature (2131296798) comes after sign_rv and every other sign_ name because '_' (95) is
   * below 'a' (97).
   */
  public static final int signature = 2131296798;

  public static final int size = 2131296799;

  public static final int size_container = 2131296800;

  public static final int skip = 2131296801;

  public static final int skipCollapsed = 2131296802;

  public static final int slide = 2131296803;

  public static final int small = 2131296804;

  public static final int smallLabel = 2131296805;

  public static final int snackbar_action = 2131296806;

  public static final int snackbar_text = 2131296807;

  public static final int snap = 2131296808;

  public static final int snapMargins = 2131296809;

  public static final int space_around = 2131296810;

  public static final int space_between = 2131296811;

  public static final int space_evenly = 2131296812;

  /**
   * spacer follows space_around, space_between and space_evenly since '_' (95) sorts below 'r'
   * (114).
   */
  public static final int spacer = 2131296813;

  public static final int splash_bottom = 2131296814;

  public static final int splash_center = 2131296815;

  public static final int splash_logo = 2131296816;

  public static final int split_action_bar = 2131296817;

  public static final int spread = 2131296818;

  public static final int spread_inside = 2131296819;

  public static final int src_atop = 2131296820;

  public static final int src_in = 2131296821;

  public static final int src_over = 2131296822;

  public static final int standard = 2131296823;

  public static final int start = 2131296824;

  public static final int start_arrow = 2131296825;

  public static final int start_key = 2131296826;

  public static final int start_layout = 2131296827;

  public static final int start_value = 2131296828;

  public static final int status = 2131296829;

  public static final int status_bar_latest_event_content = 2131296830;

  public static final int step = 2131296831;

  public static final int stretch = 2131296832;

  public static final int submenuarrow = 2131296833;

  public static final int submit_area = 2131296834;

  public static final int swipe = 2131296835;

  public static final int tabMode = 2131296836;

  public static final int tablayout = 2131296837;

  /**
   * tag at 2131296838 is followed by the nine tag_ names, 2131296839 to 2131296847, each sorting
   * after tag as its prefix.
   */
  public static final int tag = 2131296838;

  public static final int tag_accessibility_actions = 2131296839;

  public static final int tag_accessibility_clickable_spans = 2131296840;

  public static final int tag_accessibility_heading = 2131296841;

  public static final int tag_accessibility_pane_title = 2131296842;

  public static final int tag_layout = 2131296843;

  public static final int tag_screen_reader_focusable = 2131296844;

  public static final int tag_transition_group = 2131296845;

  public static final int tag_unhandled_key_event_manager = 2131296846;

  public static final int tag_unhandled_key_listeners = 2131296847;

  /**
   * The camel-case names taskClass to taskStatus (2131296848 to 2131296855) precede task_list_btn
   * because every uppercase letter sorts below '_' (95).
   */
  public static final int taskClass = 2131296848;

  public static final int taskEndDate = 2131296849;

  public static final int taskItemContent = 2131296850;

  public static final int taskName = 2131296851;

  public static final int taskNums = 2131296852;

  public static final int taskOverDate = 2131296853;

  public static final int taskStartDate = 2131296854;

  public static final int taskStatus = 2131296855;

  public static final int task_list_btn = 2131296856;

  public static final int task_list_btn_ll = 2131296857;

  /**
   * text, text2, textEnd, textSpacerNoButtons, textSpacerNoTitle, textStart and textView come
   * before the text_ names, which come before the textinput_ names, following end of name < '2'
   * (50) < uppercase letters < '_' (95) < 'i' (105).
   */
  public static final int text = 2131296858;

  public static final int text2 = 2131296859;

  public static final int textEnd = 2131296860;

  public static final int textSpacerNoButtons = 2131296861;

  public static final int textSpacerNoTitle = 2131296862;

  public static final int textStart = 2131296863;

  public static final int textView = 2131296864;

  public static final int text_color_group = 2131296865;

  public static final int text_input_end_icon = 2131296866;

  public static final int text_input_start_icon = 2131296867;

  public static final int textinput_counter = 2131296868;

  public static final int textinput_error = 2131296869;

  public static final int textinput_helper_text = 2131296870;

  public static final int texture = 2131296871;

  public static final int texture_preview = 2131296872;

  public static final int time = 2131296873;

  public static final int time_key = 2131296874;

  public static final int time_layout = 2131296875;

  public static final int time_value = 2131296876;

  public static final int timepicker = 2131296877;

  public static final int tips = 2131296878;

  /**
   * title at 2131296879 leads its group; titleDividerNoCustom precedes title_edittext and the
   * other title_ names because 'D' (68) sorts below '_' (95).
   */
  public static final int title = 2131296879;

  public static final int titleDividerNoCustom = 2131296880;

  public static final int title_edittext = 2131296881;

  public static final int title_key = 2131296882;

  public static final int title_layout = 2131296883;

  public static final int title_template = 2131296884;

  public static final int title_value = 2131296885;

  public static final int toolbar = 2131296886;

  public static final int toolbar_layout = 2131296887;

  public static final int toolbar_title = 2131296888;

  /**
   * top (2131296889), topPanel (2131296890) and top_header (2131296891) follow the same pattern:
   * bare name, then uppercase continuation, then underscore continuation.
   */
  public static final int top = 2131296889;

  public static final int topPanel = 2131296890;

  public static final int top_header = 2131296891;

  public static final int top_layout = 2131296892;

  public static final int top_tips = 2131296893;

  public static final int top_tips_tv = 2131296894;

  public static final int top_toolbar = 2131296895;

  public static final int total_arrow = 2131296896;

  public static final int total_key = 2131296897;

  public static final int total_layout = 2131296898;

  public static final int total_value = 2131296899;

  public static final int touch_outside = 2131296900;

  public static final int transition_current_scene = 2131296901;

  public static final int transition_layout_save = 2131296902;

  public static final int transition_position = 2131296903;

  public static final int transition_scene_layoutid_cache = 2131296904;

  public static final int transition_transform = 2131296905;

  public static final int triangel = 2131296906;

  /**
   * tvTitle (2131296907) precedes the tv_ names because 'T' (84) is below '_' (95).
   */
  public static final int tvTitle = 2131296907;

  public static final int tv_approval = 2131296908;

  public static final int tv_approval_more = 2131296909;

  public static final int tv_file = 2131296910;

  public static final int tv_file_more = 2131296911;

  public static final int tv_file_name = 2131296912;

  public static final int tv_file_size = 2131296913;

  public static final int tv_file_time = 2131296914;

  public static final int tv_notice = 2131296915;

  public static final int tv_notice_more = 2131296916;

  public static final int tv_text = 2131296917;

  public static final int type_arrow = 2131296918;

  public static final int type_key = 2131296919;

  public static final int type_layout = 2131296920;

  public static final int type_value = 2131296921;

  public static final int unchecked = 2131296922;

  public static final int unfinish_empty = 2131296923;

  public static final int unfinish_more = 2131296924;

  public static final int unfinish_textView = 2131296925;

  public static final int unfinishdoc_recyclerView = 2131296926;

  public static final int uniform = 2131296927;

  public static final int unit = 2131296928;

  public static final int unitName = 2131296929;

  public static final int unlabeled = 2131296930;

  public static final int unreadPoint = 2131296931;

  public static final int up = 2131296932;

  public static final int upload = 2131296933;

  /**
   * useLogo and useVPN (2131296934, 2131296935) precede userinfo_layout since 'L' (76) and 'V'
   * (86) are below 'r' (114).
   */
  public static final int useLogo = 2131296934;

  public static final int useVPN = 2131296935;

  public static final int userinfo_layout = 2131296936;

  public static final int username_edit = 2131296937;

  public static final int username_layout = 2131296938;

  public static final int value = 2131296939;

  public static final int verify_tips = 2131296940;

  public static final int version = 2131296941;

  public static final int vertical = 2131296942;

  public static final int video_duration = 2131296943;

  public static final int video_play_button = 2131296944;

  public static final int viewPager = 2131296945;

  public static final int view_offset_helper = 2131296946;

  public static final int visible = 2131296947;

  public static final int warn = 2131296948;

  public static final int warn_tv = 2131296949;

  public static final int webView = 2131296950;

  public static final int withText = 2131296951;

  public static final int word_doc = 2131296952;

  public static final int workable_situation = 2131296953;

  public static final int workable_situation_btn = 2131296954;

  /**
   * wrap, wrap_content and wrap_reverse take 2131296955 to 2131296957, the bare name first and the
   * two extensions ordered by 'c' against 'r'.
   */
  public static final int wrap = 2131296955;

  public static final int wrap_content = 2131296956;

  public static final int wrap_reverse = 2131296957;

  /**
   * year is the last name before the zxing_ group, at position 702, value 2131296956 + 2 =
   * 2131296958.
   */
  public static final int year = 2131296958;

  /**
   * The 13 zxing_ names fill 2131296959 to 2131296971; zxing_preview_failed precedes
   * zxing_prewiew_size_ready because at the fourth character after the prefix 'v' (118) is below
   * 'w' (119).
   */
  public static final int zxing_back_button = 2131296959;

  public static final int zxing_barcode_scanner = 2131296960;

  public static final int zxing_barcode_surface = 2131296961;

  public static final int zxing_camera_closed = 2131296962;

  public static final int zxing_camera_error = 2131296963;

  public static final int zxing_decode = 2131296964;

  public static final int zxing_decode_failed = 2131296965;

  public static final int zxing_decode_succeeded = 2131296966;

  public static final int zxing_possible_result_points = 2131296967;

  public static final int zxing_preview_failed = 2131296968;

  public static final int zxing_prewiew_size_ready = 2131296969;

  public static final int zxing_status_view = 2131296970;

  /**
   * zxing_viewfinder_view is position 715 and holds the largest value, 2131296971. A field placed
   * after it under the same rule would get 2131296972, and the int range leaves 2147483647 -
   * 2131296971 = 16186676 values of room above it.
   */
  public static final int zxing_viewfinder_view = 2131296971;
}
