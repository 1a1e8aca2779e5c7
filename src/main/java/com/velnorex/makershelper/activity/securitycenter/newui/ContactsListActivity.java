/*
 * Lets the user build a list of contacts, pick each one's phone number from the device address
 * book, and submit the whole list as JSON. Each contact is a CustomContactsItem row in
 * contacts_list, paired by position with a ContactsModelNew in contactsModelNewList. Each row's
 * callbacks write straight into its own model. The picked number goes to whichever row last opened
 * the picker, which is held in contactlistener. Adding and removing rows keeps view children and
 * models at matching indices. On confirm, checkData validates every model before the list is
 * serialised into the shared Constant.map and posted; success stores a flag and closes the screen.
 */
package com.velnorex.makershelper.activity.securitycenter.newui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.mycenter.ContactsModelNew;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.CustomContactsItem;
import com.velnorex.makershelper.mview.pop.PopContactsMorePhoneDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsListActivity extends BaseActivity {

    private static final String TAG = "ContactsListActivity";
    /**
     * contactlistener holds the TextView of the row that opened the picker most recently;
     * onActivityResult writes the chosen number into it, so it stays null until some row has
     * opened the picker.
     */
    private TextView mTitleLeft, mTitle, contactlistener;
    private Button bt_confirm;
    private LinearLayout rootView,contacts_list, bt_addview, bt_remove_view;
    private PopContactsMorePhoneDialog popContactsMorePhoneDialog;
    /**
     * Kept in the same order as the children of contacts_list: entry i is the model behind child
     * view i.
     */
    private List<ContactsModelNew> contactsModelNewList;

    /**
     * Ties the address-book pick started from a row to its handling in onActivityResult.
     */
    private static final int CONTACTSREQUESTCODE = 1101;
    /**
     * Set by checkData to the message for the first rule that fails; it is not cleared on success.
     */
    String errMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        initView();

        initListener();
    }

    private void initView() {

        contactsModelNewList = new ArrayList<>();

        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        rootView = (LinearLayout) findViewById(R.id.rootView);
        contacts_list = (LinearLayout) findViewById(R.id.contacts_list);
        bt_addview = (LinearLayout) findViewById(R.id.bt_addview);
        bt_remove_view = (LinearLayout) findViewById(R.id.bt_remove_view);

        mTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTitle = (TextView) findViewById(R.id.tv_title_content);

        mTitleLeft.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.tv_contacts));


        // Starts the screen with one contact row, so the remove button begins hidden.
        addContactView();

    }

    /**
     * Creates a model and a row view together, wires the row's callbacks to update that model, and
     * appends both so their indices match.
     */
    private void addContactView() {
        final ContactsModelNew contactsModelNew = new ContactsModelNew();
        // Relation type starts at 1, so checkData's zero check on it passes unless the row reports
        // a code of 0.
        contactsModelNew.setRelationType(1);
        CustomContactsItem contactsItem = new CustomContactsItem(this, new CustomContactsItem.ContactsListener() {
            @Override
            public void setContactListener(TextView contactListener) {
                // Remembers which row asked, because the pick result arrives later in
                // onActivityResult with no reference to the row.
                contactlistener = contactListener;
                //访问手机联系人
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, CONTACTSREQUESTCODE);
            }

            @Override
            public void setRelationshipCodeListener(int relationshipCode) {
                contactsModelNew.setRelationType(relationshipCode);
            }

            @Override
            public void setRelationshipListener(int relationship) {
                contactsModelNew.setRelation(relationship);
            }

            @Override
            public void setContactsNameListener(String contactsName) {
                contactsModelNew.setName(contactsName);
            }

            @Override
            public void setContactsPhoneListener(String contactsPhone) {
                contactsModelNew.setMobile(contactsPhone);
            }
        });

        // uid falls back to 0 when nothing is stored under "uid".
        int uid = VelnoRexPre.getPref(ContactsListActivity.this, "uid", 0);
        contactsModelNew.setUid(uid);
        contactsModelNewList.add(contactsModelNew);
        contacts_list.addView(contactsItem);
        int childCount = contacts_list.getChildCount();
        Log.i(TAG, "childCount: " + childCount);
        // The remove button shows only with two or more rows; for example, after one add following
        // the first row, childCount is 2 and the button appears.
        if (2 <= childCount) {
            bt_remove_view.setVisibility(View.VISIBLE);
        } else {
            bt_remove_view.setVisibility(View.GONE);
        }
    }

    /**
     * 移除最底下的联系人
     */
    private void removeContactView() {
        // Drops the last row and the model at the same index. It relies on the remove button being
        // visible only with two or more rows, which keeps at least one row on screen.
        int childCount = contacts_list.getChildCount();
        View view = contacts_list.getChildAt(childCount - 1);
        contactsModelNewList.remove(childCount - 1);
        contacts_list.removeView(view);
        childCount = contacts_list.getChildCount();
        Log.i(TAG, "childCount: " + childCount);
        if (1 == childCount) {//判断剩下的view是否要隐藏
            bt_remove_view.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        bt_confirm.setOnClickListener(this);//提交
        mTitleLeft.setOnClickListener(this);//返回
        bt_addview.setOnClickListener(this);//添加联系人
        bt_remove_view.setOnClickListener(this);//移除联系人
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; only RESULT_OK with the contacts request code is processed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CONTACTSREQUESTCODE:
                    resultContactsData(data);
                    break;
            }
        }
    }

    /**
     * 选择联系人返回的数据处理
     *
     * @param data
     */
    private void resultContactsData(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                CustomToast.makeText(ContactsListActivity.this, "请选择联系人项!");
            } else {
                String schema = uri.getScheme();
                // Only content URIs are queried; any other scheme is reported as no contact
                // selected.
                if (!"content".equals(schema)) {
                    CustomToast.makeText(ContactsListActivity.this, "请选择联系人项!");
                } else {
                    List<String> contacts = getContactPhoneMore(uri);
                    // A null list means the read failed, either from a null cursor or from a bad
                    // read in getContactPhoneMore, and is reported as permission denied. An empty
                    // list matches neither size branch and shows nothing.
                    if (contacts == null) {
                        CustomToast.makeText(ContactsListActivity.this, "读取联系人权限被拒绝!");
                    } else if (1 == contacts.size()) {
                        String contactsPhone = Utils.replaceBlank(contacts.get(0));
                        boolean result = false;
                        boolean result2 = false;
                        if (contactsPhone != null && !"".equals(contactsPhone)) {
                            //判断读取的手机号码是否是以 +86开头
                            result = contactsPhone.startsWith("+86", 0);//是否以 +86开头
                            result2 = contactsPhone.contains("-");//是否含有"-"
                            if (result) {
                                // The country prefix and dashes are stripped in that order; for
                                // example, "+86-123-4567" loses its first three characters and
                                // then its dashes, leaving "1234567".
                                contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                            }
                            if (result2) {
                                contactsPhone = contactsPhone.replace("-", "");
                            }
                        }

                        // Only numbers accepted by IndentifyAuth.isMobile are written into the row
                        // that opened the picker; others only raise a toast.
                        if (IndentifyAuth.isMobile(contactsPhone)) {
                            contactlistener.setText(contactsPhone);
                        } else {
                            CustomToast.makeText(ContactsListActivity.this, "所选号码不符合规范！");
                        }
                    } else if (1 < contacts.size()) {
                        // With several numbers, the user picks one in a popup anchored to
                        // rootView. The choice goes through the same +86 and dash clean-up and the
                        // same mobile check as the single-number case.
                        popContactsMorePhoneDialog = new PopContactsMorePhoneDialog(ContactsListActivity.this, contacts, new PopContactsMorePhoneDialog.SetListener() {
                            @Override
                            public void setContacts(String phone) {
                                String contactsPhone = Utils.replaceBlank(phone);
                                boolean result = false;
                                boolean result2 = false;
                                //判断读取的手机号码是否是以 +86开头
                                if (contactsPhone != null && !"".equals(contactsPhone)) {
                                    result = contactsPhone.startsWith("+86", 0);//是否以 +86开头
                                    result2 = contactsPhone.contains("-");//是否含有"-"
                                    if (result) {
                                        contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                                    }
                                    if (result2) {
                                        contactsPhone = contactsPhone.replace("-", "");
                                    }
                                }

                                if (IndentifyAuth.isMobile(contactsPhone)) {
                                    contactlistener.setText(contactsPhone);
                                } else {
                                    CustomToast.makeText(ContactsListActivity.this, "所选号码不符合规范！");
                                }
                            }
                        });

                        popContactsMorePhoneDialog.show(rootView);
                    }
                }
            }
        }
    }

    /**
     * 读取联系人数据
     *
     * @param uri
     * @return
     */
    private List<String> getContactPhoneMore(Uri uri) {
        // list stays null unless the whole read finishes, so null signals failure, while the
        // filled strings list is returned on success.
        List<String> list = null;
        List<String> strings = new ArrayList<String>();


        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // A contact cursor with no rows returns an empty list rather than null, so the caller
            // shows no message.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return strings;
            }

            initSuport();

            // The picked contact's _ID selects its rows in the phone data table, giving one entry
            // per stored number.
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(ContactId)}, null);
            if (phone != null) {
                try {
                    if (phone.moveToFirst()) {
                        do {
                            int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);//获取号码
                            String phoneNum = phone.getString(index);
                            strings.add(Utils.replaceBlank(phoneNum));

                        } while (phone.moveToNext());
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    // A bad cursor read returns null, which the caller reports as a permission
                    // problem.
                    return list;
                }

                phone.close();
            }
            cursor.close();
            list = strings;
        }

        return list;
    }

    /**
     * Posts the prepared map. On success it stores "x0122" as true, shows a toast and closes the
     * activity; on failure it shows the returned message and keeps the screen open.
     */
    private void submitContacts(Map<String, String> map) {
        UserHttpManager.getInstance().postUserContacts(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ContactsListActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                VelnoRexPre.setPref(ContactsListActivity.this, "x0122", true);
                CustomToast.makeText(ContactsListActivity.this, "提交成功");
                finish();
            }
        });
    }


    /**
     * Checks models in list order and stops at the first problem: empty mobile, empty name,
     * relation 0, relation type 0, then a repeated mobile. tempList collects the numbers seen so
     * far, so if two rows share a number, the second fails with the duplicate message.
     */
    private boolean checkData() {
        List<String> tempList = new ArrayList<>();
        for (ContactsModelNew modelNew : contactsModelNewList) {
            if (null == modelNew.getMobile() || "".equals(modelNew.getMobile())) {
                errMsg = "手机号码不能为空";
                return false;
            } else if (null == modelNew.getName() || "".equals(modelNew.getName())) {
                errMsg = "联系人名字不能为空";
                return false;
            } else if (0 == modelNew.getRelation()) {
                errMsg = "联系人类别不能为空";
                return false;
            } else if (0 == modelNew.getRelationType()) {
                errMsg = "联系人关系不能为空";
                return false;
            } else if (tempList.contains(modelNew.getMobile())) {
                errMsg = "联系人方式不能填写同一个！";
                return false;
            } else {
                tempList.add(modelNew.getMobile());
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.bt_remove_view:
                removeContactView();
                break;
            case R.id.bt_addview:
                addContactView();
                break;
            case R.id.bt_confirm:
                if (checkData()) {
                    // The whole model list becomes one JSON string sent under the single "json"
                    // key.
                    String listr = HttpRequest.gson.toJson(contactsModelNewList);

                    Log.i(TAG, "联系人提交的数据：" + listr);

                    // Constant.map is a shared static map, so it is cleared first to drop keys
                    // left by other requests.
                    Constant.map.clear();
                    Constant.map.put("json", listr);
                    submitContacts(Constant.map);
                } else {
                    if (!"".equals(errMsg)) {
                        CustomToast.makeText(this, errMsg);
                    }
                }
                break;
        }
    }
}
