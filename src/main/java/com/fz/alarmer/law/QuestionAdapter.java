/*
 * Binds the list of FzLawQuestion objects to rows of question_item, each shown through a
 * QuestionViewHolder with name, creation date, question text and reply status. It keeps a
 * reference to the caller's list instead of a copy, so the caller adds or clears items and then
 * calls notifyDataSetChanged. A row click reports only the bound position to the
 * RoomClickListener, which looks the item up in its own list.
 */
package com.fz.alarmer.law;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzLawQuestion;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class QuestionAdapter extends RecyclerView.Adapter {
    /**
     * The initial empty list is always replaced by the constructor argument.
     */
    private List<FzLawQuestion> questions = new ArrayList<>();
    private RoomClickListener listener;
    public QuestionAdapter (ArrayList<FzLawQuestion> items, RoomClickListener listener){
        this.questions = items;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FzLawQuestion question = questions.get(position);
        // The cast holds because onCreateViewHolder creates only QuestionViewHolder.
        final QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
        viewHolder.nameText.setText(question.getName());
        viewHolder.dateText.setText("咨询日期："+ CommonUtils.formatDate(question.getCreateDate(), "yyyy-MM-dd"));
        viewHolder.questionText.setText(question.getQuestionInfo());
        // An empty reply date means unanswered, so a fixed label replaces the formatted date.
        if (CommonUtils.isEmpty(question.getReplyDate())){
            viewHolder.replyText.setText("未回复");
        } else {
            viewHolder.replyText.setText("回复日期：" + CommonUtils.formatDate(question.getReplyDate(), "yyyy-MM-dd"));
        }
        // The position is captured at bind time. It stays correct because the list owner calls
        // notifyDataSetChanged after each change, which rebinds every row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRoomClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_item,
                parent, false);
        return new QuestionViewHolder(view);
    }
}
