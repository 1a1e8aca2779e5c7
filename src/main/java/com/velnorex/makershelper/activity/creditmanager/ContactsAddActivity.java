/*
 * Lets the user register one family contact and one school contact and submit both together. Two
 * ContactsModelNew objects are built at start with relation type 1 or 2 and the stored uid, and
 * the rest of the screen fills them in. Relation categories are fetched from the server into two
 * lists and chosen through a popup. Phone numbers are picked from the system contacts app and
 * normalized. Names are read from the edit fields only at submit time. A TextWatcher on both phone
 * views enables the bind button only when both numbers are non-empty and different; on submit both
 * models are checked, serialized to JSON and posted.
 */
package com.velnorex.makershelper.activity.creditmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.ContactsModel;
import com.velnorex.makershelper.entity.mycenter.ContactsModelNew;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopContactsDialog;
import com.velnorex.makershelper.mview.pop.PopContactsMorePhoneDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.NameAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsAddActivity extends BaseActivity {
    private TextView tv_relationlist_fam, tv_relationlist_sch;
    private EditText et_name_fam, et_name_sch;
    private TextView tv_phone_sch, tv_phone_fam;
    private PopContactsDialog popContactsDialog;
    private PopContactsMorePhoneDialog popContactsMorePhoneDialog;
    private LinearLayout rootView;
    //绑定
    private Button bt_bind;
    private TextView mTitleLeft;
    private TextView mTitle;

    /**
     * Request codes that route a contacts-picker result to the family phone view or to the school
     * phone view.
     */
    private static final int CONTACTSREQUEST_CODE = 1106;
    private static final int CONTACTSREQUEST_CODE2 = 1108;
    private List<ContactsModel> contactsModels_family;
    private List<ContactsModel> contactsModels_school;
    private ContactsModelNew contactsModelNewSch;
    private ContactsModelNew contactsModelNewFam;
    /**
     * Holds the code last chosen in the family popup; the submitted value is the relation set on
     * contactsModelNewFam, not this field.
     */
    private int famCode = 0;//亲情联系人类别
    private int schCode = 0;//学校联系人
    /**
     * Set by checkData to the message of the first rule that failed, and shown when the bind tap
     * is rejected.
     */
    String errMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_add);
        initModel();
        // initView must run before initListener, which attaches to the views, and before
        // getContactsInfo, whose callbacks append to the lists created in initView.
        initView();
        initListener();
        getContactsInfo("famContacts");
        getContactsInfo("claContacts");
    }


    private void initView() {
        contactsModels_family = new ArrayList<ContactsModel>();
        contactsModels_school = new ArrayList<ContactsModel>();

        rootView = (LinearLayout) findViewById(R.id.rootView);
        bt_bind = (Button) findViewById(R.id.bt_bind);
        tv_relationlist_fam = (TextView) findViewById(R.id.tv_relationlist_fam);
        et_name_fam = (EditText) findViewById(R.id.et_name_fam);
        tv_phone_fam = (TextView) findViewById(R.id.tv_phone_fam);
        tv_relationlist_sch = (TextView) findViewById(R.id.tv_relationlist_sch);
        et_name_sch = (EditText) findViewById(R.id.et_name_sch);
        tv_phone_sch = (TextView) findViewById(R.id.tv_phone_sch);
        // Stays disabled until CheckPhoneIsSame sees two different non-empty numbers.
        bt_bind.setEnabled(false);
        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(this.getString(R.string.tv_addcontact));
    }

    private void initModel() {
        // Falls back to uid 0 when no uid is stored, and both models then carry 0.
        int uid = VelnoRexPre.getPref(this, "uid", 0);
        contactsModelNewSch = new ContactsModelNew();
        contactsModelNewFam = new ContactsModelNew();
        contactsModelNewFam.setRelationType(1);//家庭联系人
        contactsModelNewSch.setRelationType(2);//学校联系人
        contactsModelNewFam.setUid(uid);
        contactsModelNewSch.setUid(uid);
    }

    private void initListener() {
        mTitleLeft.setOnClickListener(this);
        tv_relationlist_sch.setOnClickListener(this);
        tv_relationlist_fam.setOnClickListener(this);
        bt_bind.setOnClickListener(this);
        tv_phone_fam.setOnClickListener(this);
        tv_phone_sch.setOnClickListener(this);
        // Each watcher keeps the view it watches, so a duplicate number clears the field that was
        // just changed rather than the other one.
        tv_phone_fam.addTextChangedListener(new CheckPhoneIsSame(tv_phone_fam));
        tv_phone_sch.addTextChangedListener(new CheckPhoneIsSame(tv_phone_sch));
    }

    /**
     * Fills the relation list for "famContacts" or for any other id (the school list). Results are
     * appended only while the list is still empty when the response arrives.
     */
    private void getContactsInfo(final String contactsId) {
        UserHttpManager.getInstance().getContacts(contactsId, new BaseHttpManager.OnRequestLinstener<ContactsModel.ContactsList>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ContactsAddActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(ContactsModel.ContactsList data) {
                if (data != null && data.getData().size() > 0) {
                    if ("famContacts".equals(contactsId)) {
                        // onClick asks again whenever a list is still empty, so two responses can
                        // arrive for one list; this guard keeps only the first.
                        if (contactsModels_family.isEmpty())
                            contactsModels_family.addAll(data.getData());
                    } else if (contactsModels_school.isEmpty()) {
                        contactsModels_school.addAll(data.getData());
                    }
                }
            }
        });
    }

    /**
     * Routes a picker result into the given phone view. A null intent is ignored and a missing or
     * non-content URI gives a toast. A null list from getContactPhoneMore is reported as denied
     * permission. One number is normalized and shown. Several numbers open a popup and the chosen
     * one is normalized the same way. A contact with no numbers changes nothing.
     */
    private void resultContactsData(Intent data, final TextView textView) {
        if (data == null)
            return;
        // 处理返回的data,获取选择的联系人信息
        Uri uri = data.getData();
        if (uri == null) {
            CustomToast.makeText(ContactsAddActivity.this, "请选择联系人项!");
        } else {
            String scheme = uri.getScheme();
            if (!"content".equals(scheme)) {
                CustomToast.makeText(ContactsAddActivity.this, "请选择联系人项!");
            } else {
                List<String> contacts = getContactPhoneMore(uri);
                if (contacts == null) {
                    CustomToast.makeText(ContactsAddActivity.this, "读取联系人权限被拒绝!");
                    return;
                }
                if (1 == contacts.size()) {
                    String contactsPhone = Utils.replaceBlank(contacts.get(0));
                    if (contactsPhone != null && !"".equals(contactsPhone)) {
                        // "+86" is stripped, then dashes are removed. For example
                        // "+8613800000000" becomes "13800000000" and "+86138-0000-0000" becomes
                        // "13800000000". The number is shown only if it then passes isMobile.
                        boolean result = contactsPhone.startsWith("+86", 0);
                        boolean result2 = contactsPhone.contains("-");
                        if (result) {
                            contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                        }
                        if (result2) {
                            contactsPhone = contactsPhone.replace("-", "");
                        }
                    }
                    // An empty or null value skips the stripping above and goes straight to
                    // isMobile, which decides whether it is shown.
                    if (IndentifyAuth.isMobile(contactsPhone)) {
                        textView.setText(contactsPhone);
                    } else {
                        CustomToast.makeText(ContactsAddActivity.this, "所选号码不符合规范！");
                    }
                } else if (1 < contacts.size()) {
                    // The popup callback repeats the single-number normalization; textView is
                    // captured, so the choice lands in the view whose picker was opened.
                    popContactsMorePhoneDialog = new PopContactsMorePhoneDialog(ContactsAddActivity.this, contacts, new PopContactsMorePhoneDialog.SetListener() {
                        @Override
                        public void setContacts(String phone) {
                            String contactsPhone = Utils.replaceBlank(phone);
                            if (contactsPhone != null && !"".equals(contactsPhone)) {
                                boolean result = contactsPhone.startsWith("+86", 0);
                                boolean result2 = contactsPhone.contains("-");
                                if (result) {
                                    contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                                }
                                if (result2) {
                                    contactsPhone = contactsPhone.replace("-", "");
                                }
                            }
                            if (IndentifyAuth.isMobile(contactsPhone)) {
                                textView.setText(contactsPhone);
                            } else {
                                CustomToast.makeText(ContactsAddActivity.this, "所选号码不符合规范！");
                            }
                        }
                    });
                    popContactsMorePhoneDialog.show(rootView);
                }
            }
        }
    }

    /**
     * Collects every phone number of the picked contact. It reads _id from the picked URI, then
     * queries the Phone table for rows with that contact id, passing each number through
     * replaceBlank. It returns null if the first query gives no cursor or a row cannot be read. It
     * returns an empty list if the picked row is missing or the contact has no numbers.
     */
    private List<String> getContactPhoneMore(Uri uri) {
        List<String> combinationList = new ArrayList<String>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null)
            return null;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return combinationList;
        }
        initSuport();
        String ContactId = cursor.getString(cursor.getColumnIndex("_id"));

        // The selection is built by concatenation, so a contact id of "42" gives "contact_id=42"
        // and every phone row of that contact.
        Cursor phones = cr.query(
                Phone.CONTENT_URI,
                null,
                Phone.CONTACT_ID + "=" + ContactId, null, null);
        if (phones != null) {
            if (phones.moveToFirst()) {
                try {
                    do {
                        int index = phones.getColumnIndex(Phone.NUMBER);
                        String phoneNum = phones.getString(index);
                        combinationList.add(Utils.replaceBlank(phoneNum));
                    } while (phones.moveToNext());
                } catch (CursorIndexOutOfBoundsException e) {
                    return null;
                }
            }
            phones.close();
        }
        cursor.close();
        return combinationList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is not RESULT_OK, so the phone view keeps its previous number.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CONTACTSREQUEST_CODE:
                    resultContactsData(data, tv_phone_fam);
                    break;
                case CONTACTSREQUEST_CODE2:
                    resultContactsData(data, tv_phone_sch);
                    break;
            }
        }
    }
    /**
     * Checks the models in list order, family before school, and stops at the first failing rule,
     * so only that message is stored in errMsg. Relation stays 0 until a popup choice sets it, and
     * relationType is fixed in initModel. It returns true only when every model passes all five
     * checks; an empty list also returns true.
     */
    private boolean checkData(List<ContactsModelNew> contactsModelNewList) {
        boolean flag = false;
        for (ContactsModelNew contactsChecks : contactsModelNewList) {
            if (contactsChecks.getMobile() == null || "".equals(contactsChecks.getMobile())) {
                errMsg = "手机号码不能为空";
                return flag;
            } else if (contactsChecks.getName() == null || "".equals(contactsChecks.getName())) {
                errMsg = "联系人名字不能为空";
                return flag;
            } else if (!NameAuth.isAuthName(contactsChecks.getName())) {
                errMsg = "联系人姓名不合法";
                return flag;
            } else if (contactsChecks.getRelation() == 0) {
                errMsg = "联系人类别不能为空";
                return flag;
            } else if (contactsChecks.getRelationType() == 0) {
                errMsg = "联系人关系不能为空";
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Reuses the same two model objects on every tap and overwrites only name and mobile, so
     * relation codes chosen earlier in the popups stay set. The family model is added first, which
     * is why its errors are reported before the school model's.
     */
    private List<ContactsModelNew> setContactsData() {
        List<ContactsModelNew> contactsModelNewList = new ArrayList<ContactsModelNew>();
        String fam_name = Utils.vToString(et_name_fam);
        String fam_phone = Utils.vToString(tv_phone_fam);
        String sch_name = Utils.vToString(et_name_sch);
        String sch_phone = Utils.vToString(tv_phone_sch);
        contactsModelNewFam.setName(fam_name);
        contactsModelNewFam.setMobile(fam_phone);
        contactsModelNewSch.setName(sch_name);
        contactsModelNewSch.setMobile(sch_phone);
        contactsModelNewList.add(contactsModelNewFam);
        contactsModelNewList.add(contactsModelNewSch);
        return contactsModelNewList;
    }


    /**
     * On failure the screen stays open with its fields intact, so the user can tap bind again.
     */
    private void submitContacts(Map<String,String> map){
         UserHttpManager.getInstance().postUserContacts(map,new BaseHttpManager.OnRequestLinstener<Object>(){
             @Override
             public void onRequestFail(String msg) {
                 CustomToast.makeText(ContactsAddActivity.this,msg);
             }
             @Override
             public void onRequestSuccess(Object data) {
                 // Sets the boolean preference "x0122" to true before closing the screen.
                 VelnoRexPre.setPref(ContactsAddActivity.this, "x0122", true);
                 CustomToast.makeText(ContactsAddActivity.this,"提交成功");
                 finish();
             }
         });
    }
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_relationlist_fam:
                // While the list is still empty, a tap only requests it again; the popup opens on
                // a later tap after the response has filled the list.
                if (contactsModels_family.size() > 0) {
                    popContactsDialog = new PopContactsDialog(ContactsAddActivity.this, contactsModels_family, new PopContactsDialog.SetListener() {
                        @Override
                        public void setContacts(String name, int code) {
                            LogUtils.i("学校 name:" + name + " ,key:" + code);
                            famCode = code;
                            // Storing the code on the model is what gets submitted; the popup text
                            // shown is only the display name.
                            contactsModelNewFam.setRelation(code);
                            tv_relationlist_fam.setText(name);
                        }
                    });
                    popContactsDialog.show(tv_relationlist_fam);
                } else {
                    getContactsInfo("famContacts");
                }
                break;
            case R.id.tv_phone_fam:
                Intent intent_fam = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                startActivityForResult(intent_fam, CONTACTSREQUEST_CODE);
                break;
            case R.id.tv_relationlist_sch:
                if (contactsModels_school.size() > 0) {
                    popContactsDialog = new PopContactsDialog(ContactsAddActivity.this, contactsModels_school, new PopContactsDialog.SetListener() {
                        @Override
                        public void setContacts(String name, int code) {
                            LogUtils.i("联系人 name:" + name + " ,key:" + code);
                            schCode = code;
                            contactsModelNewSch.setRelation(code);
                            tv_relationlist_sch.setText(name);
                        }
                    });
                    popContactsDialog.show(tv_relationlist_sch);
                } else {
                    getContactsInfo("claContacts");
                }
                break;
            case R.id.tv_phone_sch:
                Intent intent_sch = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                startActivityForResult(intent_sch, CONTACTSREQUEST_CODE2);
                break;
            case R.id.bt_bind:
                // Reads the current field values into the two models before validating, so edits
                // made after an earlier failed tap are included.
                List<ContactsModelNew> models = setContactsData();
                if (checkData(models)) {
                    String listr = HttpRequest.gson.toJson(models);
                    Log.i("ContactsAddActivity","联系人提交的数据："+listr);
                    // Constant.map is a static map also filled by other screens such as
                    // EmailAddActivity, so it is cleared first and the request carries only the
                    // "json" key.
                    Constant.map.clear();
                    Constant.map.put("json", listr);
                    submitContacts(Constant.map);
                }else{
                    // errMsg stays empty only if checkData has never failed, so an empty message
                    // is not toasted.
                    if(!"".equals(errMsg)){
                        CustomToast.makeText(ContactsAddActivity.this, errMsg);
                    }
                }
                break;
        }
    }

    /**
     * Watches one phone view but compares both on every change. For example, if both views hold
     * "13800000000", the button is disabled, the edited view is cleared and a toast is shown.
     * Clearing fires onTextChanged again, and with one field now empty the button stays disabled.
     */
    class CheckPhoneIsSame implements TextWatcher {
        private TextView view;

        public CheckPhoneIsSame(TextView view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String fam_phone = Utils.vToString(tv_phone_fam);
            String sch_phone = Utils.vToString(tv_phone_sch);
            // Either field being empty keeps the button disabled, which covers the start of the
            // screen, when both are empty.
            if (fam_phone.length() > 0 && sch_phone.length() > 0) {
                if (!fam_phone.equals(sch_phone)) {
                    (bt_bind).setEnabled(true);
                } else {
                    (bt_bind).setEnabled(false);
                    view.setText("");
                    CustomToast.makeText(ContactsAddActivity.this, "联系人方式不能填写同一个！");
                }
            } else {
                (bt_bind).setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
