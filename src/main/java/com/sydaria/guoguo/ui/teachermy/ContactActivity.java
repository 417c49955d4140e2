/*
 * Lets the user pick a phone contact from a list grouped by pinyin initial, with a letter sidebar
 * for jumping, and returns the choice to the caller. initData first shows any sorted list cached
 * in preferences under "SourceDateList". A worker thread then reads the phone book, turns each
 * contact into a SortModel with an initial letter, and sorts the result with PinyinComparator. On
 * the UI thread it replaces SourceDateList, which the adapter shows, saves it back to the cache
 * and refreshes the list. A failed read leaves the cached rows in place and shows a toast.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ContactModelAdapter1;
import com.sydaria.guoguo.model.ContactModel;
import com.sydaria.guoguo.model.SortModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.CharacterParser;
import com.sydaria.guoguo.utils.ContactUtil;
import com.sydaria.guoguo.utils.PinyinComparator;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActivity extends GuoBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private ContactModelAdapter1 adapter;
	Intent intent;
	private Button backBtn;
	private TextView titleView;
	
	
	private List<ContactModel> contactModelList;
	/**
	 * Set on the worker thread inside getContactFromPh and read later on that same thread, so no
	 * other thread touches it.
	 */
	private boolean contactReadFailed;
    
	/**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * The adapter shares this list. It changes only on the UI thread, in initData and in the
     * posted runnable, and always in place so the adapter keeps the same reference.
     */
    private List<SortModel> SourceDateList=new ArrayList<SortModel>();
	
	/**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_list);
		initView();
        initData();
	}

	//初始化界面
	@Override
	protected void initView() {
		 // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        contactModelList=new ArrayList<>();
        backBtn=(Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        sortListView=(ListView) findViewById(R.id.city_list);
        titleView=(TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("选择联系人");
        sortListView.setOnItemClickListener(this);
		
	}

	// 从通讯录获取数据
	private List<ContactModel> getContactFromPh() {
		// Runs on the worker thread and returns the field itself, so its contents are refilled on
		// every call.
		contactModelList.clear();
		try {
			List<ContactModel> contactFromPhone = ContactUtil.readContact(ContactActivity.this);
			contactModelList.addAll(contactFromPhone);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from reading the phone book is caught here. The flag lets the worker
			// stop before sorting and report the failure on the UI thread.
			contactReadFailed = true;
		}
		return contactModelList;
	}
	
	@Override
	protected void initData() {
			startProgressDialog("正在读取");
			 // Returns null when nothing has been cached yet. In that case the progress dialog
			 // stays up until the worker finishes.
			 List<SortModel> localContactList = (List<SortModel>) PreferencesUtils.getObject(ContactActivity.this, "SourceDateList");
             if(localContactList!=null){
            	 SourceDateList.addAll(localContactList);
            	 // When cached rows exist they show immediately and the dialog closes. The worker
            	 // later replaces them silently.
            	 stopProgressDialog();
             }
             adapter = new ContactModelAdapter1(ContactActivity.this, SourceDateList);
		     sortListView.setAdapter(adapter);	        
	     // Reading the phone book and converting names to pinyin run off the UI thread. Only
	     // replacing the shown list, saving the cache and notifying the adapter happen on the UI thread.
	     new Thread(new Runnable() {
                 @Override
                 public void run() {
                     // 根据a-z进行排序源数据
                     List<SortModel> contactList = filledData(getContactFromPh());                     
                     if (contactReadFailed) {
                         runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 stopProgressDialog();
                                 ToastUtils.showMessage("读取联系人失败");
                             }
                         });
                         return;
                     }
                     // Sorting happens on the worker thread so a large phone book does not block
                     // the UI.
                     Collections.sort(contactList, pinyinComparator);
                     final List<SortModel> sortedList = contactList;
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             // The list is replaced in place rather than by reassignment, because
                             // the adapter holds this exact list.
                             SourceDateList.clear();
                             SourceDateList.addAll(sortedList);
                        	 // The cache is saved after every successful read, so the next launch
                        	 // starts with this list.
                        	 PreferencesUtils.saveObject(ContactActivity.this, "SourceDateList", SourceDateList);                        	 
                             adapter.notifyDataSetChanged();	
                             stopProgressDialog();
                         }
                     });
                 }
             }).start();
         
	}
	
	
	/**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<ContactModel> date){
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for(int i=0; i<date.size(); i++){
            SortModel sortModel = new SortModel();
            String name = date.get(i).getName();
            String phone = date.get(i).getPhone();
            sortModel.setName(name);
            sortModel.setPhone(phone);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name == null ? phone : name);
            // getSelling must return a non-empty string, or substring fails. If it returns
            // "zhangsan", the letter is "Z".
            String sortString = pinyin.substring(0, 1).toUpperCase();            
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else{
                // Any initial other than A to Z, such as a digit from a phone-number fallback,
                // goes into the "#" group.
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		intent=new Intent();
		// The list has no header, so position maps straight to the adapter's item, which is
		// returned under "contact".
		intent.putExtra("contact", adapter.getItem(position));
    	setResult(RESULT_OK, intent);
    	finish();        	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;

		default:
			break;
		}		
	}
}
