/*
 * Builds one editable contact row with a contact-type picker, a relationship picker, a name field
 * and a phone field, and reports every change to a ContactsListener. Construction fills a fixed
 * two-entry type list and starts two server requests. Those requests fill separate family and
 * school relationship lists, and the results arrive later. Tapping the type opens a popup of types
 * and stores the chosen key in typeKey; that key then decides which relationship list the
 * relationship popup shows. If the list for the current type is still empty, a tap re-requests it
 * instead of opening a popup.
 */
package com.velnorex.makershelper.mview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.entity.ContactsModel;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopContactsDialog;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人自定义控件
 */
public class CustomContactsItem extends LinearLayout implements View.OnClickListener {

    private Context context;
    private PopContactsDialog popContactsDialog;
    private TextView contacts_type, contacts_relationship;
    private EditText contacts_name;
    public TextView contacts_phone;
    private ContactsListener listener;
    /**
     * The map is static and shared by every instance. Each constructed row puts the same two
     * entries again, so it only ever holds these two keys.
     */
    private static Map<Integer, String> map = new HashMap<>();
    private List<ContactsModel> contactsModels;
    private List<ContactsModel> contactsModels_family;
    private List<ContactsModel> contactsModels_school;
    /**
     * These two keys serve as the map keys offered in the type popup and as the values that
     * typeKey is switched on.
     */
    private static final int famcode = 1;
    private static final int schcode = 2;
    /**
     * typeKey starts at famcode, so before the user picks a type the relationship popup uses the
     * family list.
     */
    private int typeKey = famcode;


    /**
     * This is the only constructor that inflates and binds the row. listener may be null, and each
     * callback below checks for that before calling it.
     */
    public CustomContactsItem(Context context, ContactsListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_contacts, this, true);
        this.context = context;
        this.listener = listener;
        initView();
        initListener();
    }

    public CustomContactsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomContactsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        map.put(famcode, "家庭联系人");
        map.put(schcode, "学校联系人");

        Set<Integer> integerSet = map.keySet();
        // Wraps each map entry in a ContactsModel so the popup receives key and display-value
        // pairs, for example key 1 with the family label.
        contactsModels = new ArrayList<>();
        for (int s : integerSet) {
            ContactsModel contactsModel = new ContactsModel();
            contactsModel.setDictKey(s);
            contactsModel.setDictValue(map.get(s));
            contactsModels.add(contactsModel);
        }
        contactsModels_family = new ArrayList<>();
        contactsModels_school = new ArrayList<>();

        contacts_type = (TextView) findViewById(R.id.contacts_type);
        contacts_relationship = (TextView) findViewById(R.id.contacts_relationship);
        contacts_name = (EditText) findViewById(R.id.contacts_name);
        contacts_phone = (TextView) findViewById(R.id.contacts_phone);
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contacts_name.getWindowToken(), 0);

        // Both requests are asynchronous, so the relationship lists can still be empty when the
        // user first taps the relationship field.
        getContactsInfo("famContacts");
        getContactsInfo("claContacts");

    }


    private void initListener() {
        contacts_type.setOnClickListener(this);
        contacts_relationship.setOnClickListener(this);
        contacts_phone.setOnClickListener(this);
        // Each keystroke sends the full current name rather than only the change, so the listener
        // can simply keep the latest value.
        contacts_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener!=null){
                    listener.setContactsNameListener(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // contacts_phone is a TextView that is filled by code, so this watcher fires when
        // something sets its text, such as a listener writing a number after setContactListener.
        contacts_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener!=null){
                    listener.setContactsPhoneListener(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    // 获取联系人数据
    private void getContactsInfo(final String contactsId) {
        // contactsId chooses which list a success fills: "famContacts" fills the family list and
        // any other id fills the school list. A failure only shows the server message in a toast
        // and changes no list.
        UserHttpManager.getInstance().getContacts(contactsId, new BaseHttpManager.OnRequestLinstener<ContactsModel.ContactsList>() {

            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(context, msg);
            }

            @Override
            public void onRequestSuccess(ContactsModel.ContactsList data) {
                // A null or empty reply leaves the current list as it is, so options that were
                // loaded earlier survive a later empty response.
                if (data != null && data.getData().size() > 0) {
                    if ("famContacts".equals(contactsId)) {
                        // Clearing before addAll makes a repeated request replace the options
                        // instead of appending duplicates.
                        contactsModels_family.clear();
                        contactsModels_family.addAll(data.getData());
                    } else {
                        contactsModels_school.clear();
                        contactsModels_school.addAll(data.getData());
                    }
                }
            }
        });
    }

    /**
     * Dispatches on the id of the tapped view. Each tap builds a new PopContactsDialog and stores
     * it in popContactsDialog, which replaces the previous reference.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_type:
                if (contactsModels.size() > 0) {
                    // Casting context to Activity requires this row to be created with an Activity
                    // context. Any other Context throws ClassCastException at this line.
                    popContactsDialog = new PopContactsDialog((Activity) context, contactsModels, new PopContactsDialog.SetListener() {
                        @Override
                        public void setContacts(String name, int key) {
                            LogUtils.i("家庭 name:" + name + " ,key:" + key);
                            if (listener!=null){
                                // The type key is reported first, and then the local state is
                                // updated. The relationship text is cleared because a relationship
                                // picked from the old type's list does not belong to the new one.
                                listener.setRelationshipCodeListener(key);
                            }
                            typeKey = key;
                            contacts_type.setText(name);
                            contacts_relationship.setText("");
                        }
                    });
                    popContactsDialog.show(contacts_type);
                }

                break;
            case R.id.contacts_relationship:
                // typeKey only takes keys chosen from contactsModels, 1 or 2. A value matching
                // neither case makes the tap do nothing.
                switch (typeKey) {
                    case famcode:
                        if (contactsModels_family.size() > 0) {
                            popContactsDialog = new PopContactsDialog((Activity) context, contactsModels_family, new PopContactsDialog.SetListener() {
                                @Override
                                public void setContacts(String name, int key) {
                                    LogUtils.i("学校 name:" + name + " ,key:" + key);
                                    if (listener!=null){
                                        listener.setRelationshipListener(key);
                                    }
                                    contacts_relationship.setText(name);
                                }
                            });
                            popContactsDialog.show(contacts_relationship);
                        } else {
                            // With no family options loaded yet, the tap only re-requests them.
                            // The user has to tap again after the reply arrives to see the popup.
                            getContactsInfo("famContacts");
                        }
                        break;
                    case schcode:
                        if (contactsModels_school.size() > 0) {
                            popContactsDialog = new PopContactsDialog((Activity) context, contactsModels_school, new PopContactsDialog.SetListener() {
                                @Override
                                public void setContacts(String name, int key) {
                                    LogUtils.i("联系人 name:" + name + " ,key:" + key);
                                    if (listener!=null){
                                        listener.setRelationshipListener(key);
                                    }
                                    contacts_relationship.setText(name);
                                }
                            });
                            popContactsDialog.show(contacts_relationship);
                        } else {
                            // This is the same fallback as the family branch, applied to the
                            // school list.
                            getContactsInfo("claContacts");
                        }
                        break;
                }
                break;
            case R.id.contacts_phone:
                // Hands the phone TextView itself to the listener, which can write a chosen number
                // into it. That text change then reaches setContactsPhoneListener through the
                // watcher above.
                if (listener!=null){
                    listener.setContactListener(contacts_phone);
                }
                break;
        }
    }


    /**
     * setRelationshipCodeListener receives the chosen type key. setRelationshipListener receives
     * the relationship key from the server list. The name and phone callbacks receive the full
     * field text.
     */
    public interface ContactsListener {
        void setContactsNameListener(String name);
        void setContactsPhoneListener(String phone);
        void setRelationshipListener(int key);
        void setRelationshipCodeListener(int code);
        void setContactListener(TextView phone_tv);
    }
}
