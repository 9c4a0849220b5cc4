/*
 * Binds the row that shows a topic's total reply count together with a reply button. The count
 * label and the background both come from the TotalReplyNum item. A tap on the button is forwarded
 * to the ReplyButtonListener given to the constructor.
 */
package com.fennelin.ps.lockscreen.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ps.lockscreen.bean.TotalReplyNum;
import com.fennelin.ps.lockscreen.util.ViewUtil;

import java.util.List;

public class TotalReplyAdapter extends ItemAdapter<TotalReplyNum> implements View.OnClickListener {
    public interface ReplyButtonListener {
        public void onReplyButtonClick();
    }

    /**
     * May be null, in which case taps on the reply button are ignored.
     */
    ReplyButtonListener listener;

    public TotalReplyAdapter(Context context, BaseAdapter adapter, List<Object> items, ReplyButtonListener listener) {
        super(context, items, adapter);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topic_detail_total_comment, null);
            holder = new ViewHolder();
            holder.countText = (TextView) convertView.findViewById(R.id.commentNumStr);
            View replyBtn = convertView.findViewById(R.id.replyBtn);
            // Set once at inflation. The click carries no position, because the callback takes no
            // arguments.
            replyBtn.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TotalReplyNum item = getItem(position);
        // The count is followed by a counter-suffix literal, so 3 is shown as "3条".
        holder.countText.setText(item.replyNum + "条");
        // A count above zero selects the gray line background, and zero selects the other one.
        // This is set on every bind so that a recycled row follows the current count.
        ViewUtil.setBackground(convertView, item.replyNum > 0 ? R.drawable.discuss_line_gray
                : R.drawable.discuss_line1);

        return convertView;
    }

    class ViewHolder {
        public TextView countText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replyBtn:
                if (listener != null)
                    listener.onReplyButtonClick();
                break;
            default:
                break;
        }
    }
}
