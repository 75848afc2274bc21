/*
 * Counts down 3, 2, 1 one second apart, then finishes with RESULT_DONE for a caller that started
 * it through start() with REQUEST. tick() reschedules itself on a Handler created on the main
 * thread. onDestroy drops any pending tick so that none runs after the screen is gone.
 */
package com.galnerex.interactive.ui.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.galnerex.interactive.R;

/**
 * Counts 3, 2, 1 before a dictation starts, then returns result 200 to request 100.
 */
public class CountDownActivity extends AppCompatActivity {
    public static final int REQUEST = 100;
    public static final int RESULT_DONE = 200;

    private final Handler handler = new Handler();
    private TextView countDownTv;
    /**
     * Timeline: 3 is shown at 0 s, 2 at 1 s and 1 at 2 s; at 3 s count is 0 and the activity
     * finishes.
     */
    private int count = 3;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CountDownActivity.class), REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        countDownTv = findViewById(R.id.countDownTv);
        tick();
    }

    private void tick() {
        if (count == 0) {
            setResult(RESULT_DONE);
            finish();
            return;
        }
        // The post-decrement shows the current value and then lowers it for the next tick.
        countDownTv.setText(String.valueOf(count--));
        handler.postDelayed(this::tick, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending tick, so finish() and setResult are not reached after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
