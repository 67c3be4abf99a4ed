/*
 * Shows frequently asked questions as numbered title lines with the answer under each one, and has
 * no click handling. RecyclerView's callbacks hand off to createHolder and bindHolder, which fill
 * both text views from the question at that position.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import order.Question;

import com.jaltanix.homehelper.activity.R;

import java.util.List;

/**
 * 常见问题
 */
public class F2_QuestionAdapter extends RecyclerView.Adapter {

    Context context;
    List<Question> questions;

    public F2_QuestionAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    @NonNull
    public F2_QuestionAdapter.MyF2ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_f2_question,parent,false);
        F2_QuestionAdapter.MyF2ViewHolder holder = new F2_QuestionAdapter.MyF2ViewHolder(view);
        return holder;
    }

    public void bindHolder(@NonNull F2_QuestionAdapter.MyF2ViewHolder holder, int position) {

        // Java evaluates this left to right, so position + 1 is integer addition done before the
        // string concatenation. Position 0 with question "Q" gives "1.Q", not "01.Q".
        holder.questionTitle.setText(position+1+"."+questions.get(position).getQuestion());
        // The answer is set on every bind, so a recycled row never keeps the previous answer.
        holder.questionAnswer.setText(questions.get(position).getAnswer());

    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder.
        bindHolder((F2_QuestionAdapter.MyF2ViewHolder) holder,position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }

    public class MyF2ViewHolder extends RecyclerView.ViewHolder {

        TextView questionTitle;
        TextView questionAnswer;

        public MyF2ViewHolder(View view) {
            super(view);

            questionTitle = (TextView) view.findViewById(R.id.question_title);
            questionAnswer = (TextView) view.findViewById(R.id.question_answer);

        }

    }

}
