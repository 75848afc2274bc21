/*
 * Shows the score of the category just submitted, with a tip that depends on whether every
 * category is done. Nothing is returned through setResult. Instead, back() stores one of two
 * command strings in AppRouter under the resultId, and then the screen finishes. The continue
 * button stores the plain value. The back button and system back store the value ending in "_1".
 */
package com.galnerex.interactive.ui.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galnerex.interactive.R;
import com.galnerex.router.AppRouter;

/**
 * 题型得分: the score of the category just submitted. Continue goes on to the next unfinished
 * category, back returns to the category list; both hand the continue value to InteractiveActivity.
 */
public class ScoreMenuActivity extends AppCompatActivity {

    /**
     * Opens the screen with startActivity, so no result code comes back. The outcome travels only
     * through AppRouter.
     */
    public static void start(Activity activity, int score, String category, String resultId,
            boolean redo, boolean isCompleteAll) {
        Intent intent = new Intent(activity, ScoreMenuActivity.class);
        intent.putExtra("task_detail.score", score);
        intent.putExtra("task_detail.category_id", category);
        intent.putExtra("task_detail.result_id", resultId);
        intent.putExtra("task_detail.complete_all", isCompleteAll);
        activity.startActivity(intent);
    }

    /**
     * The key under which the chosen command is stored in AppRouter. It is null if the extra is
     * missing.
     */
    private String resultId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_menu);
        Intent intent = getIntent();
        resultId = intent.getStringExtra("task_detail.result_id");
        // Defaults to false, so without the extra the continue button shows.
        boolean completeAll = intent.getBooleanExtra("task_detail.complete_all", false);
        ((TextView) findViewById(R.id.scoreTv)).setText(
                getString(R.string.txt_score_menu_score, intent.getIntExtra("task_detail.score", 0)));
        ((TextView) findViewById(R.id.tipTv)).setText(
                completeAll ? R.string.txt_score_menu_all_done : R.string.txt_score_menu_next_tip);
        View continueBt = findViewById(R.id.nextBt);
        // With every category done there is nothing to continue to.
        continueBt.setVisibility(completeAll ? View.GONE : View.VISIBLE);
        continueBt.setOnClickListener(v -> back("xs_parcelable_role_play_cmd_continue_value"));
        findViewById(R.id.backBt).setOnClickListener(v -> back("xs_parcelable_role_play_cmd_continue_value_1"));
    }

    /**
     * Routes system back through back(), so leaving this way stores the same value as the back
     * button instead of storing none.
     */
    @Override public void onBackPressed() {
        back("xs_parcelable_role_play_cmd_continue_value_1");
    }

    private void back(String value) {
        // The value is stored before finish(), so it is already in AppRouter when the previous
        // screen comes back.
        AppRouter.getInstance().putValue(resultId, value);
        finish();
    }
}
