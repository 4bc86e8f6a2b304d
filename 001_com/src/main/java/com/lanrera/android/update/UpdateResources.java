/*
 * Int constants grouped in the nested StringResources class, named after string resource entries.
 */
package com.lanrera.android.update;

public final class UpdateResources {
    /**
     * Every value is a static final int literal, so the compiler copies it into each class that
     * reads it. A changed value is seen only after those classes are rebuilt.
     */
    public static final class StringResources {

        public static final int abc_action_bar_home_description = 2131492864;
        public static final int abc_action_bar_up_description = 2131492865;
        public static final int abc_action_menu_overflow_description = 2131492866;
        public static final int abc_action_mode_done = 2131492867;
        public static final int abc_activity_chooser_view_see_all = 2131492868;
        public static final int abc_activitychooserview_choose_application = 2131492869;
        public static final int abc_capital_off = 2131492870;
        public static final int abc_capital_on = 2131492871;
        public static final int abc_font_family_body_1_material = 2131492872;
        public static final int abc_font_family_body_2_material = 2131492873;
        public static final int abc_font_family_button_material = 2131492874;
        public static final int abc_font_family_caption_material = 2131492875;
        public static final int abc_font_family_display_1_material = 2131492876;
        public static final int abc_font_family_display_2_material = 2131492877;
        public static final int abc_font_family_display_3_material = 2131492878;
        public static final int abc_font_family_display_4_material = 2131492879;
        public static final int abc_font_family_headline_material = 2131492880;
        public static final int abc_font_family_menu_material = 2131492881;
        public static final int abc_font_family_subhead_material = 2131492882;
        public static final int abc_font_family_title_material = 2131492883;
        public static final int abc_search_hint = 2131492894;
        public static final int abc_searchview_description_clear = 2131492895;
        public static final int abc_searchview_description_query = 2131492896;
        public static final int abc_searchview_description_search = 2131492897;
        public static final int abc_searchview_description_submit = 2131492898;
        public static final int abc_searchview_description_voice = 2131492899;
        public static final int abc_shareactionprovider_share_with = 2131492900;
        public static final int abc_shareactionprovider_share_with_application = 2131492901;
        public static final int abc_toolbar_collapse_description = 2131492902;
        public static final int app_name = 2131492916;
        public static final int please_check_network = 2131493217;
        public static final int search_menu_title = 2131493285;
        public static final int status_bar_notification_info_overflow = 2131493477;
        public static final int strNetworkTipsCancelBtn = 2131493479;
        public static final int strNetworkTipsConfirmBtn = 2131493480;
        public static final int strNetworkTipsMessage = 2131493481;
        public static final int strNetworkTipsTitle = 2131493482;
        public static final int strNotificationClickToContinue = 2131493483;
        public static final int strNotificationClickToInstall = 2131493484;
        public static final int strNotificationClickToRetry = 2131493485;
        public static final int strNotificationClickToView = 2131493486;
        public static final int strNotificationDownloadError = 2131493487;
        public static final int strNotificationDownloadSucc = 2131493488;
        public static final int strNotificationDownloading = 2131493489;
        public static final int strNotificationHaveNewVersion = 2131493490;
        public static final int strToastCheckUpgradeError = 2131493491;
        public static final int strToastCheckingUpgrade = 2131493492;
        public static final int strToastYourAreTheLatestVersion = 2131493493;
        public static final int strUpgradeDialogCancelBtn = 2131493494;
        public static final int strUpgradeDialogContinueBtn = 2131493495;
        public static final int strUpgradeDialogFeatureLabel = 2131493496;
        public static final int strUpgradeDialogFileSizeLabel = 2131493497;
        public static final int strUpgradeDialogInstallBtn = 2131493498;
        public static final int strUpgradeDialogRetryBtn = 2131493499;
        public static final int strUpgradeDialogUpdateTimeLabel = 2131493500;
        public static final int strUpgradeDialogUpgradeBtn = 2131493501;
        public static final int strUpgradeDialogVersionLabel = 2131493502;
        public static final int toast_checking = 2131493518;
        public static final int toast_current_version_is_the_latest = 2131493519;
        public static final int update_dialog_cancel = 2131493565;
        public static final int update_dialog_continue_download = 2131493566;
        public static final int update_dialog_install = 2131493567;
        public static final int update_dialog_pause = 2131493568;
        public static final int update_dialog_start_download = 2131493569;
        public static final int update_dialog_update = 2131493570;
        public static final int update_traffic_warn = 2131493572;
    }
}
