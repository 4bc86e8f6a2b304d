/*
 * Holds a fixed table of named int constants, all inside the nested Id class, with no methods or
 * state beyond them. Each value is distinct, and the values rise in the same order as the field
 * names, so a name sorting later never has a smaller value. Code elsewhere reads them as
 * Resources2.Id.name. Every constant except ad_container is fixed at compile time; ad_container is
 * assigned in a static block instead.
 */
package com.lanrera.android.ad.bird;

public final class Resources2 {
    /**
     * Static nested holder, so the constants are reached through the class without any instance;
     * the outer class holds nothing else.
     */
    public static final class Id {
        /**
         * Initializers written as literals make these compile-time constants, so javac copies the
         * literal into each class that reads them; after changing a value here, every class that
         * uses it must be recompiled or it keeps the old number. Being constants, they can also
         * serve as switch case labels.
         */
        public static final int action = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;

        /**
         * The values are not contiguous, as the step to action_text below shows, so a new name
         * cannot be assumed to take the next integer after its neighbour; check the whole table
         * for a clash.
         */
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;

        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int activity_chooser_view_content = 2131230746;
        /**
         * Declared without an initializer and set only in the static block, so unlike its
         * neighbours this is not a compile-time constant: readers fetch it from the field at run
         * time, which first initializes Id, and it cannot be a switch case label. Java requires
         * exactly one assignment of a blank static final, so adding a second assignment or
         * removing the block stops compilation.
         */
        public static final int ad_container;

        /**
         * Ordering continues past ad_container's slot, which sits between
         * activity_chooser_view_content and this entry once its static value is counted.
         */
        public static final int ad_free_entrance = 2131230753;
        public static final int add = 2131230762;
        public static final int alertTitle = 2131230764;
        public static final int appdownloader_action = 2131230771;
        public static final int appdownloader_desc = 2131230772;
        public static final int appdownloader_download_progress = 2131230773;
        public static final int appdownloader_download_size = 2131230774;
        public static final int appdownloader_download_status = 2131230775;
        public static final int appdownloader_download_success = 2131230776;
        public static final int appdownloader_download_success_size = 2131230777;
        public static final int appdownloader_download_success_status = 2131230778;
        public static final int appdownloader_download_text = 2131230779;
        public static final int appdownloader_icon = 2131230780;

        public static final int appdownloader_root = 2131230781;
        public static final int async = 2131230783;
        /**
         * The bird_ entries form one run of rising values sorted by name, like the groups around
         * them.
         */
        public static final int bird_browser_download_btn_stub = 2131230804;
        public static final int bird_browser_progress = 2131230805;

        public static final int bird_browser_titlebar_dark_view_stub = 2131230806;
        public static final int bird_browser_titlebar_view_stub = 2131230807;
        public static final int bird_browser_webview = 2131230808;
        public static final int bird_titlebar_back = 2131230809;
        public static final int bird_titlebar_close = 2131230810;
        public static final int bird_titlebar_title = 2131230811;
        public static final int bird_video_play = 2131230812;
        public static final int blocking = 2131230813;
        public static final int bottom = 2131230825;

        /**
         * Name order and value order agree here too, so btn_close below
         * btn_close_network_warn_dialog keeps the smaller value.
         */
        public static final int btn_cancel = 2131230832;
        public static final int btn_close = 2131230834;
        public static final int btn_close_network_warn_dialog = 2131230835;
        public static final int btn_confirm = 2131230837;
        public static final int btn_continue_download = 2131230838;
        public static final int btn_native_creative = 2131230846;
        public static final int btn_order_wifi_download = 2131230847;
        public static final int buttonPanel = 2131230857;

        public static final int checkbox = 2131230887;
        public static final int chronometer = 2131230888;

        public static final int content = 2131230900;
        public static final int contentPanel = 2131230901;

        public static final int custom = 2131230940;
        public static final int customPanel = 2131230941;
        public static final int decor_content_parent = 2131230943;
        public static final int default_activity_button = 2131230944;
        public static final int desc = 2131230945;

        public static final int download_progress = 2131230969;
        public static final int download_size = 2131230970;
        public static final int download_status = 2131230971;
        public static final int download_success = 2131230972;
        public static final int download_success_size = 2131230973;
        public static final int download_success_status = 2131230974;
        public static final int download_text = 2131230975;

        public static final int edit_query = 2131230978;
        public static final int end = 2131230981;
        public static final int expand_activities_button = 2131230997;
        public static final int expanded_menu = 2131230998;

        public static final int forever = 2131231059;

        public static final int group_divider = 2131231078;

        public static final int home = 2131231086;
        public static final int icon = 2131231089;
        public static final int icon_group = 2131231090;
        public static final int image = 2131231094;
        public static final int img_native_dislike = 2131231103;
        public static final int info = 2131231109;
        public static final int italic = 2131231112;
        public static final int iv_listitem_icon = 2131231193;
        public static final int iv_listitem_image = 2131231194;
        public static final int iv_listitem_image1 = 2131231195;
        public static final int iv_listitem_image2 = 2131231196;
        public static final int iv_listitem_image3 = 2131231197;
        public static final int iv_listitem_video = 2131231198;
        public static final int iv_native_icon = 2131231207;
        public static final int iv_native_image = 2131231208;
        public static final int layout_image_group = 2131231300;
        public static final int left = 2131231301;
        public static final int line1 = 2131231307;
        public static final int line3 = 2131231309;
        public static final int listMode = 2131231311;
        public static final int list_item = 2131231313;
        public static final int lv_dislike_custom = 2131231399;
        public static final int message = 2131231405;
        public static final int multiply = 2131231415;

        /**
         * The native_insert_ entries take nine consecutive values, one of the few stretches with
         * no gaps.
         */
        public static final int native_insert_ad_img = 2131231419;
        public static final int native_insert_ad_logo = 2131231420;
        public static final int native_insert_ad_root = 2131231421;
        public static final int native_insert_button_text = 2131231422;
        public static final int native_insert_close_icon_img = 2131231423;
        public static final int native_insert_des = 2131231424;
        public static final int native_insert_dislike_text = 2131231425;
        public static final int native_insert_icon = 2131231426;
        public static final int native_insert_title = 2131231427;
        public static final int none = 2131231429;
        public static final int normal = 2131231430;
        public static final int notification_background = 2131231432;
        public static final int notification_main_column = 2131231437;
        public static final int notification_main_column_container = 2131231438;

        public static final int parentPanel = 2131231448;
        public static final int progress_circular = 2131231458;
        public static final int progress_horizontal = 2131231459;

        public static final int radio = 2131231481;
        public static final int right = 2131231536;
        public static final int right_icon = 2131231538;
        public static final int right_side = 2131231541;
        public static final int root = 2131231563;

        public static final int screen = 2131231572;
        public static final int scrollIndicatorDown = 2131231573;
        public static final int scrollIndicatorUp = 2131231574;
        public static final int scrollView = 2131231575;
        public static final int sdk_iv_back = 2131231579;
        public static final int sdk_iv_close = 2131231580;
        public static final int sdk_tv_title = 2131231581;
        public static final int sdk_web_container = 2131231582;
        public static final int search_badge = 2131231583;
        public static final int search_bar = 2131231584;
        public static final int search_button = 2131231585;
        public static final int search_close_btn = 2131231586;
        public static final int search_edit_frame = 2131231587;
        public static final int search_go_btn = 2131231588;
        public static final int search_mag_icon = 2131231590;
        public static final int search_plate = 2131231591;
        public static final int search_src_text = 2131231593;
        public static final int search_voice_btn = 2131231594;

        public static final int select_dialog_listview = 2131231596;
        public static final int self_ad_iv = 2131231598;
        public static final int shortcut = 2131231601;
        public static final int skip_view = 2131231607;
        public static final int spacer = 2131231612;
        public static final int splash_37_container = 2131231613;
        public static final int splash_button = 2131231615;
        public static final int split_action_bar = 2131231616;
        public static final int src_atop = 2131231619;
        public static final int src_in = 2131231620;
        public static final int src_over = 2131231621;
        public static final int start = 2131231632;
        public static final int submenuarrow = 2131231641;
        public static final int submit_area = 2131231642;
        public static final int tabMode = 2131231645;
        public static final int tag_transition_group = 2131231649;
        public static final int tag_unhandled_key_event_manager = 2131231650;
        public static final int tag_unhandled_key_listeners = 2131231651;
        public static final int text = 2131231653;
        public static final int text2 = 2131231654;
        public static final int textSpacerNoButtons = 2131231655;
        public static final int textSpacerNoTitle = 2131231656;
        public static final int time = 2131231659;
        public static final int title = 2131231667;
        public static final int titleDividerNoCustom = 2131231668;
        public static final int title_template = 2131231670;
        public static final int top = 2131231672;
        public static final int topPanel = 2131231673;
        public static final int top_layout = 2131231677;
        /**
         * The tt_ prefixed entries are the largest run in the table; they keep the same rule of
         * distinct values rising with the name.
         */
        public static final int tt_battery_time_layout = 2131231685;
        public static final int tt_browser_download_btn = 2131231686;
        public static final int tt_browser_webview = 2131231691;
        public static final int tt_click_lower_non_content_layout = 2131231714;
        public static final int tt_click_upper_non_content_layout = 2131231715;
        public static final int tt_column_line = 2131231716;
        public static final int tt_comment_vertical = 2131231718;
        public static final int tt_dislike_cancle_tv = 2131231719;
        public static final int tt_dislike_header_tv = 2131231721;
        public static final int tt_dislike_unlike_tv = 2131231724;
        public static final int tt_duration_image_tip = 2131231725;
        public static final int tt_duration_progressbar = 2131231726;
        public static final int tt_filer_words_lv = 2131231727;
        public static final int tt_image = 2131231729;
        public static final int tt_insert_ad_img = 2131231730;
        public static final int tt_insert_dislike_icon_img = 2131231733;
        public static final int tt_insert_express_ad_fl = 2131231734;
        public static final int tt_insert_express_dislike_icon_img = 2131231735;
        public static final int tt_item_tv = 2131231741;
        public static final int tt_message = 2131231742;
        public static final int tt_native_video_container = 2131231743;
        public static final int tt_native_video_frame = 2131231744;
        public static final int tt_native_video_img_cover = 2131231745;
        public static final int tt_native_video_img_id = 2131231747;
        public static final int tt_native_video_layout = 2131231748;
        public static final int tt_native_video_play = 2131231749;
        public static final int tt_native_video_titlebar = 2131231750;
        public static final int tt_negtive = 2131231751;
        public static final int tt_positive = 2131231758;
        public static final int tt_rb_score = 2131231759;
        public static final int tt_reward_ad_appname = 2131231761;
        public static final int tt_reward_ad_countdown = 2131231763;
        public static final int tt_reward_ad_download = 2131231764;
        public static final int tt_reward_ad_icon = 2131231767;
        public static final int tt_reward_browser_webview = 2131231769;
        public static final int tt_reward_root = 2131231772;
        public static final int tt_rl_download = 2131231773;
        public static final int tt_root_view = 2131231774;
        public static final int tt_splash_ad_gif = 2131231775;
        public static final int tt_splash_ad_logo = 2131231776;
        public static final int tt_splash_skip_btn = 2131231778;
        public static final int tt_splash_skip_tv = 2131231779;
        public static final int tt_splash_video_ad_mute = 2131231780;
        public static final int tt_splash_video_container = 2131231781;
        public static final int tt_title = 2131231782;
        public static final int tt_titlebar_back = 2131231783;
        public static final int tt_titlebar_close = 2131231784;
        public static final int tt_titlebar_title = 2131231785;
        public static final int tt_tv_comment_num = 2131231791;
        public static final int tt_tv_current = 2131231792;
        public static final int tt_tv_duration = 2131231793;
        public static final int tt_video_ad_bottom_layout = 2131231794;
        public static final int tt_video_ad_button = 2131231795;
        public static final int tt_video_ad_button_draw = 2131231796;
        public static final int tt_video_ad_close = 2131231797;
        public static final int tt_video_ad_close_layout = 2131231798;
        public static final int tt_video_ad_cover = 2131231799;
        public static final int tt_video_ad_cover_center_layout = 2131231800;
        public static final int tt_video_ad_cover_center_layout_draw = 2131231801;
        public static final int tt_video_ad_covers = 2131231802;
        public static final int tt_video_ad_finish_cover_image = 2131231803;
        public static final int tt_video_ad_full_screen = 2131231804;
        public static final int tt_video_ad_logo_image = 2131231805;
        public static final int tt_video_ad_mute = 2131231806;
        public static final int tt_video_ad_name = 2131231807;
        public static final int tt_video_ad_replay = 2131231808;
        public static final int tt_video_back = 2131231809;
        public static final int tt_video_btn_ad_image_tv = 2131231810;
        public static final int tt_video_close = 2131231811;
        public static final int tt_video_current_time = 2131231812;
        public static final int tt_video_draw_layout_viewStub = 2131231813;
        public static final int tt_video_fullscreen_back = 2131231814;
        public static final int tt_video_loading_cover = 2131231815;
        public static final int tt_video_loading_cover_image = 2131231816;
        public static final int tt_video_loading_progress = 2131231817;
        public static final int tt_video_loading_retry = 2131231818;
        public static final int tt_video_loading_retry_layout = 2131231819;
        public static final int tt_video_play = 2131231820;
        public static final int tt_video_progress = 2131231821;
        public static final int tt_video_retry = 2131231822;
        public static final int tt_video_retry_des = 2131231823;
        public static final int tt_video_reward_bar = 2131231824;
        public static final int tt_video_reward_container = 2131231825;
        public static final int tt_video_seekbar = 2131231826;
        public static final int tt_video_skip_ad_btn = 2131231827;
        public static final int tt_video_time_left_time = 2131231828;
        public static final int tt_video_time_play = 2131231829;
        public static final int tt_video_title = 2131231830;
        public static final int tt_video_top_layout = 2131231831;
        public static final int tt_video_top_title = 2131231832;
        public static final int tt_video_traffic_continue_play_btn = 2131231833;
        public static final int tt_video_traffic_continue_play_tv = 2131231834;
        public static final int tt_video_traffic_tip_layout = 2131231835;
        public static final int tt_video_traffic_tip_tv = 2131231837;
        /**
         * After the tt_ run the values jump ahead sharply before the tv_ entries, another reason
         * not to infer a value from its position.
         */
        public static final int tv_ad = 2131231840;
        public static final int tv_listitem_ad_desc = 2131231943;
        public static final int tv_listitem_ad_title = 2131231944;
        public static final int tv_native_ad_desc = 2131231963;
        public static final int tv_native_ad_title = 2131231964;
        public static final int tv_network_warn_message = 2131231965;
        public static final int tv_network_warn_title = 2131231966;
        public static final int tv_source_desc_layout = 2131232020;
        public static final int uniform = 2131232061;
        public static final int up = 2131232062;

        /**
         * Last and largest value in the table.
         */
        public static final int wrap_content = 2131232096;

        static {
            // Runs once, when Id is first initialized and before any read of ad_container
            // completes, giving it the value that places it in sequence between
            // activity_chooser_view_content and ad_free_entrance.
            ad_container = 2131230751;
        }
    }
}
