/*
 * Renders class members as rows of teacher_member_list_item through the CommonAdapter base, which
 * calls convert for each row. Each row shows a Chinese relation label mapped from the member's
 * role, the name, and an avatar that AbImageLoader loads from Constant.IMAGE_URL2 plus the cover
 * image path. Row view types separate rows only in head-teacher mode; otherwise every row has type
 * 0.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.MemberModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PreferencesUtils;

import java.util.List;

public class MemberModelAdapter extends CommonAdapter<MemberModel> {

    AbImageLoader imageLoader;

    private boolean isHeadTeacher;
    private String userid;
    private User user;

    /**
     * Reads the signed-in user from preferences to get the current user's id; if none is stored,
     * userid stays null and no row counts as the user's own.
     */
    public MemberModelAdapter(Context context, List<MemberModel> mDatas, boolean isHeadTeacher) {
        super(context, mDatas, R.layout.teacher_member_list_item);
        this.isHeadTeacher = isHeadTeacher;
        imageLoader = AbImageLoader.getInstance(context);
        user = (User) PreferencesUtils.getObject(context, "user");
        if (user != null) {
            userid = user.getUserId();
        }
    }

    /**
     * Leaves isHeadTeacher false and user null, so getItemViewType returns 0 for every position.
     */
    public MemberModelAdapter(Context context, List<MemberModel> mDatas) {
        super(context, mDatas, R.layout.teacher_member_list_item);
        imageLoader = AbImageLoader.getInstance(context);
    }

    public void setIsHeadTeacher(boolean isHeadTeacher) {
        this.isHeadTeacher = isHeadTeacher;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins: own row 0, any row while the viewer's role
        // code is trteacher 4, then teacher 1, headparent 2, parent 3; other roles fall through to
        // 0.
        if (isHeadTeacher) {
            MemberModel model = mDatas.get(position);
            if (userid != null && userid.equals(model.getId())) {
                return 0;
            }
            if (user != null && "trteacher".equals(user.getRoleCode())) {
                return 4;
            }
            if ("teacher".equals(model.getRole())) {
                return 1;
            }
            if ("headparent".equals(model.getRole())) {
                return 2;
            }
            if ("parent".equals(model.getRole())) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type returned above, 4, because ListView requires types from 0
        // to count minus 1.
        return 5;
    }

    @Override
    public void convert(ViewHolder holder, MemberModel model) {

        String role = model.getRole();
        String relation;
        if ("parent".equals(role)) {
            relation = "家长";
        } else if ("headparent".equals(role)) {
            relation = "委托家长";
        } else {
            relation = "老师";
        }

        holder.setText(R.id.relation, relation);
        holder.setText(R.id.name, model.getName());

        ImageView imageView = (ImageView) holder.getView(R.id.image);
        imageLoader.display(imageView, Constant.IMAGE_URL2 + model.getCoverImg());

    }
}
