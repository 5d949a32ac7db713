package com.talrozo.yanami;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099682;

    public static int ic_launcher_background = 2131099743;

    public static int white = 2131099782;
  }

  public static final class dimen {
    private dimen() {}

    public static int fab_margin = 2131165274;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131230847;

    public static int ic_launcher_foreground = 2131230848;

    public static int ic_widget_refresh = 2131230849;
  }

  public static final class layout {
    private layout() {}

    public static int widget_preview = 2131494067;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {}

    public static int about_github = 2131689499;

    public static int about_github_desc = 2131689500;

    public static int about_title = 2131689501;

    public static int about_version = 2131689502;

    public static int action_back = 2131689503;

    public static int action_cancel = 2131689504;

    public static int action_confirm = 2131689505;

    public static int action_delete = 2131689506;

    public static int action_edit = 2131689507;

    public static int action_retry = 2131689508;

    public static int action_save = 2131689509;

    public static int action_search = 2131689510;

    public static int action_settings = 2131689511;

    public static int action_ssh_terminal = 2131689512;

    public static int add_server_2fa_expand = 2131689513;

    public static int add_server_2fa_hint = 2131689514;

    public static int add_server_2fa_label = 2131689515;

    public static int add_server_api_key_label = 2131689516;

    public static int add_server_fill_all = 2131689517;

    public static int add_server_fill_api_key = 2131689518;

    public static int add_server_fill_guest_url = 2131689519;

    public static int add_server_fill_required = 2131689520;

    public static int add_server_name_hint = 2131689521;

    public static int add_server_name_label = 2131689522;

    public static int add_server_password_label = 2131689523;

    public static int add_server_save_failed = 2131689524;

    public static int add_server_saved = 2131689525;

    public static int add_server_test_connection = 2131689526;

    public static int add_server_test_fail = 2131689527;

    public static int add_server_test_success = 2131689528;

    public static int add_server_url_hint = 2131689529;

    public static int add_server_url_label = 2131689530;

    public static int add_server_username_hint = 2131689531;

    public static int add_server_username_label = 2131689532;

    public static int app_name = 2131689536;

    public static int auth_type_api_key = 2131689537;

    public static int auth_type_guest = 2131689538;

    public static int auth_type_password = 2131689539;

    public static int biometric_prompt_subtitle = 2131689540;

    public static int biometric_prompt_title = 2131689541;

    public static int error_no_server_selected = 2131689557;

    public static int error_no_session = 2131689558;

    public static int guest_ssh_not_supported = 2131689572;

    public static int node_collapse = 2131689642;

    public static int node_detail_connections = 2131689643;

    public static int node_detail_cores = 2131689644;

    public static int node_detail_cpu = 2131689645;

    public static int node_detail_cpu_usage = 2131689646;

    public static int node_detail_disk = 2131689647;

    public static int node_detail_insufficient_data = 2131689648;

    public static int node_detail_kernel = 2131689649;

    public static int node_detail_load = 2131689650;

    public static int node_detail_load_chart = 2131689651;

    public static int node_detail_load_failed = 2131689652;

    public static int node_detail_loading = 2131689653;

    public static int node_detail_net_speed = 2131689654;

    public static int node_detail_net_traffic = 2131689655;

    public static int node_detail_no_records = 2131689656;

    public static int node_detail_not_found = 2131689657;

    public static int node_detail_os = 2131689658;

    public static int node_detail_ping_chart = 2131689659;

    public static int node_detail_platform = 2131689660;

    public static int node_detail_process = 2131689661;

    public static int node_detail_ram = 2131689662;

    /**
     * 节点详情页
     */
    public static int node_detail_realtime = 2131689663;

    public static int node_detail_records_failed = 2131689664;

    public static int node_detail_title = 2131689665;

    public static int node_detail_todo = 2131689666;

    public static int node_detail_uptime = 2131689667;

    public static int node_download = 2131689668;

    public static int node_expand = 2131689669;

    public static int node_filter_all = 2131689670;

    public static int node_group_empty = 2131689671;

    /**
     * 节点管理屏幕
     */
    public static int node_list = 2131689672;

    public static int node_load_failed = 2131689673;

    public static int node_loading = 2131689674;

    public static int node_net_speed = 2131689675;

    public static int node_net_traffic = 2131689676;

    public static int node_no_data = 2131689677;

    public static int node_no_match = 2131689678;

    public static int node_refresh_failed = 2131689679;

    public static int node_search_hint = 2131689680;

    public static int node_stat_offline = 2131689681;

    public static int node_stat_online = 2131689682;

    public static int node_stat_total = 2131689683;

    public static int node_status_offline = 2131689684;

    public static int node_status_online = 2131689685;

    public static int node_traffic_down = 2131689686;

    public static int node_traffic_up = 2131689687;

    public static int node_upload = 2131689688;

    public static int node_uptime = 2131689689;

    public static int server_active_badge = 2131689696;

    public static int server_add = 2131689697;

    public static int server_add_fab_desc = 2131689698;

    public static int server_delete_confirm = 2131689699;

    public static int server_delete_failed = 2131689700;

    public static int server_delete_title = 2131689701;

    public static int server_deleted = 2131689702;

    public static int server_edit = 2131689703;

    public static int server_empty_subtitle = 2131689704;

    public static int server_empty_title = 2131689705;

    public static int server_management = 2131689706;

    public static int server_relogin_action = 2131689707;

    public static int server_relogin_desc = 2131689708;

    public static int server_relogin_failed = 2131689709;

    public static int server_relogin_need_2fa = 2131689710;

    public static int server_relogin_success = 2131689711;

    public static int server_relogin_target = 2131689712;

    public static int server_relogin_title = 2131689713;

    public static int server_switch_failed = 2131689714;

    public static int server_switched = 2131689715;

    public static int server_updated = 2131689716;

    public static int settings_about = 2131689717;

    public static int settings_about_desc = 2131689718;

    /**
     * 外观配置分类
     */
    public static int settings_appearance = 2131689719;

    public static int settings_auto_enter_nodelist = 2131689720;

    public static int settings_auto_enter_nodelist_desc = 2131689721;

    public static int settings_biometric = 2131689722;

    public static int settings_biometric_desc = 2131689723;

    /**
     * SettingsScreen
     */
    public static int settings_chart_animation = 2131689724;

    public static int settings_chart_animation_desc = 2131689725;

    public static int settings_dark_mode = 2131689726;

    public static int settings_dark_mode_dark = 2131689727;

    public static int settings_dark_mode_light = 2131689728;

    public static int settings_dark_mode_system = 2131689729;

    public static int settings_font_scale = 2131689730;

    /**
     * 分组标题
     */
    public static int settings_general = 2131689731;

    public static int settings_language = 2131689732;

    public static int settings_language_system = 2131689733;

    public static int settings_others = 2131689734;

    public static int settings_security = 2131689735;

    public static int settings_theme_color = 2131689736;

    public static int settings_title = 2131689737;

    public static int settings_ui = 2131689738;

    public static int settings_visual_style = 2131689739;

    public static int settings_visual_style_desc = 2131689740;

    public static int ssh_disconnect_confirm = 2131689742;

    public static int ssh_disconnect_title = 2131689743;

    public static int ssh_reboot_confirm = 2131689744;

    public static int ssh_reboot_title = 2131689745;

    public static int tcp_connections = 2131689752;

    /**
     * Terminal snippets
     */
    public static int terminal_snippet_append_enter = 2131689754;

    public static int terminal_snippet_append_enter_desc = 2131689755;

    public static int terminal_snippet_auto_enter = 2131689756;

    public static int terminal_snippet_content_empty = 2131689757;

    public static int terminal_snippet_content_label = 2131689758;

    public static int terminal_snippet_create = 2131689759;

    public static int terminal_snippet_delete_confirm = 2131689760;

    public static int terminal_snippet_delete_title = 2131689761;

    public static int terminal_snippet_disconnected = 2131689762;

    public static int terminal_snippet_edit = 2131689763;

    public static int terminal_snippet_name_empty = 2131689764;

    public static int terminal_snippet_name_label = 2131689765;

    public static int terminal_snippet_save = 2131689766;

    public static int terminal_snippet_send = 2131689767;

    public static int terminal_snippet_update = 2131689768;

    public static int terminal_snippets_close = 2131689769;

    public static int terminal_snippets_desc = 2131689770;

    public static int terminal_snippets_empty = 2131689771;

    public static int terminal_snippets_saved_commands = 2131689772;

    public static int terminal_snippets_title = 2131689773;

    /**
     * 主题配色
     */
    public static int theme_blue = 2131689775;

    public static int theme_blue_mtb = 2131689776;

    public static int theme_dynamic = 2131689777;

    public static int theme_green = 2131689778;

    public static int theme_green_mtb = 2131689779;

    public static int theme_orange = 2131689780;

    public static int theme_pink = 2131689781;

    public static int theme_purple = 2131689782;

    public static int theme_red = 2131689783;

    public static int theme_teal = 2131689784;

    public static int theme_yellow = 2131689785;

    public static int udp_connections = 2131689788;

    public static int update_already_latest = 2131689789;

    public static int update_available_title = 2131689790;

    public static int update_changelog = 2131689791;

    public static int update_check = 2131689792;

    public static int update_check_desc = 2131689793;

    public static int update_check_failed = 2131689794;

    public static int update_checking = 2131689795;

    public static int update_download = 2131689796;

    public static int update_later = 2131689797;

    public static int update_new_version = 2131689798;

    public static int widget_config_title = 2131689799;

    public static int widget_confirm = 2131689800;

    public static int widget_error = 2131689801;

    public static int widget_interval_15m = 2131689802;

    public static int widget_interval_1h = 2131689803;

    public static int widget_interval_30m = 2131689804;

    public static int widget_interval_3h = 2131689805;

    public static int widget_interval_5m = 2131689806;

    public static int widget_last_updated = 2131689807;

    public static int widget_loading = 2131689808;

    public static int widget_no_server = 2131689809;

    public static int widget_offline = 2131689810;

    public static int widget_online = 2131689811;

    public static int widget_title = 2131689812;

    public static int widget_total = 2131689813;

    public static int widget_traffic_down = 2131689814;

    public static int widget_traffic_up = 2131689815;

    public static int widget_update_interval = 2131689816;
  }

  public static final class style {
    private style() {}

    public static int Theme_Yanami = 2131755310;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int overview_widget_info = 2131886082;
  }
}
