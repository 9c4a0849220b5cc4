/*
 * Renders the user-center header row: avatar, gender icon, name, city, background image and two
 * switchable tabs, topic and info. Taps on the topic and info tabs flip which tab is selected and
 * call the TopicActionListener. In edit mode, taps on the avatar, name or gender open UserInfoAct,
 * and a background tap goes to the listener. Data comes from a UserCenterInfo item, with
 * placeholders when the user info has no value. Row views are cached in an ItemViewHolder kept as
 * the view's tag.
 */
package com.fennelin.ps.lockscreen.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.plugin.lockscreen.ui.setting.activity.UserInfoAct;
import com.fennelin.ps.lockscreen.bean.UserCenterInfo;
import com.fennelin.ps.lockscreen.image.DefaultImageLoader;
import com.fennelin.ps.lockscreen.image.ImageLoaderProvider;
import com.fennelin.ps.lockscreen.ui.comment.ItemAdapter;
import com.fennelin.ps.lockscreen.util.CityUtil;
import com.fennelin.ps.lockscreen.widget.ScaleTypeListener;
import com.fennelin.util.screen.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserInfoItemAdapter extends ItemAdapter<UserCenterInfo> implements View.OnClickListener {
    /**
     * Names may span up to 90% of the screen width; for example, a 720 px screen gives 648 px.
     */
    private int maxNameWidth = (int) (ScreenUtil.screenWidth * 0.9);
    private String topicLabel;
    /**
     * Must be non-null whenever taps can happen, since onClick calls it directly.
     */
    TopicActionListener listener;

    /** 是否编辑模式
     *  true编辑模式 false其他
     */
    public boolean editMode;

    public interface TopicActionListener {
        void onTopicClick();

        void onInfoClick();

        void onBackgroundClick();
    }

    public UserInfoItemAdapter(Context context, List<Object> items, BaseAdapter adapter, TopicActionListener listener) {
        super(context, items, adapter);
        this.listener = listener;
        // The label is read once. The topic tab shows it, followed by the topic count when that
        // count is positive.
        topicLabel = getContext().getString(R.string.topic);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup, LayoutInflater inflater) {
        ItemViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.user_center_user_info_item, null);
            holder = new ItemViewHolder();
            holder.iconImage = (ImageView) view.findViewById(R.id.icon);
            holder.genderImage = (ImageView) view.findViewById(R.id.gender);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.nameView.setMaxWidth(maxNameWidth);

            if (editMode) {
                holder.iconImage.setOnClickListener(this);
                holder.nameView.setOnClickListener(this);
                holder.genderImage.setOnClickListener(this);
            }

            holder.cityView = (TextView) view.findViewById(R.id.city);
            holder.topicView = (TextView) view.findViewById(R.id.topic);
            holder.topicView.setOnClickListener(this);
            // Topic starts as the selected tab in every freshly inflated row.
            holder.topicView.setSelected(true);
            holder.infoView = (TextView) view.findViewById(R.id.info);
            holder.infoView.setOnClickListener(this);
            // Both tab views carry the holder as their tag so onClick can reach the sibling tab
            // and deselect it.
            holder.topicView.setTag(holder);
            holder.infoView.setTag(holder);
            holder.bgImage = (ImageView) view.findViewById(R.id.bgImg);

            if (editMode) {
                holder.bgImage.setOnClickListener(this);
            }

            view.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) view.getTag();
        }
        UserCenterInfo info = getItem(position);
        UserInfo userInfo = info.userInfo;
        // When the user info has no value, name and city show a placeholder and the avatar load is
        // skipped.
        if (userInfo.hasVal()) {
            holder.nameView.setText(userInfo.userName);
            String cityName = CityUtil.trimCitySuffix(userInfo.city);
            holder.cityView.setText(cityName);
            ImageLoader.getInstance().displayImage(userInfo.userIcon, holder.iconImage, DefaultImageLoader.userIconOptions);
        }
        else {
            holder.nameView.setText("未知");
            holder.cityView.setText("未知");
        }
        // Gender maps to three icons: the unknown value, male, and any other value, which shows
        // the girl icon.
        if (userInfo.gender == UserInfo.Gender.Unkoown.val) {
            holder.genderImage.setImageResource(R.drawable.unknown_gender);
        }
        else {
            holder.genderImage.setImageResource(userInfo.gender == UserInfo.Gender.Male.val ? R.drawable.boy : R.drawable.girl);
        }

        // 加载用户本地背景图片
        if (editMode && info.existBGImgFile()) {
            // Runs only in edit mode and only when the file exists; otherwise the background image
            // view is left unchanged.
            ImageLoaderProvider.getLoader().displayFileWithListener(info.getBgImgPath(), holder.bgImage, new ScaleTypeListener(
                    ImageView.ScaleType.CENTER_CROP));
        }

        // A count of 0 or less shows the bare label; for example, 5 topics gives the label
        // followed by 5.
        if (info.topicNum > 0) {
            holder.topicView.setText(topicLabel + info.topicNum);
        }
        else {
            holder.topicView.setText(topicLabel);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The background, avatar, name and gender only get listeners in edit mode, so these two
        // branches run only then.
        if (view.getId() == R.id.bgImg) {
            listener.onBackgroundClick();
        }
        else if (view.getId() == R.id.icon || view.getId() == R.id.name || view.getId() == R.id.gender) {
            // Opens the user info screen with a light, no-title theme.
            UserInfoAct.start(getContext(), android.R.style.Theme_Light_NoTitleBar);
        }
        else {
            // The remaining clicks come from the topic or info tab, whose tag is the holder. Both
            // tabs are cleared and the tapped one is selected, then the matching listener method
            // runs.
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            holder.infoView.setSelected(false);
            holder.topicView.setSelected(false);
            view.setSelected(true);
            switch (view.getId()) {
                case R.id.topic:
                    listener.onTopicClick();
                    break;
                case R.id.info:
                    listener.onInfoClick();
                    break;
                default:
                    break;
            }
        }
    }

    class ItemViewHolder {
        public ImageView iconImage;
        public ImageView genderImage;
        public TextView nameView;
        public TextView cityView;
        public TextView topicView;
        public TextView infoView;
        public ImageView bgImage;
    }
}
