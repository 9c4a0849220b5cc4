/*
 * Binds a one-to-one chat thread in which each row layout holds both a bubble for the other user
 * and one for the current user. getView shows one bubble and hides the other by comparing the
 * letter's sender with the current user's id. Avatars come from the two UserInfo objects, and text
 * is passed through TextLinkUtils so links are marked.
 */
package com.fennelin.ps.lockscreen.adapter.message;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.ps.lockscreen.image.ImageLoaderProvider;
import com.fennelin.ps.lockscreen.util.TextLinkUtils;
import com.fennelin.ps.view.CircleImageView;

import java.util.List;

/**
 * 我的消息/页面Tab/ 一对一聊天
 */
public class ChatAdapter extends BaseListAdapter<One2OneChatResponse.OneLetter> {

    /**
     * Read from UserManager once in the constructor; getView does not ask UserManager again, so
     * the sides follow the user known when the adapter was built.
     */
    private UserInfo currentUser;
    /**
     * Supplies the avatar for every letter not sent by the current user.
     */
    private UserInfo otherUser;

    public ChatAdapter(Context context, List<One2OneChatResponse.OneLetter> list, UserInfo otherUser) {
        super(context, list);
        currentUser = UserManager.getInstance().getUserInfo();
        this.otherUser = otherUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent; the holder caches all six child views so recycled rows
            // skip findViewById.
            convertView = getInflater().inflate(R.layout.msg_chat_item, null);
            holder.yourLayout = convertView.findViewById(R.id.yourLL);
            holder.yourIcon = (CircleImageView) convertView.findViewById(R.id.yourIcon);
            holder.yourText = (TextView) convertView.findViewById(R.id.yourTv);
            holder.myLayout = convertView.findViewById(R.id.myLL);
            holder.myIcon = (CircleImageView) convertView.findViewById(R.id.myIcon);
            holder.myText = (TextView) convertView.findViewById(R.id.myTv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        One2OneChatResponse.OneLetter letter = getItem(position);
        // Both layouts are set on every bind because a recycled row may last have shown the
        // opposite side.
        if (letter.sendId == currentUser.userId) {
            holder.yourLayout.setVisibility(View.GONE);
            holder.myLayout.setVisibility(View.VISIBLE);
            bindMessage(holder.myIcon, holder.myText, letter.content, currentUser.userIcon);
        } else {
            holder.yourLayout.setVisibility(View.VISIBLE);
            holder.myLayout.setVisibility(View.GONE);
            bindMessage(holder.yourIcon, holder.yourText, letter.content, otherUser.userIcon);
        }

        return convertView;
    }

    /**
     * Loads the avatar into the given icon and sets the text, so both sides share one binding
     * path.
     */
    private void bindMessage(CircleImageView icon, TextView text, String content, String avatar) {
        ImageLoaderProvider.getLoader().display(avatar, icon);
        text.setText(content);
        // Linkify.ALL is passed unchanged to TextLinkUtils, the same value the other message adapters use.
        TextLinkUtils.addLinks(text, Linkify.ALL);
    }

    private class ViewHolder {
        public View yourLayout;
        public CircleImageView yourIcon;
        public TextView yourText;

        public View myLayout;
        public CircleImageView myIcon;
        public TextView myText;
    }

}
