/*
 * Binds reply notifications: each row shows the replying user's icon and name, the replied topic's
 * first image if there is one, the reply text, its formatted time, and a red dot while unread.
 * Tapping the icon or name opens that user's center; the row position is stored as a tag on both
 * views on every bind and read back in onClick.
 */
package com.fennelin.ps.lockscreen.adapter.message;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennelin.ls.common.module.bean.social.NewReplyResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.image.DefaultImageLoader;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.TextLinkUtils;
import com.fennelin.ps.lockscreen.util.TimeFormats;
import com.fennelin.ps.view.CircleImageView;

import java.util.List;

/**
 * 我的消息/ 消息通知
 */
public class NotificationAdapter extends BaseListAdapter<NewReplyResponse.NewReply> implements View.OnClickListener {

    public NotificationAdapter(Context context, List<NewReplyResponse.NewReply> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.msg_notification_item, null);
            holder.userImage = (CircleImageView) convertView.findViewById(R.id.msg_notification_item_userimg);
            holder.userName = (TextView) convertView.findViewById(R.id.msg_notification_item_username);
            holder.petImage = (ImageView) convertView.findViewById(R.id.msg_notification_item_petimg);
            holder.timeText = (TextView) convertView.findViewById(R.id.msg_notification_item_time);
            holder.commentText = (TextView) convertView.findViewById(R.id.msg_notification_item_comment);
            holder.redDot = convertView.findViewById(R.id.newsRedIcon);

            // This adapter is the listener for both views, set once at inflation; the position
            // tags set below tell onClick which row was tapped.
            holder.userImage.setOnClickListener(this);
            holder.userName.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on each bind because recycled views would otherwise carry the
        // position of an earlier row.
        holder.userImage.setTag(position);
        holder.userName.setTag(position);

        NewReplyResponse.NewReply newReply = getItem(position);
        TopicResponse.Reply reply = newReply.reply;
        TopicResponse.Topic topic = newReply.comm;
        ImageLoader.getInstance().displayImage(reply.userIcon, holder.userImage, DefaultImageLoader.userIconOptions);

        TopicResponse.TopicImg img = topic.getFirstImg();
        // The image view is hidden or shown on every bind so a recycled row does not keep an
        // earlier topic's image.
        if (img != null) {
            ImageLoader.getInstance().displayImage(img.sUrl, holder.petImage, DefaultImageLoader.roundedDiskOptions);
            holder.petImage.setVisibility(View.VISIBLE);
        } else {
            holder.petImage.setVisibility(View.GONE);
        }

        holder.userName.setText(reply.userName);

        String content = reply.content;
        // 去掉 "回复 xxx:" 前缀
        int indexOf = content.indexOf("回复");
        // Only a leading 回复 counts, and the cut is at the first ASCII colon after it: "回复 A:hi"
        // becomes "hi", while "回复 A：hi" with a full-width colon stays unchanged.
        if (indexOf == 0) {
            int indexColon = content.indexOf(":", indexOf);
            if (indexColon > -1) {
                content = content.substring(indexColon + 1);
            }
        }
        // When the reply is addressed to the current uid and the topic is not the current uid's
        // own, the text is prefixed, so "hi" becomes "回复 我：hi"; for the topic owner the stripped
        // text is shown as is.
        if (!SApplication.getInstance().uid.equals(topic.udid) && SApplication.getInstance().uid.equals(reply.atUdid)) {
            content = "回复 我：" + content;
        }
        holder.commentText.setText(content);
        // Links are marked only for replies that report isAutoLink.
        if (reply.isAutoLink()) {
            TextLinkUtils.addLinks(holder.commentText, Linkify.ALL);
        }
        holder.timeText.setText(TimeFormats.format(reply.time));

        // The dot is set in both states on each bind so a recycled row never keeps a stale unread
        // mark.
        holder.redDot.setVisibility(newReply.isReaded() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private class ViewHolder {
        public CircleImageView userImage;
        public TextView userName;
        public ImageView petImage;
        public TextView timeText;
        public TextView commentText;
        public View redDot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 用户头像和用户名的点击，进入该用户的详情。
            case R.id.msg_notification_item_userimg:
            case R.id.msg_notification_item_username:
                int posForUser = (Integer) v.getTag();
                NewReplyResponse.NewReply newReply = getItem(posForUser);
                Navigator.openUserCenter(context, newReply.reply.getUserInfo());
                break;
            default:
                break;
        }
    }

}
