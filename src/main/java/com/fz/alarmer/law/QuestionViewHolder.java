/*
 * Holds the four TextViews of one question_item row, looked up once so that QuestionAdapter does
 * not search the layout on every bind.
 */
package com.fz.alarmer.law;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fz.alarmer.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView dateText;
    public TextView questionText;
    public TextView replyText;
    public QuestionViewHolder(View itemView){
        super(itemView);
        nameText = itemView.findViewById(R.id.name);
        dateText = itemView.findViewById(R.id.date);
        questionText = itemView.findViewById(R.id.question);
        // The reply-status text goes in the view with id replyDate.
        replyText = itemView.findViewById(R.id.replyDate);
    }
}
