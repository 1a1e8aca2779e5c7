/*
 * Lets the user choose between a free and a paid activity, enter a per-person fee, minimum and
 * maximum head counts and a description, and hands these back to the calling screen. onCreate
 * reads the earlier values from the launching intent. initView picks the mode from joinCost and
 * fills the fields, and initListener then wires the focus, text and radio listeners. Each mode
 * switch goes through initResultView to change visibility, and through getInstructionsList, which
 * sends the shared Constant.map to request that mode's instruction texts and fill mAndyCollapse.
 * On confirm, checkData validates the input and the values return in a Bundle with RESULT_OK.
 */
package com.velnorex.makershelper.activity.active;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.entity.active.InstructionsModel;
import com.velnorex.makershelper.http.ActiveHttpManager;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.view.AndyCollapseLayout;
import com.velnorex.makershelper.widget.CustomDialogSecond;
import com.velnorex.makershelper.widget.CustomToast;

import java.text.SimpleDateFormat;
import java.util.Map;

public class MTActiveMoneyActivity extends BaseActivity {

    private Context mContext = this;
    private RadioGroup radiogroup;
    private SimpleDateFormat sdf;
    private long dateTwo = 0;
    private TextView mBackTv, tv_cost;
    private TextView mTitleTv;
    private TextView mRightTv;
    private AndyCollapseLayout mAndyCollapse;
    private ImageView iv_top;
    private EditText et_instruction; //活动说明
    private EditText join_cost; //报名金额
    private EditText max_person; //最大参加人数
    private EditText min_person; //最小参加人数
    private TextView cost_type; //报名费用状态
    private RelativeLayout rl_cost;
    private LinearLayout user_account;
    private TextView tv_show_acount; //收款账户
    private String time;
    private Button sure_btn;
    private RadioButton crowdfunding_btn; //众筹活动
    private RadioButton free_btn; //免费活动
    private final int timeWhat = 101;
    private String joinLimitTime = "";
    /**
     * Fee per person from the intent; getDoubleExtra yields 0 when the extra is absent, and
     * initView treats exactly 0.0 as free mode.
     */
    private double joinCost = 0;
    /**
     * Total amount from the intent, shown as-is in tv_cost at start until a text change recomputes
     * it.
     */
    private double cost = 0;
    private String instructTxt = "";
    private String minPer = "";
    private String maxPer = "";
    private String payAcount = "";
    private boolean markType = true; //记录标记状态的 true 为免费活动 false为收费活动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_active_money_layout);

        // All extras are read before initView, because initView picks the mode and fills the
        // fields from these values.
        cost = getIntent().getDoubleExtra("cost", 0);
        joinCost = getIntent().getDoubleExtra("joinCost", 0);
        payAcount = getIntent().getStringExtra("payAcount");
        minPer = getIntent().getStringExtra("minPer");
        maxPer = getIntent().getStringExtra("maxPer");
        joinLimitTime = getIntent().getStringExtra("joinLimitTime");
        instructTxt = getIntent().getStringExtra("instructTxt");

        // The order matters: initListener attaches to views that initView finds, and because the
        // watchers are added afterwards, the texts set in initView do not trigger a recomputation
        // of tv_cost.
        initView();
        initListener();
    }

    //初始化view
    private void initView() {
        tv_show_acount = (TextView) findViewById(R.id.tv_show_acount);
        user_account = (LinearLayout) findViewById(R.id.user_account);

        iv_top = (ImageView) findViewById(R.id.iv_top);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        et_instruction = (EditText) findViewById(R.id.et_instruction);
        max_person = (EditText) findViewById(R.id.max_person);
        min_person = (EditText) findViewById(R.id.min_person);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        join_cost = (EditText) findViewById(R.id.join_cost);
        cost_type = (TextView) findViewById(R.id.cost_type);
        rl_cost = (RelativeLayout) findViewById(R.id.rl_cost);
        crowdfunding_btn = (RadioButton) findViewById(R.id.crowdfunding_btn);
        free_btn = (RadioButton) findViewById(R.id.free_btn);
        tv_cost = (TextView) findViewById(R.id.tv_cost);

        mBackTv = (TextView) findViewById(R.id.tv_title_left);
        mTitleTv = (TextView) findViewById(R.id.tv_title_content);
        mTitleTv.setText("活动费用");

        mRightTv = (TextView) findViewById(R.id.tv_title_right);
        mRightTv.setVisibility(View.GONE);
        mAndyCollapse = (AndyCollapseLayout) findViewById(R.id.andy_collapse);

        // Puts every fee view in free-mode state first, so the paid branch below only has to
        // switch from a known layout.
        initResultView(true);

        // Exact comparison: a passed fee of 0 selects free mode, while any nonzero fee such as
        // 12.5 selects paid mode and shows it through R.string.price.
        if (0.0 == joinCost) {
            free_btn.setChecked(true);
            initResultView(true);
            markType = true;
            // Constant.map is a shared static map, so it is cleared first to keep keys from
            // earlier requests out of this one.
            Constant.map.clear();
            Constant.map.put("type", "freeInstruction");
            getInstructionsList(Constant.map);
        } else {
            crowdfunding_btn.setChecked(true);
            initResultView(false);
            markType = false;
            // In paid mode the fee appears as the cost_type label and the edit box is hidden;
            // tapping the label calls initResultView(false) to show the box again.
            join_cost.setVisibility(View.GONE);
            cost_type.setText(getString(R.string.price, joinCost));
            // costTrans later parses these labels back to numbers, and it only succeeds on text
            // that starts with "￥".
            tv_cost.setText(getString(R.string.price, cost));
            tv_show_acount.setText(payAcount);
            cost_type.setVisibility(View.VISIBLE);

            Constant.map.clear();
            Constant.map.put("type", "feeInstruction");
            getInstructionsList(Constant.map);
        }

        et_instruction.setText(instructTxt);
        min_person.setText(minPer);
        max_person.setText(maxPer);

    }

    //添加监听器
    private void initListener() {
        iv_top.setOnClickListener(this);
        cost_type.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
        // Each field gets its own TxtListener instance, but every instance recomputes from
        // cost_type and min_person alone, so a typed fee only changes the total once focus leaves
        // join_cost and the label is rewritten.
        cost_type.addTextChangedListener(new TxtListener());
        join_cost.addTextChangedListener(new TxtListener());
        min_person.addTextChangedListener(new TxtListener());
        max_person.addTextChangedListener(new TxtListener());
        mBackTv.setOnClickListener(this);
        free_btn.setOnClickListener(this);
        crowdfunding_btn.setOnClickListener(this);

        //人数上下限的焦点监听器
        min_person.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the field, spaces are removed and the text is reparsed as a
                // long, so "007" becomes "7"; non-digit text or a value beyond long range makes
                // Long.parseLong throw.
                if (!hasFocus) {
                    String minPreson = min_person.getText().toString().replace(" ", "");
                    if (minPreson != null && !"".equals(minPreson)) {
                        min_person.setText("" + (Long.parseLong(minPreson)));
                    }
                }
            }
        });
        max_person.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String maxPreson = max_person.getText().toString().replace(" ", "");
                    if (maxPreson != null && !"".equals(maxPreson)) {
                        max_person.setText("" + (Long.parseLong(maxPreson)));
                    }
                }
            }
        });

        //金额的焦点监听器
        join_cost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("pwx", "焦点转换..." + hasFocus);
                // When focus leaves the fee box, an empty or "." entry falls back to "1". The box
                // is then replaced by the label, and rewriting the label fires TxtListener to
                // update the total.
                if (!hasFocus) {//失去焦点的时候
                    String str = join_cost.getText().toString().replaceAll(" ", "");
                    if (str.equals("") || ".".equals(str) || null == str) {
                        str = "1";
                    }
                    Double aDouble = Double.parseDouble(str);
                    // The label can only be tapped to reopen editing in paid mode; in free mode it
                    // stays disabled with "免费".
                    cost_type.setEnabled(!free_btn.isChecked());
                    if (free_btn.isChecked()) {
                        cost_type.setText("免费");
                    } else {
                        cost_type.setText(getString(R.string.price, aDouble));
                    }
                    cost_type.setVisibility(View.VISIBLE);
                    join_cost.setVisibility(View.GONE);
                }
            }
        });

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkId = group.getCheckedRadioButtonId(); //获取选中的RadioButton的id值
                Log.i("pwx", "checkId : " + checkId);
                // The checked button is looked up by id, and the switch below uses that id to pick
                // the mode.
                RadioButton radioButton = (RadioButton) findViewById(checkId);

                switch (radioButton.getId()) {
                    case R.id.crowdfunding_btn: //众筹
                        initResultView(false);
                        // The fee is read from this label, which still says "免费" from free mode.
                        cost_type.setText("");
                        // Removes the instruction views of the previous mode; getInstructionsList
                        // fills the list again once the new request succeeds.
                        mAndyCollapse.cleanList();
                        markType = false;
                        Constant.map.clear();
                        Constant.map.put("type", "feeInstruction");
                        getInstructionsList(Constant.map);
                        break;
                    case R.id.free_btn:
                        // Free mode resets the label to "免费", so checkData skips the fee and
                        // costTrans yields 0 from it.
                        initResultView(true);
                        markType = true;
                        mAndyCollapse.cleanList();
                        Constant.map.clear();
                        Constant.map.put("type", "freeInstruction");
                        getInstructionsList(Constant.map);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    //目标金额计算方式的说明弹框
    private void myDialog() {
        // Shows a dialog explaining that the target amount is the fee times the opening head count
        // and is computed automatically; its button does nothing beyond closing.
        final CustomDialogSecond.Builder dialogBuilder = new CustomDialogSecond.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("目标金额 = 报名金额 * 活动开启人数，由系统自动计算");
        dialogBuilder.setTitleColor(R.color.red_d00251);  // for title textView
        dialogBuilder.setBtnColor(R.color.white);
        dialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        dialogBuilder.create().show();

    }

    private void initData() {
        Constant.map.clear();
        Constant.map.put("type", "freeInstruction");
        getInstructionsList(Constant.map);
    }

    //根据是否免费切换费用相关的view
    private void initResultView(boolean mark) {
        // Free mode shows only the disabled "免费" label and hides the fee box, the total row and
        // the account row. Paid mode shows the fee box and total row and leaves user_account's
        // visibility unchanged.
        if (mark) {
            cost_type.setEnabled(false);
            cost_type.setText("免费");
            cost_type.setVisibility(View.VISIBLE);
            join_cost.setVisibility(View.GONE);
            rl_cost.setVisibility(View.GONE);
            user_account.setVisibility(View.GONE);
        } else {
            cost_type.setEnabled(true);
            cost_type.setVisibility(View.GONE);
            join_cost.setVisibility(View.VISIBLE);
            rl_cost.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.cost_type:
                initResultView(false);
                break;
            case R.id.iv_top:
                myDialog();
                break;
            case R.id.sure_btn:
                // Making the button focusable and taking focus removes focus from any edit field,
                // so its focus-loss listener normalizes the head count or fee label before
                // checkData reads them.
                sure_btn.setFocusable(true);
                sure_btn.setFocusableInTouchMode(true);
                sure_btn.requestFocus();
                sure_btn.requestFocusFromTouch();

                if (checkData(markType)) {
                    // The fee and total are read back from their labels rather than the edit box,
                    // so they hold the last value formatted through R.string.price.
                    String joinCost = Utils.vToString(cost_type);
                    String costTotle = Utils.vToString(tv_cost);
                    String minPer = Utils.vToString(min_person);
                    String maxPer = Utils.vToString(max_person);
                    String payAcount = Utils.vToString(tv_show_acount);
                    String instructTxt = Utils.vToString(et_instruction);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Amounts are added only for a paid activity; a free result carries markType
                    // true and no joinCost or cost keys.
                    if (!markType) {
                        bundle.putDouble("joinCost", costTrans(joinCost));
                        bundle.putDouble("cost", costTrans(costTotle));
                    }
                    bundle.putBoolean("markType", markType);
                    bundle.putString("minPer", minPer);
                    bundle.putString("maxPer", maxPer);
                    bundle.putString("instructTxt", instructTxt);
                    bundle.putString("payAcount", payAcount);
                    intent.putExtras(bundle);
                    MTActiveMoneyActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 购买活动金额的价格转换方法
     *
     * @param cost 以"￥"开头的金额文本
     * @return 金额数值，无法转换时为0
     */
    private double costTrans(String cost) {
        // Strips the leading "￥" and parses the rest, so "￥10.00" gives 10.0. Text without that
        // prefix, such as "免费" or "", gives 0, while "￥abc" makes Double.valueOf throw.
        double d = 0;
        String cc = null;
        if (null != cost && !"".equals(cost)) {
            if (cost.startsWith("￥")) {
                cc = cost.substring(1, cost.length());
                d = Double.valueOf(cc);
            }
        }
        return d;
    }

    /**
     * 创建自定义view
     *
     * @param txt
     * @return
     */
    private View createView(String txt) {
        // Builds one full-width row from active_view_item whose content_tv shows one instruction
        // string; getInstructionsList adds one row per string.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.active_view_item, null);
        view.setLayoutParams(lp);
        TextView tv = (TextView) view.findViewById(R.id.content_tv);
        tv.setText(txt);
        return view;
    }

    /**
     * 获取活动费用说明列表
     */
    private void getInstructionsList(Map<String, String> map) {
        // On failure the server message is shown as a toast and the current rows stay. On success
        // with at least one string the rows are replaced and the layout is set collapsed, while an
        // empty list leaves the current rows as they are.
        ActiveHttpManager.getInstance().getInstructions(map, new BaseHttpManager.OnRequestLinstener<InstructionsModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(InstructionsModel data) {
                if (null != data && data.getData().size() > 0) {
                    mAndyCollapse.cleanList();
                    mAndyCollapse.setIsCollapse(true);
                    for (String str : data.getData()) {
                        mAndyCollapse.addLinearView(createView(str));
                    }
                }
            }
        });
    }

    /**
     * Recomputes the total as fee times the minimum head count, e.g. "￥10.00" with a minimum of 3
     * gives 30. In free mode the label reads "免费", so the total becomes 0. Non-digit text in
     * min_person throws.
     */
    class TxtListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // The fee comes from the label, not join_cost, because only the label holds the
            // "￥"-prefixed text that costTrans can parse.
            String joinCost = cost_type.getText().toString();
            String minPreStr = min_person.getText().toString();

            if (null != joinCost && !"".equals(joinCost) && null != minPreStr && !"".equals(minPreStr)) {
                double douJoinCose = costTrans(joinCost);
                // Parsed as a double, so "3" gives 3.0; for example "￥10.00" times 3 gives a total
                // of 30 formatted through R.string.price.
                double inMinPreson = Double.parseDouble(minPreStr);
                double totalCost = douJoinCose * inMinPreson;
                tv_cost.setText(getString(R.string.price, totalCost));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A field whose whole text is exactly "0" is cleared, so typing a lone zero as a head
            // count empties the field, while "05" or "0.5" stays.
            String text = s.toString();
            if (s.toString().length() == 1 && text.equals("0")) {
                s.clear();
            }
        }

    }

    /**
     * 检查用户输入是否为空是否格式不正确
     *
     * @return false 格式不正确 ； true 格式正确；
     */
    private boolean checkData(boolean markType) {
        // Only the first failed check shows a toast. A paid activity also needs a non-empty fee
        // label. Both modes need a description, a minimum and a maximum, with the minimum above 0
        // and the maximum at least the minimum; e.g. a minimum of 5 and a maximum of 3 shows
        // person_limit. Counts beyond long range throw from Long.valueOf.
        boolean flag = false;
        String joinTxt = cost_type.getText().toString();
        String instructTxt = et_instruction.getText().toString();
        String minPersonTxt = min_person.getText().toString();
        String maxPersonTxt = max_person.getText().toString();

        if (!markType) { //收费活动
            // After a switch to paid mode the label is set to "", so this check fails with
            // waring_join_money until a fee has been entered and focus has left the box.
            if (null != joinTxt && !"".equals(joinTxt)) { //报名费用
                if (null != instructTxt && !"".equals(instructTxt)) {//活动说明
                    if (null != minPersonTxt && !"".equals(minPersonTxt)) {//活动人数下限
                        if (null != maxPersonTxt && !"".equals(maxPersonTxt)) {//活动人数上限
                            // Long.valueOf accepts a leading sign, so a minimum of "-2" gets
                            // through parsing and is rejected below with person_format.
                            long inMinPreson = Long.valueOf(minPersonTxt);
                            long inMaxPreson = Long.valueOf(maxPersonTxt);
                            if (inMinPreson > 0) {
                                if (inMaxPreson >= inMinPreson) {
                                    flag = true;
                                } else {
                                    CustomToast.makeText(mContext, getString(R.string.person_limit));
                                }
                            } else {
                                CustomToast.makeText(mContext, getString(R.string.person_format));
                            }

                        } else {
                            CustomToast.makeText(this, getString(R.string.waring_join_limit));
                        }
                    } else {
                        CustomToast.makeText(this, getString(R.string.waring_join_lowlimit));
                    }
                } else {
                    CustomToast.makeText(this, getString(R.string.waring_intruction));
                }
            } else {
                CustomToast.makeText(this, getString(R.string.waring_join_money)); //要求的报名费用
            }

        } else {
            // Free mode runs the same description and head-count checks without the fee check; for
            // example a minimum of 2 and a maximum of 2 passes.
            if (null != instructTxt && !"".equals(instructTxt)) {//活动说明
                if (null != minPersonTxt && !"".equals(minPersonTxt)) {//活动人数下限
                    if (null != maxPersonTxt && !"".equals(maxPersonTxt)) {//活动人数上限
                        long inMinPreson = Long.valueOf(minPersonTxt);
                        long inMaxPreson = Long.valueOf(maxPersonTxt);
                        if (inMinPreson > 0) {
                            if (inMaxPreson >= inMinPreson) {
                                flag = true;
                            } else {
                                CustomToast.makeText(mContext, getString(R.string.person_limit));
                            }
                        } else {
                            CustomToast.makeText(mContext, getString(R.string.person_format));
                        }

                    } else {
                        CustomToast.makeText(this, getString(R.string.waring_join_limit));
                    }
                } else {
                    CustomToast.makeText(this, getString(R.string.waring_join_lowlimit));
                }
            } else {
                CustomToast.makeText(this, getString(R.string.waring_intruction));
            }
        }

        return flag;
    }
}
