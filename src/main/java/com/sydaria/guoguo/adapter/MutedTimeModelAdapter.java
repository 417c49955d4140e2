/*
 * Lists muted time windows with their start and end times and an on/off ToggleButton. Flipping the
 * toggle asks the hosting MutedTimeActivity to update that window through doUpdate, passing the
 * window id, "1" or "0", and the one lock that all rows share.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.MutedTimeModel;
import com.sydaria.guoguo.ui.devicemanage.MutedTimeActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MutedTimeModelAdapter extends CommonAdapter<MutedTimeModel> {

    Lock lock = null;
    //弱引用
    WeakReference<MutedTimeActivity> weak;

    /**
     * The context must be a MutedTimeActivity, or the cast throws; it is held weakly so the
     * adapter does not keep the activity reachable.
     */
    public MutedTimeModelAdapter(Context context, List<MutedTimeModel> mDatas) {
        super(context, mDatas, R.layout.muted_list_item);
        weak = new WeakReference<MutedTimeActivity>((MutedTimeActivity) context);
        lock = new ReentrantLock();
    }

    @Override
    public void convert(ViewHolder holder, final MutedTimeModel mutedTimeModel) {

        holder.setText(R.id.start_time, mutedTimeModel.getStartTime());
        holder.setText(R.id.end_time, mutedTimeModel.getEndTime());
        final ToggleButton btnSwitch = (ToggleButton) holder.getView(R.id.btn_switch);
        String status = mutedTimeModel.getStatus();
        final MutedTimeActivity activity = weak.get();
        // a recycled view still carries the previous item's listener
        btnSwitch.setOnCheckedChangeListener(null);
        // Status "1" means enabled, and any other value, null included, shows the toggle off. This
        // runs while no listener is attached, so restoring the state triggers no update.
        if ("1".equals(status)) {
            btnSwitch.setChecked(true);
        } else {
            btnSwitch.setChecked(false);
        }

        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (btnSwitch.isChecked()) {
                    activity.doUpdate(mutedTimeModel.getId(), "1", lock);
                } else {
                    activity.doUpdate(mutedTimeModel.getId(), "0", lock);
                }
            }
        });
    }
}
