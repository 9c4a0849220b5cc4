/*
 * Binds the reply rows of a topic's detail list, showing avatar, name, time and text. When a reply
 * is aimed at another user, its text gets a leading prefix, and the user name inside that prefix
 * is styled with UserProfileSpan. Rows are recycled through a ViewHolder kept in the row's tag.
 * The avatar and name views carry the row position as their own tag, so the shared onClick can
 * find the reply and open its author's user center.
 */
package com.fennelin.ps.lockscreen.ui.comment;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.image.DefaultImageLoader;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.TextLinkUtils;
import com.fennelin.ps.lockscreen.util.TimeFormats;
import com.fennelin.ps.lockscreen.util.UserProfileSpan;

import java.util.Calendar;
import java.util.List;

public class ReplyAdapter extends ItemAdapter<TopicResponse.Reply> implements View.OnClickListener {
    /**
     * This is the character count of the prefix literal, 2, and the addressed user's span starts
     * at that index.
     */
    private static final int prefixLength = "回复".length();
    /**
     * Resolved once from resources, then reused as the color of every addressed-user span.
     */
    private int replyColor;

    public ReplyAdapter(Context context, BaseAdapter adapter, List<Object> items) {
        super(context, items, adapter);
        replyColor = context.getResources().getColor(R.color.new_base_txt_selected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topic_detail_reply_item, null);
            holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.txt);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.icon);

            // Listeners are attached only when a row is inflated, and this one adapter instance
            // handles the clicks of all rows.
            holder.avatar.setOnClickListener(this);
            holder.nameText.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bind to item
        holder.avatar.setTag(position);
        // Positions are re-tagged on every bind, because a recycled row may now show a different
        // reply than when it was inflated.
        holder.nameText.setTag(position);
        TopicResponse.Reply item = getItem(position);
        // The prefix is added only when an addressed user name exists and the reply is not aimed
        // at the topic itself.
        if (!TextUtils.isEmpty(item.atUserName) && !item.isReplyTopic()) {
            // 回复：谁说什么
            String replyPrefix = "回复" + item.atUserName + ":";
            String text;
            // Prevents a doubled prefix. Content that already starts with the prefix is rebuilt
            // unchanged, and plain content such as "hi" gets the prefix put in front.
            if (item.content.startsWith(replyPrefix))
                text = replyPrefix + item.content.substring(replyPrefix.length());
            else
                text = replyPrefix + item.content;
            // This is the exclusive end of the span. With atUserName "Ann" it is 2 + 3 = 5, so the
            // span covers indices 2 to 4, which is just the name between the prefix and the colon.
            int atNameLength = prefixLength + item.atUserName.length();
            SpannableString styledText = SpannableString.valueOf(text);
            styledText.setSpan(new UserProfileSpan(item.getAtUserInfo(), replyColor), prefixLength,
                    atNameLength, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Installs link handling before setText so that clickable spans in the styled text can
            // respond to touches.
            enableLinks(holder.contentText);
            holder.contentText.setText(styledText);
        } else {
            holder.contentText.setText(item.content);
        }
        // Runs after setText so that links are added to the text that was just set.
        if (item.isAutoLink()) {
            TextLinkUtils.addLinks(holder.contentText, Linkify.ALL);
        }

        Calendar now = Calendar.getInstance();
        Calendar replyDate = Calendar.getInstance();
        replyDate.setTimeInMillis(item.time);
        // A reply counts as today's only if both the day of year and the year match the current
        // ones. Today's replies show the time format, and older ones show the date format.
        boolean isToday = now.get(Calendar.DAY_OF_YEAR) == replyDate.get(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.YEAR) == replyDate.get(Calendar.YEAR) ? true : false;
        holder.timeText.setText(isToday ? TimeFormats.timeFormat.format(item.time)//
                : TimeFormats.dateFormat.format(item.time));

        // 加载头像
        if (TextUtils.isEmpty(item.userIcon)) {
            holder.avatar.setImageResource(R.drawable.default_user_icon);
        } else {
            ImageLoader.getInstance().displayImage(item.userIcon, holder.avatar, DefaultImageLoader.userIconOptions);
        }
        holder.nameText.setText(item.userName);

        return convertView;
    }

    /**
     * Sets LinkMovementMethod only when the view has no such method yet and its links are
     * clickable, so repeated binds leave an existing one in place.
     */
    private static final void enableLinks(TextView view) {
        MovementMethod movementMethod = view.getMovementMethod();
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))) {
            if (view.getLinksClickable())
                view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.icon:
            case R.id.name:
                // The tag holds the position stored at the most recent bind of this row.
                TopicResponse.Reply item = getItem((Integer) view.getTag());
                Navigator.openUserCenter(getContext(), item.getUserInfo());
                break;
        }
    }

    class ViewHolder {
        public TextView nameText;
        public ImageView avatar;

        private TextView contentText;
        private TextView timeText;
    }

}
