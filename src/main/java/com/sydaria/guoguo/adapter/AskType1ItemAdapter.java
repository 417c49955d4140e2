/*
 * Renders the choice rows of one question and writes the user's answers back into the shared
 * question map (parentData) and into each choice map. The question's "type" picks one of six row
 * kinds, and every row uses that kind. Single-pick kinds store the chosen choice id as a string
 * under parentData "input", multi-pick kinds keep a List of ids there, and the fill-in kind stores
 * typed text there. Choices flagged "isCustomContent" show an extra EditText whose text goes under
 * the choice map's own "input" key. Editing is wired only when answerNum is "0", and each checkbox
 * change hides the keyboard via parentView, then rebinds every row.
 */
package com.sydaria.guoguo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.PictureDetailsActivity;
import com.sydaria.guoguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AskType1ItemAdapter extends BaseAdapter {
    protected Context                 mContext;
    protected List<Map<String, Object>> mDatas;
    /**
     * Only the exact string "0" enables the rows, checkboxes and fields and attaches the change
     * listeners. Any other value, null included, leaves rows read-only.
     */
    private String                      answerNum;
    /**
     * The question map this adapter shares with the outer adapter. Its "type" chooses the row kind
     * for every row, and its "input" holds the question's answer, so writes here are seen by
     * anyone holding the same map.
     */
    private Map<String, Object>                 parentData;
    /**
     * Must be set before a checkbox can change, because convertViewClick moves focus onto this
     * view.
     */
    private View                      parentView;

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public AskType1ItemAdapter(Context context, Map<String, Object> parentData, List<Map<String, Object>> mDatas, String answerNum) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.answerNum = answerNum;
        this.parentData = parentData;
    }

    @Override
    public int getCount() {
        // One row per choice map; the outer adapter passes the question's "choiceList" here.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the choice map itself, the same object the custom text watchers write into.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift if the list is replaced with a different order.
        return position;
    }

    /**
     * data change
     */
    public void onDataChange(List<Map<String, Object>> mDatas) {
        // Only the choice list is swapped; parentData and its stored answer stay as they were
        // before the redraw.
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers see custom texts written into the choice maps.
     */
    public List<Map<String, Object>> getmDatas() {
        return mDatas;
    }
    
    @Override
    public int getViewTypeCount() {
        // One view type per case in getView, numbered 0 to 5, so recycled views are only reused
        // within the same kind.
        return 6;
    }
    
    @Override
    public int getItemViewType(int position) {
        // All rows share the parent question's type, shifted to a zero base: a "type" of 1 gives 0
        // and 6 gives 5. String.valueOf lets a numeric or string value parse the same way.
        int type = Integer.parseInt(String.valueOf(parentData.get("type")))-1;
        return type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the listeners below capture this exact choice map; a recycled row's new
        // listeners point at the new item.
        final Map<String, Object> item = mDatas.get(position);

        // Cases 0, 2 and 3 read parentData "input" as one id string, cases 1 and 5 as a List of id
        // strings, and case 4 as free text.
        switch (getItemViewType(position)) {
            case 0://单选
            {
                // Single-pick row without an image; case 2 binds the same layout in the same way.
                ViewHolder holder =
                        ViewHolder.get(mContext, convertView, parent, R.layout.item_ask_type1_chose_noimg, position);
    
                final CheckBox item_ask_type_checkbox = (CheckBox) holder.getView(R.id.item_ask_type_checkbox);
                TextView item_ask_type_txt = (TextView) holder.getView(R.id.item_ask_type_txt);
                final EditText item_ask_type_edt_cus = (EditText) holder.getView(R.id.item_ask_type_edt_cus);
                // String.valueOf turns a numeric id into text, so an id of 12 becomes "12" and
                // matches a stored answer of "12".
                final String childID = String.valueOf(item.get("id"));
                final String isCustom = String.valueOf(item.get("isCustomContent"));
    
                //控制convertView是否可点击
                holder.getConvertView().setEnabled("0".equals(answerNum));
    
                item_ask_type_checkbox.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                // The choice text goes through String.valueOf, so a missing "content" displays as
                // "null".
                item_ask_type_txt.setText(String.valueOf(item.get("content")));
    
                //先去掉监听
                item_ask_type_checkbox.setOnCheckedChangeListener(null);
                // A null or empty answer counts as no choice. A non-String value makes the cast
                // throw and is also treated as no choice, so no row in this question shows as
                // checked.
                String content = "";
                try {
                    content = (String) parentData.get("input");
                    if (TextUtils.isEmpty(content)) {
                        content = "";
                    }
                } catch (Exception e) {
                    content = "";
                }
                //设置状态
                item_ask_type_checkbox.setChecked(content.equals(childID));
    
    
                // In edit mode the custom field is enabled only on the chosen row. The checked
                // listener is attached only after setChecked, so restoring the saved state does
                // not write back into parentData.
                if ("0".equals(answerNum)) {
                    //恢复状态
                    item_ask_type_edt_cus.setEnabled(content.equals(childID));
    
                    // Checking stores this choice's id as the sole answer, and unchecking stores
                    // "". The rebind then unchecks every other row. Example: rows 3 and 5 with "3"
                    // stored; checking row 5 stores "5", and on rebind row 3 compares "5" with "3"
                    // and shows unchecked.
                    item_ask_type_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Runs before the answer is stored, pulling focus off any custom field
                            // and hiding the keyboard.
                            convertViewClick();
                            if (isChecked) {
                                // This id string is exactly what the next bind compares against
                                // when restoring the check.
                                parentData.put("input", childID);
                            } else {
                                parentData.put("input", "");
                            }
                            // Redraws all rows so checkboxes and custom-field enabled states
                            // follow the new answer.
                            notifyDataSetChanged();
                        }
                    });
    
                    //convertView的点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap anywhere on the row goes through the same checked listener,
                            // since toggle fires it.
                            item_ask_type_checkbox.toggle();
                        }
                    });
                }
    
    
                // Custom choices show the extra field. The previous watcher is removed before
                // setText, so restoring text on a recycled row does not write into the choice map
                // it was last bound to.
                if ("1".equals(isCustom)) {
                    item_ask_type_edt_cus.setVisibility(View.VISIBLE);
                    clearCustomWatcher(item_ask_type_edt_cus);
                    String input = (String) item.get("input");
                    if (TextUtils.isEmpty(input)) {
                        // Absent custom text is normalized to "" in the choice map, so later reads
                        // get a String rather than null.
                        item.put("input", "");
                        item_ask_type_edt_cus.setText("");
                    } else {
                        item_ask_type_edt_cus.setText(input);
                    }
                    // Added after setText so the restore itself is not echoed. Each later edit
                    // copies the field's whole text into this choice's "input".
                    setCustomWatcher(item_ask_type_edt_cus, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                        }
    
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                        }
    
                        @Override
                        public void afterTextChanged(Editable s) {
                            item.put("input", s.toString());
                        }
                    });
                } else {
                    item_ask_type_edt_cus.setVisibility(View.GONE);
                }
                
                return holder.getConvertView();
            }
                
            // Multi-pick row without an image; the answer is a List of choice id strings in
            // parentData "input".
            case 1://多选
            {
                ViewHolder holder =
                        ViewHolder.get(mContext, convertView, parent, R.layout.item_ask_type1_chose_noimg, position);
    
                final CheckBox item_ask_type_checkbox = (CheckBox) holder.getView(R.id.item_ask_type_checkbox);
                TextView item_ask_type_txt = (TextView) holder.getView(R.id.item_ask_type_txt);
                final EditText item_ask_type_edt_cus = (EditText) holder.getView(R.id.item_ask_type_edt_cus);
                final String childID = String.valueOf(item.get("id"));
                final String isCustom = String.valueOf(item.get("isCustomContent"));
    
                //控制convertView是否可点击
                holder.getConvertView().setEnabled("0".equals(answerNum));
    
                item_ask_type_checkbox.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setText(String.valueOf(item.get("content")));
    
                //先去掉监听
                item_ask_type_checkbox.setOnCheckedChangeListener(null);
                // A null answer is replaced by a new empty list that is stored back into
                // parentData, so the listener later finds and mutates that same list. A non-List
                // value makes the cast throw and is likewise replaced by a stored empty list.
                List<String> selectList = null;
                try {
                    selectList = (List<String>) parentData.get("input");
                    if (selectList == null) {
                        selectList = new ArrayList<String>();
                        parentData.put("input", selectList);
                    }
                } catch (Exception e) {
                    selectList = new ArrayList<String>();
                    parentData.put("input", selectList);
                }
    
                // Same custom-field handling as the single-pick rows. Here the field's enabled
                // state follows whether this id is in the selected list.
                if ("1".equals(isCustom)) {
                    item_ask_type_edt_cus.setVisibility(View.VISIBLE);
                    clearCustomWatcher(item_ask_type_edt_cus);
                    String cusContent = (String) item.get("input");
                    if (TextUtils.isEmpty(cusContent)) {
                        item.put("input", "");
                        item_ask_type_edt_cus.setText("");
                    } else {
                        item_ask_type_edt_cus.setText(cusContent);
                    }
    
                    //恢复状态
                    item_ask_type_edt_cus.setEnabled(selectList.contains(childID));
    
                    setCustomWatcher(item_ask_type_edt_cus, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                        }
    
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                        }
    
                        @Override
                        public void afterTextChanged(Editable s) {
                            item.put("input", s.toString());
                        }
                    });
                } else {
                    item_ask_type_edt_cus.setVisibility(View.GONE);
                }
    
                //设置状态
                item_ask_type_checkbox.setChecked(selectList.contains(childID));
    
                // The listeners below exist only in edit mode; the checked state above is applied
                // either way.
                if ("0".equals(answerNum)) {
                    item_ask_type_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            convertViewClick();
                            // Mutates the list object stored in parentData, so the answer changes
                            // without a put. The contains checks keep each id at most once.
                            // Example: ["2"] plus checking 7 gives ["2","7"], then unchecking 2
                            // gives ["7"]. remove is given the String, so it removes by value, not
                            // by index.
                            List<String> selectList = (List<String>) parentData.get("input");
                            if (selectList == null) {
                                selectList = new ArrayList<String>();
                            }
        
                            if (isChecked) {
                                if (!selectList.contains(childID)) {
                                    selectList.add(childID);
                                }
                            } else {
                                if (selectList.contains(childID)) {
                                    selectList.remove(childID);
                                }
                            }
        
                            // Rebinds so each row's custom field is enabled exactly when its id is
                            // in the list.
                            notifyDataSetChanged();
                        }
                    });
        
                    //convertView的点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item_ask_type_checkbox.toggle();
                        }
                    });
                }
    
    
                // Every case returns the holder's root view, the same view later offered back as
                // convertView.
                return holder.getConvertView();
            }
                
                
            case 2://单选-文本输入
            {
                // Binds exactly like case 0: same layout, and the answer is a single id string.
                ViewHolder holder =
                        ViewHolder.get(mContext, convertView, parent, R.layout.item_ask_type1_chose_noimg, position);
    
    
                //单选-文字
                final CheckBox item_ask_type_checkbox = (CheckBox) holder.getView(R.id.item_ask_type_checkbox);
                TextView item_ask_type_txt = (TextView) holder.getView(R.id.item_ask_type_txt);
                final EditText item_ask_type_edt_cus = (EditText) holder.getView(R.id.item_ask_type_edt_cus);
                final String childID = String.valueOf(item.get("id"));
                final String isCustom = String.valueOf(item.get("isCustomContent"));
    
                //控制convertView是否可点击
                holder.getConvertView().setEnabled("0".equals(answerNum));
    
                item_ask_type_checkbox.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                // Layout without an image, so only the text, checkbox and custom field are bound.
                item_ask_type_txt.setText(String.valueOf(item.get("content")));
    
                //先去掉监听
                item_ask_type_checkbox.setOnCheckedChangeListener(null);
                String content = "";
                try {
                    content = (String) parentData.get("input");
                    if (TextUtils.isEmpty(content)) {
                        content = "";
                    }
                } catch (Exception e) {
                    content = "";
                }
                //设置状态
                item_ask_type_checkbox.setChecked(content.equals(childID));
    
                // Edit-mode wiring identical to case 0: enable the chosen row's field, then attach
                // listeners after the restored state.
                if ("0".equals(answerNum)) {
                    //恢复状态
                    item_ask_type_edt_cus.setEnabled(content.equals(childID));
    
                    item_ask_type_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            convertViewClick();
                            if (isChecked) {
                                parentData.put("input", childID);
                            } else {
                                parentData.put("input", "");
                            }
                            notifyDataSetChanged();
                        }
                    });
    
                    //convertView的点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item_ask_type_checkbox.toggle();
                        }
                    });
                }
    
                // Custom text handling is the same as case 0, keyed under the choice map's
                // "input".
                if ("1".equals(isCustom)) {
                    item_ask_type_edt_cus.setVisibility(View.VISIBLE);
                    clearCustomWatcher(item_ask_type_edt_cus);
                    String input = (String) item.get("input");
                    if (TextUtils.isEmpty(input)) {
                        item.put("input", "");
                        item_ask_type_edt_cus.setText("");
                    } else {
                        item_ask_type_edt_cus.setText(input);
                    }
                    setCustomWatcher(item_ask_type_edt_cus, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                        }
    
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                        }
    
                        @Override
                        public void afterTextChanged(Editable s) {
                            item.put("input", s.toString());
                        }
                    });
                } else {
                    item_ask_type_edt_cus.setVisibility(View.GONE);
                }
                
                return holder.getConvertView();
            }
                
            case 3://单选-图片+文字
            {
                // Single-pick row using the layout that includes an ImageView.
                ViewHolder holder =
                        ViewHolder.get(mContext, convertView, parent, R.layout.item_ask_type1_chose, position);
    
                final CheckBox item_ask_type_checkbox = (CheckBox) holder.getView(R.id.item_ask_type_checkbox);
                TextView item_ask_type_txt = (TextView) holder.getView(R.id.item_ask_type_txt);
                ImageView item_ask_type_img = (ImageView) holder.getView(R.id.item_ask_type_img);
                final EditText item_ask_type_edt_cus = (EditText) holder.getView(R.id.item_ask_type_edt_cus);
                final String childID = String.valueOf(item.get("id"));
                final String isCustom = String.valueOf(item.get("isCustomContent"));
    
                //控制convertView是否可点击
                holder.getConvertView().setEnabled("0".equals(answerNum));
    
                item_ask_type_checkbox.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setText(String.valueOf(item.get("content")));
                
                try {
                    // toString throws when "img" is absent, and the catch then hides the image. A
                    // value whose text is empty or "null" also hides it.
                    final String img = item.get("img").toString();
                    // The full image URL is Constant.IMAGE_URL followed by the stored image value.
                    final String path = Constant.IMAGE_URL + item.get("img");
    
                    if (TextUtils.isEmpty(img) || "null".equals(img)) {
                        item_ask_type_img.setVisibility(View.GONE);
                    } else {
                        item_ask_type_img.setVisibility(View.VISIBLE);
    
                        // The URL is kept as the view's tag, so a recycled row already showing the
                        // same URL skips reloading. An absent or different tag starts a new
                        // ImageLoader load.
                        if (item_ask_type_img.getTag() == null || !item_ask_type_img.getTag().toString().equals(path)) {
                            item_ask_type_img.setTag(path);
                            ImageLoader.getInstance().displayImage(path, item_ask_type_img);
                        }
    
                        // A tap opens PictureDetailsActivity with a one-entry photo list, starting
                        // at index 0 with editing off.
                        item_ask_type_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<Object> images = new ArrayList<Object>();
                                images.add(path);
            
                                Intent intent = new Intent();
                                intent.setClass(mContext, PictureDetailsActivity.class);
                                intent.putExtra("currPosition", 0);
                                intent.putExtra("photoList", images);
                                intent.putExtra("canEdit", false);
                                // Started from mContext, the same context that convertViewClick
                                // casts to Activity.
                                mContext.startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    item_ask_type_img.setVisibility(View.GONE);
                }
    
                //先去掉监听
                item_ask_type_checkbox.setOnCheckedChangeListener(null);
                // Same answer read as case 0: a missing, empty or non-String value means nothing
                // is chosen.
                String content = "";
                try {
                    content = (String) parentData.get("input");
                    if (TextUtils.isEmpty(content)) {
                        content = "";
                    }
                } catch (Exception e) {
                    content = "";
                }
                //设置状态
                item_ask_type_checkbox.setChecked(content.equals(childID));
    
    
                // The existing note says the listener must be inside this branch. With it there,
                // read-only rows never get a listener that could write into parentData.
                if ("0".equals(answerNum)) {
                    //恢复状态
                    item_ask_type_edt_cus.setEnabled(content.equals(childID));
    
                    //这个必须写在里面
                    item_ask_type_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            convertViewClick();
                            if (isChecked) {
                                parentData.put("input", childID);
                            } else {
                                parentData.put("input", "");
                            }
                            notifyDataSetChanged();
                        }
                    });
    
                    //convertView的点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item_ask_type_checkbox.toggle();
                        }
                    });
                }
    
    
                // The custom field is shown and restored the same way as the other single-pick
                // rows.
                if ("1".equals(isCustom)) {
                    item_ask_type_edt_cus.setVisibility(View.VISIBLE);
                    clearCustomWatcher(item_ask_type_edt_cus);
                    String input = (String) item.get("input");
                    if (TextUtils.isEmpty(input)) {
                        item.put("input", "");
                        item_ask_type_edt_cus.setText("");
                    } else {
                        item_ask_type_edt_cus.setText(input);
                    }
                    setCustomWatcher(item_ask_type_edt_cus, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                        }
    
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                        }
    
                        @Override
                        public void afterTextChanged(Editable s) {
                            item.put("input", s.toString());
                        }
                    });
                } else {
                    item_ask_type_edt_cus.setVisibility(View.GONE);
                }
                
                return holder.getConvertView();
            }
                
                
            case 4://填空
            {
                // Fill-in row whose answer is the typed text itself, kept in parentData "input"
                // rather than in a choice map.
                ViewHolder holder =
                        ViewHolder.get(mContext, convertView, parent, R.layout.item_ask_type1_edit, position);
    
                //控制convertView是否可点击
                holder.getConvertView().setEnabled("0".equals(answerNum));
    
                EditText item_ask_type_edt = (EditText) holder.getView(R.id.item_ask_type_edt);
                // Editable only when answerNum is "0", the same rule as the choice rows.
                item_ask_type_edt.setEnabled("0".equals(answerNum));
                try {
                    item_ask_type_edt.setVisibility(View.VISIBLE);
                    // The cast throws if the stored answer is not a String; the catch prints the
                    // trace and returns null for this row.
                    String content = (String) parentData.get("input");
                    if (!TextUtils.isEmpty(content)) {
                        item_ask_type_edt.setText(content);
                    }
    
                    // Every change copies the field's full text into parentData "input", the same
                    // key read above.
                    item_ask_type_edt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                        }
    
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                        }
    
                        @Override
                        public void afterTextChanged(Editable s) {
                            parentData.put("input", s.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
    
                }
                
                return holder.getConvertView();
            }
                
                
                
            // Multi-pick row with an image; the answer is a List of ids, as in case 1.
            case 5://多选-图片+文字
            {
                ViewHolder holder =
                        ViewHolder.get(mContext, convertView, parent, R.layout.item_ask_type1_chose, position);
    
                //多选-文字和图片
                final CheckBox item_ask_type_checkbox = (CheckBox) holder.getView(R.id.item_ask_type_checkbox);
                TextView item_ask_type_txt = (TextView) holder.getView(R.id.item_ask_type_txt);
                ImageView item_ask_type_img = (ImageView) holder.getView(R.id.item_ask_type_img);
                final EditText item_ask_type_edt_cus = (EditText) holder.getView(R.id.item_ask_type_edt_cus);
                final String childID = String.valueOf(item.get("id"));
                final String isCustom = String.valueOf(item.get("isCustomContent"));
    
                //控制convertView是否可点击
                holder.getConvertView().setEnabled("0".equals(answerNum));
    
                item_ask_type_checkbox.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
                item_ask_type_txt.setEnabled("0".equals(answerNum));
                item_ask_type_edt_cus.setEnabled("0".equals(answerNum));
    
    
                try {
                    // The image value is cast to String here, so a non-String value throws, and
                    // the catch hides the image. An empty value also hides it.
                    final String img = (String) item.get("img");
                    final String path = Constant.IMAGE_URL + item.get("img");
    
                    if (TextUtils.isEmpty(img)) {
                        item_ask_type_img.setVisibility(View.GONE);
                    } else {
                        item_ask_type_img.setVisibility(View.VISIBLE);
    
                        // Compares the stored tag with the URL string, so the reload is skipped
                        // only when this view last loaded the same URL.
                        if (item_ask_type_img.getTag() == null || !item_ask_type_img.getTag().equals(path)) {
                            item_ask_type_img.setTag(path);
                            ImageLoader.getInstance().displayImage(path, item_ask_type_img);
                        }
    
                        // Opens the same single-image viewer as case 3.
                        item_ask_type_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<Object> images = new ArrayList<Object>();
                                images.add(path);
    
                                Intent intent = new Intent();
                                intent.setClass(mContext, PictureDetailsActivity.class);
                                intent.putExtra("currPosition", 0);
                                intent.putExtra("photoList", images);
                                intent.putExtra("canEdit", false);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    item_ask_type_img.setVisibility(View.GONE);
                }
    
    
                // Text is set after the image so a failed image lookup still shows the choice
                // text.
                item_ask_type_txt.setText(String.valueOf(item.get("content")));
    
                //先去掉监听
                item_ask_type_checkbox.setOnCheckedChangeListener(null);
                // Normalizes the answer to a stored List exactly as in case 1, so the listener can
                // change it in place.
                List<String> selectList = null;
                try {
                    selectList = (List<String>) parentData.get("input");
                    if (selectList == null) {
                        selectList = new ArrayList<String>();
                        parentData.put("input", selectList);
                    }
                } catch (Exception e) {
                    selectList = new ArrayList<String>();
                    parentData.put("input", selectList);
                }
    
                // Custom text is stored per choice under its own "input", separate from the
                // question's selected-id list.
                if ("1".equals(isCustom)) {
                    item_ask_type_edt_cus.setVisibility(View.VISIBLE);
                    clearCustomWatcher(item_ask_type_edt_cus);
                    String cusContent = (String) item.get("input");
                    if (TextUtils.isEmpty(cusContent)) {
                        item.put("input", "");
                        item_ask_type_edt_cus.setText("");
                    } else {
                        item_ask_type_edt_cus.setText(cusContent);
                    }
                    setCustomWatcher(item_ask_type_edt_cus, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
                        }
    
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
    
                        }
    
                        @Override
                        public void afterTextChanged(Editable s) {
                            item.put("input", s.toString());
                        }
                    });
                } else {
                    item_ask_type_edt_cus.setVisibility(View.GONE);
                }
    
    
                //默认选择
                item_ask_type_checkbox.setChecked(selectList.contains(childID));
    
                // The custom field is enabled only while this id is selected. The listeners are
                // attached only after the restored setChecked, so restoring does not change the
                // list.
                if ("0".equals(answerNum)) {
    
                    //恢复状态
                    item_ask_type_edt_cus.setEnabled(selectList.contains(childID));
    
    
                    //这个必须写在里面
                    item_ask_type_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            convertViewClick();
                            // In-place add or remove on the shared list, keeping each id at most
                            // once, as in case 1.
                            List<String> selectList = (List<String>) parentData.get("input");
                            if (selectList == null) {
                                selectList = new ArrayList<String>();
                            }
        
                            if (isChecked) {
                                if (!selectList.contains(childID)) {
                                    selectList.add(childID);
                                }
                            } else {
                                if (selectList.contains(childID)) {
                                    selectList.remove(childID);
                                }
                            }
        
                            notifyDataSetChanged();
                        }
                    });
        
                    //convertView的点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item_ask_type_checkbox.toggle();
                        }
                    });
                }
    
                // Returns the bound root view for this multi-pick image row.
                return holder.getConvertView();
            }
                
            // Reached when the parent question's "type" is outside 1 to 6.
            default: {
                return null;
            }
        }
    }

    /**
     * Removes only the watcher this adapter saved on the field under the item_ask_type_edt_cus tag
     * key, then clears the key. Other listeners stay, and each custom field holds at most one
     * adapter watcher across recycling.
     */
    private void clearCustomWatcher(EditText edt) {
        Object old = edt.getTag(R.id.item_ask_type_edt_cus);
        if (old instanceof TextWatcher) {
            edt.removeTextChangedListener((TextWatcher) old);
        }
        edt.setTag(R.id.item_ask_type_edt_cus, null);
    }

    /**
     * Clears first, then attaches the new watcher and saves it under the same key so the next bind
     * can find and remove it.
     */
    private void setCustomWatcher(EditText edt, TextWatcher watcher) {
        clearCustomWatcher(edt);
        edt.addTextChangedListener(watcher);
        edt.setTag(R.id.item_ask_type_edt_cus, watcher);
    }

    /**
     * convertView视图的点击事件(必须要写,因为item上有部件的时候点击事件常被take),这样做事为了收起软键盘
     */
    private void convertViewClick() {
        //防止出现点击"checkbox"后edittext自动获取焦点的情况
        parentView.setFocusable(true);
        // Making parentView focusable and requesting focus takes focus away from any EditText in
        // the rows, so a checkbox tap does not leave a field focused.
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
        // After focus moves, the window token is taken from the Activity's current focus, so
        // mContext must be an Activity. HIDE_NOT_ALWAYS hides the keyboard unless the user opened
        // it explicitly.
        parentView.requestFocusFromTouch();

        //让软键盘消失
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                ((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
