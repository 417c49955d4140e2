/*
 * Binds teacher home page posts into list rows. Each row gets a like counter, a date label, a
 * title and, depending on the post type, a picture preview and a click action. Type 2 opens a
 * picture set through TeacherHomePageActivity. Types 1 and 3 open the article detail page in
 * AllTeacherActivity for a result. Likes are sent to TeacherHomePageActivity only when viewing
 * someone else's page. The two like icons are loaded once in the constructor and shared by every
 * row.
 */
package com.sydaria.guoguo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ResultArticlesResult;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.teachernews.AllTeacherActivity;
import com.sydaria.guoguo.ui.teachernews.TeacherHomePageActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TeacherHomePageListAdapter extends CommonAdapter<ResultArticlesResult> {

    /**
     * True when the page belongs to the viewing user. It blocks liking and hides the "today"
     * label.
     */
    private boolean isMySelf;

    private Drawable enjoyed;

    private Drawable unenjoy;


    public TeacherHomePageListAdapter(Context mContext, ArrayList<ResultArticlesResult> mDatas,
            boolean isMySelf, int layoutId, CustomProgressDialog progressDialog) {
        super(mContext,mDatas,layoutId);
        this.mContext = mContext;
        this.isMySelf = isMySelf;

        // setCompoundDrawables draws nothing unless bounds are set, so each icon is given its own
        // intrinsic minimum size here.
        unenjoy = mContext.getResources().getDrawable(R.mipmap.btn_un_enjoy);
        unenjoy.setBounds(0, 0, unenjoy.getMinimumWidth(), unenjoy.getMinimumHeight());

        enjoyed = mContext.getResources().getDrawable(R.mipmap.btn_ed_enjoy);
        enjoyed.setBounds(0, 0, enjoyed.getMinimumWidth(), enjoyed.getMinimumHeight());

    }

    @Override
    public void convert(ViewHolder helper, final ResultArticlesResult itemData) {

        ImageView imageView = (ImageView) helper.getView(R.id.layout_pics);
        TextView day = (TextView) helper.getView(R.id.tv_day);
        TextView month = (TextView) helper.getView(R.id.tv_month);
        TextView tv_title = (TextView) helper.getView(R.id.tv_title);
        TextView tv_picnum = (TextView) helper.getView(R.id.tv_picnum);
        RelativeLayout relativeLayout = (RelativeLayout) helper.getView(R.id.layout_bottom);
        TextView likeCount = (TextView) helper.getView(R.id.tv_like);
        // Likes go through only when this is not the user's own page and the context is a
        // TeacherHomePageActivity; otherwise the click does nothing.
        likeCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isMySelf && mContext instanceof TeacherHomePageActivity) {
                    ((TeacherHomePageActivity) mContext).doLike(itemData);
                }
            }
        });
        likeCount.setText(String.valueOf(itemData.getEnjoyNum()));
        // An empty eId is taken as not liked, shown grey with the unliked icon. Any eId shows
        // orange with the liked icon.
        if (TextUtils.isEmpty(itemData.geteId())) {
            likeCount.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
            likeCount.setCompoundDrawables(unenjoy, null, null, null);
        } else {
            likeCount.setTextColor(Color.rgb(0xff, 0x66, 0x00));
            likeCount.setCompoundDrawables(enjoyed, null, null, null);
        }

        // 设置显示月份，日期
        String nowDate = itemData.getDeployTime();
        // deployTime is parsed as yyyy-MM-dd after trimming. A missing or unparseable value leaves
        // both date labels blank.
        if (TextUtils.isEmpty(nowDate)) {
            day.setText("");
            month.setText("");
        } else {
            DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date nowDateTime = null;
            try {
                nowDateTime = sdFormat.parse(nowDate.trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (nowDateTime == null) {
                day.setText("");
                month.setText("");
            } else {
            Calendar calendard1 = Calendar.getInstance();
            calendard1.setTime(nowDateTime);
            // Days between posting and today, by calendar date, so 31 December viewed on 1 January
            // gives 1, which shows as yesterday.
            int i = TimeUtils.daysBeforeToday(nowDateTime);
            // On the user's own page a same-day post shows no date at all; on other pages it shows
            // "today".
            if (i == 0) {
                if (isMySelf) {
                    day.setText("");
                    month.setText("");
                } else {
                    day.setText("" + "今天" + "");
                    month.setText("");
                }
            } else if (i == 1) {
                day.setText("" + "昨天" + "");
                month.setText("");
            } else {
                // Older posts show the day of the month from the parsed date, but the month from
                // the item's own getMonth. For example, a post dated the 5th shows "5" above
                // getMonth plus "月".
                day.setText("" + calendard1.get(Calendar.DATE) + "");
                month.setText("" + itemData.getMonth() + "" + "月");
            }
            }
        }

        relativeLayout.setVisibility(View.VISIBLE);
        tv_title.setText(itemData.getTitle());

        // Picture-set post: a single-line title on white and a "共N张" picture count.
        if (itemData.getType() == 2) {
            tv_title.setBackgroundColor(Color.WHITE);
            tv_title.setMaxLines(1);
            tv_title.setEllipsize(TextUtils.TruncateAt.END);
            tv_picnum.setText("共" + itemData.getPicarrCount() + "张");
            new ImageViewAware(imageView, false);
            // The tag holds the post's aId. The image is made visible and re-tagged only when the
            // recycled view held a different post.
            if (imageView.getTag() == null
                    || !imageView.getTag().equals(itemData.getaId())) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(itemData.getaId());
            }
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContext instanceof TeacherHomePageActivity) {
                        ((TeacherHomePageActivity) mContext).doSelectPicarray(itemData);
                    }
                }
            });
        } else if (itemData.getType() == 1) {
            // Article post: up to two title lines. The cover image is shown only if a cover URL
            // exists, in which case the title background changes from the shape to white.
            tv_title.setMaxLines(2);
            tv_title.setBackgroundResource(R.drawable.bg_homepage_txt_shape);
            tv_title.setEllipsize(TextUtils.TruncateAt.END);
            tv_picnum.setText("");
            if (TextUtils.isEmpty(itemData.getCoverImg())) {
                imageView.setVisibility(View.GONE);
            } else {
                tv_title.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                new ImageViewAware(imageView, false);
                if (imageView.getTag() == null
                        || !imageView.getTag().equals(itemData.getaId())) {
                    imageView.setTag(itemData.getaId());
                }
            }
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the saved user at click time and builds the detail URL from baseUrl
                    // with aId, uId and the user's id as loginId. The context must be an Activity
                    // for startActivityForResult, and the request code is 2.
                    User user = (User) PreferencesUtils.getObject(mContext, "user");
                    Intent intent = new Intent(mContext, AllTeacherActivity.class);
                    intent.putExtra("url", mContext.getString(
                            R.string.baseUrl) + "rest/mobileforum/articledetail?aId=" + itemData.getaId() + "&uId=" + itemData.getuId() + "&loginId=" + user.getUserId());
                    intent.putExtra("myarticle", String.valueOf(itemData.getuId()).equals(user.getUserId()));// 是否是自己/非自己文章的评论
                    intent.putExtra("title", itemData.getTitle());
                    intent.putExtra("aId", itemData.getaId());
                    intent.putExtra("uId", itemData.getuId());
                    ((Activity) mContext).startActivityForResult(intent, 2);
                }
            });
        } else if (itemData.getType() == 3) {
            // Text-only post: up to three title lines and no image, with the same detail-page
            // click as type 1.
            tv_title.setBackgroundResource(R.drawable.bg_homepage_txt_shape);
            imageView.setVisibility(View.GONE);
            tv_title.setMaxLines(3);
            tv_title.setEllipsize(TextUtils.TruncateAt.END);
            tv_picnum.setText("");
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    User user = (User) PreferencesUtils.getObject(mContext, "user");
                    Intent intent = new Intent(mContext, AllTeacherActivity.class);
                    intent.putExtra("url", mContext.getString(
                            R.string.baseUrl) + "rest/mobileforum/articledetail?aId=" + itemData.getaId() + "&uId=" + itemData.getuId() + "&loginId=" + user.getUserId());
                    intent.putExtra("myarticle", String.valueOf(itemData.getuId()).equals(user.getUserId()));// 是否是自己/非自己文章的评论
                    intent.putExtra("title", itemData.getTitle());
                    intent.putExtra("aId", itemData.getaId());
                    intent.putExtra("uId", itemData.getuId());
                    ((Activity) mContext).startActivityForResult(intent, 2);
                }
            });
        } else {
            // Any other type hides the image and clears the click listener, so a recycled row does
            // not keep an earlier post's action.
            imageView.setVisibility(View.GONE);
            helper.getConvertView().setOnClickListener(null);
        }
    }

    /**
     * The adapter calls doSelectPicarray and doLike directly on TeacherHomePageActivity instead of
     * going through this interface.
     */
    public interface Invoke {

        // 查看图片集
        public void doSelectPicarray(ResultArticlesResult rar);

        // 点赞
        public void doLike(ResultArticlesResult data);

        // 举报
        public void complain(ResultArticlesResult data);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 2.0, 10
     * dp gives 20.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics());
    }

}
