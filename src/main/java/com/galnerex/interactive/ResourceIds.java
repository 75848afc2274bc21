package com.galnerex.interactive;

/**
 * Resource ids of the interactive module under the names its screens and rows use; each field is
 * the {@link R} id of the same name (type icons and the memo icon are mipmaps).
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class LayoutRes {
        public static final int activity_layout_interactive = R.layout.activity_layout_interactive;
        public static final int activity_xsdictation = R.layout.activity_xsdictation;
        public static final int item_interactive_layout = R.layout.item_interactive_layout;
        public static final int item_task_sentence_preview = R.layout.item_task_sentence_preview;
    }

    public static final class Layout {
        public static final int item_task_dictation_layout = R.layout.item_task_dictation_layout;
        public static final int item_task_word_preview = R.layout.item_task_word_preview;
    }

    public static final class IdRes {
        public static final int answerEd = R.id.answerEd;
        public static final int buttonLl = R.id.buttonLl;
        public static final int contentTv = R.id.contentTv;
        public static final int id_interactive_btn_submit = R.id.id_interactive_btn_submit;
        public static final int id_interactive_item_type_logo_iv = R.id.id_interactive_item_type_logo_iv;
        public static final int id_interactive_item_type_numbers_tv = R.id.id_interactive_item_type_numbers_tv;
        public static final int id_interactive_item_type_title_tv = R.id.id_interactive_item_type_title_tv;
        public static final int id_interactive_job_detail_rv = R.id.id_interactive_job_detail_rv;
        public static final int id_interactive_job_detail_tool_bar = R.id.id_interactive_job_detail_tool_bar;
        public static final int id_interactive_swf_refresh = R.id.id_interactive_swf_refresh;
        public static final int myRp = R.id.myRp;
        public static final int nextBt = R.id.nextBt;
        public static final int numIndexTv = R.id.numIndexTv;
        public static final int parentLl = R.id.parentLl;
        public static final int playRp = R.id.playRp;
        public static final int progressByNumView = R.id.progressByNumView;
        public static final int recordRp = R.id.recordRp;
        public static final int sToolBar = R.id.sToolBar;
        public static final int scoreDesTv = R.id.scoreDesTv;
        public static final int scoreTv = R.id.scoreTv;
        public static final int tipErrorTv = R.id.tipErrorTv;
        public static final int tipTv = R.id.tipTv;
    }

    public static final class Id {
        public static final int buttonLl = R.id.buttonLl;
        public static final int editIv = R.id.editIv;
        public static final int inputEt = R.id.inputEt;
        public static final int inputTv = R.id.inputTv;
        public static final int myRp = R.id.myRp;
        public static final int okTv = R.id.okTv;
        public static final int parentLl = R.id.parentLl;
        public static final int phoneTv = R.id.phoneTv;
        public static final int playRp = R.id.playRp;
        public static final int recordRp = R.id.recordRp;
        public static final int scoreDesTv = R.id.scoreDesTv;
        public static final int scoreTv = R.id.scoreTv;
        public static final int tipErrorTv = R.id.tipErrorTv;
        public static final int wordTv = R.id.wordTv;
    }

    public static final class ColorRes {
        public static final int colorAccent = R.color.colorAccent;
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int color_answer_grade_1 = R.color.color_answer_grade_1;
        public static final int color_answer_grade_2 = R.color.color_answer_grade_2;
        public static final int color_answer_grade_3 = R.color.color_answer_grade_3;
        public static final int color_common_text = R.color.color_common_text;
        public static final int color_f9f9f9 = R.color.color_f9f9f9;
        public static final int white = R.color.white;
    }

    public static final class Color {
        public static final int colorAccent = R.color.colorAccent;
        public static final int color_answer_grade_1 = R.color.color_answer_grade_1;
        public static final int color_answer_grade_2 = R.color.color_answer_grade_2;
        public static final int color_answer_grade_3 = R.color.color_answer_grade_3;
        public static final int color_f9f9f9 = R.color.color_f9f9f9;
        public static final int white = R.color.white;
    }

    public static final class StringRes {
        public static final int no_net = R.string.no_net;
        public static final int txt_add_to_class_cancel = R.string.txt_add_to_class_cancel;
        public static final int txt_answer = R.string.txt_answer;
        public static final int txt_clear_cache = R.string.txt_clear_cache;
        public static final int txt_download_continue = R.string.txt_download_continue;
        public static final int txt_empty_data = R.string.txt_empty_data;
        public static final int txt_interactive_next_question = R.string.txt_interactive_next_question;
        public static final int txt_interactive_score_str = R.string.txt_interactive_score_str;
        public static final int txt_interactive_type_big_question = R.string.txt_interactive_type_big_question;
        public static final int txt_interactive_type_common = R.string.txt_interactive_type_common;
        public static final int txt_interactive_type_lesson = R.string.txt_interactive_type_lesson;
        public static final int txt_interactive_type_pian = R.string.txt_interactive_type_pian;
        public static final int txt_interactive_type_role_play = R.string.txt_interactive_type_role_play;
        public static final int txt_interactive_type_sentence = R.string.txt_interactive_type_sentence;
        public static final int txt_interactive_type_words = R.string.txt_interactive_type_words;
        public static final int txt_login_out = R.string.txt_login_out;
        public static final int txt_no_audio = R.string.txt_no_audio;
        public static final int txt_no_save = R.string.txt_no_save;
        public static final int txt_save_answer = R.string.txt_save_answer;
        public static final int txt_save_failed = R.string.txt_save_failed;
        public static final int txt_start_before = R.string.txt_start_before;
        public static final int txt_submit_text = R.string.txt_submit_text;
    }

    public static final class DrawableRes {
        public static final int bg_rect_32_dp = R.drawable.bg_rect_32_dp;
        public static final int ic_alarm_fill = R.drawable.ic_alarm_fill;
        public static final int ic_alarm_stroke = R.drawable.ic_alarm_stroke;
        public static final int ic_cancel = R.drawable.ic_cancel;
        public static final int next_gray_bg = R.drawable.next_gray_bg;
        public static final int ic_logo_memo = R.mipmap.ic_logo_memo;
        public static final int ic_types_accomplish_sentence = R.mipmap.ic_types_accomplish_sentence;
        public static final int ic_types_article_dictation = R.mipmap.ic_types_article_dictation;
        public static final int ic_types_cloze = R.mipmap.ic_types_cloze;
        public static final int ic_types_complete = R.mipmap.ic_types_complete;
        public static final int ic_types_composition = R.mipmap.ic_types_composition;
        public static final int ic_types_dictation = R.mipmap.ic_types_dictation;
        public static final int ic_types_playrole = R.mipmap.ic_types_playrole;
        public static final int ic_types_reading = R.mipmap.ic_types_reading;
        public static final int ic_types_sentence = R.mipmap.ic_types_sentence;
        public static final int ic_types_single_select = R.mipmap.ic_types_single_select;
        public static final int ic_types_translate = R.mipmap.ic_types_translate;
        public static final int ic_types_word = R.mipmap.ic_types_word;
    }

    public static final class Drawable {
        public static final int ic_edit = R.drawable.ic_edit;
    }
}
