package butterknife.runtime;

public final class R {

  private R() {}

  public static final class attr {
    private attr() {}

    public static int alpha = 2130903080;

    public static int font = 2130903397;
    public static int fontProviderAuthority = 2130903399;
    public static int fontProviderCerts = 2130903400;
    public static int fontProviderFetchStrategy = 2130903401;
    public static int fontProviderFetchTimeout = 2130903402;
    public static int fontProviderPackage = 2130903403;
    public static int fontProviderQuery = 2130903404;
    public static int fontStyle = 2130903405;
    public static int fontVariationSettings = 2130903406;
    public static int fontWeight = 2130903407;
    public static int ttcIndex = 2130903895;
  }

  public static final class color {
    private color() {}

    public static int notification_action_color_filter = 2131034339;
    public static int notification_icon_bg_color = 2131034340;
    public static int ripple_material_light = 2131034352;
    public static int secondary_text_default_material_light = 2131034354;
  }

  public static final class dimen {
    private dimen() {}

    public static int compat_button_inset_horizontal_material = 2131099732;
    public static int compat_button_inset_vertical_material = 2131099733;
    public static int compat_button_padding_horizontal_material = 2131099734;
    public static int compat_button_padding_vertical_material = 2131099735;
    public static int compat_control_corner_material = 2131099736;
    public static int compat_notification_large_icon_max_height = 2131099737;
    public static int compat_notification_large_icon_max_width = 2131099738;
    public static int notification_action_icon_size = 2131100014;
    public static int notification_action_text_size = 2131100015;
    public static int notification_big_circle_margin = 2131100016;
    public static int notification_content_margin_start = 2131100017;
    public static int notification_large_icon_height = 2131100018;
    public static int notification_large_icon_width = 2131100019;
    public static int notification_main_column_padding_top = 2131100020;
    public static int notification_media_narrow_margin = 2131100021;
    public static int notification_right_icon_size = 2131100022;
    public static int notification_right_side_padding_top = 2131100023;
    public static int notification_small_icon_background_padding = 2131100024;
    public static int notification_small_icon_size_as_large = 2131100025;
    public static int notification_subtext_size = 2131100026;
    public static int notification_top_pad = 2131100027;
    public static int notification_top_pad_large_text = 2131100028;
  }

  public static final class drawable {
    private drawable() {}

    public static int notification_action_background = 2131165390;
    public static int notification_bg = 2131165391;
    public static int notification_bg_low = 2131165392;
    public static int notification_bg_low_normal = 2131165393;
    public static int notification_bg_low_pressed = 2131165394;
    public static int notification_bg_normal = 2131165395;
    public static int notification_bg_normal_pressed = 2131165396;
    public static int notification_icon_background = 2131165397;
    public static int notification_template_icon_bg = 2131165398;
    public static int notification_template_icon_low_bg = 2131165399;
    public static int notification_tile_bg = 2131165400;
    public static int notify_panel_notification_icon_bg = 2131165401;
  }

  public static final class id {
    private id() {}

    public static int action_container = 2131230776;
    public static int action_divider = 2131230778;
    public static int action_image = 2131230779;
    public static int action_text = 2131230785;
    public static int actions = 2131230786;
    public static int async = 2131230796;
    public static int blocking = 2131230805;

    public static int chronometer = 2131230928;

    public static int forever = 2131230994;

    public static int icon = 2131231011;
    public static int icon_group = 2131231012;
    public static int info = 2131231017;
    public static int italic = 2131231020;
    public static int line1 = 2131231030;
    public static int line3 = 2131231031;
    public static int normal = 2131231095;
    public static int notification_background = 2131231096;
    public static int notification_main_column = 2131231097;
    public static int notification_main_column_container = 2131231098;
    public static int right_icon = 2131231125;
    public static int right_side = 2131231126;
    public static int tag_transition_group = 2131231193;
    public static int tag_unhandled_key_event_manager = 2131231194;
    public static int tag_unhandled_key_listeners = 2131231195;
    public static int text = 2131231200;
    public static int text2 = 2131231201;
    public static int time = 2131231216;
    public static int title = 2131231217;
  }

  public static final class integer {
    private integer() {}

    public static int status_bar_notification_info_maxnum = 2131296276;
  }

  public static final class layout {
    private layout() {}

    public static int notification_action = 2131427424;
    public static int notification_action_tombstone = 2131427425;
    public static int notification_template_custom_big = 2131427432;
    public static int notification_template_icon_group = 2131427433;
    public static int notification_template_part_chronometer = 2131427437;
    public static int notification_template_part_time = 2131427438;
  }

  public static final class string {
    private string() {}

    public static int status_bar_notification_info_overflow = 2131624242;
  }

  public static final class style {
    private style() {}

    public static int TextAppearance_Compat_Notification = 2131689832;
    public static int TextAppearance_Compat_Notification_Info = 2131689833;
    public static int TextAppearance_Compat_Notification_Line2 = 2131689835;
    public static int TextAppearance_Compat_Notification_Time = 2131689838;
    public static int TextAppearance_Compat_Notification_Title = 2131689840;

    public static int Widget_Compat_NotificationActionContainer = 2131690073;
    public static int Widget_Compat_NotificationActionText = 2131690074;
  }

  public static final class styleable {
    private styleable() {}

    public static int ColorStateListItem_android_color = 0x00000000;
    public static int ColorStateListItem_android_alpha = 0x00000001;
    public static int ColorStateListItem_alpha = 0x00000002;

    public static int FontFamilyFont_android_font = 0x00000000;
    public static int FontFamilyFont_android_fontWeight = 0x00000001;
    public static int FontFamilyFont_android_fontStyle = 0x00000002;
    public static int FontFamilyFont_android_ttcIndex = 0x00000003;
    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
    public static int FontFamilyFont_font = 0x00000005;
    public static int FontFamilyFont_fontStyle = 0x00000006;
    public static int FontFamilyFont_fontVariationSettings = 0x00000007;
    public static int FontFamilyFont_fontWeight = 0x00000008;
    public static int FontFamilyFont_ttcIndex = 0x00000009;

    public static int FontFamily_fontProviderAuthority = 0x00000000;
    public static int FontFamily_fontProviderCerts = 0x00000001;
    public static int FontFamily_fontProviderFetchStrategy = 0x00000002;
    public static int FontFamily_fontProviderFetchTimeout = 0x00000003;
    public static int FontFamily_fontProviderPackage = 0x00000004;
    public static int FontFamily_fontProviderQuery = 0x00000005;

    public static int GradientColor_android_startColor = 0x00000000;
    public static int GradientColor_android_endColor = 0x00000001;
    public static int GradientColor_android_type = 0x00000002;
    public static int GradientColor_android_centerX = 0x00000003;
    public static int GradientColor_android_centerY = 0x00000004;
    public static int GradientColor_android_gradientRadius = 0x00000005;
    public static int GradientColor_android_tileMode = 0x00000006;
    public static int GradientColor_android_centerColor = 0x00000007;
    public static int GradientColor_android_startX = 0x00000008;
    public static int GradientColor_android_startY = 0x00000009;
    public static int GradientColor_android_endX = 0x0000000a;
    public static int GradientColor_android_endY = 0x0000000b;

    public static int GradientColorItem_android_color = 0x00000000;
    public static int GradientColorItem_android_offset = 0x00000001;

    public static int[] ColorStateListItem = {
            16843173, 16843551, 2130903080
    };

    public static int[] FontFamily = {
            2130903399,
            2130903400,
            2130903401,
            2130903402,
            2130903403,
            2130903404
    };

    public static int[] FontFamilyFont = {
            16844082, 16844083, 16844095,
            16844143, 16844144, 2130903397,
            2130903405, 2130903406, 2130903407,
            2130903895
    };

    public static int[] GradientColor = {
            16843165,
            16843166, 16843169, 16843170,
            16843171, 16843172, 16843265,
            16843275, 16844048, 16844049,
            16844050, 16844051
    };

    public static int[] GradientColorItem = {
            16843173, 16844052
    };
  }
}
