/*
 * Constants shared across the core library: event ids, string keys, request codes, score
 * thresholds and task job type codes. Interface fields are implicitly public static final, so any
 * class reads them by name without an instance and none can reassign them.
 */
package com.ixnevel.corelib.core.constant;

public interface XSConstant {
  String VER_KEY = "ver";
  String VER = "1.0.1";

  /**
   * The three result codes 0, 1 and 2 are distinct, so a result can be matched with a switch over
   * these constants.
   */
  int H5_RESPONSE_FAILED = 0;
  int H5_RESPONSE_SUCCESS = 1;
  int H5_RESPONSE_NORMAL = 2;
  //--------------------------------------------权限-----------------------------------------------------

  int MANIFEST_PERMISSION_CODE = 0x100;

  /**
   * 0x2710 and 0x2711 are 10000 and 10001, distinct from MANIFEST_PERMISSION_CODE (0x100, 256), so
   * a handler can tell the three requests apart by code.
   */
  int MANIFEST_PERMISSION_RECORD = 0x2710;

  int MANIFEST_WRITE_EXTERNAL_STORAGE = 0x2711;
  //--------------------------------------------mock exam 常量-----------------------------------------------------

  int EVENT_MOCK_EXAM_FILTER_SELECTED = 1;
  String MOCK_EXAM_FILTER_KEY = "mock_filter_key";

  //--------------------------------------------user 常量-----------------------------------------------------

  int EVENT_ME_LOAD_USER_INFO = 2;

  //--------------------------------------------h5 常量-----------------------------------------------------

  int EVENT_H5_RELOAD_URL = 3;

  String ACCESS_TOKEN = "access-token";

  //--------------------------------------------报告 常量-----------------------------------------------------

  String XS_PARCELABLE_SCORE_DATA = "xs_parcelable_score";
  String XS_PARCELABLE_DATA = "xs_parcelable_data";
  String XS_PREVIEW_URLS = "xs_preview_urls";

  /**
   * Levels ascend FIGHTING 0, GRATE 60, PERFECT 85; taken as lower bounds, a score of 70 reaches
   * GRATE but not PERFECT.
   */
  int XS_SCORE_GRADE_LEVEL_GRATE = 60;
  int XS_SCORE_GRADE_LEVEL_FIGHTING = 0;
  int XS_SCORE_GRADE_LEVEL_PERFECT = 85;

  //--------------------------------------------role play 常量-----------------------------------------------------
  String ROLE_PLAY_HAS_NEXT = "isPreview";

  String XS_PARCELABLE_ROLE_PLAY_DATA = "xs_parcelable_role_play_data";
  String XS_PARCELABLE_ROLE_PLAY_DATA_COMPLETE = "xs_parcelable_role_play_data_complete";
  String XS_PARCELABLE_ROLE_PLAY_DATA_RESULT_ID = "xs_parcelable_role_play_data_result_id";
  String XS_PARCELABLE_ROLE_PLAY_DATA_CATEGORY = "xs_parcelable_role_play_data_category";
  String XS_PARCELABLE_ROLE_PLAY_DATA_TIME = "xs_parcelable_role_play_data_time";
  String XS_PARCELABLE_ROLE_PLAY_CMD_CONTINUE_KEY = "xs_parcelable_role_play_cmd_continue";
  String XS_PARCELABLE_ROLE_PLAY_CMD_CONTINUE_VALUE = "xs_parcelable_role_play_cmd_continue_value";
  /**
   * This value differs from CONTINUE_VALUE only by the trailing _1, so an equality check tells the
   * two outcomes apart.
   */
  String XS_PARCELABLE_ROLE_PLAY_CMD_CONTINUE_VALUE_BACK_TO_LIST =
      "xs_parcelable_role_play_cmd_continue_value_1";
  String XS_PARCELABLE_INTERACTIVE_REDO_SUCCESS = "xs_parcelable_interactive_redo_success";

  String TASK_DETAIL = "task_detail.result_id";
  String TASK_DETAIL_CATEGORY = "task_detail.category_id";
  String TASK_JON_DETAIL_INFO = "task_detail.data";
  String TASK_NOT_STARTED = "task_not_started.list";

  /**
   * Job type codes are not contiguous (1 to 4, 20, 180 to 186), so they are matched by constant
   * rather than used as indexes.
   */
  int TASK_JOB_TYPE_WORDS = 1;
  int TASK_JOB_TYPE_SENTENCE = 2;
  int TASK_JOB_TYPE_TEXT = 3;
  int TASK_JOB_TYPE_DICTATION = 20;
  int TASK_JOB_TYPE_ROLE_PLAY = 4;
  int TASK_JOB_TYPE_SINGLE_CHOICE = 180;
  int TASK_JOB_TYPE_COMPLETE_SENTENCE = 181;
  int TASK_JOB_TYPE_CLOSE = 182;
  int TASK_JOB_TYPE_READING_COMPREHENSION = 183;
  int TASK_JOB_TYPE_COMPLETION = 184;
  int TASK_JOB_TYPE_TRANSLATION = 185;
  int TASK_JOB_TYPE_WRITING = 186;

  //--------------------------------------------interactive 常量-----------------------------------------------------
  int EVENT_INTERACTIVE_COMPLETE_SENTENCE_SCROLL_TO = 19;
  /**
   * Every EVENT_ id here (1, 2, 3, 19 to 23) is distinct, so one handler can switch over all of
   * them.
   */
  int EVENT_INTERACTIVE_SUBMIT_ONE_CONTINUE = 20;
  int EVENT_INTERACTIVE_SUBMIT_ONE_BACK_TO_LIST = 21;
  int EVENT_INTERACTIVE_ROLE_PLAY_NEXT_QUESTION = 22;
  int EVENT_REFRESH_TASK_DATA = 23;
}
