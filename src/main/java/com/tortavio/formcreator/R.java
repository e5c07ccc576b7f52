package com.tortavio.formcreator;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int background = 0x7f06001d;
        public static int black_overlay = 0x7f060022;
        public static int button_text_selector = 0x7f06002f;
        public static int colorAccent = 0x7f060036;
        public static int colorAccent2 = 0x7f060037;
        public static int colorPrimary = 0x7f060038;
        public static int colorPrimaryDark = 0x7f060039;
        public static int creating_progress_background = 0x7f060045;
        public static int crop_frame = 0x7f060046;
        public static int disabled = 0x7f060071;
        public static int divider = 0x7f060072;
        public static int edit_text_bg = 0x7f060073;
        public static int empty = 0x7f060074;
        public static int empty_text = 0x7f060075;
        public static int signature_bg = 0x7f0602fd;
        public static int tabs_background = 0x7f060304;
        public static int tabs_text = 0x7f060305;
        public static int text_color = 0x7f060306;
        public static int text_date = 0x7f060307;
        public static int text_disabled = 0x7f060308;
        public static int text_selector = 0x7f060309;
        public static int welcome_screen = 0x7f06030e;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 0x7f070051;
        public static int add_button_margin = 0x7f070052;
        public static int color_preview = 0x7f07005a;
        public static int cpv_color_preference_large = 0x7f070062;
        public static int cpv_color_preference_normal = 0x7f070063;
        public static int cpv_column_width = 0x7f070064;
        public static int cpv_dialog_preview_height = 0x7f070065;
        public static int cpv_dialog_preview_width = 0x7f070066;
        public static int cpv_item_horizontal_padding = 0x7f070067;
        public static int cpv_item_size = 0x7f070068;
        public static int cpv_required_padding = 0x7f070069;
        public static int dialog_edit_image_buttons_margin_top = 0x7f07009b;
        public static int dialog_edit_image_margin_left_and_right = 0x7f07009c;
        public static int dialog_edit_image_padding = 0x7f07009d;
        public static int edit_button_size = 0x7f0700a0;
        public static int fab_margin = 0x7f0700a1;
        public static int hint_size = 0x7f0700ac;
        public static int horizontal_preview = 0x7f0700ad;
        public static int icon_size = 0x7f0700ae;
        public static int icon_small_size = 0x7f0700af;
        public static int image_size = 0x7f0700b0;
        public static int item_button_size = 0x7f0700b1;
        public static int margin_huge = 0x7f07021f;
        public static int margin_large = 0x7f070220;
        public static int margin_larger = 0x7f070221;
        public static int margin_medium = 0x7f070222;
        public static int margin_medium_bigger = 0x7f070223;
        public static int margin_small = 0x7f070224;
        public static int margin_smaller = 0x7f070225;
        public static int medium_largest = 0x7f07024b;
        public static int medium_margin = 0x7f07024c;
        public static int padding_large = 0x7f070320;
        public static int padding_medium = 0x7f070321;
        public static int sample_height = 0x7f070329;
        public static int sample_width = 0x7f07032a;
        public static int signature_preview = 0x7f07032b;
        public static int small_margin = 0x7f07032c;
        public static int smaller_margin = 0x7f07032d;
        public static int standard_105 = 0x7f07032e;
        public static int standard_150 = 0x7f07032f;
        public static int standard_155 = 0x7f070330;
        public static int standard_205 = 0x7f070331;
        public static int standard_55 = 0x7f070332;
        public static int tabs_height = 0x7f070337;
        public static int text = 0x7f070338;
        public static int text_font = 0x7f070339;
        public static int text_large = 0x7f07033a;
        public static int text_larger = 0x7f07033b;
        public static int text_margin = 0x7f07033c;
        public static int text_margin_large = 0x7f07033d;
        public static int text_margin_small = 0x7f07033e;
        public static int text_medium = 0x7f07033f;
        public static int text_medium_small = 0x7f070340;
        public static int text_small = 0x7f070341;
        public static int tutorials_dialog_size = 0x7f07034a;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int converter = 0x7f080096;
        public static int cpv_preset_checked = 0x7f080097;
        public static int creator = 0x7f080098;
        public static int empty = 0x7f08009e;
        public static int extractor = 0x7f08009f;
        public static int form = 0x7f0800a0;
        public static int frame = 0x7f0800a1;
        public static int frame_tutorial = 0x7f0800a2;
        public static int ic_add = 0x7f0800a5;
        public static int ic_bg_color = 0x7f0800a8;
        public static int ic_clone_template = 0x7f0800b1;
        public static int ic_close_more = 0x7f0800b2;
        public static int ic_create_form = 0x7f0800b3;
        public static int ic_delete = 0x7f0800b4;
        public static int ic_done = 0x7f0800b5;
        public static int ic_edit = 0x7f0800b6;
        public static int ic_edit_fab = 0x7f0800b7;
        public static int ic_edit_form = 0x7f0800b8;
        public static int ic_extract_template = 0x7f0800b9;
        public static int ic_field = 0x7f0800ba;
        public static int ic_folder = 0x7f0800bb;
        public static int ic_handle = 0x7f0800bc;
        public static int ic_hide = 0x7f0800bd;
        public static int ic_image = 0x7f0800be;
        public static int ic_image_place_holder = 0x7f0800bf;
        public static int ic_launcher_background = 0x7f0800c1;
        public static int ic_launcher_foreground = 0x7f0800c2;
        public static int ic_more = 0x7f0800c6;
        public static int ic_open = 0x7f0800cb;
        public static int ic_open_more = 0x7f0800cc;
        public static int ic_page = 0x7f0800cd;
        public static int ic_pdf_manager = 0x7f0800ce;
        public static int ic_preview = 0x7f0800cf;
        public static int ic_print = 0x7f0800d0;
        public static int ic_settings = 0x7f0800d2;
        public static int ic_share = 0x7f0800d3;
        public static int ic_show = 0x7f0800d4;
        public static int ic_text_color = 0x7f0800d5;
        public static int ic_to_pdf = 0x7f0800d6;
        public static int ic_video = 0x7f0800d7;
        public static int manager = 0x7f0800e3;
        public static int reader = 0x7f080122;
        public static int tasks = 0x7f080123;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int cpv_alpha = 0x7f0f0000;
        public static int cpv_ic_arrow_right_black_24dp = 0x7f0f0001;
        public static int ic_add_hint = 0x7f0f0002;
        public static int ic_camera = 0x7f0f0003;
        public static int ic_crop = 0x7f0f0004;
        public static int ic_done = 0x7f0f0005;
        public static int ic_image = 0x7f0f0006;
        public static int ic_launcher = 0x7f0f0007;
        public static int ic_launcher_background = 0x7f0f0008;
        public static int ic_launcher_foreground = 0x7f0f0009;
        public static int ic_launcher_round = 0x7f0f000a;
        public static int ic_pdf_converter = 0x7f0f000b;
        public static int ic_pdf_creator = 0x7f0f000c;
        public static int ic_pdf_manager = 0x7f0f000d;
        public static int ic_photo = 0x7f0f000e;
        public static int ic_reset = 0x7f0f000f;
        public static int ic_signature = 0x7f0f0010;
        public static int ic_text = 0x7f0f0011;
        public static int ic_title = 0x7f0f0012;
        public static int ic_touch = 0x7f0f0013;
        public static int invoice_maker = 0x7f0f0014;
        public static int pdf_reader = 0x7f0f0015;
    }

    public static final class string {
        private string() {
        }

        public static int action_done = 0x7f12001b;
        public static int action_gdpr_compliance = 0x7f12001c;
        public static int action_privacy_policy = 0x7f12001d;
        public static int add_field = 0x7f12001e;
        public static int add_page = 0x7f12001f;
        public static int add_signature = 0x7f120020;
        public static int alignment = 0x7f120021;
        public static int app_name = 0x7f120023;
        public static int bg_color = 0x7f120025;
        public static int bold = 0x7f120026;
        public static int camera_required = 0x7f120034;
        public static int cancel = 0x7f120035;
        public static int center = 0x7f120036;
        public static int clear = 0x7f12003a;
        public static int clone_template_title = 0x7f12003c;
        public static int color = 0x7f120040;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120041;
        public static int consent_dialog_message = 0x7f120054;
        public static int consent_dialog_title = 0x7f120055;
        public static int contact_us = 0x7f120056;
        public static int cpv_custom = 0x7f120059;
        public static int cpv_default_title = 0x7f12005a;
        public static int cpv_presets = 0x7f12005b;
        public static int cpv_select = 0x7f12005c;
        public static int cpv_transparency = 0x7f12005d;
        public static int create_signature = 0x7f12005e;
        public static int creating_pdf = 0x7f12005f;
        public static int delete = 0x7f120062;
        public static int delete_field_message = 0x7f120063;
        public static int delete_field_message_no_name = 0x7f120064;
        public static int delete_field_title = 0x7f120065;
        public static int delete_file_message = 0x7f120066;
        public static int delete_file_title = 0x7f120067;
        public static int delete_form_message = 0x7f120068;
        public static int delete_form_title = 0x7f120069;
        public static int delete_page = 0x7f12006a;
        public static int delete_page_message = 0x7f12006b;
        public static int delete_page_title = 0x7f12006c;
        public static int delete_pdf_file = 0x7f12006d;
        public static int delete_sig_message = 0x7f12006e;
        public static int delete_sig_title = 0x7f12006f;
        public static int delete_template_message = 0x7f120070;
        public static int delete_template_title = 0x7f120071;
        public static int dont_show_again = 0x7f120073;
        public static int edit_form_title = 0x7f120075;
        public static int edit_template_title = 0x7f120076;
        public static int email = 0x7f120077;
        public static int email_chooser = 0x7f120078;
        public static int email_title = 0x7f120079;
        public static int empty_form = 0x7f12007a;
        public static int end = 0x7f12007b;
        public static int error_opening_template_file = 0x7f12007e;
        public static int error_saving_template_file = 0x7f12007f;
        public static int extract_template = 0x7f120083;
        public static int field_name_hint = 0x7f120089;
        public static int fields_hint_2 = 0x7f12008a;
        public static int form_creator_message = 0x7f12008b;
        public static int form_from_template_title = 0x7f12008c;
        public static int form_name_hint = 0x7f12008d;
        public static int form_settings = 0x7f12008e;
        public static int gcm_defaultSenderId = 0x7f12008f;
        public static int gdpr = 0x7f120090;
        public static int google_api_key = 0x7f120091;
        public static int google_app_id = 0x7f120092;
        public static int google_crash_reporting_api_key = 0x7f120093;
        public static int google_storage_bucket = 0x7f120094;
        public static int hint = 0x7f120096;
        public static int hint_hint = 0x7f120097;
        public static int invoice_maker = 0x7f12009b;
        public static int italic = 0x7f12009c;
        public static int label_hint = 0x7f12009e;
        public static int main_permission_dialog_message = 0x7f1200ae;
        public static int main_permission_dialog_message_gdpr = 0x7f1200af;
        public static int main_permission_dialog_title = 0x7f1200b0;
        public static int margin_bottom = 0x7f1200b1;
        public static int margin_end = 0x7f1200b2;
        public static int margin_start = 0x7f1200b3;
        public static int margin_top = 0x7f1200b4;
        public static int margins_size = 0x7f1200b5;
        public static int margins_title = 0x7f1200b6;
        public static int max = 0x7f1200cd;
        public static int maybe_later = 0x7f1200ce;
        public static int menu_image = 0x7f1200cf;
        public static int menu_label = 0x7f1200d0;
        public static int menu_photo = 0x7f1200d1;
        public static int menu_remove = 0x7f1200d2;
        public static int menu_signature = 0x7f1200d3;
        public static int menu_text = 0x7f1200d4;
        public static int new_form_title = 0x7f120117;
        public static int new_template_title = 0x7f120118;
        public static int no_app_store_app = 0x7f120119;
        public static int no_file_manager = 0x7f12011a;
        public static int no_handling_app = 0x7f12011b;
        public static int no_pdf_app = 0x7f12011c;
        public static int no_pdf_handling_app = 0x7f12011d;
        public static int no_play_store = 0x7f12011e;
        public static int no_thanks = 0x7f12011f;
        public static int normal = 0x7f120120;
        public static int not_now = 0x7f120121;
        public static int offline_dialog_message = 0x7f120128;
        public static int ok = 0x7f120130;
        public static int open_pdf_file = 0x7f120132;
        public static int open_template = 0x7f120133;
        public static int other_apps = 0x7f120134;
        public static int page_name_hint = 0x7f120135;
        public static int pages_hint_1 = 0x7f120136;
        public static int pages_hint_2 = 0x7f120137;
        public static int pdf_converter = 0x7f12013d;
        public static int pdf_creator = 0x7f12013e;
        public static int pdf_extractor = 0x7f12013f;
        public static int pdf_manager = 0x7f120140;
        public static int pdf_reader = 0x7f120141;
        public static int permission_dialog_exception_message = 0x7f120142;
        public static int permission_dialog_message = 0x7f120143;
        public static int permission_dialog_title = 0x7f120144;
        public static int permission_message = 0x7f120145;
        public static int permission_required = 0x7f120146;
        public static int print_error = 0x7f120148;
        public static int print_pdf_file = 0x7f120149;
        public static int project_id = 0x7f12014a;
        public static int quality = 0x7f12014b;
        public static int rate_now = 0x7f12014e;
        public static int rate_text = 0x7f12014f;
        public static int rate_us = 0x7f120150;
        public static int sample_text = 0x7f120158;
        public static int save = 0x7f120159;
        public static int select_image = 0x7f12015e;
        public static int select_image_hint = 0x7f12015f;
        public static int select_signature = 0x7f120160;
        public static int share_app = 0x7f120162;
        public static int share_app_message = 0x7f120163;
        public static int share_pdf_file = 0x7f120164;
        public static int share_template_title = 0x7f120165;
        public static int size = 0x7f120168;
        public static int start = 0x7f120169;
        public static int style = 0x7f12016b;
        public static int tasks = 0x7f12016f;
        public static int template_created = 0x7f120170;
        public static int template_name_hint = 0x7f120171;
        public static int template_saved = 0x7f120173;
        public static int text = 0x7f120174;
        public static int text_hint = 0x7f120175;
        public static int title_activity_document = 0x7f120176;
        public static int title_activity_field = 0x7f120177;
        public static int title_activity_form = 0x7f120178;
        public static int title_activity_page = 0x7f120179;
        public static int tutorial_dialog_message = 0x7f12017a;
        public static int tutorial_dialog_title = 0x7f12017b;
        public static int tutorial_video = 0x7f12017c;
        public static int tutorials_title = 0x7f12017d;
        public static int type = 0x7f12017e;
        public static int welcome_message = 0x7f120182;
        public static int width = 0x7f120183;
        public static int yes = 0x7f120184;
    }

    public static final class attr {
        private attr() {
        }

        public static int cpv_allowCustom = 0x7f040166;
        public static int cpv_allowPresets = 0x7f040167;
        public static int cpv_alphaChannelText = 0x7f040168;
        public static int cpv_alphaChannelVisible = 0x7f040169;
        public static int cpv_borderColor = 0x7f04016a;
        public static int cpv_colorPresets = 0x7f04016b;
        public static int cpv_colorShape = 0x7f04016c;
        public static int cpv_dialogTitle = 0x7f04016d;
        public static int cpv_dialogType = 0x7f04016e;
        public static int cpv_previewSize = 0x7f04016f;
        public static int cpv_showAlphaSlider = 0x7f040170;
        public static int cpv_showColorShades = 0x7f040171;
        public static int cpv_showDialog = 0x7f040172;
        public static int cpv_showOldColor = 0x7f040173;
        public static int cpv_sliderColor = 0x7f040174;
        public static int lockPointerInBounds = 0x7f0402f3;
        public static int metaButtonBarButtonStyle = 0x7f040336;
        public static int metaButtonBarStyle = 0x7f040337;
        public static int pointerDrawable = 0x7f0403aa;
        public static int radius = 0x7f0403ca;
    }

    public static final class anim {
        private anim() {
        }

        public static int slide_in_from_left = 0x7f01002a;
        public static int slide_in_from_right = 0x7f01002b;
        public static int slide_out_to_left = 0x7f01002c;
        public static int slide_out_to_right = 0x7f01002d;
    }

    public static final class id {
        private id() {
        }

        public static int FieldSettings = 0x7f090005;
        public static int action_contact = 0x7f09003c;
        public static int action_done = 0x7f090040;
        public static int action_gdpr_compliance = 0x7f090041;
        public static int action_other_apps = 0x7f090048;
        public static int action_pdf_manager = 0x7f090049;
        public static int action_privacy_policy = 0x7f09004a;
        public static int action_rate = 0x7f09004b;
        public static int action_share_app = 0x7f09004c;
        public static int action_video = 0x7f09004e;
        public static int adLayout = 0x7f090051;
        public static int adManagerAdView = 0x7f090052;
        public static int addButton = 0x7f090054;
        public static int alignment_size_margins = 0x7f090059;
        public static int backgroundView = 0x7f09006a;
        public static int barLayout = 0x7f09006b;
        public static int bgColorLabel = 0x7f090071;
        public static int bgColorValue = 0x7f090072;
        public static int bgColorValueLayout = 0x7f090073;
        public static int bottomLabel = 0x7f090076;
        public static int bottomValue = 0x7f090077;
        public static int btnCancel = 0x7f090081;
        public static int btnOk = 0x7f090082;
        public static int btnSelectLocalFile = 0x7f090083;
        public static int buttonsLayout = 0x7f090085;
        public static int cameraButton = 0x7f090088;
        public static int cancelButton = 0x7f090089;
        public static int checkbox = 0x7f090095;
        public static int circle = 0x7f090098;
        public static int clearButton = 0x7f09009a;
        public static int clone = 0x7f09009f;
        public static int color = 0x7f0900a2;
        public static int colorButton = 0x7f0900a3;
        public static int colorLayout = 0x7f0900a4;
        public static int colorRound = 0x7f0900a5;
        public static int consent = 0x7f0900a9;
        public static int container = 0x7f0900ac;
        public static int cpv_arrow_right = 0x7f0900b4;
        public static int cpv_color_image_view = 0x7f0900b5;
        public static int cpv_color_panel_new = 0x7f0900b6;
        public static int cpv_color_panel_old = 0x7f0900b7;
        public static int cpv_color_panel_view = 0x7f0900b8;
        public static int cpv_color_picker_view = 0x7f0900b9;
        public static int cpv_hex = 0x7f0900ba;
        public static int createForm = 0x7f0900bc;
        public static int cropButton = 0x7f0900bd;
        public static int custom = 0x7f0900bf;
        public static int date = 0x7f0900c3;
        public static int debug = 0x7f0900c5;
        public static int debug2 = 0x7f0900c6;
        public static int delete = 0x7f0900cb;
        public static int deleteButton = 0x7f0900cc;
        public static int deleteFab = 0x7f0900cd;
        public static int deleteText = 0x7f0900ce;
        public static int deleteView = 0x7f0900cf;
        public static int divider = 0x7f0900df;
        public static int dividerColorInclude = 0x7f0900e0;
        public static int dividerSizeSeekBar = 0x7f0900e1;
        public static int dividerSizeValue = 0x7f0900e2;
        public static int doneButton = 0x7f0900e3;
        public static int edit = 0x7f0900f2;
        public static int editButton = 0x7f0900f3;
        public static int editFab = 0x7f0900f4;
        public static int editText = 0x7f0900f5;
        public static int endLabel = 0x7f0900fb;
        public static int endValue = 0x7f0900fd;
        public static int fieldFab = 0x7f090105;
        public static int fieldName = 0x7f090106;
        public static int fieldPreviewFlipper = 0x7f090107;
        public static int fieldText = 0x7f090108;
        public static int formName = 0x7f090116;
        public static int fragmentContainer = 0x7f090117;
        public static int frame = 0x7f090119;
        public static int gridView = 0x7f090121;
        public static int handle = 0x7f090125;
        public static int hide = 0x7f090127;
        public static int hint = 0x7f09012b;
        public static int hintField = 0x7f09012c;
        public static int hintTextLabel = 0x7f09012d;
        public static int hintTextValue = 0x7f09012e;
        public static int horizontalCentre = 0x7f090132;
        public static int horizontalEnd = 0x7f090133;
        public static int horizontalPreview = 0x7f090134;
        public static int horizontalStart = 0x7f090135;
        public static int image = 0x7f09013e;
        public static int imageView = 0x7f09013f;
        public static int imageViewLayout = 0x7f090140;
        public static int image_centre = 0x7f090141;
        public static int image_end = 0x7f090142;
        public static int image_start = 0x7f090143;
        public static int interButton = 0x7f090149;
        public static int invoiceMaker = 0x7f09014b;
        public static int labelField = 0x7f090152;
        public static int labelPreview = 0x7f090153;
        public static int labelTextLabel = 0x7f090154;
        public static int labelTextValue = 0x7f090155;
        public static int label_centre = 0x7f090156;
        public static int label_end = 0x7f090157;
        public static int label_start = 0x7f090158;
        public static int large = 0x7f09015a;
        public static int layout = 0x7f09015b;
        public static int list = 0x7f090163;
        public static int listview_background_shape = 0x7f090166;
        public static int loadingImageView = 0x7f090167;
        public static int marginBottomSeekBar = 0x7f09016b;
        public static int marginEndSeekBar = 0x7f09016c;
        public static int marginStartSeekBar = 0x7f09016d;
        public static int marginTitleLabel = 0x7f09016e;
        public static int marginTopSeekBar = 0x7f09016f;
        public static int marginsLabel = 0x7f090170;
        public static int marginsSeekBar = 0x7f090171;
        public static int marginsValue = 0x7f090172;
        public static int maxSize = 0x7f09018c;
        public static int message_layout = 0x7f09018f;
        public static int moreButton = 0x7f090198;
        public static int moreFab = 0x7f090199;
        public static int name = 0x7f0901b3;
        public static int okButton = 0x7f0901c7;
        public static int open = 0x7f0901ca;
        public static int paddingLayout = 0x7f0901cf;
        public static int pageFab = 0x7f0901d0;
        public static int pageName = 0x7f0901d1;
        public static int pageText = 0x7f0901d2;
        public static int pager = 0x7f0901d3;
        public static int pdfConverter = 0x7f0901dc;
        public static int pdfCreator = 0x7f0901dd;
        public static int pdfExtractor = 0x7f0901de;
        public static int pdfFab = 0x7f0901df;
        public static int pdfManager = 0x7f0901e0;
        public static int pdfProgressBarLayout = 0x7f0901e1;
        public static int pdfProgressBarText = 0x7f0901e2;
        public static int pdfReader = 0x7f0901e3;
        public static int photo_centre = 0x7f0901e6;
        public static int photo_end = 0x7f0901e7;
        public static int photo_start = 0x7f0901e8;
        public static int preset = 0x7f0901f0;
        public static int previewFab = 0x7f0901f2;
        public static int previewLayout = 0x7f0901f3;
        public static int previewViewFlipperLayout = 0x7f0901f4;
        public static int preview_color_style = 0x7f0901f5;
        public static int print = 0x7f0901f6;
        public static int progressBar = 0x7f0901f7;
        public static int propertiesViewFlipper = 0x7f0901fa;
        public static int qualityLabel = 0x7f0901fb;
        public static int qualityLayout = 0x7f0901fc;
        public static int qualitySeekBar = 0x7f0901fd;
        public static int qualityValue = 0x7f0901fe;
        public static int recyclerView = 0x7f090202;
        public static int regular = 0x7f090204;
        public static int remove_centre = 0x7f090205;
        public static int remove_end = 0x7f090206;
        public static int remove_start = 0x7f090207;
        public static int resetButton = 0x7f090209;
        public static int sampleImageView = 0x7f090212;
        public static int saveButton = 0x7f090213;
        public static int scrollView = 0x7f09021c;
        public static int scrvwContent = 0x7f09021e;
        public static int sdkMessage = 0x7f09021f;
        public static int settingsFab = 0x7f09023d;
        public static int settingsText = 0x7f09023e;
        public static int shades_divider = 0x7f09023f;
        public static int shades_layout = 0x7f090240;
        public static int share = 0x7f090241;
        public static int show = 0x7f090245;
        public static int signatureImageView = 0x7f090249;
        public static int signatureView = 0x7f09024a;
        public static int signature_centre = 0x7f09024b;
        public static int signature_end = 0x7f09024c;
        public static int signature_start = 0x7f09024d;
        public static int sizeLabel = 0x7f09024f;
        public static int sizeSeekBar = 0x7f090250;
        public static int sizeValue = 0x7f090251;
        public static int spinnerLayout = 0x7f09025d;
        public static int square = 0x7f090263;
        public static int startLabel = 0x7f09026a;
        public static int startValue = 0x7f09026c;
        public static int tabStrip = 0x7f090278;
        public static int tasks = 0x7f090286;
        public static int templateFab = 0x7f090287;
        public static int templateText = 0x7f090288;
        public static int text1 = 0x7f09028a;
        public static int text2 = 0x7f09028b;
        public static int textAlignmentLabel = 0x7f09028c;
        public static int textAlignmentLabelRadioGroup = 0x7f09028d;
        public static int textColorInclude = 0x7f09028e;
        public static int textColorLabel = 0x7f09028f;
        public static int textLayout = 0x7f090291;
        public static int textPreview = 0x7f090292;
        public static int textPreviewViewFlipper = 0x7f090293;
        public static int textRadioBold = 0x7f090294;
        public static int textRadioCenter = 0x7f090295;
        public static int textRadioEnd = 0x7f090296;
        public static int textRadioItalic = 0x7f090297;
        public static int textRadioNormal = 0x7f090298;
        public static int textRadioStart = 0x7f090299;
        public static int textStyleLabel = 0x7f09029d;
        public static int textStyleRadioGroup = 0x7f09029e;
        public static int textTextLayout = 0x7f09029f;
        public static int textTextValue = 0x7f0902a0;
        public static int textView = 0x7f0902a2;
        public static int text_centre = 0x7f0902a3;
        public static int text_end = 0x7f0902a4;
        public static int text_start = 0x7f0902a8;
        public static int title = 0x7f0902b0;
        public static int titleLayout = 0x7f0902b2;
        public static int toolbar = 0x7f0902b5;
        public static int topLabel = 0x7f0902b7;
        public static int topValue = 0x7f0902b9;
        public static int transparency_layout = 0x7f0902c2;
        public static int transparency_seekbar = 0x7f0902c3;
        public static int transparency_text = 0x7f0902c4;
        public static int transparency_title = 0x7f0902c5;
        public static int txtImageUrlLabel = 0x7f0902c7;
        public static int type = 0x7f0902c8;
        public static int typeLabel = 0x7f0902c9;
        public static int typeSpinner = 0x7f0902ca;
        public static int viewFab = 0x7f0902d1;
        public static int viewFlipper = 0x7f0902d2;
        public static int viewPager = 0x7f0902d3;
        public static int welcomeText = 0x7f0902dc;
        public static int widthLayout = 0x7f0902df;
        public static int widthSeekBar = 0x7f0902e0;
        public static int widthText = 0x7f0902e1;
    }

    public static final class array {
        private array() {
        }

        public static int tutorials = 0x7f030000;
        public static int types_array = 0x7f030001;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_editor_document = 0x7f0c001c;
        public static int activity_editor_form = 0x7f0c001d;
        public static int activity_editor_template = 0x7f0c001e;
        public static int activity_field = 0x7f0c001f;
        public static int activity_form = 0x7f0c0020;
        public static int activity_main = 0x7f0c0021;
        public static int activity_main_java = 0x7f0c0022;
        public static int activity_main_kotlin = 0x7f0c0023;
        public static int activity_page = 0x7f0c0024;
        public static int activity_scanner = 0x7f0c0025;
        public static int activity_signature = 0x7f0c0026;
        public static int consent = 0x7f0c002a;
        public static int content_field = 0x7f0c002b;
        public static int content_field_template = 0x7f0c002c;
        public static int content_form = 0x7f0c002d;
        public static int content_main = 0x7f0c002e;
        public static int content_page = 0x7f0c002f;
        public static int cpv_color_item_circle = 0x7f0c0030;
        public static int cpv_color_item_square = 0x7f0c0031;
        public static int cpv_dialog_color_picker = 0x7f0c0032;
        public static int cpv_dialog_presets = 0x7f0c0033;
        public static int dialog_fragment_new_form = 0x7f0c0044;
        public static int dialog_fragment_new_template = 0x7f0c0045;
        public static int dialog_fragment_permissions = 0x7f0c0046;
        public static int dialog_fragment_rate = 0x7f0c0047;
        public static int dialog_image = 0x7f0c0048;
        public static int dialog_other_apps = 0x7f0c0049;
        public static int dialog_tutorial = 0x7f0c004a;
        public static int fragment_edit_page = 0x7f0c004c;
        public static int fragment_field_dialog = 0x7f0c004d;
        public static int fragment_file_list = 0x7f0c004e;
        public static int fragment_form_list = 0x7f0c004f;
        public static int fragment_preview = 0x7f0c0050;
        public static int fragment_sdk = 0x7f0c0051;
        public static int fragment_settings_dialog = 0x7f0c0052;
        public static int fragment_signature_creation = 0x7f0c0053;
        public static int fragment_tutorial = 0x7f0c0054;
        public static int include_alignment_size_margins = 0x7f0c0058;
        public static int include_color = 0x7f0c0059;
        public static int include_field_preview_color_style = 0x7f0c005a;
        public static int include_field_template_hint = 0x7f0c005b;
        public static int include_field_template_label = 0x7f0c005c;
        public static int include_field_template_text = 0x7f0c005d;
        public static int include_spinner_layout = 0x7f0c005e;
        public static int include_template_preview_color_style = 0x7f0c005f;
        public static int include_text_color_style = 0x7f0c0060;
        public static int item_field = 0x7f0c0061;
        public static int item_main = 0x7f0c0062;
        public static int item_page = 0x7f0c0063;
        public static int item_signature = 0x7f0c0064;
        public static int item_tutorial = 0x7f0c0065;
        public static int loading_image_view = 0x7f0c0066;
        public static int spinner_dropdown_item = 0x7f0c00bc;
        public static int spinner_item = 0x7f0c00bd;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] ButtonBarContainerTheme = { 0x7f040336, 0x7f040337 };

        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;

        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;

        public static int[] ColorPanelView = { 0x7f04016a, 0x7f04016c, 0x7f040173 };

        public static int ColorPanelView_cpv_borderColor = 0;

        public static int ColorPanelView_cpv_colorShape = 1;

        public static int ColorPanelView_cpv_showOldColor = 2;

        public static int[] ColorPickerView =
                { 0x7f040168, 0x7f040169, 0x7f04016a, 0x7f040174 };

        public static int ColorPickerView_cpv_alphaChannelText = 0;

        public static int ColorPickerView_cpv_alphaChannelVisible = 1;

        public static int ColorPickerView_cpv_borderColor = 2;

        public static int ColorPickerView_cpv_sliderColor = 3;

        public static int[] ColorPreference =
                { 0x7f040166, 0x7f040167, 0x7f04016b, 0x7f04016c, 0x7f04016d,
                        0x7f04016e, 0x7f04016f, 0x7f040170, 0x7f040171, 0x7f040172 };

        public static int ColorPreference_cpv_allowCustom = 0;

        public static int ColorPreference_cpv_allowPresets = 1;

        public static int ColorPreference_cpv_colorPresets = 2;

        public static int ColorPreference_cpv_colorShape = 3;

        public static int ColorPreference_cpv_dialogTitle = 4;

        public static int ColorPreference_cpv_dialogType = 5;

        public static int ColorPreference_cpv_previewSize = 6;

        public static int ColorPreference_cpv_showAlphaSlider = 7;

        public static int ColorPreference_cpv_showColorShades = 8;

        public static int ColorPreference_cpv_showDialog = 9;

        public static int[] GradientView = { 0x7f0402f3, 0x7f0403aa, 0x7f0403ca };

        public static int GradientView_lockPointerInBounds = 0;

        public static int GradientView_pointerDrawable = 1;

        public static int GradientView_radius = 2;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int file_paths = 0x7f150002;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_edit = 0x7f0e0000;
        public static int menu_form_item = 0x7f0e0001;
        public static int menu_horizontal_centre = 0x7f0e0002;
        public static int menu_horizontal_end = 0x7f0e0003;
        public static int menu_horizontal_start = 0x7f0e0004;
        public static int menu_main = 0x7f0e0005;
        public static int menu_pdf_item = 0x7f0e0006;
        public static int menu_template = 0x7f0e0007;
        public static int menu_template_item = 0x7f0e0008;
        public static int menu_template_item_restricted = 0x7f0e0009;
    }

    public static final class integer {
        private integer() {
        }

        public static int anim_duration = 0x7f0a0002;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 0x7f130009;
        public static int AppTheme_AppBarOverlay = 0x7f13000a;
        public static int AppTheme_NoActionBar = 0x7f13000b;
        public static int AppTheme_PopupOverlay = 0x7f13000c;
        public static int DialogStyle = 0x7f130121;
        public static int FullscreenActionBarStyle = 0x7f130125;
        public static int FullscreenTheme = 0x7f130126;
        public static int Theme_Base = 0x7f130247;
        public static int TutorialsAlertDialog = 0x7f130308;
        public static int cpv_ColorPickerViewStyle = 0x7f13047f;
        public static int viewPagerTitleStrip = 0x7f130480;
    }
}
