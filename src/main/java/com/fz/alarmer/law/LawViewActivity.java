/*
 * Shows one legal-consultation question and its reply, read only. The question arrives as a JSON
 * string in the "fzLawQuestion" extra, which MyLawActivity writes with fastjson and which is
 * parsed back into an FzLawQuestion here. onCreate binds every view before it calls fillData,
 * which copies the fields into them. The back button only finishes the activity.
 */
package com.fz.alarmer.law;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzLawQuestion;
import com.fz.util.CommonUtils;

public class LawViewActivity extends BaseAppCompatActivity implements View.OnClickListener {
    TextView nameText;
    TextView dateText;
    TextView sexText;
    TextView questionText;
    TextView mobileText;
    TextView replyInfoText;
    TextView replyDateText;
    TextView backButton;
    /**
     * Set once in onCreate from the intent extra and never changed afterwards, so the screen does
     * not refresh while it stays open.
     */
    FzLawQuestion question;

    /**
     * When parsing gave no question, this does nothing and the views keep their layout text.
     */
    private void fillData(){
        if (question!=null){
            dateText.setText(CommonUtils.formatDate(question.getCreateDate(), "yyyy-MM-dd"));
            nameText.setText(question.getName());
            sexText.setText(question.getSex());
            mobileText.setText(question.getMobileNo());
            questionText.setText(question.getQuestionInfo());
            // A missing reply date means the question has no answer yet, so a fixed status label
            // replaces the date.
            if (question.getReplyDate()!=null){
                replyDateText.setText(CommonUtils.formatDate(question.getReplyDate(), "yyyy-MM-dd"));
            } else {
                replyDateText.setText("处理中");
            }
            // A null reply would make TextView show nothing anyway; the empty string makes that
            // choice explicit.
            replyInfoText.setText(question.getReplyInfo()==null?"":question.getReplyInfo());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_view);
        getSupportActionBar().setTitle("法律咨询详情");
        nameText = findViewById(R.id.name);
        dateText = findViewById(R.id.date);
        sexText = findViewById(R.id.sex);
        mobileText = findViewById(R.id.mobileNo);
        questionText = findViewById(R.id.question);
        replyDateText = findViewById(R.id.replyDate);
        replyInfoText = findViewById(R.id.replyInfo);
        backButton = findViewById(R.id.btn_submit);
        backButton.setOnClickListener(this);
        // Both the dates and the text fields come from this one parsed object, so the extra must
        // be the full JSON of an FzLawQuestion.
        question = JSON.parseObject(getIntent().getStringExtra("fzLawQuestion"), FzLawQuestion.class);
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
