/*
 * A Lollipop-and-up Toolbar that hosts a custom title layout with a left icon, a right icon and a
 * title, configured from XML attributes. Every constructor funnels into the three-argument one,
 * which calls initView to inflate the layout, cache its three child views and apply the styled
 * attributes. The click and title setters act only on those cached views.
 */
package com.sydaria.guoguo_new.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.TintTypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.sydaria.guoguo.R;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class EaseTitleBarUpdate extends Toolbar {

    private Context context;
    private View mView;
    private LayoutInflater mInflater;
    private ImageView mLeftToolbar, mRightToolbar;
    private TextView mTitleText;

    public EaseTitleBarUpdate(Context context) {
        this(context, null);
    }

    public EaseTitleBarUpdate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseTitleBarUpdate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs, defStyleAttr);
    }

    @SuppressLint("RestrictedApi")
    private void initView(AttributeSet attrs, int defStyleAttr) {

        // mView is null here because initView runs only from the constructor, so the layout is
        // inflated and added once.
        if (mView == null) {
            mInflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so its layout params come from the Toolbar.LayoutParams
            // passed to addView below.
            mView = mInflater.inflate(R.layout.common_title, null);
            mLeftToolbar = (ImageView) mView.findViewById(R.id.toolbar_left);
            mRightToolbar = (ImageView) mView.findViewById(R.id.toolbar_righ);
            mTitleText = (TextView) mView.findViewById(R.id.toolbar_title);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            addView(mView, layoutParams);
        }

        // Without XML attributes, as with the one-argument constructor, the icons and title keep
        // the inflated layout's own visibility, images and text.
        if (attrs != null) {
            TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs,
                    R.styleable.EaseTitleBarUpdate, defStyleAttr, 0);

            // attribute indices within R.styleable.EaseTitleBarUpdate
            boolean leftToolbar = a.getBoolean(0, false);
            boolean rightToolbar = a.getBoolean(1, false);
            int leftIocn = a.getResourceId(4, 0);
            int rightIcon = a.getResourceId(5, 0);
            String titleText = a.getString(2);
            a.recycle();

            // An absent boolean attribute defaults to false, so each side icon stays hidden unless
            // it is enabled in XML.
            if (leftToolbar) {
                mLeftToolbar.setVisibility(View.VISIBLE);
            } else {
                mLeftToolbar.setVisibility(View.GONE);
            }

            if (rightToolbar) {
                mRightToolbar.setVisibility(View.VISIBLE);
            } else {
                mRightToolbar.setVisibility(View.GONE);
            }

            // A null or empty title leaves the text the inflated layout already has.
            if (!TextUtils.isEmpty(titleText)) {
                mTitleText.setText(titleText);
            }

            // A resource ID of 0 means the attribute was not set, so the layout's own image stays.
            if (leftIocn != 0) {
                mLeftToolbar.setImageResource(leftIocn);
            }
            if (rightIcon != 0) {
                mRightToolbar.setImageResource(rightIcon);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Attaches the listener to the right icon, and silently skips it if that view was not found.
     */
    public void onMenuClickListener(OnClickListener listener) {
        if (mRightToolbar != null) {
            mRightToolbar.setOnClickListener(listener);
        }
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mLeftToolbar.setOnClickListener(listener);
    }

    public void setTitleText(String titleText) {
        if (mTitleText != null) {
            mTitleText.setText(titleText);
        }
    }
}
