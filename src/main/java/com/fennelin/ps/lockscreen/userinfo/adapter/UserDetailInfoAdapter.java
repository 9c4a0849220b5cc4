/*
 * Renders a user's detail row (birthday, horoscope, blood type, introduction and interests) for a
 * list built from ItemAdapter items. When editable, the row's two edit buttons open fragments for
 * editing user details or pet info. Otherwise those buttons are hidden. Views are reused through a
 * holder stored as the row's tag.
 */
package com.fennelin.ps.lockscreen.userinfo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ps.lockscreen.frament.EditPetInfoFragment;
import com.fennelin.ps.lockscreen.frament.EditUserDetailInfoFragment;
import com.fennelin.ps.lockscreen.ui.comment.ItemAdapter;
import com.fennelin.ps.lockscreen.util.LockScreenPrefs;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ViewUtil;

import java.util.List;

public class UserDetailInfoAdapter extends ItemAdapter<UserInfo> implements View.OnClickListener {
    /**
     * Fixed at construction. It decides, when a row is inflated, whether the edit buttons get
     * listeners or are hidden.
     */
    private boolean editable;

    public UserDetailInfoAdapter(Context context, List<Object> items,
            BaseAdapter adapter, boolean editable) {
        super(context, items, adapter);
        this.editable = editable;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup, LayoutInflater inflater) {
        DetailViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means the layout root's layout params are not applied.
            view = inflater.inflate(R.layout.user_center_detail_info, null);
            ViewUtil.setSoftwareLayer(view);
            holder = new DetailViewHolder();
            View editInfoView = view.findViewById(R.id.editInfo);
            View editPetView = view.findViewById(R.id.editPetInfo);

            if (editable) {
                // Both buttons share this adapter as listener, so onClick tells them apart by id.
                editInfoView.setOnClickListener(this);
                editPetView.setOnClickListener(this);
            }
            else {
                editInfoView.setVisibility(View.GONE);
                editPetView.setVisibility(View.GONE);
            }

            holder.birthdayView = (TextView) view.findViewById(R.id.birthdayVal);
            holder.constellationView = (TextView) view.findViewById(R.id.constellationVal);
            holder.bloodTypeView = (TextView) view.findViewById(R.id.bloodTypeVal);
            holder.summaryView = (TextView) view.findViewById(R.id.summaryVal);
            holder.hobbyView = (TextView) view.findViewById(R.id.hobbyVal);
            view.setTag(holder);
        }
        else {
            // A recycled row keeps its holder and button setup; only the text fields below are
            // refreshed.
            holder = (DetailViewHolder) view.getTag();
        }
        UserInfo userInfo = getItem(position);
        holder.birthdayView.setText(userInfo.birthday);
        holder.constellationView.setText(userInfo.horoscope);
        holder.bloodTypeView.setText(userInfo.bloodType);
        holder.summaryView.setText(userInfo.introduction);
        holder.hobbyView.setText(userInfo.interested);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editInfo:
                Bundle bundle = new Bundle();
                // The info to edit is always item 1, not the clicked row, and only when there are
                // at least two items. With a single item, the bundle stays empty.
                if (getCount()>1) {
                    bundle.putSerializable("INFO", getItem(1));
                }
                Navigator.openSoftHiddenFragment(getContext(), EditUserDetailInfoFragment.class, bundle);
                break;
            case R.id.editPetInfo:
                Bundle pet = new Bundle();
                // Pet info comes from LockScreenPrefs rather than from the adapter's items.
                pet.putSerializable("INFO", LockScreenPrefs.getPetInfo());
                Navigator.openSoftHiddenFragment(getContext(), EditPetInfoFragment.class, pet);
                break;
            default:
                break;
        }
    }

    class DetailViewHolder {
        public TextView birthdayView;
        public TextView constellationView;
        public TextView bloodTypeView;
        public TextView summaryView;
        public TextView hobbyView;
    }
}
