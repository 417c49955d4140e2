/*
 * Binds class posts into list rows showing a cover image, title, author, like counter and posting
 * date. The constructor decides from the role whether the viewer is a teacher, and it prepares the
 * two like icons and a month lookup that convert reuses for every row. Tapping the like count
 * forwards the post to the hosting activity's doLike.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ResultClassStyleListItem;
import com.sydaria.guoguo.ui.campus.CampusNewStyleMoreActivity;
import com.sydaria.guoguo.ui.classgarden.ClassHonorTActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNewStyleTActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ClassStyleListAdapter extends
        CommonAdapter<ResultClassStyleListItem> {

    ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;

    public interface Invoke {

        public void doLike(ResultClassStyleListItem data);

    }

    /**
     * Shared by every row; bounds are set once in the constructor because setCompoundDrawables
     * draws a drawable at its current bounds and shows nothing with empty ones.
     */
    private Drawable unenjoy, enjoyed;
    /**
     * Maps each entry of months to its 1-based position, so "三" becomes 3; convert uses it to turn
     * getTimeMonth into a month number.
     */
    private final HashMap<String, Integer> monthsMap;
    private boolean isTeacher;
    String[] months = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一",
            "十二"};

    public ClassStyleListAdapter(Context context,
                                 ArrayList<ResultClassStyleListItem> items, String roleName) {
        super(context, items, R.layout.view_class_newstyle_t);
        this.context = context;

        // roleName must be non-null because equals is called on it; only "teacher" and
        // "headteacher" set isTeacher, which affects just the same-day date label.
        if (roleName.equals("teacher") || roleName.equals("headteacher")) {
            isTeacher = true;
        } else {
            isTeacher = false;
        }
        unenjoy = mContext.getResources().getDrawable(R.mipmap.btn_un_enjoy);
        unenjoy.setBounds(0, 0, unenjoy.getMinimumWidth(),
                unenjoy.getMinimumHeight());// 设置边界

        enjoyed = mContext.getResources().getDrawable(R.mipmap.btn_ed_enjoy);
        enjoyed.setBounds(0, 0, enjoyed.getMinimumWidth(),
                enjoyed.getMinimumHeight());// 设置边界

        monthsMap = new HashMap<>();
        for (int i = 0; i < months.length; i++) {
            monthsMap.put(months[i], i + 1);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder,
                        final ResultClassStyleListItem itemData) {

        ImageView layout_pics = (ImageView) holder.getView(R.id.layout_pics);
        TextView tv_day = (TextView) holder.getView(R.id.tv_day);
        TextView tv_month = (TextView) holder.getView(R.id.tv_month);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_picnum = (TextView) holder.getView(R.id.tv_picnum);
        TextView tv_author = (TextView) holder.getView(R.id.tv_author);

        TextView tv_like = (TextView) holder.getView(R.id.tv_like);

        // The listener is replaced on each bind so that it captures this row's item and not the
        // item the recycled view showed before.
        tv_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An already liked post only shows a toast. Otherwise doLike goes to whichever of
                // the three activity types hosts the adapter, and any other context makes the tap
                // do nothing.
                if (itemData.isEnjoyed()) {
                    ToastUtils.showMessage("您已经点过赞");
                    return;
                }
                if (mContext instanceof ClassNewStyleTActivity) {
                    ((ClassNewStyleTActivity) mContext).doLike(itemData);
                } else if (mContext instanceof CampusNewStyleMoreActivity) {
                    ((CampusNewStyleMoreActivity) mContext).doLike(itemData);
                } else if (mContext instanceof ClassHonorTActivity) {
                    ((ClassHonorTActivity) mContext).doLike(itemData);
                }
            }
        });
        tv_like.setText(String.valueOf(itemData.getEnjoyCount()));

        // Unliked posts get gray text and the empty icon; liked ones get rgb(255, 102, 0) and the
        // filled icon. Both branches set both values, so a recycled row never keeps the previous
        // post's look.
        if (!itemData.isEnjoyed()) {
            tv_like.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            tv_like.setCompoundDrawables(unenjoy, null, null, null);
        } else {
            tv_like.setTextColor(Color.rgb(0xff, 0x66, 0x00));
            tv_like.setCompoundDrawables(enjoyed, null, null, null);
        }

        String timeStr = itemData.getDeployTime();

        if (TextUtils.isEmpty(timeStr)) {
            tv_day.setText("");
            tv_month.setText("");
        } else {
            // parse reads a date from the start of the text and ignores what follows, so a value
            // with a time after the date still parses; text that fails to parse leaves date null
            // and both labels blank.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date date = null;
            try {
                date = sdf.parse(timeStr.trim());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null) {
                tv_day.setText("");
                tv_month.setText("");
            } else {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);
            // Days between posting and today, by calendar date. Posted on day 100 and viewed on day
            // 101 gives 1, which shows "昨天".
            int day = TimeUtils.daysBeforeToday(date);

            // A post from the same day shows the today label to non-teachers and nothing to
            // teachers, and a post one day back shows the yesterday label. Otherwise the day of
            // month comes from the parsed date and the month from getTimeMonth through monthsMap,
            // so the 5th with month "三" shows "5" and "3月".
            if (day == 0) {
                if (isTeacher) {
                    tv_day.setText("");
                    tv_month.setText("");
                } else {
                    tv_day.setText("今天");
                    tv_month.setText("");
                }

            } else if (day == 1) {
                tv_day.setText("昨天");
                tv_month.setText("");
            } else {
                tv_day.setText(String.valueOf(c1.get(Calendar.DAY_OF_MONTH)));
                tv_month.setText(String.valueOf(monthsMap.get(itemData
                        .getTimeMonth()))
                        + "月");
            }
            }

        }

        tv_author.setText(itemData.getDeployer());

        tv_title.setText(itemData.getTitle());
        // imgType 1 adds a picture count such as 共4张, and imgType 0 clears the count; other values
        // leave both the image and the count as the recycled view had them. The tag records the
        // cover URL last requested for this view.
        if (itemData.getImgType() == 1) {
            imageLoader.displayImage(Constant.IMAGE_URL + itemData.getCoverImg(),
                    new ImageViewAware(layout_pics, false));
            if (layout_pics.getTag() == null || !(layout_pics.getTag())
                    .equals(Constant.IMAGE_URL + itemData.getCoverImg())) {
                layout_pics.setTag(Constant.IMAGE_URL + itemData.getCoverImg());
            }
            tv_picnum.setText("共" + itemData.getPicSize() + "张");
        } else if (itemData.getImgType() == 0) {
            tv_picnum.setText("");
            imageLoader.displayImage(Constant.IMAGE_URL + itemData.getCoverImg(),
                    new ImageViewAware(layout_pics, false));
            if (layout_pics.getTag() == null || !(layout_pics.getTag())
                    .equals(Constant.IMAGE_URL + itemData.getCoverImg())) {
                layout_pics.setTag(Constant.IMAGE_URL + itemData.getCoverImg());
            }
        }

    }
}
