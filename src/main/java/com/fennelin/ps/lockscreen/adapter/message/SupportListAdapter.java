/*
 * Binds the list of likes: each row shows who liked, their icon, when, and the liked topic's first
 * image if it has one. The icon and name are click targets handled by this adapter, which reads
 * the row position from their tags and opens the clicking user's center.
 */
package com.fennelin.ps.lockscreen.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.SupportListResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.ps.lockscreen.image.DefaultImageLoader;
import com.fennelin.ps.lockscreen.image.ImageLoaderProvider;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.TimeFormats;
import com.fennelin.ps.view.CircleImageView;

import java.util.List;

/**
 * 我的消息/页面Tab/赞列表
 */
public class SupportListAdapter extends BaseListAdapter<SupportListResponse.SupportTopic> implements View.OnClickListener {

    public SupportListAdapter(Context context, List<SupportListResponse.SupportTopic> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.msg_support_item, null);
            holder.userImage = (CircleImageView) convertView.findViewById(R.id.msg_support_item_userimg);
            holder.userName = (TextView) convertView.findViewById(R.id.msg_support_item_username);
            holder.time = (TextView) convertView.findViewById(R.id.msg_support_item_time);
            holder.petImage = (ImageView) convertView.findViewById(R.id.msg_support_item_petimg);
            // Listeners are attached once at inflation; onClick tells the two views apart by their
            // ids.
            holder.userImage.setOnClickListener(this);
            holder.userName.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are rewritten on each bind because a recycled view's tag would still point at
        // its previous row.
        holder.userImage.setTag(position);
        holder.userName.setTag(position);

        SupportListResponse.SupportTopic model = getItem(position);

        UserInfo user = model.clickUser;
        // Rows whose clickUser is null get no binding here, the image included.
        if (user != null) {
            ImageLoaderProvider.getLoader().display(user.userIcon, holder.userImage);
            holder.userName.setText(user.userName);
            holder.time.setText(TimeFormats.format(model.clickTime));

            TopicResponse.TopicImg img = model.getFirstImg();
            // Visibility is set in both branches so a recycled row never keeps a previous topic's
            // image.
            if (img != null) {
                holder.petImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(img.sUrl, holder.petImage, DefaultImageLoader.roundedDiskOptions);
            } else {
                holder.petImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 用户头像和用户名的点击，进入该用户的详情。
            case R.id.msg_support_item_userimg:
            case R.id.msg_support_item_username:
                // The tag set in getView is the position of the tapped row and indexes the same
                // list that getItem reads.
                int posForUser = (Integer) v.getTag();
                SupportListResponse.SupportTopic topic = getItem(posForUser);
                // Opens the center of the user who gave the like, passed as the UserInfo stored on
                // the item.
                Navigator.openUserCenter(context, topic.clickUser);
                break;
        }
    }

    /**
     * Holds the four child views found at inflation.
     */
    private class ViewHolder {
        public CircleImageView userImage;
        public TextView userName;
        public TextView time;
        public ImageView petImage;
    }

}
