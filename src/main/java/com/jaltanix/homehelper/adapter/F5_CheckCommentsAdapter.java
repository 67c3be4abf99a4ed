/*
 * Lists CommentItem reviews in item_f5_comments rows, each with the commenter's masked mobile
 * number, the comment text, a round avatar and up to two photos, all loaded with Glide. The avatar
 * and both photo views are set on both the present and the missing branch, so a reused row does
 * not keep another comment's images.
 */
package com.jaltanix.homehelper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.CircleImageView;

import order.CommentItem;

import java.util.List;

public class F5_CheckCommentsAdapter extends RecyclerView.Adapter {

    Context context;
    List<CommentItem> comments;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder myViewHolder, int i) {

        bindViewHolder((MyViewHolder) myViewHolder, i);
    }


    public F5_CheckCommentsAdapter(Context context, List<CommentItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    public MyViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_f5_comments, viewGroup, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }


    public void bindViewHolder(@NonNull MyViewHolder viewHolder, int i) {

        // Keeps the first three characters, puts four asterisks in place of characters 3 to 6, and
        // keeps the rest. For example, "13812345678" becomes "138****5678". When the mobile is
        // null or eight characters or fewer, nameView is not set, so a reused row keeps its
        // earlier text.
        if (comments.get(i).getMobile() != null && comments.get(i).getMobile().length() > 7)  //评论者电话号码部分隐藏
        {
            String mobile = comments.get(i).getMobile().substring(0, 3) + "****" + comments.get(i).getMobile().substring(7, comments.get(i).getMobile().length());
            viewHolder.nameView.setText(mobile);
        }
        // Only the content text is set without any test for null or empty.
        viewHolder.contentView.setText(comments.get(i).getContent());

        // The avatar is loaded only when a path is present; otherwise a recycled row goes back to
        // the default image.
        if (comments.get(i).getAvatar() != null && !comments.get(i).getAvatar().equals("")) {
            Glide.with(context).load(comments.get(i).getAvatar()).placeholder(R.drawable.default_person_img).into(viewHolder.avatarView);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.default_person_img);
        }
        if (comments.get(i).getImage1() != null && !comments.get(i).getImage1().equals("")) {

            // The images start hidden in the holder and become visible only when a path exists;
            // a recycled row without one hides them again.
            viewHolder.image1View.setVisibility(View.VISIBLE);
            Glide.with(context).load(comments.get(i).getImage1()).into(viewHolder.image1View);
        } else {
            viewHolder.image1View.setVisibility(View.GONE);
        }
        // The second photo follows the same show-or-hide rule as the first.
        if (comments.get(i).getImage2() != null && !comments.get(i).getImage2().equals("")) {
            viewHolder.image2View.setVisibility(View.VISIBLE);
            Glide.with(context).load(comments.get(i).getImage2()).into(viewHolder.image2View);
        } else {
            viewHolder.image2View.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    /**
     * Caches the avatar, the two text views and the two photo views for one row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView, contentView;
        ImageView image1View, image2View;

        public MyViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.people_img);
            nameView = (TextView) view.findViewById(R.id.evaluter_name);
            contentView = (TextView) view.findViewById(R.id.evaluter_str);
            image1View = (ImageView) view.findViewById(R.id.image1);
            image2View = (ImageView) view.findViewById(R.id.image2);
            image1View.setVisibility(View.GONE);
            image2View.setVisibility(View.GONE);
        }
    }
}
