/*
 * Holds a flat table of int identifiers, one public static final field per name, and supplies
 * those numbers to other code without doing anything else. Most fields get their value inline,
 * which makes them compile-time constants that javac copies into each class that reads them. A
 * second group is declared with no value and assigned in the static block near the end, so those
 * values are read at run time and exist only once this class has been initialised. Nothing changes
 * after initialisation, and the private constructor stops outside code from creating instances.
 */
package com.garnorex.aichat;

/**
 * Being final, the class cannot be subclassed, and with only static members and a private
 * constructor it works as a namespace for ints. Code that needs an identifier reads a field such
 * as R$id.title directly and never holds an R$id object. The class keeps no other state, so the
 * only things to get right when editing it are the field values and the static block.
 */
public final class R$id {
  /**
   * Each field written as static final with a literal value is a constant variable under the Java
   * language rules. The compiler copies the literal, here 2131296258, into every class that reads
   * BOTTOM_END. Changing the number in this class therefore has no effect on callers until they
   * are recompiled. Reading a field like this one also does not load or initialise R$id, because
   * the caller's bytecode no longer refers to the field at run time.
   */
  public static final int BOTTOM_END = 2131296258;
  
  public static final int BOTTOM_START = 2131296259;
  
  public static final int BTT = 2131296260;
  
  /**
   * Values are not contiguous, so one identifier can never be derived from another by adding an
   * offset. BTT is 2131296260 and ChasingDots is 2131296266, and no field in this class holds any
   * of the five numbers between them. Code that walks a range of these values, or stores them in
   * an array indexed by value minus a base, would hit those unused numbers and must not assume
   * that every step lands on a declared field.
   */
  public static final int ChasingDots = 2131296266;
  
  public static final int Circle = 2131296267;
  
  public static final int CubeGrid = 2131296268;
  
  public static final int DoubleBounce = 2131296269;
  
  public static final int FadingCircle = 2131296271;
  
  public static final int FoldingCube = 2131296274;
  
  public static final int LTR = 2131296275;
  
  public static final int MultiplePulse = 2131296278;
  
  public static final int MultiplePulseRing = 2131296279;
  
  public static final int NO_DEBUG = 2131296280;
  
  public static final int Pulse = 2131296281;
  
  public static final int PulseRing = 2131296282;
  
  public static final int RTL = 2131296283;
  
  public static final int RotatingCircle = 2131296284;
  
  public static final int RotatingPlane = 2131296285;
  
  public static final int SHOW_ALL = 2131296287;
  
  public static final int SHOW_PATH = 2131296288;
  
  public static final int SHOW_PROGRESS = 2131296289;
  
  public static final int TOP_END = 2131296294;
  
  public static final int TOP_START = 2131296295;
  
  public static final int TTB = 2131296296;
  
  public static final int ThreeBounce = 2131296297;
  
  public static final int WanderingCubes = 2131296299;
  
  public static final int Wave = 2131296300;
  
  public static final int accelerate = 2131296301;
  
  public static final int accessibility_action_clickable_span = 2131296302;
  
  /**
   * The custom action numbering follows the text order of the names, not the numeric suffix. _0 is
   * 2131296303 and _1 is 2131296304, but the next value, 2131296305, belongs to _10, and _11 to
   * _19 then take 2131296306 to 2131296314. Code that computes an action's identifier as _0 plus
   * its index gets the wrong field for every index from 2 upward. For example, index 2 gives
   * 2131296305, which is _10, not _2.
   */
  public static final int accessibility_custom_action_0 = 2131296303;
  
  public static final int accessibility_custom_action_1 = 2131296304;
  
  public static final int accessibility_custom_action_10 = 2131296305;
  
  public static final int accessibility_custom_action_11 = 2131296306;
  
  public static final int accessibility_custom_action_12 = 2131296307;
  
  public static final int accessibility_custom_action_13 = 2131296308;
  
  public static final int accessibility_custom_action_14 = 2131296309;
  
  public static final int accessibility_custom_action_15 = 2131296310;
  
  public static final int accessibility_custom_action_16 = 2131296311;
  
  public static final int accessibility_custom_action_17 = 2131296312;
  
  public static final int accessibility_custom_action_18 = 2131296313;
  
  public static final int accessibility_custom_action_19 = 2131296314;
  
  /**
   * Following from the order above, _2 is 2131296315, one above _19 (2131296314) and one below _20
   * (2131296316). Likewise _3 is 2131296326, placed after _29, and _4 to _9 run from 2131296329 to
   * 2131296334 after _31. A loop over the 32 actions therefore has to look each one up through its
   * own field, not through arithmetic on the suffix.
   */
  public static final int accessibility_custom_action_2 = 2131296315;
  
  public static final int accessibility_custom_action_20 = 2131296316;
  
  public static final int accessibility_custom_action_21 = 2131296317;
  
  public static final int accessibility_custom_action_22 = 2131296318;
  
  public static final int accessibility_custom_action_23 = 2131296319;
  
  public static final int accessibility_custom_action_24 = 2131296320;
  
  public static final int accessibility_custom_action_25 = 2131296321;
  
  public static final int accessibility_custom_action_26 = 2131296322;
  
  public static final int accessibility_custom_action_27 = 2131296323;
  
  public static final int accessibility_custom_action_28 = 2131296324;
  
  public static final int accessibility_custom_action_29 = 2131296325;
  
  public static final int accessibility_custom_action_3 = 2131296326;
  
  public static final int accessibility_custom_action_30 = 2131296327;
  
  public static final int accessibility_custom_action_31 = 2131296328;
  
  public static final int accessibility_custom_action_4 = 2131296329;
  
  public static final int accessibility_custom_action_5 = 2131296330;
  
  public static final int accessibility_custom_action_6 = 2131296331;
  
  public static final int accessibility_custom_action_7 = 2131296332;
  
  public static final int accessibility_custom_action_8 = 2131296333;
  
  public static final int accessibility_custom_action_9 = 2131296334;
  
  public static final int action0 = 2131296335;
  
  public static final int actionBtnDivider = 2131296340;
  
  public static final int actionDown = 2131296341;
  
  public static final int actionDownUp = 2131296342;
  
  public static final int actionUp = 2131296343;
  
  public static final int action_bar = 2131296344;
  
  public static final int action_bar_activity_content = 2131296345;
  
  public static final int action_bar_container = 2131296346;
  
  public static final int action_bar_root = 2131296347;
  
  public static final int action_bar_spinner = 2131296348;
  
  public static final int action_bar_subtitle = 2131296349;
  
  public static final int action_bar_title = 2131296350;
  
  public static final int action_container = 2131296351;
  
  public static final int action_context_bar = 2131296352;
  
  public static final int action_divider = 2131296353;
  
  public static final int action_image = 2131296354;
  
  public static final int action_menu_divider = 2131296355;
  
  public static final int action_menu_presenter = 2131296356;
  
  public static final int action_mode_bar = 2131296357;
  
  public static final int action_mode_bar_stub = 2131296358;
  
  public static final int action_mode_close_button = 2131296359;
  
  public static final int action_text = 2131296362;
  
  public static final int actions = 2131296363;
  
  public static final int activity_chooser_view_content = 2131296364;
  
  public static final int add = 2131296365;
  
  /**
   * ai_chat_bottom_bg is the last inline constant before the run of fields that are assigned later
   * in the static block. Its value, 2131296371, sits right below the block's first assignment,
   * ai_chat_input_view = 2131296372. Those nine fields fill 2131296372 to 2131296380 in order, and
   * alertTitle resumes the inline constants at 2131296384.
   */
  public static final int ai_chat_bottom_bg = 2131296371;
  
  /**
   * A field declared final with no initialiser is a blank final. It must be assigned exactly once
   * in the static block, or the class fails to compile. Because it is not a constant variable,
   * callers read it at run time, and that read triggers initialisation of R$id, which runs the
   * static block once. It also cannot appear as a case label in a switch, so code that dispatches
   * on this identifier has to compare it with if statements or similar.
   */
  public static final int ai_chat_input_view;
  
  public static final int ai_chat_keyboard_icon;
  
  public static final int ai_chat_photo_take_layout;
  
  public static final int ai_chat_send_text_icon;
  
  /**
   * The name ai_chat_sepak_icon is used exactly as written. Any caller must spell it the same way,
   * or the reference will not compile. Its value, 2131296376, comes from the static block, where
   * it sits between ai_chat_send_text_icon (2131296375) and ai_image_effect_layout (2131296377).
   * Like the other blank finals it cannot be a switch case label.
   */
  public static final int ai_chat_sepak_icon;
  
  public static final int ai_image_effect_layout;
  
  public static final int ai_input_text_scale_icon;
  
  public static final int ai_keyword;
  
  public static final int ai_speak_loading_view;
  
  /**
   * alertTitle, at 2131296384, is three above ai_speak_loading_view (2131296380, set in the static
   * block). No field in this class holds 2131296381 to 2131296383. The inline constants and the
   * statically assigned fields therefore share one rising sequence of numbers, even though they
   * are set in two different places in the source.
   */
  public static final int alertTitle = 2131296384;
  
  public static final int aligned = 2131296385;
  
  public static final int allStates = 2131296387;
  
  public static final int alpha = 2131296388;
  
  public static final int animateToEnd = 2131296394;
  
  public static final int animateToStart = 2131296395;
  
  public static final int antiClockwise = 2131296396;
  
  public static final int anticipate = 2131296397;
  
  public static final int arc = 2131296399;
  
  public static final int asConfigured = 2131296400;
  
  public static final int async = 2131296401;
  
  public static final int auto = 2131296404;
  
  public static final int autoComplete = 2131296405;
  
  public static final int autoCompleteToEnd = 2131296406;
  
  public static final int autoCompleteToStart = 2131296407;
  
  public static final int automatic = 2131296410;
  
  public static final int back = 2131296411;
  
  public static final int barrier = 2131296419;
  
  public static final int baseline = 2131296420;
  
  public static final int bestChoice = 2131296426;
  
  public static final int blocking = 2131296433;
  
  /**
   * The static block assigns blurview 2131296435. That number falls between the inline constants
   * blocking (2131296433) and bold (2131296436). A value written in the block is not checked
   * against the inline literals by the compiler, so when a field moves between the two styles its
   * number has to be carried across by hand to keep callers that compare against it working.
   */
  public static final int blurview;
  
  public static final int bold = 2131296436;
  
  public static final int bold_italic = 2131296437;
  
  public static final int bottom = 2131296438;
  
  /**
   * bottomLine (2131296442) and bottom_line (2131296445) are two separate identifiers three apart,
   * not two spellings of one. Code that finds a view or tag with one of them will not match an
   * item registered under the other. The same holds for top_line further down: it has no
   * camel-case twin here, so only the snake-case form exists for the top edge.
   */
  public static final int bottomLeft = 2131296441;
  
  public static final int bottomLine = 2131296442;
  
  public static final int bottomRight = 2131296443;
  
  public static final int bottom_line = 2131296445;
  
  public static final int bottom_to_top = 2131296448;
  
  public static final int bounce = 2131296450;
  
  /**
   * brightnessSlider and brightness_slider are two distinct blank finals set in the static block
   * to 2131296454 and 2131296455. Choosing the wrong spelling compiles without error but yields a
   * different number. The pairs gifView and gif_view, and edit_text and edit_text_id, behave the
   * same way.
   */
  public static final int brightnessSlider;
  
  public static final int brightness_slider;
  
  public static final int btnCheck = 2131296457;
  
  public static final int btnLayout = 2131296459;
  
  public static final int btnOk = 2131296460;
  
  /**
   * btn_cancel is a blank final (2131296471), while its neighbour btn_commit is an inline constant
   * (2131296473). So a switch over button identifiers can use btn_commit as a case label but not
   * btn_cancel. The same mix applies to btn_confirm (blank, 2131296474) and btn_try_again (inline,
   * 2131296494), so any code grouping these in one switch must handle the blank ones separately.
   */
  public static final int btn_cancel;
  
  public static final int btn_commit = 2131296473;
  
  public static final int btn_confirm;
  
  public static final int btn_feedback_submit;
  
  public static final int btn_try_again = 2131296494;
  
  public static final int buttonPanel = 2131296499;
  
  public static final int cameraPreviewView = 2131296506;
  
  public static final int cancel_action = 2131296508;
  
  public static final int cancel_button = 2131296510;
  
  public static final int capture_layout = 2131296511;
  
  public static final int carryVelocity = 2131296513;
  
  public static final int cb_original = 2131296519;
  
  public static final int cctSlider;
  
  public static final int ccv_dislike;
  
  public static final int ccv_favorite;
  
  public static final int ccv_like;
  
  public static final int center = 2131296525;
  
  public static final int chain = 2131296530;
  
  /**
   * chat_recyclerview receives 2131296533 in the static block, one above ccv_like (2131296524,
   * also static) apart from gaps. It sits below check (2131296534), which is inline. Because the
   * block runs during class initialisation, a read of chat_recyclerview from any thread sees the
   * assigned value, never the default zero, once initialisation completes.
   */
  public static final int chat_recyclerview;
  
  public static final int check = 2131296534;
  
  public static final int checkbox = 2131296539;
  
  public static final int checked = 2131296540;
  
  public static final int chip = 2131296541;
  
  public static final int chip1 = 2131296542;
  
  public static final int chip2 = 2131296543;
  
  public static final int chip3 = 2131296544;
  
  public static final int chip_group = 2131296545;
  
  public static final int chronometer = 2131296546;
  
  public static final int circle = 2131296547;
  
  public static final int circle_center = 2131296548;
  
  public static final int clear_text = 2131296550;
  
  public static final int clear_text_iv;
  
  public static final int clockwise = 2131296555;
  
  public static final int closest = 2131296557;
  
  public static final int close_iv;
  
  public static final int colorSlider;
  
  public static final int color_imageview;
  
  public static final int compatible = 2131296564;
  
  public static final int confirm_button = 2131296570;
  
  public static final int const_layout = 2131296572;
  
  public static final int constraint = 2131296573;
  
  public static final int container = 2131296574;
  
  public static final int container_view = 2131296576;
  
  public static final int content = 2131296577;
  
  public static final int contentLayout = 2131296578;
  
  public static final int contentPanel = 2131296579;
  
  public static final int contiguous = 2131296580;
  
  public static final int continuousVelocity = 2131296581;
  
  public static final int controls_shadow = 2131296584;
  
  public static final int controls_wrapper = 2131296585;
  
  public static final int coordinator = 2131296586;
  
  public static final int cos = 2131296588;
  
  public static final int counterclockwise = 2131296589;
  
  public static final int currentState = 2131296591;
  
  public static final int custom = 2131296592;
  
  public static final int customPanel = 2131296593;
  
  public static final int cut = 2131296594;
  
  public static final int date_picker_actions = 2131296600;
  
  public static final int decelerate = 2131296601;
  
  public static final int decelerateAndComplete = 2131296602;
  
  public static final int decor_content_parent = 2131296606;
  
  public static final int default_activity_button = 2131296607;
  
  public static final int deltaRelative = 2131296610;
  
  public static final int design_bottom_sheet = 2131296613;
  
  public static final int design_menu_item_action_area = 2131296614;
  
  public static final int design_menu_item_action_area_stub = 2131296615;
  
  public static final int design_menu_item_text = 2131296616;
  
  public static final int design_navigation_view = 2131296617;
  
  public static final int dialog_button = 2131296680;
  
  public static final int disjoint = 2131296688;
  
  public static final int divider;
  
  public static final int dot_loading_view;
  
  public static final int dragAnticlockwise = 2131296693;
  
  public static final int dragClockwise = 2131296694;
  
  public static final int dragDown = 2131296695;
  
  public static final int dragEnd = 2131296696;
  
  public static final int dragLeft = 2131296697;
  
  public static final int dragRight = 2131296698;
  
  public static final int dragStart = 2131296699;
  
  public static final int dragUp = 2131296700;
  
  public static final int dropdown_menu = 2131296703;
  
  public static final int easeIn = 2131296704;
  
  public static final int easeInOut = 2131296705;
  
  public static final int easeOut = 2131296706;
  
  public static final int east = 2131296707;
  
  public static final int edit_query = 2131296711;
  
  /**
   * edit_text (2131296712, static) and edit_text_id (2131296713, inline) differ by one. Lookups
   * keyed on one do not find entries stored under the other. Only edit_text_id can be used where a
   * constant expression is required, such as a case label or an annotation element.
   */
  public static final int edit_text;
  
  public static final int edit_text_id = 2131296713;
  
  public static final int edit_text_input_layout;
  
  public static final int effect_animation_view;
  
  public static final int effect_iv_back;
  
  public static final int effect_name_edittext;
  
  public static final int effect_name_tv;
  
  public static final int effect_preview_refresh;
  
  public static final int elastic = 2131296720;
  
  public static final int end = 2131296725;
  
  public static final int endToStart = 2131296726;
  
  public static final int end_padder = 2131296727;
  
  public static final int errorLayout = 2131296731;
  
  public static final int et_feedback_content;
  
  public static final int expand_activities_button = 2131296742;
  
  public static final int expanded_menu = 2131296743;
  
  public static final int extraTv = 2131296746;
  
  public static final int fade = 2131296749;
  
  public static final int favorite_iv;
  
  public static final int fill = 2131296752;
  
  public static final int fillCenter = 2131296753;
  
  public static final int fillEnd = 2131296754;
  
  public static final int fillStart = 2131296755;
  
  public static final int filled = 2131296758;
  
  public static final int first_image = 2131296759;
  
  public static final int fitCenter = 2131296760;
  
  public static final int fitEnd = 2131296761;
  
  public static final int fitStart = 2131296762;
  
  public static final int fixed = 2131296764;
  
  public static final int fl_feedback_tags;
  
  public static final int flip = 2131296771;
  
  public static final int floating = 2131296773;
  
  public static final int folder_list = 2131296774;
  
  public static final int forever = 2131296775;
  
  public static final int fragment_container_view_tag = 2131296777;
  
  public static final int front = 2131296781;
  
  public static final int frost = 2131296782;
  
  public static final int full = 2131296783;
  
  public static final int fx_input_touch_key = 2131296810;
  
  public static final int generate_more;
  
  public static final int generate_more_effect;
  
  public static final int generate_recipe;
  
  public static final int ghost_view = 2131296815;
  
  public static final int ghost_view_holder = 2131296816;
  
  public static final int glide_custom_view_target_tag = 2131296819;
  
  public static final int gone = 2131296820;
  
  public static final int gradient = 2131296821;
  
  public static final int group_divider = 2131296827;
  
  /**
   * gifView and gif_view are listed after group_divider (2131296827), yet the static block gives
   * them 2131296817 and 2131296818. By value they belong between ghost_view_holder (2131296816)
   * and glide_custom_view_target_tag (2131296819). The position of a declaration in this class has
   * no effect on its number, so sorting or reordering fields is safe, but renumbering them is not.
   */
  public static final int gifView;
  
  public static final int gif_view;
  
  public static final int guide_line = 2131296831;
  
  public static final int guideline = 2131296832;
  
  public static final int half = 2131296833;
  
  public static final int hardware = 2131296834;
  
  public static final int header_title = 2131296837;
  
  public static final int hide_ime_id = 2131296839;
  
  /**
   * hold_to_talk_layout (2131296841) and hold_to_talk_tv (2131296842) are assigned next to each
   * other in the static block. Both fall between hide_ime_id (2131296839) and home (2131296843).
   * As blank finals they are runtime reads, so changing either number takes effect for callers
   * without recompiling them.
   */
  public static final int hold_to_talk_layout;
  
  public static final int hold_to_talk_tv;
  
  public static final int home = 2131296843;
  
  public static final int honorRequest = 2131296845;
  
  public static final int horizontal_only = 2131296851;
  
  public static final int hot_icon_layout;
  
  public static final int hsv_room_tabs;
  
  public static final int ib_delete = 2131296855;
  
  public static final int ic_02 = 2131296856;
  
  public static final int ic_32 = 2131296857;
  
  public static final int ic_main = 2131296858;
  
  public static final int icon = 2131296859;
  
  public static final int icon_group = 2131296862;
  
  public static final int id_recycler = 2131296865;
  
  public static final int ignore = 2131296867;
  
  public static final int ignoreRequest = 2131296868;
  
  public static final int image = 2131296869;
  
  public static final int imageViewHeart = 2131296870;
  
  public static final int image_flash = 2131296871;
  
  public static final int image_preview = 2131296876;
  
  public static final int image_switch = 2131296877;
  
  public static final int image_view_crop = 2131296878;
  
  public static final int image_view_logo = 2131296879;
  
  public static final int image_view_state_aspect_ratio = 2131296880;
  
  public static final int image_view_state_rotate = 2131296881;
  
  public static final int image_view_state_scale = 2131296882;
  
  public static final int immediateStop = 2131296931;
  
  public static final int imvCheckBox = 2131296932;
  
  public static final int included = 2131296933;
  
  public static final int info = 2131296934;
  
  public static final int invisible = 2131296939;
  
  public static final int inward = 2131296940;
  
  public static final int italic = 2131296950;
  
  public static final int item_touch_helper_previous_elevation = 2131296958;
  
  public static final int ivArrow = 2131296966;
  
  public static final int ivImage = 2131296968;
  
  public static final int ivPicture = 2131296970;
  
  public static final int ivPlay = 2131296971;
  
  /**
   * From iv_arrow_right to iv_routine_icon, many iv_ fields are blank finals, interleaved with
   * inline ones such as iv_dot (2131296994) and iv_photo (2131297029). The static block gives
   * iv_arrow_right 2131296979 and iv_close 2131296986. Whether a field can serve as a compile-time
   * constant therefore depends on each declaration, not on its prefix.
   */
  public static final int iv_arrow_right;
  
  public static final int iv_brightness_arrow;
  
  public static final int iv_brightness_device_list;
  
  public static final int iv_cct_arrow;
  
  public static final int iv_close;
  
  public static final int iv_color_arrow;
  
  public static final int iv_device_icon;
  
  public static final int iv_dislike;
  
  public static final int iv_dot = 2131296994;
  
  public static final int iv_favorite;
  
  public static final int iv_feedback_close;
  
  public static final int iv_feedback_tip;
  
  public static final int iv_guide_icon = 2131297008;
  
  public static final int iv_like;
  
  public static final int iv_network_tips_close = 2131297022;
  
  public static final int iv_off;
  
  public static final int iv_on;
  
  public static final int iv_photo = 2131297029;
  
  public static final int iv_play = 2131297030;
  
  public static final int iv_recipe_image;
  
  public static final int iv_routine_icon;
  
  public static final int iv_security_icon_alarm = 2131297040;
  
  public static final int iv_setting = 2131297041;
  
  public static final int iv_video = 2131297053;
  
  public static final int js_bridge_web_view = 2131297055;
  
  public static final int jumpToEnd = 2131297056;
  
  public static final int jumpToStart = 2131297057;
  
  public static final int labeled = 2131297059;
  
  public static final int landscape_placeholder = 2131297075;
  
  public static final int later_btn_layout = 2131297078;
  
  public static final int layout = 2131297082;
  
  public static final int layout_aspect_ratio = 2131297096;
  
  public static final int layout_loading = 2131297117;
  
  public static final int layout_menu = 2131297122;
  
  public static final int layout_popup_window_content = 2131297127;
  
  public static final int layout_rotate_wheel = 2131297134;
  
  public static final int layout_scale_wheel = 2131297137;
  
  public static final int layout_step_loading = 2131297146;
  
  public static final int ldView = 2131297156;
  
  public static final int left = 2131297158;
  
  public static final int leftToRight = 2131297161;
  
  public static final int left_back = 2131297162;
  
  public static final int left_to_right = 2131297164;
  
  public static final int light = 2131297166;
  
  public static final int light_effect_view;
  
  public static final int line1 = 2131297176;
  
  public static final int line3 = 2131297177;
  
  public static final int linear = 2131297181;
  
  public static final int listMode = 2131297182;
  
  public static final int list_item = 2131297185;
  
  public static final int live_title_layout = 2131297198;
  
  public static final int live_tv_title = 2131297199;
  
  public static final int ll_1 = 2131297202;
  
  public static final int ll_2 = 2131297203;
  
  public static final int ll_3 = 2131297204;
  
  public static final int ll_4 = 2131297205;
  
  public static final int ll_5 = 2131297206;
  
  public static final int ll_6 = 2131297207;
  
  public static final int ll_7 = 2131297208;
  
  public static final int ll_brightness_title = 2131297210;
  
  public static final int ll_cct_title = 2131297212;
  
  public static final int ll_device_control_card = 2131297215;
  
  public static final int ll_dialog_content = 2131297217;
  
  public static final int ll_effects_container;
  
  public static final int ll_guide_body = 2131297223;
  
  public static final int ll_guide_go_setting = 2131297224;
  
  public static final int ll_more_effects = 2131297231;
  
  public static final int ll_sub_title = 2131297238;
  
  public static final int ll_updating = 2131297241;
  
  public static final int loading = 2131297258;
  
  public static final int loading_content_view = 2131297263;
  
  public static final int longImg = 2131297266;
  
  /**
   * lottie_favorite (2131297269, static) and lottie_like (2131297271, static) bracket the inline
   * constant lottie_layer_name (2131297270). The three values are consecutive, but they are set in
   * two different places. Editing one without checking the others can produce two fields with the
   * same number, which the compiler would not report.
   */
  public static final int lottie_favorite;
  
  public static final int lottie_layer_name = 2131297270;
  
  public static final int lottie_like;
  
  public static final int lv_content = 2131297276;
  
  public static final int lv_loading = 2131297277;
  
  public static final int magic_view;
  
  public static final int masked = 2131297285;
  
  public static final int match_constraint = 2131297286;
  
  public static final int match_parent = 2131297287;
  
  public static final int material_clock_display = 2131297288;
  
  public static final int material_clock_face = 2131297289;
  
  public static final int material_clock_hand = 2131297290;
  
  public static final int material_clock_period_am_button = 2131297291;
  
  public static final int material_clock_period_pm_button = 2131297292;
  
  public static final int material_clock_period_toggle = 2131297293;
  
  public static final int material_hour_text_input = 2131297294;
  
  public static final int material_hour_tv = 2131297295;
  
  public static final int material_label = 2131297296;
  
  public static final int material_minute_text_input = 2131297297;
  
  public static final int material_minute_tv = 2131297298;
  
  public static final int material_textinput_timepicker = 2131297299;
  
  public static final int material_timepicker_cancel_button = 2131297300;
  
  public static final int material_timepicker_container = 2131297301;
  
  public static final int material_timepicker_edit_text = 2131297302;
  
  public static final int material_timepicker_mode_button = 2131297303;
  
  public static final int material_timepicker_ok_button = 2131297304;
  
  public static final int material_timepicker_view = 2131297305;
  
  public static final int material_value_index = 2131297306;
  
  public static final int media_actions = 2131297308;
  
  public static final int medium = 2131297309;
  
  public static final int menu_crop = 2131297311;
  
  public static final int menu_loader = 2131297315;
  
  public static final int message = 2131297321;
  
  public static final int middle = 2131297322;
  
  public static final int mini = 2131297323;
  
  public static final int mixed = 2131297327;
  
  public static final int month_grid = 2131297329;
  
  public static final int month_navigation_bar = 2131297331;
  
  public static final int month_navigation_fragment_toggle = 2131297332;
  
  public static final int month_navigation_next = 2131297333;
  
  public static final int month_navigation_previous = 2131297334;
  
  public static final int month_title = 2131297335;
  
  public static final int more_recommend_iv;
  
  public static final int more_recommend_layout;
  
  public static final int motion_base = 2131297339;
  
  public static final int mtrl_anchor_parent = 2131297340;
  
  public static final int mtrl_calendar_day_selector_frame = 2131297341;
  
  public static final int mtrl_calendar_days_of_week = 2131297342;
  
  public static final int mtrl_calendar_frame = 2131297343;
  
  public static final int mtrl_calendar_main_pane = 2131297344;
  
  public static final int mtrl_calendar_months = 2131297345;
  
  public static final int mtrl_calendar_selection_frame = 2131297346;
  
  public static final int mtrl_calendar_text_input_frame = 2131297347;
  
  public static final int mtrl_calendar_year_selector_frame = 2131297348;
  
  public static final int mtrl_card_checked_layer_id = 2131297349;
  
  public static final int mtrl_child_content_container = 2131297350;
  
  public static final int mtrl_internal_children_alpha_tag = 2131297351;
  
  public static final int mtrl_motion_snapshot_view = 2131297352;
  
  public static final int mtrl_picker_fullscreen = 2131297353;
  
  public static final int mtrl_picker_header = 2131297354;
  
  public static final int mtrl_picker_header_selection_text = 2131297355;
  
  public static final int mtrl_picker_header_title_and_selection = 2131297356;
  
  public static final int mtrl_picker_header_toggle = 2131297357;
  
  public static final int mtrl_picker_text_input_date = 2131297358;
  
  public static final int mtrl_picker_text_input_range_end = 2131297359;
  
  public static final int mtrl_picker_text_input_range_start = 2131297360;
  
  public static final int mtrl_picker_title_text = 2131297361;
  
  public static final int mtrl_view_tag_bottom_padding = 2131297362;
  
  public static final int multiply = 2131297364;
  
  public static final int musicSeekBar = 2131297365;
  
  public static final int navigation_bar_item_icon_view = 2131297367;
  
  public static final int navigation_bar_item_labels_group = 2131297368;
  
  public static final int navigation_bar_item_large_label_view = 2131297369;
  
  public static final int navigation_bar_item_small_label_view = 2131297370;
  
  public static final int navigation_header_container = 2131297371;
  
  public static final int neverCompleteToEnd = 2131297374;
  
  public static final int neverCompleteToStart = 2131297375;
  
  public static final int noState = 2131297379;
  
  public static final int none = 2131297382;
  
  public static final int normal = 2131297383;
  
  public static final int north = 2131297384;
  
  public static final int notification_background = 2131297385;
  
  public static final int notification_main_column = 2131297386;
  
  public static final int notification_main_column_container = 2131297387;
  
  public static final int off = 2131297393;
  
  public static final int on = 2131297394;
  
  public static final int outline = 2131297403;
  
  public static final int outward = 2131297404;
  
  public static final int oval = 2131297405;
  
  public static final int overshoot = 2131297406;
  
  public static final int packed = 2131297408;
  
  public static final int parallax = 2131297410;
  
  public static final int parent = 2131297412;
  
  public static final int parentPanel = 2131297413;
  
  public static final int parentRelative = 2131297414;
  
  public static final int parent_matrix = 2131297415;
  
  public static final int password_toggle = 2131297416;
  
  public static final int path = 2131297417;
  
  public static final int pathRelative = 2131297418;
  
  public static final int pb_loading = 2131297419;
  
  public static final int pb_upgrade = 2131297421;
  
  public static final int percent = 2131297423;
  
  public static final int performance = 2131297424;
  
  public static final int picture_id_preview = 2131297433;
  
  public static final int picture_recycler = 2131297434;
  
  public static final int picture_right = 2131297435;
  
  public static final int picture_tv_cancel = 2131297437;
  
  /**
   * pictureLeftBack holds 2131297432, one below picture_id_preview (2131297433), even though it is
   * declared after picture_tv_cancel (2131297437). picture_title (2131297436) also follows it out
   * of numeric order. Any tool or test that assumes declaration order matches value order will
   * misplace these fields.
   */
  public static final int pictureLeftBack = 2131297432;
  
  public static final int picture_title = 2131297436;
  
  public static final int picture_tv_ok = 2131297438;
  
  public static final int picture_tv_photo = 2131297439;
  
  public static final int picture_tv_video = 2131297440;
  
  public static final int pin = 2131297441;
  
  public static final int position = 2131297469;
  
  public static final int postLayout = 2131297470;
  
  public static final int preview_image = 2131297472;
  
  public static final int preview_layout;
  
  public static final int preview_pager = 2131297476;
  
  public static final int progress_circular = 2131297494;
  
  public static final int progress_horizontal = 2131297495;
  
  public static final int quarter = 2131297501;
  
  public static final int radial = 2131297509;
  
  public static final int radio = 2131297510;
  
  public static final int receiver_text_view;
  
  public static final int recommend_icon = 2131297516;
  
  public static final int recommend_layout = 2131297517;
  
  public static final int recommend_recyclerview;
  
  public static final int recommend_tip = 2131297519;
  
  public static final int rect = 2131297522;
  
  public static final int rectangle = 2131297524;
  
  public static final int rectangles = 2131297525;
  
  public static final int regular = 2131297533;
  
  public static final int report_drawn = 2131297536;
  
  public static final int restart = 2131297538;
  
  public static final int reverse = 2131297544;
  
  public static final int reverseSawtooth = 2131297545;
  
  public static final int right = 2131297547;
  
  public static final int rightToLeft = 2131297550;
  
  public static final int right_icon = 2131297552;
  
  public static final int right_side = 2131297554;
  
  public static final int right_to_left = 2131297555;
  
  public static final int rlAlbum = 2131297559;
  
  public static final int rlSeekBar = 2131297573;
  
  public static final int rl_base_content = 2131297577;
  
  public static final int rl_dialog_content = 2131297580;
  
  public static final int rl_web_container = 2131297590;
  
  public static final int rootView = 2131297594;
  
  public static final int rootViewBg = 2131297595;
  
  public static final int rotate_scroll_wheel = 2131297599;
  
  public static final int rounded = 2131297600;
  
  public static final int row_index_key = 2131297601;
  
  /**
   * rv_device_list is set to 2131297604 in the static block. That puts it after rowIndex-style
   * row_index_key (2131297601) and before rv_gallery (2131297608). The two rv_ fields are
   * therefore four apart and use different initialisation styles: only rv_gallery is a
   * compile-time constant.
   */
  public static final int rv_device_list;
  
  public static final int rv_gallery = 2131297608;
  
  public static final int save_non_transition_alpha = 2131297611;
  
  public static final int save_overlay_view = 2131297612;
  
  public static final int sawtooth = 2131297613;
  
  public static final int scale = 2131297615;
  
  public static final int scale_scroll_wheel = 2131297616;
  
  public static final int screen = 2131297629;
  
  public static final int scrollIndicatorDown = 2131297631;
  
  public static final int scrollIndicatorUp = 2131297632;
  
  public static final int scrollView = 2131297633;
  
  public static final int scroll_view_layout_content = 2131297634;
  
  public static final int scrollable = 2131297635;
  
  public static final int search_badge = 2131297648;
  
  public static final int search_bar = 2131297649;
  
  public static final int search_button = 2131297652;
  
  public static final int search_close_btn = 2131297653;
  
  public static final int search_edit_frame = 2131297654;
  
  public static final int search_go_btn = 2131297655;
  
  public static final int search_mag_icon = 2131297656;
  
  public static final int search_plate = 2131297657;
  
  public static final int search_src_text = 2131297658;
  
  public static final int search_voice_btn = 2131297659;
  
  public static final int select_bar_layout = 2131297684;
  
  public static final int select_dialog_listview = 2131297685;
  
  public static final int selected = 2131297687;
  
  public static final int selection_type = 2131297689;
  
  /**
   * The sensors_analytics_ and sensorsdata_analytics_ fields run as one unbroken stretch from
   * 2131297691 to 2131297715, with each value one above the previous. They are inline constants,
   * so every reader holds its own copied literal. If these numbers change, every class that uses
   * them must be recompiled to see the new values.
   */
  public static final int sensors_analytics_debug_mode_cancel = 2131297691;
  
  public static final int sensors_analytics_debug_mode_message = 2131297692;
  
  public static final int sensors_analytics_debug_mode_only = 2131297693;
  
  public static final int sensors_analytics_debug_mode_title = 2131297694;
  
  public static final int sensors_analytics_debug_mode_track = 2131297695;
  
  public static final int sensors_analytics_loading = 2131297696;
  
  public static final int sensors_analytics_pairing_code = 2131297697;
  
  public static final int sensors_analytics_rotate_layout = 2131297698;
  
  public static final int sensors_analytics_tag_view_activity = 2131297699;
  
  public static final int sensors_analytics_tag_view_fragment_name = 2131297700;
  
  public static final int sensors_analytics_tag_view_fragment_name2 = 2131297701;
  
  public static final int sensors_analytics_tag_view_id = 2131297702;
  
  public static final int sensors_analytics_tag_view_ignored = 2131297703;
  
  public static final int sensors_analytics_tag_view_keyboard = 2131297704;
  
  public static final int sensors_analytics_tag_view_onclick_timestamp = 2131297705;
  
  public static final int sensors_analytics_tag_view_properties = 2131297706;
  
  public static final int sensors_analytics_tag_view_rn_key = 2131297707;
  
  public static final int sensors_analytics_tag_view_value = 2131297708;
  
  public static final int sensors_analytics_tag_view_webview = 2131297709;
  
  public static final int sensors_analytics_tag_view_webview_visual = 2131297710;
  
  public static final int sensors_analytics_verification_code_title = 2131297711;
  
  public static final int sensorsdata_analytics_loading_image1 = 2131297712;
  
  public static final int sensorsdata_analytics_loading_image2 = 2131297713;
  
  public static final int sensorsdata_analytics_loading_image3 = 2131297714;
  
  public static final int sensorsdata_analytics_loading_image4 = 2131297715;
  
  public static final int sharedValueSet = 2131297724;
  
  public static final int sharedValueUnset = 2131297725;
  
  public static final int shortcut = 2131297726;
  
  public static final int sin = 2131297736;
  
  public static final int skeletonGroup = 2131297739;
  
  public static final int skipped = 2131297742;
  
  public static final int slide = 2131297743;
  
  public static final int snackbar_action = 2131297744;
  
  public static final int snackbar_text = 2131297751;
  
  public static final int software = 2131297756;
  
  /**
   * sound_wave_view (2131297757) is a blank final placed between software (2131297756) and south
   * (2131297758), which are inline. The block's assignment is the only place its number appears.
   * Removing that statement while keeping the declaration makes the class fail to compile, because
   * a blank final must be assigned.
   */
  public static final int sound_wave_view;
  
  public static final int south = 2131297758;
  
  public static final int spacer = 2131297759;
  
  public static final int special_effects_controller_view_tag = 2131297760;
  
  public static final int spline = 2131297765;
  
  public static final int split_action_bar = 2131297766;
  
  public static final int spread = 2131297767;
  
  public static final int spread_inside = 2131297768;
  
  public static final int spring = 2131297769;
  
  public static final int square = 2131297770;
  
  public static final int src_atop = 2131297771;
  
  public static final int src_in = 2131297772;
  
  public static final int src_over = 2131297773;
  
  public static final int standard = 2131297781;
  
  public static final int start = 2131297782;
  
  public static final int startHorizontal = 2131297784;
  
  public static final int startToEnd = 2131297785;
  
  public static final int startVertical = 2131297786;
  
  public static final int state_aspect_ratio = 2131297788;
  
  public static final int state_rotate = 2131297792;
  
  public static final int state_scale = 2131297793;
  
  public static final int staticLayout = 2131297794;
  
  public static final int staticPostLayout = 2131297795;
  
  public static final int status_bar = 2131297796;
  
  public static final int status_bar_latest_event_content = 2131297797;
  
  public static final int statusbarutil_fake_status_bar_view = 2131297799;
  
  public static final int statusbarutil_translucent_view = 2131297800;
  
  public static final int stop = 2131297803;
  
  public static final int stretch = 2131297807;
  
  public static final int submenuarrow = 2131297808;
  
  public static final int submit_area = 2131297809;
  
  public static final int sure_btn_layout = 2131297813;
  
  public static final int surfaceView = 2131297816;
  
  public static final int tabMode = 2131297822;
  
  public static final int tab_layout;
  
  public static final int tag_accessibility_actions = 2131297826;
  
  public static final int tag_accessibility_clickable_spans = 2131297827;
  
  public static final int tag_accessibility_heading = 2131297828;
  
  public static final int tag_accessibility_pane_title = 2131297829;
  
  public static final int tag_on_apply_window_listener = 2131297830;
  
  public static final int tag_on_receive_content_listener = 2131297831;
  
  public static final int tag_on_receive_content_mime_types = 2131297832;
  
  public static final int tag_screen_reader_focusable = 2131297833;
  
  public static final int tag_state_description = 2131297834;
  
  public static final int tag_transition_group = 2131297835;
  
  public static final int tag_unhandled_key_event_manager = 2131297836;
  
  public static final int tag_unhandled_key_listeners = 2131297837;
  
  public static final int tag_window_insets_animation_callback = 2131297838;
  
  public static final int take_photo_iv;
  
  public static final int test_checkbox_android_button_tint = 2131297841;
  
  public static final int test_checkbox_app_button_tint = 2131297842;
  
  public static final int test_radiobutton_android_button_tint = 2131297843;
  
  public static final int test_radiobutton_app_button_tint = 2131297844;
  
  public static final int text = 2131297846;
  
  public static final int text2 = 2131297847;
  
  public static final int textSpacerNoButtons = 2131297849;
  
  public static final int textSpacerNoTitle = 2131297850;
  
  /**
   * textViewFavorite is set to 2131297853 in the static block. That lies between textSpacerNoTitle
   * (2131297850) and text_input_end_icon (2131297855), and no field here holds 2131297851,
   * 2131297852 or 2131297854. text_view (2131297862) is likewise a blank final, one below the
   * inline text_view_crop (2131297863).
   */
  public static final int textViewFavorite;
  
  public static final int text_input_end_icon = 2131297855;
  
  public static final int text_input_error_icon = 2131297856;
  
  public static final int text_input_start_icon = 2131297857;
  
  public static final int text_view;
  
  public static final int text_view_crop = 2131297863;
  
  public static final int text_view_rotate = 2131297864;
  
  public static final int text_view_scale = 2131297865;
  
  public static final int textinput_counter = 2131297866;
  
  public static final int textinput_error = 2131297867;
  
  public static final int textinput_helper_text = 2131297868;
  
  public static final int textinput_placeholder = 2131297869;
  
  public static final int textinput_prefix_text = 2131297870;
  
  public static final int textinput_suffix_text = 2131297871;
  
  public static final int theme_color_view;
  
  public static final int threeQuarters = 2131297873;
  
  public static final int time = 2131297874;
  
  public static final int tip_content_tv = 2131297876;
  
  public static final int tip_title_tv = 2131297879;
  
  public static final int title = 2131297880;
  
  public static final int titleBar = 2131297881;
  
  public static final int titleDividerNoCustom = 2131297882;
  
  public static final int title_template = 2131297887;
  
  public static final int toast_notice = 2131297888;
  
  public static final int toolbar = 2131297891;
  
  public static final int toolbar_title = 2131297892;
  
  public static final int top = 2131297893;
  
  public static final int topLeft = 2131297894;
  
  public static final int topPanel = 2131297895;
  
  public static final int topRight = 2131297896;
  
  public static final int top_line = 2131297897;
  
  public static final int top_to_bottom = 2131297898;
  
  public static final int touch_outside = 2131297899;
  
  public static final int transition_current_scene = 2131297902;
  
  public static final int transition_layout_save = 2131297903;
  
  public static final int transition_position = 2131297904;
  
  public static final int transition_scene_layoutid_cache = 2131297905;
  
  public static final int transition_transform = 2131297906;
  
  public static final int triangle = 2131297908;
  
  public static final int tvCamera = 2131297918;
  
  public static final int tvCheck = 2131297919;
  
  public static final int tvNetworkDescription = 2131297928;
  
  public static final int tvStepDescription = 2131297940;
  
  public static final int tvTip = 2131297946;
  
  public static final int tvTitle = 2131297950;
  
  public static final int tvWifiTips = 2131297952;
  
  public static final int tv_01 = 2131297954;
  
  public static final int tv_02 = 2131297955;
  
  public static final int tv_03 = 2131297956;
  
  /**
   * The names tv_PlayPause, tv_Quit and tv_Stop are kept with their capitals. Java field names are
   * case-sensitive, so a caller that writes tv_playpause does not compile. Their values,
   * 2131297962 to 2131297964, are consecutive inline constants.
   */
  public static final int tv_PlayPause = 2131297962;
  
  public static final int tv_Quit = 2131297963;
  
  public static final int tv_Stop = 2131297964;
  
  public static final int tv_brightness_title;
  
  public static final int tv_cct_title;
  
  public static final int tv_color_title;
  
  public static final int tv_confirm = 2131297984;
  
  public static final int tv_content = 2131297985;
  
  public static final int tv_content_tip = 2131297986;
  
  public static final int tv_device_name;
  
  public static final int tv_duration = 2131298002;
  
  public static final int tv_empty = 2131298003;
  
  public static final int tv_feedback_tag = 2131298010;
  
  public static final int tv_folder_name = 2131298015;
  
  public static final int tv_gif = 2131298019;
  
  public static final int tv_guide_action = 2131298022;
  
  public static final int tv_guide_close = 2131298023;
  
  public static final int tv_guide_desc1 = 2131298024;
  
  public static final int tv_guide_desc2 = 2131298025;
  
  public static final int tv_guide_subtitle = 2131298026;
  
  public static final int tv_guide_title = 2131298027;
  
  /**
   * The recipe, ingredients, steps and routine tv_ fields are all blank finals. Examples are
   * tv_ingredients_list (2131298029), tv_recipe_title (2131298079) and tv_steps_title
   * (2131298116). Code that wants to switch across these views by identifier has to use
   * comparisons, because none of them is a constant expression.
   */
  public static final int tv_ingredients_list;
  
  public static final int tv_ingredients_title;
  
  public static final int tv_isGif = 2131298034;
  
  public static final int tv_long_chart = 2131298043;
  
  public static final int tv_markdown_content;
  
  public static final int tv_media_num = 2131298049;
  
  public static final int tv_musicStatus = 2131298056;
  
  public static final int tv_musicTime = 2131298057;
  
  public static final int tv_musicTotal = 2131298058;
  
  public static final int tv_popup_window_cancel = 2131298069;
  
  public static final int tv_popup_window_title = 2131298070;
  
  public static final int tv_progress = 2131298072;
  
  public static final int tv_receiver_text;
  
  public static final int tv_recipe_description;
  
  public static final int tv_recipe_meta;
  
  public static final int tv_recipe_title;
  
  public static final int tv_routine_repeat;
  
  public static final int tv_routine_time;
  
  public static final int tv_routine_title;
  
  public static final int tv_security_alarm = 2131298096;
  
  public static final int tv_selected = 2131298097;
  
  public static final int tv_sign = 2131298103;
  
  public static final int tv_steps_list;
  
  public static final int tv_steps_title;
  
  public static final int tv_title = 2131298128;
  
  public static final int txt;
  
  public static final int ucrop = 2131298159;
  
  public static final int ucrop_frame = 2131298160;
  
  public static final int ucrop_photobox = 2131298161;
  
  public static final int unchecked = 2131298162;
  
  public static final int uniform = 2131298163;
  
  public static final int unlabeled = 2131298164;
  
  public static final int up = 2131298165;
  
  public static final int upgrade_later_btn_tv = 2131298166;
  
  public static final int upgrade_round_view = 2131298167;
  
  public static final int upgrade_sure_btn_tv = 2131298168;
  
  public static final int upgrade_tip = 2131298169;
  
  public static final int upgrade_tip_dialog_tv = 2131298170;
  
  public static final int upgrade_tip_title_tv = 2131298171;
  
  public static final int upgrade_view_line = 2131298172;
  
  public static final int upgrade_view_line0 = 2131298173;
  
  public static final int vertical_only = 2131298199;
  
  public static final int video = 2131298200;
  
  public static final int video_line = 2131298203;
  
  public static final int video_play_preview = 2131298204;
  
  public static final int video_view = 2131298207;
  
  public static final int viewBorder = 2131298208;
  
  public static final int viewClickMask = 2131298209;
  
  public static final int view_count_tag = 2131298214;
  
  public static final int view_index_tag = 2131298217;
  
  public static final int view_line = 2131298219;
  
  public static final int view_offset_helper = 2131298221;
  
  public static final int view_overlay = 2131298222;
  
  public static final int view_tag = 2131298227;
  
  public static final int view_transition = 2131298228;
  
  public static final int view_tree_lifecycle_owner = 2131298229;
  
  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131298230;
  
  public static final int view_tree_saved_state_registry_owner = 2131298231;
  
  public static final int view_tree_view_model_store_owner = 2131298232;
  
  public static final int viewpager;
  
  public static final int visible = 2131298238;
  
  public static final int visible_removing_fragment_view_tag = 2131298239;
  
  public static final int webview = 2131298245;
  
  /**
   * webview_recipe is assigned 2131298246, one above the inline webview (2131298245) and two below
   * west (2131298248). It is also the last statement in the static block, so it holds the highest
   * value the block assigns.
   */
  public static final int webview_recipe;
  
  public static final int west = 2131298248;
  
  public static final int withinBounds = 2131298256;
  
  public static final int wrap = 2131298257;
  
  public static final int wrap_content = 2131298258;
  
  public static final int wrap_content_constrained = 2131298259;
  
  public static final int wrapper_controls = 2131298260;
  
  public static final int wrapper_reset_rotate = 2131298261;
  
  public static final int wrapper_rotate_by_angle = 2131298262;
  
  public static final int wrapper_states = 2131298263;
  
  public static final int x_left = 2131298264;
  
  public static final int x_right = 2131298265;
  
  /**
   * zero_corner_chip, at 2131298267, is the largest value in the class. BOTTOM_END, at 2131296258,
   * is the smallest. The declared fields are spread across that range of 2009 numbers with gaps,
   * so the range's width says nothing about how many fields exist.
   */
  public static final int zero_corner_chip = 2131298267;
  
  static {
    // The static block runs once, the first time a blank-final field is read or the class is
    // otherwise initialised. It assigns each blank final exactly once. The values it assigns rise
    // strictly from this first statement (2131296372) to the last (2131298246), which matches the
    // alphabetical order of the field names. The order of the statements has no effect on the
    // results, since each assignment is independent.
    ai_chat_input_view = 2131296372;
    ai_chat_keyboard_icon = 2131296373;
    ai_chat_photo_take_layout = 2131296374;
    ai_chat_send_text_icon = 2131296375;
    ai_chat_sepak_icon = 2131296376;
    ai_image_effect_layout = 2131296377;
    ai_input_text_scale_icon = 2131296378;
    ai_keyword = 2131296379;
    ai_speak_loading_view = 2131296380;
    blurview = 2131296435;
    brightnessSlider = 2131296454;
    brightness_slider = 2131296455;
    btn_cancel = 2131296471;
    btn_confirm = 2131296474;
    btn_feedback_submit = 2131296478;
    cctSlider = 2131296521;
    ccv_dislike = 2131296522;
    ccv_favorite = 2131296523;
    ccv_like = 2131296524;
    chat_recyclerview = 2131296533;
    clear_text_iv = 2131296551;
    close_iv = 2131296556;
    colorSlider = 2131296561;
    color_imageview = 2131296562;
    divider = 2131296689;
    dot_loading_view = 2131296692;
    edit_text = 2131296712;
    edit_text_input_layout = 2131296714;
    effect_animation_view = 2131296715;
    effect_iv_back = 2131296716;
    effect_name_edittext = 2131296717;
    effect_name_tv = 2131296718;
    effect_preview_refresh = 2131296719;
    et_feedback_content = 2131296735;
    favorite_iv = 2131296751;
    fl_feedback_tags = 2131296767;
    generate_more = 2131296812;
    generate_more_effect = 2131296813;
    generate_recipe = 2131296814;
    gifView = 2131296817;
    gif_view = 2131296818;
    hold_to_talk_layout = 2131296841;
    hold_to_talk_tv = 2131296842;
    hot_icon_layout = 2131296852;
    hsv_room_tabs = 2131296853;
    iv_arrow_right = 2131296979;
    iv_brightness_arrow = 2131296981;
    iv_brightness_device_list = 2131296982;
    iv_cct_arrow = 2131296984;
    iv_close = 2131296986;
    iv_color_arrow = 2131296987;
    iv_device_icon = 2131296991;
    iv_dislike = 2131296993;
    iv_favorite = 2131296998;
    iv_feedback_close = 2131296999;
    iv_feedback_tip = 2131297000;
    iv_like = 2131297015;
    iv_off = 2131297026;
    iv_on = 2131297027;
    iv_recipe_image = 2131297035;
    iv_routine_icon = 2131297038;
    light_effect_view = 2131297167;
    ll_effects_container = 2131297218;
    lottie_favorite = 2131297269;
    lottie_like = 2131297271;
    magic_view = 2131297278;
    more_recommend_iv = 2131297337;
    more_recommend_layout = 2131297338;
    preview_layout = 2131297475;
    receiver_text_view = 2131297515;
    recommend_recyclerview = 2131297518;
    rv_device_list = 2131297604;
    sound_wave_view = 2131297757;
    tab_layout = 2131297823;
    take_photo_iv = 2131297839;
    textViewFavorite = 2131297853;
    text_view = 2131297862;
    theme_color_view = 2131297872;
    tv_brightness_title = 2131297974;
    tv_cct_title = 2131297980;
    tv_color_title = 2131297982;
    tv_device_name = 2131297997;
    tv_ingredients_list = 2131298029;
    tv_ingredients_title = 2131298030;
    tv_markdown_content = 2131298048;
    tv_receiver_text = 2131298076;
    tv_recipe_description = 2131298077;
    tv_recipe_meta = 2131298078;
    tv_recipe_title = 2131298079;
    tv_routine_repeat = 2131298086;
    tv_routine_time = 2131298087;
    tv_routine_title = 2131298088;
    tv_steps_list = 2131298115;
    tv_steps_title = 2131298116;
    txt = 2131298144;
    // viewpager receives 2131298236, which lies between view_tree_view_model_store_owner
    // (2131298232) and visible (2131298238). This is one of only two assignments in the block
    // above 2131298200. Moving it earlier in the block would change nothing, because no statement
    // reads another field.
    viewpager = 2131298236;
    webview_recipe = 2131298246;
  }
  
  /**
   * The private constructor is the only constructor, so no code outside this class can create an
   * R$id. The class is only ever read through its static fields.
   */
  private R$id() {}
}
