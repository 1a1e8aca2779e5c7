/*
 * Shows one mall product as a two-page pager (a native product page and a web detail page) under a
 * tab strip whose underline slides between the tabs, plus two bottom sheets for choosing a spec
 * and a delivery region. Product and SKU data arrive through setProductMode and setSkuModel, and
 * setProductMode must run first because it creates the spec adapter that setSkuModel and the spec
 * sheet use. Spec and region picks go out as Handler messages, while mSkuId and mRegionCode carry
 * the chosen SKU and region into OrdersActivity when the user buys. The sheets and the shared
 * cover view are driven by boolean flags that onClick, onBackPressed and the toggle methods read
 * and flip. The collect button asks the server for the current state and then adds or revokes,
 * with the static Constant.map as request parameters.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.Constants;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.adapter.ProvinceAdapter;
import com.velnorex.makershelper.adapter.mall.SpecListAdapter;
import com.velnorex.makershelper.entity.collect.MTIsCollectModel;
import com.velnorex.makershelper.entity.mall.ProductModel;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.SkuAttr;
import com.velnorex.makershelper.entity.province.ProvinceModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.fragment.ProductDetailFragment;
import com.velnorex.makershelper.fragment.WebViewFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.ProductHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.CustomViewPager;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Marks that no purchasable SKU is chosen; onCheckChange sets it and the buy handler checks it
     * before opening an order.
     */
    private static final int INVALID_SKU_ID = -1;
    private static final int ANIMATION_DURATION = 300;
    /**
     * Region code used for an order until the user picks a city in the region sheet.
     */
    private static final String DEFAULT_REGION_CODE = "360100";

    private RelativeLayout mProductLayout;
    private RelativeLayout mDetailLayout;
    private RelativeLayout mTitleLayout;
    private RelativeLayout mTitleLayout1;

    private TextView mProductText;
    private TextView mDetailText;

    private ImageView mProductTag;
    private ImageView mDetailTag;

    private LinearLayout mTabLayout;
    private TextView mWebViewTitleText;

    private ImageView mBackBtn;

    private CustomViewPager mViewPager;

    /**
     * True while the detail (page 1) tab is highlighted; the title tab clicks use it to skip
     * re-selecting the current tab.
     */
    private boolean mIsSelectDetail;

    /**
     * Underline slide time used only by selectProduct; selectDetail uses ANIMATION_DURATION
     * instead.
     */
    private static int TAB_ANIMATION_DURATION = 500;

    /**
     * Mirrors the pager's scroll switch; when false, onPageSelected forces the pager back to page
     * 0.
     */
    private boolean mCanPagerScroll = true;

    /**
     * Subtracted from on-screen tab positions so the underline clone lines up within the content
     * area.
     */
    private int mStatusBarHeight;

    private ImageView mCloseSpecBtn;
    private ImageView mCloseRegionBtn;

    private RelativeLayout mSelectSpecLayout;
    private RelativeLayout mSelectRegionLayout;
    private ListView mListView;
    private ListView mRegionListView;

    private View mCoverView;
    private SpecListAdapter mSpecListAdapter;
    /**
     * Open/closed flags for the two bottom sheets; set as soon as a show or hide starts, not when
     * its animation ends.
     */
    private boolean mIsSelectSpecLayoutShown;
    private boolean mIsSelectRegionLayoutShown;
    private TextView mMoneyView;

    private LinearLayout mBuyBtn;
    private Button mConfirmBtn;
    private TextView mBtnText;

    private ImageView mRegionBackBtn;
    private ImageView collect_btn;
    private TextView mSpecPriceView;
    private TextView mSelectedSpecView;
    private ImageView mSpecImageView;
    private TextView mSelectRegionTitle;
    /**
     * Receives MSG_GET_SKU and MSG_UPDATE_REGION; messages are dropped while it is null.
     */
    private Handler mHandler;

    /**
     * Current SKU; the buy path writes the chosen id and region code into it before passing it on.
     */
    private ProductSkuModel mSkuModel;
    private ProductModel mProductMode;
    /**
     * True while the region list shows cities rather than provinces. getCityList sets it when the
     * cities arrive; a city pick, onBackPressed and reopening the region sheet clear it.
     */
    private boolean mIsSelectCity;
    private List<ProvinceModel> mProvinceList;
    private RelativeLayout mParentLayout;

    /**
     * Id of the SKU the user can buy, or INVALID_SKU_ID while the spec selection has no matching
     * SKU.
     */
    private int mSkuId = INVALID_SKU_ID;
    private String mRegionCode = DEFAULT_REGION_CODE;
    /**
     * Holds the picked province name, then province name plus city name once a city is chosen.
     */
    private String mRegionString;
    /**
     * Cities of the last picked province; onItemClick indexes it by list position while
     * mIsSelectCity is true.
     */
    private List<ProvinceModel> mCityList;
    /**
     * Product id from the launching intent, used for the web detail URL and collect requests.
     */
    private int mProId;

    /**
     * Sets the target for the spec and region messages sent by this activity.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    /**
     * Ignores a null product; otherwise builds a new spec adapter over the product's SKU
     * attributes and wires its callbacks. onCheckComplete forwards the matched id through the
     * handler as MSG_GET_SKU with the id in arg1. onCheckChange locks both buy buttons, shows the
     * no-stock text and the partial selection, and resets mSkuId, so buying stays blocked until
     * setSkuModel is called again with a SKU.
     */
    public void setProductMode(ProductModel product) {
        if (product != null) {
            mProductMode = product;
            List<SkuAttr> skuAttrList = mProductMode.getSkuAttrList();
            mSpecListAdapter = new SpecListAdapter(ProductDetailActivity.this,
                    skuAttrList);
            mSpecListAdapter
                    .setOnCheckChangeListener(new SpecListAdapter.OnCheckChangeListener() {

                        @Override
                        public void onCheckComplete(int id) {
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = ProductDetailFragment.MSG_GET_SKU;
                                msg.arg1 = id;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onCheckChange(String selectedSpec) {
                            mConfirmBtn.setEnabled(false);
                            mBuyBtn.setEnabled(false);
                            mBtnText.setText(R.string.no_sku);
                            mConfirmBtn.setText(R.string.no_sku);
                            mSelectedSpecView.setText(getString(
                                    R.string.selected_spec, selectedSpec));
                            mSkuId = INVALID_SKU_ID;
                        }
                    });
            mListView.setAdapter(mSpecListAdapter);
        }
    }

    /**
     * Ignores a null model; otherwise shows the SKU's minimum monthly pay, selected spec, price
     * and image and enables or disables buying by stock. With isInit true the SKU's attribute map
     * is handed to the adapter as its default selection, so setProductMode must have run first.
     */
    public void setSkuModel(ProductSkuModel skuModel, boolean isInit) {
        if (skuModel != null) {
            mSkuModel = skuModel;
            // The formatted monthly-pay string is passed to Utils.formatString together with the
            // "￥" and "起" markers.
            mMoneyView.setText(Utils.formatString(
                    getString(R.string.min_month_pay,
                            mSkuModel.getMinMonthPay()), "￥", "起"));

            mSkuId = skuModel.getId();
            // Enabled here, but the stock check below may disable it again in the same call.
            mBuyBtn.setEnabled(true);
            mSelectedSpecView.setText(getString(R.string.selected_spec,
                    mSkuModel.getSelectedSpecString()));
            mSpecPriceView.setText(getString(R.string.price,
                    mSkuModel.getPrice()));

            if (isInit) {
                Map<String, Integer> attrValueMap = mSkuModel.getAttrValueMap();
                mSpecListAdapter.setDefaultMap(attrValueMap);
            }
            String image = skuModel.getImage();
            // The image is loaded only for a non-null, non-empty URL, so an SKU without one keeps
            // the previous picture.
            if (image != null && !image.isEmpty()) {
                Picasso.with(this).load(skuModel.getImage())
                        .into(mSpecImageView);
            }
            int stock = skuModel.getStock();
            // Stock of zero or less disables both buttons and shows the no-stock text; for example
            // stock 0 leaves buying off even though mSkuId now holds a real id.
            if (stock <= 0) {
                mBuyBtn.setEnabled(false);
                mConfirmBtn.setEnabled(false);
                mBtnText.setText(R.string.no_sku);
                mConfirmBtn.setText(R.string.no_sku);
            } else {
                mBuyBtn.setEnabled(true);
                mConfirmBtn.setEnabled(true);
                mBtnText.setText(R.string.goshop_now);
                mConfirmBtn.setText(R.string.goshop_now);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Intent intent = getIntent();
        // A missing "id" extra falls back to product id 1.
        mProId = intent.getIntExtra("id", 1);
        LogUtils.d("商品Id=" + mProId);
        // Views must be bound before initEvent attaches listeners to them.
        initView();
        initEvent();
        mStatusBarHeight = getStatusBarHeight();
    }

    private void initView() {
        collect_btn = (ImageView) findViewById(R.id.collect_btn);
        mBuyBtn = (LinearLayout) findViewById(R.id.buy_btn);
        mBtnText = (TextView) findViewById(R.id.btn_text);
        mProductLayout = (RelativeLayout) findViewById(R.id.title_product_layout);
        mDetailLayout = (RelativeLayout) findViewById(R.id.title_detail_layout);
        mProductText = (TextView) findViewById(R.id.title_product);
        mDetailText = (TextView) findViewById(R.id.title_detail);
        mProductTag = (ImageView) findViewById(R.id.title_product_tag);
        mDetailTag = (ImageView) findViewById(R.id.title_detail_tag);
        mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        mWebViewTitleText = (TextView) findViewById(R.id.webview_title);
        mBackBtn = (ImageView) findViewById(R.id.tv_title_left);
        mCloseSpecBtn = (ImageView) findViewById(R.id.close_img);
        mCloseRegionBtn = (ImageView) findViewById(R.id.close_region);
        mSelectSpecLayout = (RelativeLayout) findViewById(R.id.select_spec_layout);
        mSelectRegionLayout = (RelativeLayout) findViewById(R.id.select_region_layout);
        mRegionListView = (ListView) findViewById(R.id.region_list);
        mRegionBackBtn = (ImageView) findViewById(R.id.region_back);
        mSelectRegionTitle = (TextView) findViewById(R.id.select_title);
        mParentLayout = (RelativeLayout) findViewById(R.id.product_layout);
        mListView = (ListView) findViewById(R.id.list);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mMoneyView = (TextView) findViewById(R.id.money_text);
        mSelectedSpecView = (TextView) findViewById(R.id.selected_spec);
        mSpecPriceView = (TextView) findViewById(R.id.spec_price);
        mSpecImageView = (ImageView) findViewById(R.id.spec_image);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mTitleLayout1 = (RelativeLayout) findViewById(R.id.title_layout1);

        mCoverView = findViewById(R.id.cover);

        // Starts with the product tab highlighted, matching page 0 of the pager.
        mProductLayout.setSelected(true);
        mProductTag.setVisibility(View.VISIBLE);

        mViewPager.setAdapter(new ProductPagerAdapter(
                getSupportFragmentManager()));

        // Buying stays disabled until setSkuModel supplies an SKU with stock.
        mBuyBtn.setEnabled(false);
        mListView.setFooterDividersEnabled(false);
    }

    private void initEvent() {
        collect_btn.setOnClickListener(this);

        mProductLayout.setOnClickListener(this);
        mDetailLayout.setOnClickListener(this);
        mBuyBtn.setOnClickListener(this);
        mCloseSpecBtn.setOnClickListener(this);
        mCloseRegionBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mCoverView.setOnClickListener(this);
        mRegionListView.setOnItemClickListener(this);
        mRegionBackBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mTitleLayout1.setOnClickListener(this);

        // Constant.map is a shared static map, so it is cleared before filling the two collect
        // parameters.
        Constant.map.clear();
        Constant.map.put("objId", String.valueOf(mProId));
        Constant.map.put("objType",
                Constants.getCollectType(Constants.MTCollectType.PRODUCT));
        // Only sets the collect icon to the current state; no add or revoke is made here.
        initCollect(Constant.map);
    }

    // Reads the system status bar height via reflection, falling back to 75px
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 75;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.tv_title_left:
        	onBackPressed();
            break;
        // Asks whether the product is already collected; the answer decides between revoke and add
        // in isCollect.
        case R.id.collect_btn:
            Constant.map.clear();
            Constant.map.put("objId", String.valueOf(mProId));
            Constant.map.put("objType",
                    Constants.getCollectType(Constants.MTCollectType.PRODUCT));

            isCollect(Constant.map);
            break;
            
        case R.id.buy_btn:
        case R.id.btn_confirm:

            // An empty or missing access token sends the user to login instead of buying.
            String token = VelnoRexPre.getPref(ProductDetailActivity.this,
            		"accessToken", "");
            
            if (token == null || "".equals(token)) {

                Intent intent = new Intent(ProductDetailActivity.this,
                        MTLoginActivity.class);
                startActivity(intent);

            } else if (mSkuId == INVALID_SKU_ID) {

                if (mIsSelectSpecLayoutShown) {

                    showSelectSpecLayout();
                } else {

                    CustomToast.makeText(ProductDetailActivity.this, getString(R.string.null_network));
                }

            } else {

                // The chosen id and region code are written into the shared SKU model right before
                // it goes out as the "skumodel" extra.
                mSkuModel.setId(mSkuId);
                mSkuModel.setRegionCode(mRegionCode);
                Intent intent = new Intent(ProductDetailActivity.this,
                        OrdersActivity.class);
                intent.putExtra("skumodel",mSkuModel);
                startActivity(intent);
            }
            break;
        case R.id.cover:

            // The cover sits behind both sheets; the spec sheet is closed first and the method
            // returns so one tap closes only one sheet.
            if (mIsSelectSpecLayoutShown) {

                toggleSelectSpecLayout();
                return;
            }

            if (mIsSelectRegionLayoutShown) {

                toggleSelectRegionLayout();
            }

            break;
        case R.id.title_product_layout:

            // Switching tabs moves the pager and slides the underline; taps on the
            // already-selected tab do nothing.
            if (mIsSelectDetail) {

                mViewPager.setCurrentItem(0, true);
                selectProduct();
            }
            break;
        case R.id.title_detail_layout:

            if (!mIsSelectDetail) {

                mViewPager.setCurrentItem(1, true);
                selectDetail();
            }
            break;
        case R.id.close_img:

            toggleSelectSpecLayout();
            break;
        case R.id.close_region:

            toggleSelectRegionLayout();
            break;
        case R.id.region_back:

            onBackPressed();
            break;
        default:

            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsSelectSpecLayoutShown) {

            toggleSelectSpecLayout();
        } else if (mIsSelectCity) {

            // Reuses the cached province list when present; otherwise the list view is filled when
            // getProvinceList's response arrives.
            if (mProvinceList == null) {
                getProvinceList();
            } else {
                mRegionListView.setAdapter(new ProvinceAdapter(this, mProvinceList));
            }

            mRegionBackBtn.setVisibility(View.GONE);
            mSelectRegionTitle.setText(R.string.select_province);
            mIsSelectCity = false;
        } else if (mIsSelectRegionLayoutShown){

        	toggleSelectRegionLayout();        	
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // With scrolling disabled, any page change is undone by jumping back to page 0.
        if (!mCanPagerScroll) {

            mViewPager.setCurrentItem(0);
        } else  {

	        switch (position) {
	        case 0:
	
	            selectProduct();
	            break;
	        case 1:
	            selectDetail();
	            break;
	        default:
	            break;
	        }        	
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Has no effect before the pager exists; otherwise keeps the flag and the pager's own switch
     * in step.
     */
    public void setPagerCanScroll(boolean canScroll) {
        if (mViewPager != null) {

            mCanPagerScroll = canScroll;
            mViewPager.setCanScroll(canScroll);
        }
    }

    /**
     * Swaps the tab strip for the web title text: the title slides up from one own height below,
     * while the strip slides up by its own height.
     */
    public void hideTab() {

        mWebViewTitleText.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.GONE);
        TranslateAnimation animation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation1.setDuration(ANIMATION_DURATION);
        animation1.setInterpolator(new LinearInterpolator());
        mWebViewTitleText.startAnimation(animation1);

        TranslateAnimation animation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        animation2.setDuration(ANIMATION_DURATION);
        animation2.setInterpolator(new LinearInterpolator());
        mTabLayout.startAnimation(animation2);

    }

    /**
     * Reverse of hideTab: the tab strip drops in from one height above, and the web title slides
     * down by its height.
     */
    public void showTab() {
        mWebViewTitleText.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        TranslateAnimation animation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation1.setDuration(ANIMATION_DURATION);
        animation1.setInterpolator(new LinearInterpolator());
        mTabLayout.startAnimation(animation1);

        TranslateAnimation animation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        animation2.setDuration(ANIMATION_DURATION);
        animation2.setInterpolator(new LinearInterpolator());
        mWebViewTitleText.startAnimation(animation2);

    }

    /**
     * Animates a temporary underline clone from the detail tag to the product tag using screen
     * positions minus the status bar height, since the clone is placed at the content area's
     * origin. For example a detail tag at screen y 200 with a 75 px bar starts the clone at y 125.
     * The real tags and text selection are swapped when the slide ends.
     */
    private void selectProduct() {

        int[] pLocation = new int[2];
        mProductTag.getLocationOnScreen(pLocation);
        int[] dLocation = new int[2];
        mDetailTag.getLocationOnScreen(dLocation);

        TranslateAnimation animation = new TranslateAnimation(dLocation[0],
                pLocation[0], dLocation[1] - mStatusBarHeight, pLocation[1]
                        - mStatusBarHeight);

        animation.setDuration(TAB_ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        // A new clone view is added to the content on each call and is hidden, not removed, when
        // its slide ends.
        final ImageView cloneView = new ImageView(ProductDetailActivity.this);
        cloneView.setImageResource(R.drawable.line);
        addContentView(cloneView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mDetailText.setSelected(false);
                mDetailTag.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDetailText.setSelected(false);
                mDetailTag.setVisibility(View.INVISIBLE);
                mProductTag.setVisibility(View.VISIBLE);
                mProductText.setSelected(true);
                cloneView.setVisibility(View.GONE);

            }
        });

        cloneView.startAnimation(animation);

        // Set immediately, before the animation ends, so a quick second tap is already judged
        // against the new tab.
        mIsSelectDetail = false;
    }

    /**
     * Mirror of selectProduct, sliding the clone from the product tag to the detail tag over
     * ANIMATION_DURATION.
     */
    private void selectDetail() {

        int[] pLocation = new int[2];
        mProductTag.getLocationOnScreen(pLocation);
        int[] dLocation = new int[2];
        mDetailTag.getLocationOnScreen(dLocation);

        TranslateAnimation animation = new TranslateAnimation(pLocation[0],
                dLocation[0], pLocation[1] - mStatusBarHeight, dLocation[1]
                        - mStatusBarHeight);

        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        final ImageView cloneView = new ImageView(ProductDetailActivity.this);
        cloneView.setImageResource(R.drawable.line);
        addContentView(cloneView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                mProductText.setSelected(false);
                mProductTag.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mProductText.setSelected(false);
                mProductTag.setVisibility(View.INVISIBLE);
                mDetailTag.setVisibility(View.VISIBLE);
                mDetailText.setSelected(true);
                cloneView.setVisibility(View.GONE);

            }
        });

        cloneView.startAnimation(animation);

        mIsSelectDetail = true;
    }

    /**
     * Requires mSkuModel from setSkuModel and the adapter from setProductMode; resets the
     * adapter's default selection to the current SKU's attributes before sliding the sheet up from
     * one own height below.
     */
    private void showSelectSpecLayout() {

        Map<String, Integer> attrValueMap = mSkuModel.getAttrValueMap();
        mSpecListAdapter.setDefaultMap(attrValueMap);

        mCoverView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

        mSelectSpecLayout.setVisibility(View.VISIBLE);
        TranslateAnimation upAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        upAnimation.setDuration(ANIMATION_DURATION);
        // Fill-after keeps the sheet at its end position once the slide finishes.
        upAnimation.setFillAfter(true);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSelectSpecLayout.startAnimation(upAnimation);

        mIsSelectSpecLayoutShown = true;
    }

    /**
     * Slides the sheet down by its own height and hides it only when the slide ends, but the cover
     * and flag change at once, so a toggle mid-slide starts showing it again.
     */
    private void hideSelectSpecLayout() {
        TranslateAnimation downAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        downAnimation.setDuration(ANIMATION_DURATION);
        downAnimation.setFillAfter(true);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mSelectSpecLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        });
        mSelectSpecLayout.startAnimation(downAnimation);
        mCoverView.setVisibility(View.GONE);
        mIsSelectSpecLayoutShown = false;
    }

    /**
     * Opens or closes the spec sheet based on mIsSelectSpecLayoutShown.
     */
    public void toggleSelectSpecLayout() {

        if (!mIsSelectSpecLayoutShown) {

            showSelectSpecLayout();
        } else {

            hideSelectSpecLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // City mode: the tapped city sets the region code and is appended to the province name
        // with no separator, so province "A" and city "B" send "AB". The sheet is then closed and
        // the text sent as MSG_UPDATE_REGION.
        if (mIsSelectCity) {

            ProvinceModel cityModel = mCityList.get(position);
            mRegionCode = cityModel.getCode();
            mRegionString += cityModel.getName();
            toggleSelectRegionLayout();
            if (mHandler != null) {

                Message msg = new Message();
                msg.what = ProductDetailFragment.MSG_UPDATE_REGION;
                msg.obj = mRegionString;
                mHandler.sendMessage(msg);
            }

        } else {

            // Province mode: remembers the province name and requests its cities by the province
            // id; the list switches to cities only when that request succeeds.
            ProvinceModel provinceModel = mProvinceList.get(position);
            int parentId = provinceModel.getId();
            mRegionString = provinceModel.getName();
            getCityList(parentId);
        }

        // Stays false after a province pick until the city list has arrived.
        mIsSelectCity = false;
    }

    private void getProvinceList() {

        // Parent id -1 requests the top-level list, which this activity treats as provinces.
        ProductHttpManager.getInstance().getRegionList(-1,
                new BaseHttpManager.OnRequestLinstener<ProvinceModel.RegionList>() {

                    @Override
                    public void onRequestFail(String msg) {
                        CustomToast.makeText(ProductDetailActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(ProvinceModel.RegionList data) {

                        if (data != null) {

                            mProvinceList = data.getData();
                            mRegionListView.setAdapter(new ProvinceAdapter(ProductDetailActivity.this, mProvinceList));
                        }
                    }
                });
    }

    /**
     * Fetches the cities under parentId; only a non-null response replaces the list, shows the
     * back arrow, sets the city title and turns on city mode.
     */
    private void getCityList(int parentId) {

        mSelectRegionTitle.setText(R.string.select_province);
        ProductHttpManager.getInstance().getRegionList(parentId,
                new BaseHttpManager.OnRequestLinstener<ProvinceModel.RegionList>() {

                    @Override
                    public void onRequestFail(String msg) {
                        // On failure the list keeps showing provinces and city mode stays off.
                        CustomToast.makeText(ProductDetailActivity.this, msg);
                    }

                    @Override
                    public void onRequestSuccess(ProvinceModel.RegionList data) {

                        if (data != null) {
                            mCityList = data.getData();
                            mRegionListView
                                    .setAdapter(new ProvinceAdapter(ProductDetailActivity.this,
                                            mCityList));
                            mSelectRegionTitle.setText(R.string.select_city);
                            mRegionBackBtn.setVisibility(View.VISIBLE);
                            mIsSelectCity = true;
                        }
                    }
                });
    }

    /**
     * Opening always restarts at the province level, reusing cached provinces when available;
     * closing only slides the sheet away.
     */
    public void toggleSelectRegionLayout() {

        if (!mIsSelectRegionLayoutShown) {
            if (mProvinceList == null) {
                getProvinceList();
            } else {
                mRegionListView.setAdapter(new ProvinceAdapter(this, mProvinceList));
            }

            mRegionBackBtn.setVisibility(View.GONE);
            mSelectRegionTitle.setText(R.string.select_province);
            mIsSelectCity = false;
            showSelectRegionLayout();
        } else {

            hideSelectRegionLayout();
        }
    }

    /**
     * Shows the cover and region list, then slides the region sheet up from one own height below.
     */
    private void showSelectRegionLayout() {

        mCoverView.setVisibility(View.VISIBLE);
        mRegionListView.setVisibility(View.VISIBLE);

        mSelectRegionLayout.setVisibility(View.VISIBLE);
        TranslateAnimation upAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        upAnimation.setDuration(ANIMATION_DURATION);
        upAnimation.setFillAfter(true);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSelectRegionLayout.startAnimation(upAnimation);

        mIsSelectRegionLayoutShown = true;
    }

    /**
     * Like hideSelectSpecLayout: the cover and flag change at once, while the sheet and list are
     * hidden when the slide ends.
     */
    private void hideSelectRegionLayout() {

        TranslateAnimation downAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        downAnimation.setDuration(ANIMATION_DURATION);
        downAnimation.setFillAfter(true);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mSelectRegionLayout.setVisibility(View.GONE);
                mRegionListView.setVisibility(View.GONE);
            }
        });

        mSelectRegionLayout.startAnimation(downAnimation);
        mCoverView.setVisibility(View.GONE);
        mIsSelectRegionLayoutShown = false;
    }

    /**
     * Supplies the two pages: 0 is the native product fragment, 1 is a web page built from
     * BASE_URL and the product id; any other position also gets the product fragment.
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
            case 0:
                fragment = new ProductDetailFragment();
                break;
            case 1:

                fragment = WebViewFragment
                        .newInstance(Constant.BASE_URL + "html/shop/proDetail?proId="
                                + mProId);
                break;
            default:
                fragment = new ProductDetailFragment();
                break;
            }

            return fragment;
        }

    }

    /**
     * Requests adding the product to the collection and, on success, toasts and sets the same icon
     * that initCollect uses for a successful query.
     */
    private void addCollect (Map<String, String> map){

        UserHttpManager.getInstance().addCollect(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ProductDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object object) {

                CustomToast.makeText(ProductDetailActivity.this, "收藏成功");
                collect_btn.setImageResource(R.drawable.collect_add);

            }
        });
    }
    /**
     * Sets the collect icon from the query result: success gives the icon shown after an add,
     * failure the one shown after a revoke.
     */
    private void initCollect (Map<String, String> map){

        UserHttpManager.getInstance().isCollect(map, new BaseHttpManager.OnRequestLinstener<MTIsCollectModel>() {
            @Override
            public void onRequestFail(String msg) {
                collect_btn.setImageResource(R.drawable.collect_revoke);
            }

            @Override
            public void onRequestSuccess(MTIsCollectModel object) {

                collect_btn.setImageResource(R.drawable.collect_add);
            }
        });
    }
    /**
     * Toggles the collect state from the server's answer: a failed query leads to an add, a
     * successful one to a revoke.
     */
    private void isCollect(Map<String , String> map){

        UserHttpManager.getInstance().isCollect(map, new BaseHttpManager.OnRequestLinstener<MTIsCollectModel>() {
            @Override
            public void onRequestFail(String msg) {

                // The shared map is rebuilt here instead of reusing the passed map, so the
                // follow-up request gets these values even if Constant.map changed meanwhile.
                Constant.map.clear();
                Constant.map.put("objId", String.valueOf(mProId));
                Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));

                addCollect(Constant.map);
            }

            @Override
            public void onRequestSuccess(MTIsCollectModel object) {

                Constant.map.clear();
                Constant.map.put("objId", String.valueOf(mProId));
                Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));

                revokeCollect(Constant.map);
            }
        });
    }
    /**
     * Requests removing the product from the collection and, on success, toasts and sets the icon
     * initCollect uses for a failed query.
     */
    private void revokeCollect(Map<String , String> map){

        UserHttpManager.getInstance().revokeCollect(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(ProductDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object object) {
                CustomToast.makeText(ProductDetailActivity.this, "取消成功");
                collect_btn.setImageResource(R.drawable.collect_revoke);
            }
        });
    }

}
