/*
 * Binds the topic rows of the shared list: author, text, time, support state and count, reply
 * count, first image and pinned marker. Views are held in a ViewHolder stored on the row's tag.
 * Every clickable child carries the row position as its tag, and one onClick dispatches on view id
 * to open a user center, share, add the image to the lock screen, delete, toggle support or open
 * replies. A support tap changes the item locally, marks highlightPosition and refreshes, so the
 * next bind of that row plays itemAnim. A successful delete comes back through DeleteCallback into
 * startDeleteAnimation.
 */
package com.fennelin.ps.lockscreen.ui.comment.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.api.social.topic.TopicSupportRequest;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.task.AddImageToLockScreenTask;
import com.fennelin.ps.lockscreen.task.DeleteTopicTask;
import com.fennelin.ps.lockscreen.image.DefaultImageLoader;
import com.fennelin.ps.lockscreen.image.ImageLoaderProvider;
import com.fennelin.ps.lockscreen.ui.comment.ItemAdapter;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ShareHelper;
import com.fennelin.ps.lockscreen.util.TaskUtil;
import com.fennelin.ps.lockscreen.util.TextLinkUtils;
import com.fennelin.ps.lockscreen.util.TimeFormats;
import com.fennelin.ps.lockscreen.util.ToastUtil;
import com.fennelin.ps.lockscreen.util.ViewUtil;
import com.fennelin.ps.lockscreen.widget.ScaleTypeListener;
import com.fennelin.ps.lockscreen.widget.TopicDeleteListener;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class TopicAdapter extends ItemAdapter<TopicResponse.Topic> implements View.OnClickListener {
    /**
     * Fixed picture height taken from AppConfig and applied to the image view of every inflated
     * row.
     */
    private int imageHeight;
    /**
     * Row whose support icon should animate at its next bind, where -1 means none. It is set by a
     * support tap and cleared by bindSupport once the animation has started.
     */
    private int highlightPosition = -1;
    /**
     * One Animation instance shared by all rows. Calling clearAnimation before startAnimation lets
     * it restart on a row.
     */
    private Animation itemAnim;
    private FennelinPullToRefreshListView listView;
    /**
     * isTopicList and showDelete are read only when a row is inflated, so they must be set before
     * rows exist, because recycled rows keep the choice made at inflation. hideUserInfo is read
     * both at inflation and at every bind.
     */
    public boolean hideUserInfo;
    public boolean isTopicList;
    public boolean showDelete;

    /**
     * Most recently started add-to-lock-screen task. A new tap is refused while this task is still
     * active.
     */
    private AddImageToLockScreenTask lockScreenImageTask;

    public TopicAdapter(Context context, FennelinPullToRefreshListView listView, List<Object> items,
            BaseAdapter adapter) {
        super(context, items, adapter);
        itemAnim = AnimationUtils.loadAnimation(context, R.anim.support_in);
        imageHeight = AppConfig.Screen.getImageHeight();
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.topic_item_topic, null);
            View line = convertView.findViewById(R.id.dashLine);
            ViewUtil.setSoftwareLayer(line);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            // With user info hidden, the avatar and name get no click listeners, so the icon and
            // name cases in onClick are never reached for such rows.
            if (hideUserInfo) {
                holder.iconImage.setVisibility(View.GONE);
                convertView.findViewById(R.id.nameContainer).setVisibility(View.GONE);
            } else {
                holder.iconImage.setOnClickListener(this);
                holder.nameText.setOnClickListener(this);
            }

            holder.contentText = (TextView) convertView.findViewById(R.id.topicTxt);
            holder.topicTimeText = (TextView) convertView.findViewById(R.id.topicTime);
            holder.supportView = convertView.findViewById(R.id.support);
            holder.supportView.setOnClickListener(this);

            holder.supportIcon = (ImageView) convertView.findViewById(R.id.supportIv);

            holder.supportNumText = (TextView) convertView.findViewById(R.id.supportNum);
            holder.picImage = (ImageView) convertView.findViewById(R.id.pic);
            // Only the height is forced here, and the width stays as the layout defines it.
            ViewGroup.LayoutParams params = holder.picImage.getLayoutParams();
            params.height = imageHeight;
            holder.picImage.setLayoutParams(params);
            holder.addImgView = convertView.findViewById(R.id.addImgToLockScreen);
            holder.addImgView.setOnClickListener(this);
            holder.replyNumText = (TextView) convertView.findViewById(R.id.replyNum);
            holder.replyListView = convertView.findViewById(R.id.replyList);
            holder.replyListView.setOnClickListener(this);
            // The reply entry is hidden in topic lists and shown everywhere else.
            holder.replyListView.setVisibility(isTopicList ? View.GONE : View.VISIBLE);
            holder.shareView = convertView.findViewById(R.id.share);
            holder.shareView.setOnClickListener(this);
            holder.topIconView = convertView.findViewById(R.id.topIcon);

            if (isTopicList) {
                // Resource id 0 removes the content text's background in topic lists.
                holder.contentText.setBackgroundResource(0);
            }
            holder.deleteView = convertView.findViewById(R.id.delete);
            holder.deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            holder.deleteView.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bind to item
        TopicResponse.Topic item = getItem(position);
        // Every tag is refreshed on each bind, so onClick resolves the item the recycled row
        // currently shows.
        holder.supportView.setTag(position);
        holder.addImgView.setTag(position);
        holder.replyListView.setTag(position);
        holder.shareView.setTag(position);
        holder.iconImage.setTag(position);
        holder.nameText.setTag(position);
        holder.deleteView.setTag(position);

        holder.contentText.setText(item.content);
        // Runs after setText so that links are added to the current content.
        if (item.isAutoLink()) {
            TextLinkUtils.addLinks(holder.contentText, Linkify.ALL);
        }

        Calendar now = Calendar.getInstance();
        Calendar topicDate = Calendar.getInstance();
        topicDate.setTimeInMillis(item.time);
        // Same day of year and same year counts as today. A topic from today shows the time
        // format, while one from yesterday or from an earlier year shows the date format.
        boolean isToday = now.get(Calendar.DAY_OF_YEAR) == topicDate.get(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.YEAR) == topicDate.get(Calendar.YEAR) ? true : false;
        holder.topicTimeText.setText(isToday ? TimeFormats.timeFormat.format(item.time)//
                : TimeFormats.dateFormat.format(item.time));

        // 加载头像
        if (!hideUserInfo) {
            if (TextUtils.isEmpty(item.userIcon)) {
                holder.iconImage.setImageResource(R.drawable.default_user_icon);
            } else {
                ImageLoader.getInstance().displayImage(item.userIcon, holder.iconImage, DefaultImageLoader.userIconOptions);
            }
            holder.nameText.setText(item.userName);
        }

        // 赞
        bindSupport(position, holder, item);

        // 评论数
        holder.replyNumText.setText(item.replyNum + "");
        // 图片
        TopicResponse.TopicImg img = item.getFirstImg();
        // Only the first image is shown. Without one, the picture, share and add-to-lock-screen
        // views are set to GONE, so those taps cannot reach onClick for a topic without an image.
        if (img != null) {
            holder.picImage.setVisibility(View.VISIBLE);
            holder.addImgView.setVisibility(View.VISIBLE);
            holder.shareView.setVisibility(View.VISIBLE);
            ImageLoaderProvider.getLoader().displayWithListener(img.lUrl, holder.picImage,
                    new ScaleTypeListener(ImageView.ScaleType.CENTER_CROP));

        } else {
            holder.picImage.setVisibility(View.GONE);
            holder.shareView.setVisibility(View.GONE);
            holder.addImgView.setVisibility(View.GONE);
        }
        // 置顶
        holder.topIconView.setVisibility(item.isTop() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Selected state on the icon and on the count follows isSupport. The count shows the number
     * when it is above zero and the placeholder label otherwise, so a supportNum of 0 shows the
     * label and 5 shows "5".
     */
    private void bindSupport(int position, ViewHolder holder, TopicResponse.Topic item) {
        // 赞
        holder.supportIcon.setSelected(item.isSupport());
        holder.supportNumText.setText(item.supportNum > 0 ? "" + item.supportNum : "赞");
        holder.supportNumText.setSelected(item.isSupport());

        // The mark is cleared before the animation starts, so later rebinds of the same position
        // do not repeat it.
        if (highlightPosition == position) {
            highlightPosition = -1;
            holder.supportIcon.clearAnimation();
            holder.supportIcon.startAnimation(itemAnim);
        }
    }

    class ViewHolder {
        public View addImgView, replyListView, supportView, topIconView, shareView, deleteView;
        public TextView replyNumText, supportNumText;
        public ImageView picImage, supportIcon;
        private TextView nameText, contentText;
        private TextView topicTimeText;
        private ImageView iconImage;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.icon:
            case R.id.name:
                TopicResponse.Topic item = getItem((Integer) view.getTag());
                Navigator.openUserCenter(getContext(), item.getUserInfo());
                break;
            case R.id.share:
                TopicResponse.Topic topic = getItem((Integer) view.getTag());
                // Looks up the locally cached file for the first image's lUrl. If that file does
                // not exist, the tap does nothing.
                File imgFile = SApplication.getInstance().imageCache.get(topic.getFirstImg().lUrl);
                if (imgFile.exists()) {
                    ShareHelper.showShareDialog(imgFile.getAbsolutePath(), topic.content,
                            topic.getFirstImg().lUrl, getContext());
                }
                break;
            case R.id.addImgToLockScreen:
                TopicResponse.Topic imageTopic = getItem((Integer) view.getTag());
                // Only one add task may run at a time. While the previous one is active, a loading
                // toast is shown and the tap is dropped.
                if (TaskUtil.isTaskActive(lockScreenImageTask)) {
                    ToastUtil.showToast("加载中", getContext());
                    return;
                }
                // Requires the context to be an Activity. The task receives the first original
                // image's URL, the topic id and the first image id.
                lockScreenImageTask = new AddImageToLockScreenTask((Activity) getContext(), imageTopic
                        .getFirstOriImg().lUrl, imageTopic.id, imageTopic.getFirstImgId());
                lockScreenImageTask.execute(new Integer[0]);
                break;
            case R.id.delete:
                TopicResponse.Topic topicToDel = getItem((Integer) view.getTag());
                // The delete view's parent is captured now, and DeleteCallback walks up from it to
                // reach the row it animates after the request succeeds.
                final ViewParent parent = view.getParent();
                DeleteCallback callback = new DeleteCallback(this, parent, topicToDel);
                new DeleteTopicTask(getContext()).deleteTopic(callback, topicToDel.id);
                break;
            case R.id.support:
                int position = (Integer) view.getTag();
                TopicResponse.Topic supportedTopic = getItem(position);
                int supportNum = supportedTopic.supportNum;
                // Both request calls get null as their second argument. The local count and flag
                // below are changed immediately and do not depend on a response.
                TopicSupportRequest supportRequest = new TopicSupportRequest();
                if (supportedTopic.isSupport()) {
                    supportRequest.cancelSupport(supportedTopic.id, null);
                } else {
                    supportRequest.support(supportedTopic.id, null);
                }

                // The direction is chosen from isSupport() as read before toggleSupport() runs, so
                // keep this step ahead of that call.
                if (supportedTopic.isSupport())
                    supportNum--;
                else
                    supportNum++;

                // Clamped at zero. A supported topic with count 0 computes -1 and is stored as 0,
                // while an unsupported topic with count 4 becomes 5.
                supportedTopic.supportNum = supportNum < 0 ? 0 : supportNum;
                // Marks this row so that the rebind triggered below plays the support animation on
                // it.
                highlightPosition = position;

                // Flips the flag only after the count has been adjusted, and before the refresh
                // that rebinds the row.
                supportedTopic.toggleSupport();
                // Notifies the outer adapter so that rows are bound again with the new count and
                // flag.
                notifyDataChanged();
                break;
            case R.id.replyList:
                // 评论
                TopicResponse.Topic repliedTopic = getItem((Integer) view.getTag());
                Navigator.openTopicDetailWithReply(repliedTopic, getContext(), true);
                break;
        }
    }

    /**
     * Called from DeleteCallback.onSuccess with the delete view's grandparent, and the animation
     * runs on that view's parent. TopicDeleteListener receives the outer adapter, the list view,
     * the shared items list and the topic for when the animation ends.
     */
    final void startDeleteAnimation(ViewParent parent, TopicResponse.Topic topic) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.item_anim);
        animation.setAnimationListener(new TopicDeleteListener(getAdapter(), listView, getItems(),
                topic));
        ((View) parent.getParent()).startAnimation(animation);
    }

}
