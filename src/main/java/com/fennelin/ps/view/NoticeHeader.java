/*
 * Wraps a list header that shows one notice. The constructor hides the content area and sends
 * clicks on the note text and on the close button to onClick. setNotice fills the text and reveals
 * it, and onClick either removes the header from its ListView or opens the notice link.
 */
package com.fennelin.ps.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.util.Navigator;

/**
 * 话题列表顶部的公告栏：有公告时显示，点击打开公告链接，关闭后从列表移除
 */
public class NoticeHeader implements View.OnClickListener {
    private final View header;
    private final ListView list;
    private final Context context;
    private final View content;
    private final TextView noteText;
    private TopicResponse.Notice notice;

    public NoticeHeader(View header, ListView list, Context context) {
        this.header = header;
        this.list = list;
        this.context = context;
        content = header.findViewById(R.id.content);
        // Hidden until setNotice runs, so a list with no notice shows an empty header.
        content.setVisibility(View.GONE);
        noteText = (TextView) header.findViewById(R.id.one_note);
        noteText.setOnClickListener(this);
        header.findViewById(R.id.close).setOnClickListener(this);
    }

    public void setNotice(TopicResponse.Notice notice) {
        this.notice = notice;
        noteText.setText(notice.content);
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            list.removeHeaderView(header);
        } else if (notice != null && !TextUtils.isEmpty(notice.url)) {
            Navigator.openWebPage(notice.url, context);
        }
    }
}
