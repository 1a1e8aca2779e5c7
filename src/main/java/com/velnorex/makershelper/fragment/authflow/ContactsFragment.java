/*
 * Collects a family contact and a school contact during the authentication flow and posts them to
 * the server. onCreateView wires the views and starts two requests that fill the relation lists.
 * Taps on the relation text views open a picker built from those lists and store the chosen id in
 * familyCode or schoolCode. Taps on the phone fields open the system contact picker, and
 * onActivityResult normalises and validates the number it reads back. Two TextWatchers enable the
 * next button only while both phones are filled and different. Next validates the names, posts
 * everything on a background thread and, on code 0, asks the host activity to switch to tab 3.
 */
package com.velnorex.makershelper.fragment.authflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.AuthenticationActivity;
import com.velnorex.makershelper.entity.ContactsModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.HttpAction;
import com.velnorex.makershelper.http.HttpRequest;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.mview.pop.PopContactsDialog;
import com.velnorex.makershelper.mview.pop.PopContactsMorePhoneDialog;
import com.velnorex.makershelper.utils.IndentifyAuth;
import com.velnorex.makershelper.utils.NameAuth;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.ClearEditText;
import com.velnorex.makershelper.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ContactsFragment extends BaseFragment {
    private Button nextStep;//下一步
    private ClearEditText mcontNameEdt, mschNameEdt;
    private TextView mconPhoneEdt, mschPhoneEdt, familyTv, schoolTv;
    /**
     * Snapshot of the four inputs, taken when next is tapped and read later by submitContacts on
     * its background thread.
     */
    private String contactsName, contactsPhone, schContactsName, schContactsPhone;
    /**
     * Relation options for the family picker. getContactsInfo fills it only while it is empty, so
     * repeated fetches never add duplicates.
     */
    private List<ContactsModel> contactsModels;
    /**
     * Relation options for the school picker, filled the same way as contactsModels.
     */
    private List<ContactsModel> contactsModels2;
    private PopContactsDialog popContactsDialog;
    private PopContactsMorePhoneDialog popContactsMorePhoneDialog;
    /**
     * Written in doInBackground and read in onPostExecute. onPostExecute ignores the task's return
     * value and takes the outcome from these fields.
     */
    private int returnCode;
    private String returnMsg;
    /**
     * Static, so every instance shares it. newInstance sets it, onCreateView replaces it with the
     * host activity, and it is used for toasts, the content resolver and the cast to
     * AuthenticationActivity.
     */
    public static Context mContext;
    /**
     * Relation ids chosen in the pickers and sent as famRelation and claRelation. They stay empty
     * until a choice is made, and checkInput does not look at them.
     */
    private String familyCode = "", schoolCode = "";
    /**
     * Anchor view for the dialog that lists several numbers of one contact.
     */
    private LinearLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_contacts, container, false);
        // Resets the shared context to the attached activity, overriding whatever newInstance
        // stored.
        mContext = getActivity();
        // Both lists are created before the fetches below, so the success callbacks always have a
        // list to add to.
        contactsModels = new ArrayList<ContactsModel>();
        contactsModels2 = new ArrayList<ContactsModel>();
        initView(view);
        setListener();
        // Both relation lists load on creation. If one fails or comes back empty, tapping its text
        // view requests it again.
        getContactsInfo("famContacts");
        getContactsInfo("claContacts");
        return view;
    }

    private void initView(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.rootView);
        nextStep = (Button) view.findViewById(R.id.next_step_btn);
        mcontNameEdt = (ClearEditText) view.findViewById(R.id.real_name_edt);
        mconPhoneEdt = (TextView) view.findViewById(R.id.phone_number_edt);
        mschNameEdt = (ClearEditText) view.findViewById(R.id.contacts_name_edt);
        mschPhoneEdt = (TextView) view.findViewById(R.id.sphone_numer_edt);
        familyTv = (TextView) view.findViewById(R.id.family_contacts_tv);
        schoolTv = (TextView) view.findViewById(R.id.school_contacts_tv);
        // Starts disabled. Only the two watchers below enable it, when both phone fields are
        // non-empty and differ.
        nextStep.setEnabled(false);
    }

    private void setListener() {
        // All five views share this fragment as listener. onClick dispatches on the view id.
        nextStep.setOnClickListener(this);
        mconPhoneEdt.setOnClickListener(this);
        mschPhoneEdt.setOnClickListener(this);
        familyTv.setOnClickListener(this);
        schoolTv.setOnClickListener(this);
        mconPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read, not just the edited one, because the button depends on the
                // pair. If the family number equals the school one, the field is cleared. That
                // setText("") fires this watcher again with an empty family phone, which takes the
                // else branch and leaves the button disabled.
                String schPhone = Utils.vToString(mschPhoneEdt);
                String mchPhone = Utils.vToString(mconPhoneEdt);
                if (schPhone.length() > 0 && mchPhone.length() > 0) {
                    if (!mchPhone.equals(schPhone)) {
                        nextStep.setEnabled(true);
                    } else {
                        nextStep.setEnabled(false);
                        mconPhoneEdt.setText("");
                        CustomToast.makeText(getActivity(), "联系人方式不能填写同一个！");
                    }
                } else {
                    nextStep.setEnabled(false);
                }
            }
        });
        // Mirror of the family watcher, but on a duplicate it clears the school field instead.
        mschPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String schPhone = Utils.vToString(mschPhoneEdt);
                String mchPhone = Utils.vToString(mconPhoneEdt);
                if (schPhone.length() > 0 && mchPhone.length() > 0) {
                    if (!schPhone.equals(mchPhone)) {
                        nextStep.setEnabled(true);
                    } else {
                        nextStep.setEnabled(false);
                        mschPhoneEdt.setText("");
                        CustomToast.makeText(getActivity(), "联系人方式不能填写同一个！");
                    }
                } else {
                    nextStep.setEnabled(false);
                }
            }
        });
    }

    /**
     * Stores the given context in the static field before the fragment is attached. onCreateView
     * later replaces it with the host activity.
     */
    public static ContactsFragment newInstance(Context cont) {
        ContactsFragment cf = new ContactsFragment();
        mContext = cont;
        return cf;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the switch acts on this fragment's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next_step_btn:
                // Copies the four inputs into fields so submitContacts can send them from its
                // background thread.
                contactsName = Utils.vToString(mcontNameEdt);
                schContactsName = Utils.vToString(mschNameEdt);
                contactsPhone = Utils.vToString(mconPhoneEdt);
                schContactsPhone = Utils.vToString(mschPhoneEdt);
                // Only names and non-empty phones are checked. Empty familyCode or schoolCode
                // values are still sent.
                if (checkInput(contactsName, contactsPhone, schContactsName, schContactsPhone)) {
                    showProgressDialog("处理中...");
                    submitContacts(familyCode, schoolCode);
                }
                break;
            case R.id.family_contacts_tv:
                // With no options yet, the tap starts a new fetch instead of opening the picker,
                // and the user must tap again once the list has arrived.
                if (contactsModels.size() > 0) {
                    popContactsDialog = new PopContactsDialog(getActivity(), contactsModels, new PopContactsDialog.SetListener() {
                        @Override
                        public void setContacts(String content, int id) {
                            LogUtils.i("家庭 name:" + content + " ,key:" + id);
                            // The numeric id from the picker is kept as a string because the
                            // request parameters are a String map.
                            familyCode = id + "";
                            familyTv.setText(content);
                        }
                    });
                    popContactsDialog.show(familyTv);
                } else {
                    getContactsInfo("famContacts");
                }
                break;
            case R.id.school_contacts_tv:
                if (contactsModels2.size() > 0) {
                    popContactsDialog = new PopContactsDialog(getActivity(), contactsModels2, new PopContactsDialog.SetListener() {
                        @Override
                        public void setContacts(String content, int id) {
                            LogUtils.i("学校 name:" + content + " ,key:" + id);
                            schoolCode = id + "";
                            schoolTv.setText(content);
                        }
                    });
                    popContactsDialog.show(schoolTv);
                } else {
                    getContactsInfo("claContacts");
                }
                break;
            case R.id.phone_number_edt:
                // Request code 0 marks the family phone. onActivityResult routes code 0 to
                // mconPhoneEdt and code 1 to mschPhoneEdt.
                Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent1, 0);
                break;
            case R.id.sphone_numer_edt:
                Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent2, 1);
                break;
        }
    }

    /**
     * 输入的有效性
     *
     * @param fName
     * @param fPhone
     * @param sName
     * @param sPhone
     * @return
     */
    private boolean checkInput(String fName, String fPhone, String sName, String sPhone) {
        // The checks run in a fixed order and stop at the first failure, so only one toast
        // appears: family name empty, family name format, family phone, school name empty, school
        // name format, school phone. Phone format is not checked here, because the fields are only
        // filled from the picker after isMobile has passed.
        boolean flag = true;
        if (TextUtils.isEmpty(fName)) {
            flag = false;
            CustomToast.makeText(mContext, "家庭联系人不能为空");
        } else if (!NameAuth.isAuthName(fName)) {//名字是否有效
            flag = false;
            CustomToast.makeText(mContext, "家庭联系人格式不正确");
        } else if (TextUtils.isEmpty(fPhone)) {
            flag = false;
            CustomToast.makeText(mContext, "联系人手机号不能为空");
        } else if (TextUtils.isEmpty(sName)) {
            flag = false;
            CustomToast.makeText(mContext, "校园联系人不能为空");
        } else if (!NameAuth.isAuthName(sName)) {//名字是否有效
            flag = false;
            CustomToast.makeText(mContext, "校园联系人格式不正确");
        } else if (TextUtils.isEmpty(sPhone)) {
            flag = false;
            CustomToast.makeText(mContext, "联系人手机号不能为空");
        }
        return flag;
    }

    /**
     * 提交联系人
     *
     * @param ftv 家庭联系人关系
     * @param stv 校园联系人关系
     */
    private void submitContacts(final String ftv, final String stv) {
        // Runs the post off the UI thread. doInBackground records the outcome in returnCode and
        // returnMsg, and onPostExecute acts on them on the UI thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                // Failure until a reply is parsed: a null response or a parse failure leaves this
                // code and message.
                returnCode = -1;
                returnMsg = mContext.getString(R.string.request_fail);
                // The keys pair relation, name and mobile for the family contact (fam*) and the
                // school contact (cla*).
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("famRelation", ftv);
                paramsMap.put("famName", contactsName);
                paramsMap.put("famMobile", contactsPhone);
                paramsMap.put("claRelation", stv);
                paramsMap.put("claName", schContactsName);
                paramsMap.put("claMobile", schContactsPhone);
                // doPost blocks this background thread until a reply arrives or it returns null.
                String result = HttpRequest.doPost(mContext, paramsMap, HttpAction.CombineContacts);
                // A null reply skips parsing, so the failure code and request_fail message set
                // above are shown.
                if (result == null) {
                    return "";
                }
                JSONObject mJson = null;
                try {
                    mJson = new JSONObject(result);
                    // code is read before msg. For {"code":0} the getString call throws, but
                    // returnCode is already 0, so the flow still counts as success while returnMsg
                    // keeps its default.
                    returnCode = mJson.getInt("code");
                    returnMsg = mJson.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The progress dialog shown in onClick is dismissed before branching, so it closes
                // on both success and failure.
                dismissProgressDialog();
                // Code 0 is success. mContext is cast to AuthenticationActivity, so this fragment
                // must be hosted by that activity.
                if (returnCode == 0) {
                    ((AuthenticationActivity) mContext).setTabSelection(3);//下一步
                } else {
                    // Shows either the server's msg or the default request_fail text when no reply
                    // was parsed.
                    CustomToast.makeText(mContext, returnMsg);
                }
            }
        }.execute();
    }

    /**
     * 获取联系人信息
     */
    private void getContactsInfo(final String type) {
        // The type string decides both which list the server returns and which local list
        // onRequestSuccess fills.
        UserHttpManager.getInstance().getContacts(type, new BaseHttpManager.OnRequestLinstener<ContactsModel.ContactsList>() {

            @Override
            public void onRequestFail(String msg) {
                // Failures only toast. The list stays empty, so the next tap on that relation view
                // retries the fetch.
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(ContactsModel.ContactsList obj) {
                // Results are appended only while the list is still empty. Any type other than
                // "famContacts" goes into the school list.
                if (obj != null && obj.getData().size() > 0) {
                    if ("famContacts".equals(type)) {
                        if (contactsModels.isEmpty())
                            contactsModels.addAll(obj.getData());
                    } else if (contactsModels2.isEmpty()) {
                        contactsModels2.addAll(obj.getData());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Family phone picked from contacts.
                case 0:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String scheme = uri.getScheme();
                            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
//                                得到联系人号码列表
                                List<String> contacts = getContactPhoneMore(uri);

                                // getContactPhoneMore returns null when a cursor query gives null
                                // or a row read fails. An empty list, for a contact with no
                                // numbers, matches no branch and changes nothing.
                                if (contacts == null) {
                                    CustomToast.makeText(getActivity(), "读取联系人权限被拒绝!");
                                } else if (1 == contacts.size()) {
                                    String contactsPhone = contacts.get(0);
                                    // Blanks are removed before the prefix and dash handling, so "
                                    // +86 138 0000 0000" also ends up as 11 digits.
                                    contactsPhone = Utils.replaceBlank(contactsPhone);
                                    if (contactsPhone != null && !"".equals(contactsPhone)) {
                                        // A leading +86 is cut, then dashes are removed. For
                                        // example "+86138-0000-0000" and "138-0000-0000" both
                                        // become "13800000000". The result then goes to isMobile.
                                        boolean flag = contactsPhone.startsWith("+86", 0);
                                        boolean flag1 = contactsPhone.contains("-");
                                        if (flag) {
                                            // Drops the three characters of "+86" and keeps the
                                            // rest.
                                            contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                                        }
                                        if (flag1) {
                                            contactsPhone = contactsPhone.replace("-", "");
                                        }
                                    }
                                    // The normalised number must pass IndentifyAuth.isMobile
                                    // before it is written to the field.
                                    if (IndentifyAuth.isMobile(contactsPhone)) {
                                        // Setting the text fires the family watcher, which clears
                                        // it again if it equals the school number.
                                        mconPhoneEdt.setText(contactsPhone);
                                    } else {
                                        CustomToast.makeText(getActivity(), "所选号码不符合规范！");
                                    }
                                } else if (1 < contacts.size()) {
                                    popContactsMorePhoneDialog = new PopContactsMorePhoneDialog(getActivity(), contacts, new PopContactsMorePhoneDialog.SetListener() {
                                        @Override
                                        public void setContacts(String content) {
                                            String contactsPhone = Utils.replaceBlank(content);
                                            if (contactsPhone != null && !"".equals(contactsPhone)) {
                                                boolean flag = contactsPhone.startsWith("+86", 0);
                                                boolean flag1 = contactsPhone.contains("-");
                                                if (flag) {
                                                    contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                                                }
                                                if (flag1) {
                                                    contactsPhone = contactsPhone.replace("-", "");
                                                }
                                            }
                                            if (IndentifyAuth.isMobile(contactsPhone)) {
                                                // As with a single number, the family watcher then
                                                // compares the result with the school phone.
                                                mconPhoneEdt.setText(contactsPhone);
                                            } else {
                                                CustomToast.makeText(getActivity(), "所选号码不符合规范！");
                                            }
                                        }
                                    });
                                    popContactsMorePhoneDialog.show(rootView);
                                }
                            } else {
                                // Only content: URIs are queried. Any other scheme gets the
                                // "choose a contact" toast.
                                CustomToast.makeText(getActivity(), "请选择联系人项!");
                            }
                        } else {
                            CustomToast.makeText(getActivity(), "请选择联系人项!");
                        }
                    }
                    break;
                // School phone. Same steps as case 0, but the result goes to mschPhoneEdt.
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String scheme = uri.getScheme();
                            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
//                                得到联系人号码列表
                                List<String> contacts = getContactPhoneMore(uri);

                                if (contacts == null) {
                                    CustomToast.makeText(getActivity(), "读取联系人权限被拒绝!");
                                } else if (1 == contacts.size()) {
                                    String contactsPhone = contacts.get(0);
                                    contactsPhone = Utils.replaceBlank(contactsPhone);
                                    // "".equals(null) is false, so a null number passes the first
                                    // test and is then stopped by the null check.
                                    if (!"".equals(contactsPhone) && contactsPhone != null) {
                                        boolean flag = contactsPhone.startsWith("+86", 0);
                                        boolean flag1 = contactsPhone.contains("-");
                                        if (flag) {
                                            contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                                        }
                                        if (flag1) {
                                            contactsPhone = contactsPhone.replace("-", "");
                                        }
                                    }
                                    if (IndentifyAuth.isMobile(contactsPhone)) {
                                        // Fires the school watcher, which clears the field if it
                                        // equals the family number.
                                        mschPhoneEdt.setText(contactsPhone);
                                    } else {
                                        CustomToast.makeText(getActivity(), "所选号码不符合规范！");
                                    }
                                } else if (1 < contacts.size()) {
                                    // Chooser for a contact with several numbers. The selection
                                    // goes to the school field.
                                    popContactsMorePhoneDialog = new PopContactsMorePhoneDialog(getActivity(), contacts, new PopContactsMorePhoneDialog.SetListener() {
                                        @Override
                                        public void setContacts(String content) {
                                            String contactsPhone = Utils.replaceBlank(content);
                                            if (!"".equals(contactsPhone) && contactsPhone != null) {
                                                boolean flag = contactsPhone.startsWith("+86", 0);
                                                boolean flag1 = contactsPhone.contains("-");
                                                if (flag) {
                                                    contactsPhone = contactsPhone.substring(3, contactsPhone.length());
                                                }
                                                if (flag1) {
                                                    contactsPhone = contactsPhone.replace("-", "");
                                                }
                                            }
                                            if (IndentifyAuth.isMobile(contactsPhone)) {
                                                // The school watcher rejects this number if it
                                                // equals the family phone.
                                                mschPhoneEdt.setText(contactsPhone);
                                            } else {
                                                CustomToast.makeText(getActivity(), "所选号码不符合规范！");
                                            }
                                        }
                                    });
                                    popContactsMorePhoneDialog.show(rootView);
                                }
                            } else {
                                CustomToast.makeText(getActivity(), "请选择联系人项!");
                            }
                        } else {
                            CustomToast.makeText(getActivity(), "请选择联系人项!");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 从联系人中获取联系人名字和号码
     *
     * @param uri
     * @return
     */
    private String[] getPhoneContacts(Uri uri) {
//        2.得到ContentResolver对象
        ContentResolver contentResolver = mContext.getContentResolver();
//        3.取得联系人名字
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        // Returns a two-element array of display name and first phone number. It returns null when
        // the contact query gives no cursor or a row read throws.
        if (cursor != null) {
            cursor.moveToFirst();
            // Reads the name column by its literal name "display_name" from the picked contact
            // row.
            int nameFieldColumnIndex = cursor.getColumnIndex("display_name");
            String contact[] = new String[2];
            try {
                contact[0] = cursor.getString(nameFieldColumnIndex);
            } catch (CursorIndexOutOfBoundsException e) {
                return null;
            }
//            4.取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex("_id"));
            // Phone numbers are matched by concatenating the contact's _id into the CONTACT_ID
            // selection.
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null) {
                final int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // Only the first phone row is read. If there are none, contact[1] stays null and
                // the array is still returned.
                if (phone.moveToFirst()) {
                    try {
                        contact[1] = phone.getString(index);
                    } catch (CursorIndexOutOfBoundsException e) {
                        return null;
                    }
                }
                phone.close();
            }
            cursor.close();
            return contact;
        }
        return null;
    }

    /**
     * 从联系人中获取联系人号码
     *
     * @param uri
     * @return
     */
    private List<String> getContactPhoneMore(Uri uri) {
//        2.得到ContentResolver对象
        List<String> contact = new ArrayList<String>();
        // Returns every number of the picked contact, each passed through Utils.replaceBlank. The
        // list is empty if the contact row is missing, and null if a query gives no cursor or a
        // row read throws.
        ContentResolver contentResolver = mContext.getContentResolver();
//        3.取得联系人名字
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // No contact row yields an empty list, not null, so onActivityResult does nothing
            // rather than showing the permission toast.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return contact;
            }
            initSuport();
//            获取多个电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex("_id"));
//        4.取得电话号码
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            // Without a phone cursor the list stays empty but is still returned.
            if (phone != null) {
                if (phone.moveToFirst()) {
                    try {
                        do {
                            // The column index is looked up on every row, and it is the same value
                            // each time.
                            final int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String phoneNum = phone.getString(index);
                            // Numbers are kept in cursor order. The first one is what the
                            // single-number branch uses.
                            contact.add(Utils.replaceBlank(phoneNum));
                        } while (phone.moveToNext());
                    } catch (CursorIndexOutOfBoundsException e) {
                        // A failed row read returns null, which onActivityResult reports with its
                        // permission-denied toast.
                        return null;
                    }
                }
                phone.close();
            }
            cursor.close();
            return contact;
        }
        // A null contact cursor also returns null, reported the same way by the caller.
        return null;
    }
}
