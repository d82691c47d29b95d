package com.alvatix.myviewlib;

public final class R {

    public static final class anim {
        public static final int reverse_anim = 2131034124;
        public static final int reverse_down_anim = 2131034125;
        public static final int reverse_up_anim = 2131034126;
        public static final int rotating = 2131034127;
        public static final int rotating_anim = 2131034128;
    }

    public static final class attr {
        public static final int actionSheetBackground = 2130772075;
        public static final int actionSheetPadding = 2130772083;
        public static final int actionSheetStyle = 2130772074;
        public static final int actionSheetTextSize = 2130772086;
        public static final int alphaFactor = 2130772100;
        public static final int auto_play = 2130772095;
        public static final int barColor = 2130772114;
        public static final int barSpinCycleTime = 2130772118;
        public static final int barWidth = 2130772121;
        public static final int border_inside_color = 2130772088;
        public static final int border_outside_color = 2130772089;
        public static final int border_thickness = 2130772087;
        public static final int bottomcircle_x = 2130772128;
        public static final int bottomcircle_y = 2130772129;
        public static final int cancelButtonBackground = 2130772076;
        public static final int cancelButtonMarginTop = 2130772085;
        public static final int cancelButtonTextColor = 2130772081;
        public static final int circleRadius = 2130772119;
        public static final int columnSize = 2130772151;
        public static final int cpv_animAutostart = 2130772138;
        public static final int cpv_animDuration = 2130772132;
        public static final int cpv_animSteps = 2130772139;
        public static final int cpv_animSwoopDuration = 2130772133;
        public static final int cpv_animSyncDuration = 2130772134;
        public static final int cpv_color = 2130772135;
        public static final int cpv_indeterminate = 2130772137;
        public static final int cpv_maxProgress = 2130772131;
        public static final int cpv_progress = 2130772130;
        public static final int cpv_startAngle = 2130772140;
        public static final int cpv_thickness = 2130772136;
        public static final int debugDraw = 2130772144;
        public static final int degree = 2130772152;
        public static final int direction = 2130772102;
        public static final int fillRadius = 2130772120;
        public static final int header = 2130772096;
        public static final int headerHeight = 2130772097;
        public static final int headerVisibleHeight = 2130772098;
        public static final int horizontalSpacing = 2130772141;
        public static final int hover = 2130772101;
        public static final int iconPadding = 2130772122;
        public static final int isFixed = 2130772150;
        public static final int isOpen = 2130772106;
        public static final int layout_horizontalSpacing = 2130772146;
        public static final int layout_newLine = 2130772145;
        public static final int layout_verticalSpacing = 2130772147;
        public static final int lineSpacing = 2130772148;
        public static final int max_circle_radius = 2130772123;
        public static final int minTextSize = 2130772092;
        public static final int min_circle_radius = 2130772124;
        public static final int orientation = 2130772143;
        public static final int otherButtonBottomBackground = 2130772079;
        public static final int otherButtonMiddleBackground = 2130772078;
        public static final int otherButtonSingleBackground = 2130772080;
        public static final int otherButtonSpacing = 2130772084;
        public static final int otherButtonTextColor = 2130772082;
        public static final int otherButtonTopBackground = 2130772077;
        public static final int precision = 2130772093;
        public static final int progressIndeterminate = 2130772113;
        public static final int rimColor = 2130772115;
        public static final int rimWidth = 2130772116;
        public static final int rippleColor = 2130772099;
        public static final int roundHeight = 2130772091;
        public static final int roundWidth = 2130772090;
        public static final int shape = 2130772107;
        public static final int sizeToFit = 2130772094;
        public static final int sl_cornerRadius = 2130772108;
        public static final int sl_dx = 2130772111;
        public static final int sl_dy = 2130772112;
        public static final int sl_shadowColor = 2130772110;
        public static final int sl_shadowRadius = 2130772109;
        public static final int spinSpeed = 2130772117;
        public static final int tagSpacing = 2130772149;
        public static final int themeColor = 2130772103;
        public static final int themeColorFalse = 2130772104;
        public static final int themeColorSpot = 2130772105;
        public static final int topcircle_x = 2130772126;
        public static final int topcircle_y = 2130772127;
        public static final int verticalSpacing = 2130772142;
        public static final int waterdrop_color = 2130772125;
    }

    public static final class bool {
        public static final int cpv_default_anim_autostart = 2131492871;
        public static final int cpv_default_is_indeterminate = 2131492870;
    }

    public static final class color {
        public static final int biz_audio_progress_bg = 2131230736;
        public static final int biz_audio_progress_first = 2131230737;
        public static final int biz_audio_progress_second = 2131230738;
        public static final int black = 2131230731;
        public static final int black_a10_color = 2131230740;
        public static final int cpv_default_color = 2131230742;
        public static final int default_bg = 2131230739;
        public static final int default_fill_color = 2131230735;
        public static final int default_shadow_color = 2131230734;
        public static final int gray = 2131230732;
        public static final int light_blue = 2131230733;
        public static final int white = 2131230726;
        public static final int white_fafaf8 = 2131230741;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int common_margin = 2131296288;
        public static final int common_margin_10 = 2131296289;
        public static final int cpv_default_thickness = 2131296292;
        public static final int default_corner_radius = 2131296290;
        public static final int default_shadow_radius = 2131296291;
        public static final int tag_corner_radius = 2131296285;
        public static final int tag_horizontal_spacing = 2131296286;
        public static final int tag_vertical_spacing = 2131296287;
    }

    public static final class drawable {
        public static final int anim = 2130837593;
        public static final int bg_black = 2130837605;
        public static final int bg_view = 2130837613;
        public static final int bg_view1 = 2130837614;
        public static final int forum_tag_close = 2130837733;
        public static final int h = 2130837744;
        public static final int i = 2130837750;
        public static final int ic_action_search = 2130837751;
        public static final int ic_pulltorefresh_arrow = 2130837770;
        public static final int ic_pulltorefresh_arrow_up = 2130837771;
        public static final int icon_arrow = 2130837783;
        public static final int icon_arrow_up = 2130837784;
        public static final int j = 2130837856;
        public static final int k = 2130837860;
        public static final int l = 2130837862;
        public static final int load_failed = 2130837868;
        public static final int load_succeed = 2130837869;
        public static final int loading = 2130837870;
        public static final int m = 2130837871;
        public static final int pull_icon_big = 2130837894;
        public static final int pullup_icon_big = 2130837895;
        public static final int refresh_arrow = 2130837898;
        public static final int refresh_failed = 2130837899;
        public static final int refresh_succeed = 2130837900;
        public static final int refreshing = 2130837901;
        public static final int slt_as_ios7_cancel_bt = 2130837969;
        public static final int slt_as_ios7_other_bt_bottom = 2130837970;
        public static final int slt_as_ios7_other_bt_middle = 2130837971;
        public static final int slt_as_ios7_other_bt_single = 2130837972;
        public static final int slt_as_ios7_other_bt_top = 2130837973;
        public static final int start_play = 2130837978;
        public static final int tag_bg = 2130837990;
        public static final int tag_checked_normal = 2130837991;
        public static final int tag_checked_pressed = 2130837992;
        public static final int tag_normal = 2130837993;
        public static final int tag_pressed = 2130837994;
        public static final int tag_view = 2130837995;
        public static final int xlistview_arrow = 2130838038;
    }

    public static final class id {
        public static final int both = 2131623975;
        public static final int bottom = 2131623976;
        public static final int circle = 2131623978;
        public static final int giv_anim = 2131624511;
        public static final int head_view = 2131624510;
        public static final int horizontal = 2131623980;
        public static final int loading_icon = 2131624737;
        public static final int loadmore_view = 2131624734;
        public static final int loadstate_iv = 2131624738;
        public static final int loadstate_tv = 2131624735;
        public static final int progress = 2131624479;
        public static final int progresslayout = 2131624816;
        public static final int pull_icon = 2131624794;
        public static final int pull_to_load_image = 2131624791;
        public static final int pull_to_load_progress = 2131624790;
        public static final int pull_to_load_text = 2131624792;
        public static final int pull_to_refresh_header = 2131624789;
        public static final int pull_to_refresh_image = 2131624798;
        public static final int pull_to_refresh_progress = 2131624797;
        public static final int pull_to_refresh_text = 2131624799;
        public static final int pull_to_refresh_updated_at = 2131624800;
        public static final int pullup_icon = 2131624736;
        public static final int rect = 2131623979;
        public static final int refreshing_icon = 2131624795;
        public static final int state_iv = 2131624796;
        public static final int state_tv = 2131624793;
        public static final int tag_btn = 2131624804;
        public static final int text = 2131624480;
        public static final int top = 2131623977;
        public static final int tv = 2131624052;
        public static final int tv_hour_decade = 2131624807;
        public static final int tv_hour_unit = 2131624808;
        public static final int tv_min_decade = 2131624809;
        public static final int tv_min_unit = 2131624810;
        public static final int tv_sec_decade = 2131624811;
        public static final int tv_sec_unit = 2131624812;
        public static final int txt_progresstext = 2131624818;
        public static final int vertical = 2131623981;
        public static final int waterdroplist_header_progressbar = 2131624821;
        public static final int waterdroplist_waterdrop = 2131624820;
        public static final int waterdroplistview_footer_content = 2131624815;
        public static final int waterdroplistview_footer_hint_textview = 2131624819;
        public static final int waterdroplistview_footer_progressbar = 2131624817;
        public static final int xlistview_footer_content = 2131624822;
        public static final int xlistview_footer_hint_textview = 2131624824;
        public static final int xlistview_footer_progressbar = 2131624823;
        public static final int xlistview_header_arrow = 2131624829;
        public static final int xlistview_header_content = 2131624825;
        public static final int xlistview_header_hint_textview = 2131624827;
        public static final int xlistview_header_progressbar = 2131624830;
        public static final int xlistview_header_text = 2131624826;
        public static final int xlistview_header_time = 2131624828;
    }

    public static final class integer {
        public static final int cpv_default_anim_duration = 2131558403;
        public static final int cpv_default_anim_steps = 2131558406;
        public static final int cpv_default_anim_swoop_duration = 2131558404;
        public static final int cpv_default_anim_sync_duration = 2131558405;
        public static final int cpv_default_max_progress = 2131558402;
        public static final int cpv_default_progress = 2131558401;
        public static final int cpv_default_start_angle = 2131558407;
    }

    public static final class layout {
        public static final int circular_process_dialog = 2130968697;
        public static final int gif_headview = 2130968708;
        public static final int list_item_layout = 2130968775;
        public static final int listview = 2130968776;
        public static final int load_more = 2130968777;
        public static final int process_loading_dialog = 2130968801;
        public static final int refresh_footer = 2130968805;
        public static final int refresh_head = 2130968806;
        public static final int refresh_header = 2130968807;
        public static final int tag = 2130968810;
        public static final int tagview = 2130968811;
        public static final int view_countdowntimer = 2130968814;
        public static final int waterdroplistview_footer = 2130968816;
        public static final int waterdroplistview_header = 2130968817;
        public static final int xlistview_footer = 2130968818;
        public static final int xlistview_header = 2130968819;
    }

    public static final class menu {
        public static final int main = 2131755026;
    }

    public static final class mipmap {
        public static final int actionsheet_bg_ios6 = 2130903040;
        public static final int actionsheet_bottom_normal = 2130903041;
        public static final int actionsheet_bottom_pressed = 2130903042;
        public static final int actionsheet_cancel_bt_bg = 2130903043;
        public static final int actionsheet_middle_normal = 2130903044;
        public static final int actionsheet_middle_pressed = 2130903045;
        public static final int actionsheet_other_bt_bg = 2130903046;
        public static final int actionsheet_single_normal = 2130903047;
        public static final int actionsheet_single_pressed = 2130903048;
        public static final int actionsheet_top_normal = 2130903049;
        public static final int actionsheet_top_pressed = 2130903050;
    }

    public static final class string {
        public static final int action_settings = 2131361794;
        public static final int app_name = 2131361792;
        public static final int head = 2131361830;
        public static final int hello_world = 2131361793;
        public static final int listfooterview_normal = 2131361822;
        public static final int listfooterview_ready = 2131361823;
        public static final int load_fail = 2131361840;
        public static final int load_succeed = 2131361839;
        public static final int loading = 2131361838;
        public static final int pull_to_refresh = 2131361831;
        public static final int pull_to_refresh_footer_pull_label = 2131361828;
        public static final int pull_to_refresh_footer_refreshing_label = 2131361829;
        public static final int pull_to_refresh_footer_release_label = 2131361827;
        public static final int pull_to_refresh_pull_label = 2131361824;
        public static final int pull_to_refresh_refreshing_label = 2131361826;
        public static final int pull_to_refresh_release_label = 2131361825;
        public static final int pullup_to_load = 2131361836;
        public static final int refresh_fail = 2131361835;
        public static final int refresh_succeed = 2131361834;
        public static final int refreshing = 2131361833;
        public static final int release_to_load = 2131361837;
        public static final int release_to_refresh = 2131361832;
        public static final int xlistview_footer_hint_normal = 2131361820;
        public static final int xlistview_footer_hint_ready = 2131361821;
        public static final int xlistview_header_hint_loading = 2131361818;
        public static final int xlistview_header_hint_normal = 2131361816;
        public static final int xlistview_header_hint_ready = 2131361817;
        public static final int xlistview_header_last_time = 2131361819;
    }

    public static final class style {
        public static final int ActionSheetStyleiOS6 = 2131427462;
        public static final int ActionSheetStyleiOS7 = 2131427463;
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int LoadingDialog = 2131427464;
        public static final int RushBuyCountDownTimerViewStyle = 2131427465;
    }

    public static final class styleable {
        public static final int ActionSheet_actionSheetBackground = 0;
        public static final int ActionSheet_actionSheetPadding = 8;
        public static final int ActionSheet_actionSheetTextSize = 11;
        public static final int ActionSheet_cancelButtonBackground = 1;
        public static final int ActionSheet_cancelButtonMarginTop = 10;
        public static final int ActionSheet_cancelButtonTextColor = 6;
        public static final int ActionSheet_otherButtonBottomBackground = 4;
        public static final int ActionSheet_otherButtonMiddleBackground = 3;
        public static final int ActionSheet_otherButtonSingleBackground = 5;
        public static final int ActionSheet_otherButtonSpacing = 9;
        public static final int ActionSheet_otherButtonTextColor = 7;
        public static final int ActionSheet_otherButtonTopBackground = 2;
        public static final int[] ActionSheet = {R.attr.actionSheetBackground, R.attr.cancelButtonBackground, R.attr.otherButtonTopBackground, R.attr.otherButtonMiddleBackground, R.attr.otherButtonBottomBackground, R.attr.otherButtonSingleBackground, R.attr.cancelButtonTextColor, R.attr.otherButtonTextColor, R.attr.actionSheetPadding, R.attr.otherButtonSpacing, R.attr.cancelButtonMarginTop, R.attr.actionSheetTextSize};
        public static final int ActionSheets_actionSheetStyle = 0;
        public static final int[] ActionSheets = {R.attr.actionSheetStyle};
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        public static final int[] AutofitTextView = {R.attr.minTextSize, R.attr.precision, R.attr.sizeToFit};
        public static final int CircularProgressView_cpv_progress = 0;
        public static final int CircularProgressView_cpv_maxProgress = 1;
        public static final int CircularProgressView_cpv_animDuration = 2;
        public static final int CircularProgressView_cpv_animSwoopDuration = 3;
        public static final int CircularProgressView_cpv_animSyncDuration = 4;
        public static final int CircularProgressView_cpv_color = 5;
        public static final int CircularProgressView_cpv_thickness = 6;
        public static final int CircularProgressView_cpv_indeterminate = 7;
        public static final int CircularProgressView_cpv_animAutostart = 8;
        public static final int CircularProgressView_cpv_animSteps = 9;
        public static final int CircularProgressView_cpv_startAngle = 10;
        public static final int[] CircularProgressView = {R.attr.cpv_progress, R.attr.cpv_maxProgress, R.attr.cpv_animDuration, R.attr.cpv_animSwoopDuration, R.attr.cpv_animSyncDuration, R.attr.cpv_color, R.attr.cpv_thickness, R.attr.cpv_indeterminate, R.attr.cpv_animAutostart, R.attr.cpv_animSteps, R.attr.cpv_startAngle};
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int FlowLayout_orientation = 2;
        public static final int FlowLayout_debugDraw = 3;
        public static final int[] FlowLayout = {R.attr.horizontalSpacing, R.attr.verticalSpacing, R.attr.orientation, R.attr.debugDraw};
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        public static final int[] FlowLayout_LayoutParams = {R.attr.layout_newLine, R.attr.layout_horizontalSpacing, R.attr.layout_verticalSpacing};
        public static final int IconButton_iconPadding = 0;
        public static final int[] IconButton = {R.attr.iconPadding};
        public static final int PowerImageView_auto_play = 0;
        public static final int[] PowerImageView = {R.attr.auto_play};
        public static final int ProgressWheel_progressIndeterminate = 0;
        public static final int ProgressWheel_barColor = 1;
        public static final int ProgressWheel_rimColor = 2;
        public static final int ProgressWheel_rimWidth = 3;
        public static final int ProgressWheel_spinSpeed = 4;
        public static final int ProgressWheel_barSpinCycleTime = 5;
        public static final int ProgressWheel_circleRadius = 6;
        public static final int ProgressWheel_fillRadius = 7;
        public static final int ProgressWheel_barWidth = 8;
        public static final int[] ProgressWheel = {R.attr.progressIndeterminate, R.attr.barColor, R.attr.rimColor, R.attr.rimWidth, R.attr.spinSpeed, R.attr.barSpinCycleTime, R.attr.circleRadius, R.attr.fillRadius, R.attr.barWidth};
        public static final int PullScrollView_header = 0;
        public static final int PullScrollView_headerHeight = 1;
        public static final int PullScrollView_headerVisibleHeight = 2;
        public static final int[] PullScrollView = {R.attr.header, R.attr.headerHeight, R.attr.headerVisibleHeight};
        public static final int PullToRefreshListView_android_divider = 0;
        public static final int PullToRefreshListView_android_dividerHeight = 1;
        public static final int[] PullToRefreshListView = {android.R.attr.divider, android.R.attr.dividerHeight};
        public static final int RippleView_rippleColor = 0;
        public static final int RippleView_alphaFactor = 1;
        public static final int RippleView_hover = 2;
        public static final int[] RippleView = {R.attr.rippleColor, R.attr.alphaFactor, R.attr.hover};
        public static final int RotateTextView_degree = 0;
        public static final int[] RotateTextView = {R.attr.degree};
        public static final int RoundAngleImageView_roundWidth = 0;
        public static final int RoundAngleImageView_roundHeight = 1;
        public static final int[] RoundAngleImageView = {R.attr.roundWidth, R.attr.roundHeight};
        public static final int RoundedImageView_border_thickness = 1;
        public static final int RoundedImageView_border_inside_color = 2;
        public static final int RoundedImageView_border_outside_color = 3;
        public static final int[] RoundedImageView = {android.R.attr.scaleType, R.attr.border_thickness, R.attr.border_inside_color, R.attr.border_outside_color, 2130772158, 2130772159, 2130772160, 2130772161, 2130772162};
        public static final int ShadowLayout_sl_cornerRadius = 0;
        public static final int ShadowLayout_sl_shadowRadius = 1;
        public static final int ShadowLayout_sl_shadowColor = 2;
        public static final int ShadowLayout_sl_dx = 3;
        public static final int ShadowLayout_sl_dy = 4;
        public static final int[] ShadowLayout = {R.attr.sl_cornerRadius, R.attr.sl_shadowRadius, R.attr.sl_shadowColor, R.attr.sl_dx, R.attr.sl_dy};
        public static final int SlideSwitch_themeColor = 0;
        public static final int SlideSwitch_themeColorFalse = 1;
        public static final int SlideSwitch_themeColorSpot = 2;
        public static final int SlideSwitch_isOpen = 3;
        public static final int SlideSwitch_shape = 4;
        public static final int[] SlideSwitch = {R.attr.themeColor, R.attr.themeColorFalse, R.attr.themeColorSpot, R.attr.isOpen, R.attr.shape};
        public static final int SwipyRefreshLayout_direction = 0;
        public static final int[] SwipyRefreshLayout = {R.attr.direction};
        public static final int TagCloudLayout_lineSpacing = 0;
        public static final int TagCloudLayout_tagSpacing = 1;
        public static final int TagCloudLayout_isFixed = 2;
        public static final int TagCloudLayout_columnSize = 3;
        public static final int[] TagCloudLayout = {R.attr.lineSpacing, R.attr.tagSpacing, R.attr.isFixed, R.attr.columnSize};
        public static final int WaterDropView_max_circle_radius = 0;
        public static final int WaterDropView_min_circle_radius = 1;
        public static final int WaterDropView_waterdrop_color = 2;
        public static final int WaterDropView_topcircle_x = 3;
        public static final int WaterDropView_topcircle_y = 4;
        public static final int WaterDropView_bottomcircle_x = 5;
        public static final int WaterDropView_bottomcircle_y = 6;
        public static final int[] WaterDropView = {R.attr.max_circle_radius, R.attr.min_circle_radius, R.attr.waterdrop_color, R.attr.topcircle_x, R.attr.topcircle_y, R.attr.bottomcircle_x, R.attr.bottomcircle_y};
    }
}
