/*
 * Runs a product detail screen with two swipeable pages: a native product page and a web detail
 * page. It also has slide-up panels for picking a spec (SKU) and a shipping region, a favourite
 * toggle and a buy action. Public setters receive the product, the chosen SKU and a Handler from
 * outside. The activity sends MSG_GET_SKU (with an SKU id) and MSG_UPDATE_REGION (with a region
 * label) back through that handler. State is shared through mSkuId, mSkuModel and mRegionCode,
 * which are merged into the model handed to the order screen. setProductMode must run before any
 * call to setSkuModel with isInit true or to showSelectSpecLayout, because both use the adapter it
 * builds.
 */
package com.velnorex.makershelper.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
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
import com.velnorex.makershelper.activity.BaseActivity;
import com.velnorex.makershelper.activity.MTLoginActivity;
import com.velnorex.makershelper.adapter.ProvinceAdapter;
import com.velnorex.makershelper.adapter.mall.SpecListAdapter;
import com.velnorex.makershelper.entity.collect.MTIsCollectModel;
import com.velnorex.makershelper.entity.mall.ProductModel;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.SkuAttr;
import com.velnorex.makershelper.entity.province.ProvinceModel;
import com.velnorex.makershelper.fragment.BaseFragment;
import com.velnorex.makershelper.fragment.MTProductDetailFragment;
import com.velnorex.makershelper.fragment.WebViewFragment;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.ProductHttpManager;
import com.velnorex.makershelper.http.UserHttpManager;
import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.view.AndyTabView;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.CustomViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MTProductDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Visibility flags for the two panels; only the show and hide methods flip them, and back,
     * cover and buy handling read them to decide which panel to close or reopen.
     */
    private boolean mIsSelectSpecLayoutShown, mIsSelectRegionLayoutShown;
    private TextView tvTitleLeft;
    private ImageView collectBtn;
    private ImageView mBackBtn, mProductTag, mDetailTag, mCloseSpecBtn, mCloseRegionBtn;
    private AndyTabView mAndyTabView;
    private RelativeLayout mTitleLayout, mTitleLayout1;
    private TextView mProductText, mDetailText, mSelectRegionTitle;
    private RelativeLayout mProductLayout, mDetailLayout, mSelectSpecLayout, mSelectRegionLayout;
    private RelativeLayout mParentLayout;
    private CustomViewPager mCustomViewPager;
    /**
     * Tab titles; there are two entries, matching the two pages that ProductPagerAdapter.getCount
     * reports.
     */
    private List<String> mTitles = new ArrayList<>(Arrays.asList("商品", "详情"));
    //详情页Web
    private TextView mWebViewTitleText;
    /**
     * Records the last value given to setPagerCanScroll; it is written only when the pager exists.
     */
    private boolean mCanPagerScroll = true;
    private TextView mMoneyView, mSelectedSpecView, mSpecPriceView;
    /**
     * Product id taken from the "id" intent extra; it keys the favourite requests and is appended
     * to the web detail URL.
     */
    private int mProId;
    private ListView mListView, mRegionListView;
    private SpecListAdapter mSpecListAdapter;
    private ImageView mSpecImageView, mRegionBackBtn;
    private Button mConfirmBtn;

    private ProductModel mProductMode;
    private ProductSkuModel mSkuModel;
    /**
     * Current SKU id; it starts invalid, is set by setSkuModel and is reset to INVALID_SKU_ID
     * whenever the user changes a spec selection, which blocks buying until a full SKU arrives.
     */
    private int mSkuId = -1;
    /**
     * 没有选择任何sku时对应的SkuId
     */
    private static final int INVALID_SKU_ID = -1;

    private LinearLayout mBuyBtn;
    private View mCoverView;
    private TextView mBtnText;
    /**
     * 动画的时间
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Receives MSG_GET_SKU and MSG_UPDATE_REGION; while it is null, both messages are simply not
     * sent.
     */
    private Handler mHandler;

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Returns the city code chosen in the region panel, or DEFAULT_REGION_CODE if no city has been
     * picked yet.
     */
    public String getRegionCode() {
        return mRegionCode;
    }

    /**
     * A null product is ignored. Each call builds a fresh SpecListAdapter from the product's
     * attribute list and replaces the adapter on the spec list.
     */
    public void setProductMode(final ProductModel product) {
        if (product != null) {
            this.mProductMode = product;
            List<SkuAttr> skuAttrList = mProductMode.getSkuAttrList();
            mSpecListAdapter = new SpecListAdapter(this, skuAttrList);
            mSpecListAdapter.setOnCheckChangeListener(new SpecListAdapter.OnCheckChangeListener() {
                @Override
                public void onCheckChange(String selectedSpec) {
                    // A partial or changed selection disables both purchase buttons and shows the
                    // no_sku text, so no stale SKU can be ordered until onCheckComplete's lookup
                    // leads to a new setSkuModel call.
                    mConfirmBtn.setEnabled(false);
                    mBuyBtn.setEnabled(false);
                    mBtnText.setText(R.string.no_sku);
                    mConfirmBtn.setText(R.string.no_sku);
                    mSelectedSpecView.setText(getString(R.string.selected_spec, selectedSpec));
                    mSkuId = INVALID_SKU_ID;
                }

                @Override
                public void onCheckComplete(int id) {
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = MTProductDetailFragment.MSG_GET_SKU;
                        msg.arg1 = id;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            mListView.setAdapter(mSpecListAdapter);
        }
    }

    /**
     * A null model is ignored. isInit true also pushes the SKU's attribute map into the adapter as
     * the default selection, so the adapter from setProductMode must already exist.
     */
    public void setSkuModel(ProductSkuModel skuModel, boolean isInit) {
        if (skuModel != null) {
            this.mSkuModel = skuModel;
            mMoneyView.setText(getString(R.string.min_month_pay, mSkuModel.getMinMonthPay()));
            mSkuId = skuModel.getId();
            // The buy button is enabled here, but the stock check below decides its final state.
            mBuyBtn.setEnabled(true);
            mSelectedSpecView.setText(getString(R.string.selected_spec, mSkuModel.getSelectedSpecString()));
            mSpecPriceView.setText(getString(R.string.price, mSkuModel.getPrice()));
            if (isInit) {
                Map<String, Integer> attrValueMap = mSkuModel.getAttrValueMap();
                mSpecListAdapter.setDefaultMap(attrValueMap);
            }
            String image = skuModel.getImage();
            // An empty or missing image URL leaves whatever image the spec panel already showed.
            if (null != image && !image.isEmpty()) {
                Picasso.with(this).load(skuModel.getImage()).into(mSpecImageView);
            }

            // Stock decides both buttons together: with a stock of 0 (or a negative one), both are
            // disabled and show no_sku; with a stock of 3, both are enabled and show goshop_now.
            int stock = skuModel.getStock();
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

    /**
     * Region code used for orders until the user picks a city in the region panel.
     */
    private static final String DEFAULT_REGION_CODE = "360100";
    private String mRegionCode = DEFAULT_REGION_CODE;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mt_product_detail);
        // Falls back to product id 1 when the intent carries no "id" extra.
        mProId = getIntent().getIntExtra("id",1);
        LogUtils.d("商品Id="+mProId);
        // initView must come first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();
    }

    private void initView() {
        tvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mCustomViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The pager gets its adapter before the tab view is bound to it, starting on page 0.
        mCustomViewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
        mAndyTabView = (AndyTabView) findViewById(R.id.andyTabShow);
        mAndyTabView.setTabView(mTitles);
        mAndyTabView.setViewPager(mCustomViewPager, 0);
        collectBtn = (ImageView) findViewById(R.id.collect_btn);
        mBuyBtn = (LinearLayout) findViewById(R.id.buy_btn);
        mBtnText = (TextView) findViewById(R.id.btn_text);
        mWebViewTitleText = (TextView) findViewById(R.id.webview_title);
        mCloseSpecBtn = (ImageView) findViewById(R.id.close_img);
        mCloseRegionBtn = (ImageView) findViewById(R.id.close_region);
        mSelectSpecLayout = (RelativeLayout) findViewById(R.id.select_spec_layout);
        mSelectRegionLayout = (RelativeLayout) findViewById(R.id.select_region_layout);
        mRegionListView = (ListView) findViewById(R.id.region_list);
        mRegionBackBtn = (ImageView) findViewById(R.id.region_back);
        mSelectRegionTitle = (TextView) findViewById(R.id.select_title);
        mParentLayout = (RelativeLayout) findViewById(R.id.product_layout);
        mListView = (ListView) findViewById(R.id.list);
        mMoneyView = (TextView) findViewById(R.id.money_text);
        mSelectedSpecView = (TextView) findViewById(R.id.selected_spec);
        mSpecPriceView = (TextView) findViewById(R.id.spec_price);
        mSpecImageView = (ImageView) findViewById(R.id.spec_image);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mCoverView = findViewById(R.id.cover);
        // Buying stays disabled until setSkuModel reports an SKU with stock.
        mBuyBtn.setEnabled(false);
        mListView.setFooterDividersEnabled(false);
    }

    private void initEvent() {
        tvTitleLeft.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        mAndyTabView.setOnPageChangeListener(new AndyTabView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBuyBtn.setOnClickListener(this);
        mCloseSpecBtn.setOnClickListener(this);
        mCloseRegionBtn.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        mRegionListView.setOnItemClickListener(this);
        mRegionBackBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        //收藏商品初始化状态
        Constant.map.clear();
        Constant.map.put("objId",String.valueOf(mProId));
        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));
        initCollect(Constant.map);
    }


    /**
     * Supplies two pages. Position 1 loads the web detail page for mProId from BASE_URL, and any
     * other position, including 0, gets a new product fragment.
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
                    fragment = new MTProductDetailFragment();
                    break;
                case 1:
                    fragment = WebViewFragment.newInstance(Constant.BASE_URL + "html/shop/proDetail?proId=" + mProId);
                    break;
                default:
                    fragment = new MTProductDetailFragment();
                    break;
            }
            return fragment;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.collect_btn:
                // Logged-in users get a fresh server check first, and isCollect then adds or
                // removes the favourite based on that answer, not on the current icon.
                if (checkIsLogin()){
                    //收藏检测
                    Constant.map.clear();
                    Constant.map.put("objId",String.valueOf(mProId));
                    Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));
                    isCollect(Constant.map);
                }else {
                    gotoActivity(MTLoginActivity.class);
                }
                break;
            case R.id.buy_btn:
            case R.id.btn_confirm:
                // A null or empty accessToken in preferences sends the user to login and stops
                // before any SKU checks.
                String token = VelnoRexPre.getPref(this,"accessToken","");
                if(token == null || "".equals(token)){
                    Intent intent = new Intent(this, MTLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // With no valid SKU, an open spec panel runs showSelectSpecLayout again, which
                // restores the defaults from mSkuModel and replays the slide-in. A closed panel
                // only shows a toast.
                if (mSkuId == INVALID_SKU_ID) {
                    if (mIsSelectSpecLayoutShown) {
                        showSelectSpecLayout();
                    } else {
                        CustomToast.makeText(this, getString(R.string.null_network));
                    }
                    return;
                }
                // The current SKU id and region code are written into mSkuModel just before it
                // goes to the order screen as the "skumodel" extra, so they must be final at this
                // point.
                mSkuModel.setId(mSkuId);
                mSkuModel.setRegionCode(mRegionCode);
                Intent intent = new Intent(this, MTOrdersActivity.class);
                intent.putExtra("skumodel", mSkuModel);
                startActivity(intent);
                break;
            case R.id.cover:
                // Tapping the cover closes the spec panel if it is open; the region panel is
                // closed only when the spec panel is not showing.
                if (mIsSelectSpecLayoutShown) toggleSelectSpecLayout();
                else if (mIsSelectRegionLayoutShown) toggleSelectRegionLayout();
                break;
            case R.id.close_img:
                toggleSelectSpecLayout();
                break;
            case R.id.close_region:
                toggleSelectRegionLayout();
                break;
            case R.id.region_back:
                // Reuses back handling so the arrow steps from the city list back to the province
                // list.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: it closes the spec panel, else steps from cities back
        // to provinces (reusing the cached list or refetching it), else closes the region panel,
        // else leaves the screen.
        if (mIsSelectSpecLayoutShown) toggleSelectSpecLayout();
        else if (mIsSelectCity) {
            if (mProvinceList == null) {
                getProvinceList();
            } else {
                mRegionListView.setAdapter(new ProvinceAdapter(this, mProvinceList));
            }
            mRegionBackBtn.setVisibility(View.GONE);
            mSelectRegionTitle.setText(R.string.select_province);
            mIsSelectCity = false;
        } else if (mIsSelectRegionLayoutShown) toggleSelectRegionLayout();
        else super.onBackPressed();
    }

    /**
     * True only after a city list has loaded. mRegionString holds the province name and then has
     * the city name appended; for example, province "A" then city "B" sends "AB" with
     * MSG_UPDATE_REGION.
     */
    private boolean mIsSelectCity;
    private String mRegionString;
    private List<ProvinceModel> mProvinceList, mCityList;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIsSelectCity) {
            if (mCityList != null && mCityList.size() > 0) {
                // Guards the index against the loaded list; with 5 cities, position 5 does nothing
                // except the reset below.
                if (position < mCityList.size()) {
                    Log.e("hcc", "mCityList.size()-->>" + mCityList.size() + "-->>>position-->>" + position);
                    ProvinceModel cityModel = mCityList.get(position);
                    // Only a city tap changes mRegionCode; a province tap alone leaves the
                    // previous code in place.
                    mRegionCode = cityModel.getCode();
                    mRegionString = mRegionString + cityModel.getName();
                    //更改发货地
                    toggleSelectRegionLayout();
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = MTProductDetailFragment.MSG_UPDATE_REGION;
                        msg.obj = mRegionString;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            // Province step; the row index maps straight into mProvinceList, the list this view
            // shows at that step.
            ProvinceModel provinceModel = mProvinceList.get(position);
            int parentId = provinceModel.getId();
            //更改发货地
            mRegionString = provinceModel.getName();
            getCityList(parentId);
        }
        // A city tap, even one that falls outside the list, moves back to the province step. After
        // a province tap the flag stays false until the city list has arrived.
        mIsSelectCity = false;
    }


    /**
     * 获取收藏状态
     */
    private void initCollect(Map<String, String> map) {
        // Sets only the icon: a status of 1 shows collect_add and any other value shows
        // collect_revoke. A null result leaves the icon unchanged, and a failure only shows a
        // toast.
        UserHttpManager.getInstance().isCollect(map, new BaseHttpManager.OnRequestLinstener<MTIsCollectModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(MTIsCollectModel mtIsCollectModel) {
                if (mtIsCollectModel != null) {
                    if (1 == mtIsCollectModel.getIsCollect()) {
                        collectBtn.setImageResource(R.drawable.collect_add);
                    } else {
                        collectBtn.setImageResource(R.drawable.collect_revoke);
                    }
                }
            }
        });
    }

    /**
     * 收藏检测
     */
    private void isCollect(Map<String, String> map) {
        // Toggles based on the server state: a status of 1 leads to revokeCollect and anything
        // else to addCollect. The shared map is rebuilt before each call because other requests
        // may have changed it while this one was in flight.
        UserHttpManager.getInstance().isCollect(map, new BaseHttpManager.OnRequestLinstener<MTIsCollectModel>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(mContext, msg);
            }

            @Override
            public void onRequestSuccess(MTIsCollectModel mtIsCollectModel) {
                if (mtIsCollectModel != null) {
                    if (1 == mtIsCollectModel.getIsCollect()) {
                        //取消收藏
                        Constant.map.clear();
                        Constant.map.put("objId",String.valueOf(mProId));
                        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));
                        revokeCollect(Constant.map);
                    } else {
                        Constant.map.clear();
                        Constant.map.put("objId",String.valueOf(mProId));
                        Constant.map.put("objType", Constants.getCollectType(Constants.MTCollectType.PRODUCT));
                        addCollect(Constant.map);
                    }
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void addCollect(Map<String, String> map) {
        // The progress dialog is dismissed on both success and failure, and the icon is updated
        // only on success.
        showProgressDialog();
        UserHttpManager.getInstance().addCollect(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTProductDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                CustomToast.makeText(MTProductDetailActivity.this, getString(R.string.collect_success));
                collectBtn.setImageResource(R.drawable.collect_add);

            }
        });
    }

    /**
     * 取消收藏
     */
    private void revokeCollect(Map<String, String> map) {
        // Mirrors addCollect: the dialog is dismissed on both outcomes, and the icon switches to
        // collect_revoke only on success.
        showProgressDialog();
        UserHttpManager.getInstance().revokeCollect(map, new BaseHttpManager.OnRequestLinstener<Object>() {
            @Override
            public void onRequestFail(String msg) {
                dismissProgressDialog();
                CustomToast.makeText(MTProductDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(Object data) {
                dismissProgressDialog();
                CustomToast.makeText(MTProductDetailActivity.this, getString(R.string.collect_remove));
                collectBtn.setImageResource(R.drawable.collect_revoke);
            }
        });
    }


    /**
     * 显示选择商品信息的Layout
     */
    private void showSelectSpecLayout() {
        // Restores the selections from the current mSkuModel before showing, so setSkuModel must
        // have supplied a model first.
        Map<String, Integer> attrValueMap = mSkuModel.getAttrValueMap();
        mSpecListAdapter.setDefaultMap(attrValueMap);

        mCoverView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mSelectSpecLayout.setVisibility(View.VISIBLE);
        // Slides the panel from one of its own heights below its final position up to place;
        // fillAfter keeps the end position after the 300 ms animation.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSelectSpecLayout.startAnimation(translateAnimation);
        mIsSelectSpecLayoutShown = true;
    }

    /**
     * 隐藏选择商品信息的Layout
     */
    private void hideSelectSpecLayout() {
        // Runs the reverse slide, from its place down by one own height.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Both views and the cover are set to GONE as the slide starts.
        mSelectSpecLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mSelectSpecLayout.startAnimation(translateAnimation);
        mCoverView.setVisibility(View.GONE);
        mIsSelectSpecLayoutShown = false;
    }

    /**
     * 切换显示有关选择商品的信息
     */
    public void toggleSelectSpecLayout() {
        // Switches between showing and hiding according to mIsSelectSpecLayoutShown.
        if (mIsSelectSpecLayoutShown == false) {
            showSelectSpecLayout();
        } else {
            hideSelectSpecLayout();
        }
    }

    private void getProvinceList() {
        // Parent id -1 is what this code passes to request the province level. On failure,
        // mProvinceList stays null, so the next opening of the panel fetches it again.
        ProductHttpManager.getInstance().getRegionList(-1, new BaseHttpManager.OnRequestLinstener<ProvinceModel.RegionList>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTProductDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(ProvinceModel.RegionList data) {
                // A null response leaves the list and the cache unchanged.
                if (data != null) {
                    mProvinceList = data.getData();
                    mRegionListView.setAdapter(new ProvinceAdapter(MTProductDetailActivity.this, mProvinceList));
                }
            }
        });
    }

    private void getCityList(int parentId) {
        // The title stays on the province prompt while the request runs. The city title, the back
        // arrow and mIsSelectCity are set only once cities arrive, so a failed request leaves the
        // user at the province step.
        mSelectRegionTitle.setText(R.string.select_province);
        ProductHttpManager.getInstance().getRegionList(parentId, new BaseHttpManager.OnRequestLinstener<ProvinceModel.RegionList>() {
            @Override
            public void onRequestFail(String msg) {
                CustomToast.makeText(MTProductDetailActivity.this, msg);
            }

            @Override
            public void onRequestSuccess(ProvinceModel.RegionList data) {
                if (data != null) {
                    mCityList = data.getData();
                    mRegionListView.setAdapter(new ProvinceAdapter(MTProductDetailActivity.this, mCityList));
                    mSelectRegionTitle.setText(R.string.select_city);
                    mRegionBackBtn.setVisibility(View.VISIBLE);
                    mIsSelectCity = true;
                }
            }
        });
    }

    /**
     * Opening always resets the panel to the province step, using the cached provinces or fetching
     * them; closing only runs the slide-out.
     */
    public void toggleSelectRegionLayout() {
        if (mIsSelectRegionLayoutShown == false) {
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


    private void showSelectRegionLayout() {
        // The cover is shown with the panel so that taps outside it reach onClick and close the
        // panel.
        mCoverView.setVisibility(View.VISIBLE);
        mRegionListView.setVisibility(View.VISIBLE);
        mSelectRegionLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSelectRegionLayout.startAnimation(translateAnimation);
        mIsSelectRegionLayoutShown = true;
    }

    private void hideSelectRegionLayout() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The panel and its list are hidden only after the 300 ms slide ends, so the panel stays
        // visible while it moves; the cover is hidden at once.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectRegionLayout.setVisibility(View.GONE);
                mRegionListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSelectRegionLayout.startAnimation(translateAnimation);
        mCoverView.setVisibility(View.GONE);
        mIsSelectRegionLayoutShown = false;
    }

    /**
     * Swaps the tab strip for the web title. The title slides up into place from one of its own
     * heights below, and the tabs slide up out of view. Without fillAfter, the final state comes
     * from the visibility set first.
     */
    public void hideTab() {
        mWebViewTitleText.setVisibility(View.VISIBLE);
        mAndyTabView.setVisibility(View.GONE);

        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        showAnimation.setDuration(ANIMATION_DURATION);
        showAnimation.setInterpolator(new LinearInterpolator());
        mWebViewTitleText.startAnimation(showAnimation);

        TranslateAnimation dismissAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
        );
        dismissAnimation.setDuration(ANIMATION_DURATION);
        dismissAnimation.setInterpolator(new LinearInterpolator());
        mAndyTabView.startAnimation(dismissAnimation);
    }

    /**
     * Reverse of hideTab: the tabs slide down into place from one of their own heights above, and
     * the web title slides down out of view.
     */
    public void showTab() {
        mWebViewTitleText.setVisibility(View.GONE);
        mAndyTabView.setVisibility(View.VISIBLE);

        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        showAnimation.setDuration(ANIMATION_DURATION);
        showAnimation.setInterpolator(new LinearInterpolator());
        mAndyTabView.startAnimation(showAnimation);

        TranslateAnimation dismissAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        dismissAnimation.setDuration(ANIMATION_DURATION);
        dismissAnimation.setInterpolator(new LinearInterpolator());
        mWebViewTitleText.startAnimation(dismissAnimation);
    }

    /**
     * Does nothing before initView has found the pager; otherwise it records the flag and passes
     * it to CustomViewPager.
     */
    public void setPagerCanScroll(boolean isCanScroll) {
        if (mCustomViewPager != null) {
            mCanPagerScroll = isCanScroll;
            mCustomViewPager.setCanScroll(isCanScroll);
        }
    }
}
