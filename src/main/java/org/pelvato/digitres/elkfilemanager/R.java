package org.pelvato.digitres.elkfilemanager;

public final class R {

    public static final class color {
        public static final int black = 0x7f060021;
        public static final int grey = 0x7f060063;
        public static final int ic_launcher_background = 0x7f060066;
        public static final int purple_200 = 0x7f06027f;
        public static final int purple_700 = 0x7f060280;
        public static final int red_400 = 0x7f060281;
        public static final int teal_200 = 0x7f06028f;
        public static final int teal_700 = 0x7f060290;
        public static final int transparent = 0x7f060293;
        public static final int white = 0x7f060296;

        private color() {}
    }

    public static final class drawable {
        public static final int button_color = 0x7f080083;
        public static final int circle = 0x7f080084;
        public static final int custom_dialog = 0x7f080085;
        public static final int custom_input = 0x7f080086;
        public static final int folder_128 = 0x7f080091;
        public static final int folder_64x = 0x7f080092;
        public static final int fp_file = 0x7f080094;
        public static final int fp_folder = 0x7f080095;
        public static final int fp_outline_black_1dp = 0x7f08009a;
        public static final int ic_baseline_arrow_back_24 = 0x7f08009d;
        public static final int ic_baseline_camera_24 = 0x7f08009e;
        public static final int ic_baseline_camera_alt_24 = 0x7f08009f;
        public static final int ic_baseline_cancel_24 = 0x7f0800a0;
        public static final int ic_baseline_cancel_2red_4 = 0x7f0800a1;
        public static final int ic_baseline_create_new_folder_24 = 0x7f0800a2;
        public static final int ic_baseline_crisis_alert_24 = 0x7f0800a3;
        public static final int ic_baseline_delete_24 = 0x7f0800a4;
        public static final int ic_baseline_drive_file_move_24 = 0x7f0800a5;
        public static final int ic_baseline_folder_24 = 0x7f0800a6;
        public static final int ic_baseline_home_24 = 0x7f0800a7;
        public static final int ic_baseline_info_24 = 0x7f0800a8;
        public static final int ic_baseline_info_64 = 0x7f0800a9;
        public static final int ic_baseline_insert_drive_file_24 = 0x7f0800aa;
        public static final int ic_baseline_play_circle_128 = 0x7f0800ab;
        public static final int ic_baseline_play_circle_24 = 0x7f0800ac;
        public static final int ic_baseline_search_24 = 0x7f0800ad;
        public static final int ic_baseline_system_update_24 = 0x7f0800ae;
        public static final int ic_baseline_system_update_red_24 = 0x7f0800af;
        public static final int ic_launcher_background = 0x7f0800cc;
        public static final int ic_launcher_foreground = 0x7f0800cd;
        public static final int ic_video_camara = 0x7f0800d6;
        public static final int move = 0x7f0800ee;
        public static final int my_ripple_drawable = 0x7f080115;
        public static final int pdf_icon = 0x7f080125;
        public static final int play = 0x7f080127;
        public static final int play2 = 0x7f080128;
        public static final int play3 = 0x7f080129;
        public static final int red_video_camera = 0x7f08012b;

        private drawable() {}
    }

    public static final class id {
        public static final int bottomAppbar = 0x7f090062;
        public static final int btn_photo = 0x7f090067;
        public static final int btn_video = 0x7f090068;
        public static final int camera_dialog_id = 0x7f09006c;
        public static final int cancel = 0x7f09006d;
        public static final int cancle_search_id = 0x7f090070;
        public static final int checkbox_id = 0x7f09007b;
        public static final int delete_menu_butoon_id = 0x7f09009f;
        public static final int divider = 0x7f0900b0;
        public static final int edit_text_search_id = 0x7f0900bf;
        public static final int exit_app = 0x7f0900c9;
        public static final int file_name_text_view = 0x7f0900cd;
        public static final int floating_button_id = 0x7f0900db;
        public static final int fp_btn_new = 0x7f0900dd;
        public static final int fp_btn_select = 0x7f0900de;
        public static final int fp_buttonsLayout = 0x7f0900df;
        public static final int fp_iv_icon = 0x7f0900e0;
        public static final int fp_listView = 0x7f0900e1;
        public static final int fp_tv_location = 0x7f0900e2;
        public static final int fp_tv_name = 0x7f0900e3;
        public static final int fp_tv_title = 0x7f0900e4;
        public static final int home = 0x7f0900f5;
        public static final int horizontalScrollView_id = 0x7f0900f8;
        public static final int icon_view = 0x7f0900fc;
        public static final int image_view_id = 0x7f090101;
        public static final int info_button_id = 0x7f090107;
        public static final int info_cancel_id = 0x7f090108;
        public static final int info_dialog_layout = 0x7f090109;
        public static final int linear_layout_id = 0x7f09011a;
        public static final int move_menu_button_id = 0x7f090144;
        public static final int my_button = 0x7f09015e;
        public static final int new_folder = 0x7f090169;
        public static final int progress_bar_id = 0x7f09018e;
        public static final int progress_circular_constraint_id = 0x7f090190;
        public static final int progress_circular_id = 0x7f090191;
        public static final int progress_percentage_text_id = 0x7f090193;
        public static final int recycler_view = 0x7f090197;
        public static final int scrollview_id = 0x7f0901a9;
        public static final int storage_path_id = 0x7f0901ec;
        public static final int tv_info = 0x7f09021f;
        public static final int update_app_menu_item_id = 0x7f090224;
        public static final int update_button_id = 0x7f090225;
        public static final int update_icon_id = 0x7f090226;
        public static final int videoView = 0x7f090229;

        private id() {}
    }

    public static final class layout {
        public static final int activity_file_list = 0x7f0c001c;
        public static final int activity_folder_picker = 0x7f0c001d;
        public static final int activity_image_view = 0x7f0c001e;
        public static final int activity_video_view = 0x7f0c001f;
        public static final int custom_dialog = 0x7f0c0020;
        public static final int fp_filerow = 0x7f0c0031;
        public static final int fp_main_layout = 0x7f0c0032;
        public static final int info_dialog = 0x7f0c0033;
        public static final int recycler_item = 0x7f0c0077;
        public static final int update_dialog = 0x7f0c0080;

        private layout() {}
    }

    public static final class menu {
        public static final int contextual_menu = 0x7f0e0000;
        public static final int top_bar_menu = 0x7f0e0001;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_foreground = 0x7f0f0001;
        public static final int ic_launcher_round = 0x7f0f0002;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f11001d;
        public static final int app_update = 0x7f11001e;
        public static final int back_button = 0x7f110020;
        public static final int caution = 0x7f110028;
        public static final int caution_n_ndeleting_item = 0x7f110029;
        public static final int close = 0x7f110030;
        public static final int create_new_folder = 0x7f110033;
        public static final int current_location = 0x7f110034;
        public static final int delete = 0x7f110037;
        public static final int delete_selected = 0x7f110038;
        public static final int enter_search_text = 0x7f11003a;
        public static final int exit = 0x7f11003d;
        public static final int home = 0x7f110043;
        public static final int info_logo = 0x7f110047;
        public static final int info_text = 0x7f110048;
        public static final int information = 0x7f110049;
        public static final int instructions = 0x7f11004a;
        public static final int move = 0x7f11006e;
        public static final int move_here = 0x7f11006f;
        public static final int move_selected = 0x7f110070;
        public static final int new_folder = 0x7f1100b0;
        public static final int no = 0x7f1100b2;
        public static final int photo = 0x7f1100bb;
        public static final int renaming_item = 0x7f1100be;
        public static final int search = 0x7f1100bf;
        public static final int this_button_deletes_your_text_letter_by_letter = 0x7f1100cc;
        public static final int this_is_a_camera_button = 0x7f1100cd;
        public static final int this_is_a_text_field = 0x7f1100ce;
        public static final int this_view_contains_an_image = 0x7f1100cf;
        public static final int title_activity_pdf_viewer = 0x7f1100d1;
        public static final int update = 0x7f1100d5;
        public static final int update_icon = 0x7f1100d6;
        public static final int video = 0x7f1100d8;
        public static final int yes = 0x7f1100d9;
        public static final int your_are_about_to_delete_this_item_s = 0x7f1100da;

        private string() {}
    }

    public static final class style {
        public static final int AlertDialog = 0x7f120000;
        public static final int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f12021d;
        public static final int Theme_ELKFileManager = 0x7f120225;
        public static final int animation = 0x7f120456;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int file_paths = 0x7f140002;

        private xml() {}
    }

    private R() {}
}
