/*
 * Binds training-news map items into rows with title, description, follower count and a follow
 * icon. The icon's look depends on a type fixed at construction and, for type 0, on the item's
 * "flag". Icon taps go to the optional Invoke listener with the item id and this adapter's type;
 * with no listener they are dropped.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;

import java.util.List;
import java.util.Map;

public class TrainNewsListAdapter extends CommonAdapter<Map<String, Object>> {

    int type = -1;
    Context context;
    private Fragment fragment;

    public TrainNewsListAdapter(Context context, List<Map<String, Object>> data,
                                int type) {
        super(context, data, R.layout.train_news_list);
        this.type = type;
        this.context = context;
    }

    public TrainNewsListAdapter(Fragment fragment, List<Map<String, Object>> data,
                                int type) {
        super(fragment.getActivity(), data, R.layout.train_news_list);
        this.fragment = fragment;
        this.type = type;
        this.context = fragment.getActivity();
    }

    @Override
    public void convert(final ViewHolder holder, final Map<String, Object> item) {
        final ImageView photo = holder.getView(R.id.trainnews_photo);
        ((TextView) holder.getView(R.id.trainnews_title)).setText((String) item.get("name"));
        ((TextView) holder.getView(R.id.trainnews_content)).setText((String) item.get("description"));
        ((TextView) holder.getView(R.id.trainnews_attention_num)).setText(item.get("f_cnt") + "人关注");
        ImageView iv = (ImageView) holder.getView(R.id.trainnews_attention);
        // The listener field is read at click time, so a listener set after rows were bound still
        // receives their clicks.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invokeListener != null) {
                    // String.valueOf turns a missing id into the text "null" instead of throwing.
                    invokeListener.doAttention(String.valueOf(item.get("id")), type);
                }
            }
        });
        // With type 0, flag "1" shows the added image and disables the icon so its click no longer
        // fires, and flag "2" shows the not-followed image and enables it again. Enabling matters
        // because a recycled row may arrive disabled; other flag values keep the previous image
        // and state.
        if (type == 0) {
            if (item.get("flag").equals("1")) {
                iv.setImageResource(R.mipmap.teachernews_add_attention);
                iv.setEnabled(false);
            } else if (item.get("flag").equals("2")) {
                iv.setImageResource(R.mipmap.teachernews_no_attention);
                iv.setEnabled(true);
            }
        } else if (type == 1) {
            iv.setImageResource(R.mipmap.teachernews_attention);
        }
    }

    public interface Invoke {
        public void doPhoto(String id);

        public void doAttention(String id, int type);
    }

    private Invoke invokeListener;

    public void setInvokeListener(Invoke invokeListener) {
        this.invokeListener = invokeListener;
    }
}
