/*
 * Builds the intents that move between this module's screens and starts them from the caller's
 * context. Most screens are fragments hosted by FragmentContainerAct or
 * SoftHiddenFragmentContainerAct; the fragment's class name goes in the "fragmentName" extra, next
 * to the extras that fragment needs. Other targets are started as activities directly or through
 * ViewLargeImgAct.launch. The extra keys are plain strings that the target screens look up, so a
 * renamed key has to be renamed on both sides.
 */
package com.fennelin.ps.lockscreen.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.library.ui.activity.WebViewAct;
import com.fennelin.plugin.lockscreen.ui.viewimg.activity.ViewLargeImgAct;
import com.fennelin.ps.lockscreen.act.FragmentContainerAct;
import com.fennelin.ps.lockscreen.act.MsgAct;
import com.fennelin.ps.lockscreen.act.MsgOne2OneLetterAct;
import com.fennelin.ps.lockscreen.act.SoftHiddenFragmentContainerAct;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ps.lockscreen.frament.UserCenterFragment;
import com.fennelin.ps.lockscreen.frament.topic.TopicDetailFragment;
import com.fennelin.ps.lockscreen.frament.topic.TopicHotListFragment;

import java.util.ArrayList;

/**
 * 负责模块之间的相互导航跳转
 */
public class Navigator {

    /**
     * 打开网页
     */
    public static void openWebPage(String url, Context context) {
        // The URL travels under AppConfig.IntentKeys.URL, not a literal key.
        Intent intent = new Intent(context, WebViewAct.class);
        intent.putExtra(AppConfig.IntentKeys.URL, url);
        context.startActivity(intent);
    }

    /**
     * 打开[话题]详情
     */
    public static void openTopicDetail(TopicResponse.Topic topic, Context context){
        // Works the same as openTopicDetailWithReply with showReply set to false.
        openTopicDetailWithReply(topic, context, false);
    }

    /**
     * 打开[话题]详情
     */
    public static void openTopicDetailWithReply(TopicResponse.Topic topic, Context context, boolean showReply){
        Intent intent = new Intent(context,FragmentContainerAct.class);
        Bundle bundle = new Bundle();
        // The topic is stored under "selectedComment", not under a key named after topics.
        bundle.putSerializable("selectedComment", topic);
        bundle.putString("fragmentName", TopicDetailFragment.class.getName());
        // The "SHOW_REPLY_INPUT" flag carries showReply to the detail screen.
        bundle.putBoolean("SHOW_REPLY_INPUT", showReply);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开热门讨论列表
     */
    public static void openTopicHotList(Context context){
        Intent intent = new Intent(context, FragmentContainerAct.class);
        Bundle bundle = new Bundle();

        // Only the fragment name is passed; the hot list gets no other extras.
        bundle.putString("fragmentName", TopicHotListFragment.class.getName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * 在SoftHiddenFragmentContainerAct中打开指定的Fragment
     */
    public static void openSoftHiddenFragment(Context context, Class<?> fragmentClass, Bundle bundle){
        Intent intent = new Intent(context, SoftHiddenFragmentContainerAct.class);
        Bundle globalBundle = new Bundle();
        // The caller's bundle is merged after fragmentName, so a "fragmentName" entry in it
        // replaces fragmentClass. A null bundle adds nothing.
        globalBundle.putString("fragmentName", fragmentClass.getName());
        if(bundle != null) {
            globalBundle.putAll(bundle);
        }
        intent.putExtras(globalBundle);
        context.startActivity(intent);
    }

    /**
     * 打开用户中心
     */
    public static void openUserCenterFromChat(Context context, UserInfo userInfo, boolean fromChat) {
        Intent intent = new Intent(context, FragmentContainerAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", UserCenterFragment.class.getName());
        // The user goes under "userInfo", the same key that openOneToOneChat uses for the contact.
        bundle.putSerializable("userInfo", userInfo);
        // "preActIsChat" records whether the caller came from chat; openUserCenter always passes
        // false.
        bundle.putBoolean("preActIsChat", fromChat);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开用户中心
     */
    public static void openUserCenter(Context context, UserInfo userInfo) {
        openUserCenterFromChat(context, userInfo, false);
    }

    /**
     * 打开单张话题大图
     */
    public static void openTopicImage(TopicResponse.TopicImg topicImg, Context context){
        // A single image is wrapped in a one-element list and shown at position 0, so both image
        // entry points share openLargeImages.
        ArrayList<TopicResponse.TopicImg> imgs = new ArrayList<>();
        imgs.add(topicImg);
        openLargeImages(imgs, context, 0);
    }

    /**
     * 打开话题大图
     */
    public static void openLargeImages(ArrayList<TopicResponse.TopicImg> imgs, Context context, int currentPosition){
        ViewLargeImgAct.launch(imgs, context,currentPosition);
    }

    /**
     * 打开消息列表
     */
    public static void openMessages(MsgNewNum msgNum,Context context) {

        Bundle bundle =new Bundle();
        // The unread-count object is passed under "newsNum".
        bundle.putSerializable("newsNum", msgNum);

        Intent msgIntent = new Intent(context, MsgAct.class);
        msgIntent.putExtras(bundle);
        context.startActivity(msgIntent);
    }

    /**
     * 打开1对1聊天
     */
    public static void openOneToOneChat(Context context, UserInfo contactUserInfo) {
        Intent letterIntent = new Intent(context, MsgOne2OneLetterAct.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",contactUserInfo);
        letterIntent.putExtras(bundle);
        context.startActivity(letterIntent);
    }


}
