/*
 * Shows a help screen with three collapsible question sections, a back control and a feedback
 * button. Each section header flips its own expanded flag, then shows or hides its content panel
 * and swaps its arrow between the up and down drawables. The three flags start true, so the first
 * tap on any header collapses that section. The back control closes the screen, and the feedback
 * button opens Feedback and shows a long toast.
 */
package com.lanvora.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * 常见问题
 */

public class Question extends BaseActivity {

    private RelativeLayout firstToggle;
    private RelativeLayout secondToggle;
    private RelativeLayout thirdToggle;

    private LinearLayout firstContent;
    private LinearLayout secondContent;
    private LinearLayout thirdContent;

    private ImageView firstArrow;
    private ImageView secondArrow;
    private ImageView thirdArrow;

    private Button feedbackButton;
    private RelativeLayout backLayout;

    /**
     * Each flag records whether its section is open. Tap one flips true to false, which takes the
     * collapse branch; tap two flips back to true and re-expands.
     */
    private boolean firstExpanded = true;
    private boolean secondExpanded = true;
    private boolean thirdExpanded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title-bar feature must be requested before any content is set, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);

        // If an id is absent from the inflated layout, findViewById returns null, and setting a
        // listener on it below throws.
        firstToggle = (RelativeLayout) findViewById(R.id.qd);
        secondToggle = (RelativeLayout) findViewById(R.id.qj);
        thirdToggle = (RelativeLayout) findViewById(R.id.qh);

        firstContent = (LinearLayout) findViewById(R.id.qsd);
        secondContent = (LinearLayout) findViewById(R.id.qsj);
        thirdContent = (LinearLayout) findViewById(R.id.qsh);

        firstArrow = (ImageView) findViewById(R.id.di);
        secondArrow = (ImageView) findViewById(R.id.ji);
        thirdArrow = (ImageView) findViewById(R.id.hi);

        feedbackButton = (Button) findViewById(R.id.qsg);
        backLayout = (RelativeLayout) findViewById(R.id.back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing pops this screen, so the user returns to whatever activity launched
                // it.
                Question.this.finish();
            }
        });

        firstToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the check, so the branch applies the new state and
                // not the old one.
                firstExpanded = !firstExpanded;
                if (firstExpanded) {
                    firstArrow.setBackground(getResources().getDrawable(R.drawable.green_up));
                    firstContent.setVisibility(View.VISIBLE);
                } else {
                    firstContent.setVisibility(View.GONE);
                    firstArrow.setBackground(getResources().getDrawable(R.drawable.green_down));
                }
            }
        });

        // Each section keeps its own flag, so opening one never closes the others.
        secondToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondExpanded = !secondExpanded;
                if (secondExpanded) {
                    secondArrow.setBackground(getResources().getDrawable(R.drawable.green_up));
                    secondContent.setVisibility(View.VISIBLE);
                } else {
                    secondContent.setVisibility(View.GONE);
                    secondArrow.setBackground(getResources().getDrawable(R.drawable.green_down));
                }
            }
        });

        thirdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdExpanded = !thirdExpanded;
                if (thirdExpanded) {
                    thirdArrow.setBackground(getResources().getDrawable(R.drawable.green_up));
                    thirdContent.setVisibility(View.VISIBLE);
                } else {
                    thirdContent.setVisibility(View.GONE);
                    thirdArrow.setBackground(getResources().getDrawable(R.drawable.green_down));
                }
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至意见反馈页面
                Intent intent = new Intent(Question.this, Feedback.class);
                startActivity(intent);
                // The toast is created after startActivity and uses the application context, so it
                // can show over the feedback screen as it opens.
                Toast.makeText(getApplication(), "更多问题，在这里请畅所欲言的对我们说吧！", Toast.LENGTH_LONG).show();
            }
        });
    }
}
