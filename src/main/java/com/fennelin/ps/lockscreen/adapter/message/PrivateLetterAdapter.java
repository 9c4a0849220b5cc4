/*
 * Binds the private-letter inbox, one row per conversation: the other user's icon and name, the
 * letter text with links marked, its formatted time, and an unread badge fed with the letter's
 * unread count.
 */
package com.fennelin.ps.lockscreen.adapter.message;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.msg.PrivateLetterResponse;
import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.ps.lockscreen.image.ImageLoaderProvider;
import com.fennelin.ps.lockscreen.util.TextLinkUtils;
import com.fennelin.ps.lockscreen.util.TimeFormats;
import com.fennelin.ps.lockscreen.util.ViewUtil;
import com.fennelin.ps.view.RedBgTextView;

import java.util.List;

/**
 * 我的消息/私信
 */
public class PrivateLetterAdapter extends BaseListAdapter<PrivateLetterResponse.PrivateLetter> implements View.OnClickListener {

    public PrivateLetterAdapter(Context context, List<PrivateLetterResponse.PrivateLetter> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.msg_privateletter_item, null);
            // Applied once, when the row is inflated, so recycled rows keep the setting without
            // repeating the call.
            ViewUtil.setSoftwareLayer(convertView);

            holder.userImage = (ImageView) convertView.findViewById(R.id.msg_privateletter_item_userimg);
            holder.userName = (TextView) convertView.findViewById(R.id.msg_privateletter_item_username);
            holder.content = (TextView) convertView.findViewById(R.id.msg_privateletter_item_comment);
            holder.time = (TextView) convertView.findViewById(R.id.msg_privateletter_item_time);
            // The holder keeps the five child views so recycled rows are rebound without another
            // findViewById.
            holder.unreadBadge = (RedBgTextView) convertView.findViewById(R.id.newsRedTv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PrivateLetterResponse.PrivateLetter letter = getItem(position);

        UserInfo user = letter.user;
        // Every field, the text and badge included, is bound only when the letter carries a user;
        // with a null user this call sets none of the views.
        if (user != null) {
            ImageLoaderProvider.getLoader().display(user.userIcon, holder.userImage);
            holder.userName.setText(user.userName);
            holder.content.setText(letter.content);
            // Links are marked on every letter's text, whereas the notification list checks
            // isAutoLink first.
            TextLinkUtils.addLinks(holder.content, Linkify.ALL);
            holder.time.setText(TimeFormats.format(letter.time));
            // The badge receives the raw unReadCount as stored on the letter.
            holder.unreadBadge.setNumber(letter.unReadCount);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView userImage;
        public TextView userName;
        public TextView content;
        public TextView time;
        public RedBgTextView unreadBadge;
    }

    @Override
    public void onClick(View v) {
    }

}
