/*
 * Shows one product's detail page. When the view is created it reads the product id and an
 * optional SKU id from the host activity's intent and fetches the product over HTTP. The response
 * fills the title, service icons, image carousel and "like" grid, then chains a second request for
 * the SKU's price and spec text. Results are passed back to the ProductDetailActivity host, which
 * in turn sends spec and region changes through the Handler registered in onAttach; each change
 * triggers a fresh SKU fetch. Over-scrolling swaps between the main scroll view and a second one
 * holding a WebView with the long description, using slide animations.
 */
package com.velnorex.makershelper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.mall.ProductDetailActivity;
import com.velnorex.makershelper.activity.mall.ProductDetailActivity;
import com.velnorex.makershelper.activity.mall.WebViewActivity;
import com.velnorex.makershelper.adapter.mall.LikeGridAdapter;
import com.velnorex.makershelper.adapter.mall.VpAdapter;
import com.velnorex.makershelper.entity.mall.ProductLikeModel;
import com.velnorex.makershelper.entity.mall.ProductModel;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.SkuAttr;
import com.velnorex.makershelper.entity.mall.SkuAttrValue;
import com.velnorex.makershelper.http.BaseHttpManager;
import com.velnorex.makershelper.http.Constant;
import com.velnorex.makershelper.http.ProductHttpManager;
import com.velnorex.makershelper.utils.Utils;
import com.velnorex.makershelper.widget.CustomToast;
import com.velnorex.makershelper.widget.ReboundScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 商品详情
 */
public class ProductDetailFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final int DURATION_ANIMATION = 200;//动画消耗时间

    /**
     * Message codes the host posts to mHandler: MSG_GET_SKU carries the new SKU id in arg1, and
     * MSG_UPDATE_REGION carries optional region text in obj.
     */
    public static final int MSG_GET_SKU = 1;
    public static final int MSG_UPDATE_REGION = 2;

    /**
     * Sentinel meaning no SKU chosen yet; mSkuId starts at this value, so loadProductData can tell
     * whether the intent already supplied one.
     */
    private static final int INVALID_SKU_ID = -1;

    private ReboundScrollView mScrollView;
    private ReboundScrollView mWebScrollView;

    private WebView mWebView;

    private RelativeLayout mSpecLayout;
    private RelativeLayout mParameterLayout;
    private RelativeLayout mPackListLayout;
    private RelativeLayout mDeliveryLayout;

    private ImageView mToTopBtn;
    private GridView mLikeGridView;

    private TextView mOrignPriceView;
    private TextView mNameView;
    private TextView mDescView;
    private TextView mSupplyTextView;
    private TextView mPriceView;
    private TextView mSpecView;
    private TextView mDeliveryView;

    private ImageView mServiceImage1;
    private ImageView mServiceImage2;
    private ImageView mServiceImage3;

    private LinearLayout mMoreBtn;
    private LinearLayout ll_points;//产品轮播小红点

    /**
     * Read from the intent's "id" extra and used both for the product request and for the
     * description page URL.
     */
    private int mProId;
    /**
     * Current SKU, used for every SKU request and for the parameter and packing-list page URLs, so
     * those pages follow the latest spec choice.
     */
    private int mSkuId = INVALID_SKU_ID;

    //是否正在显示webview
    private boolean mIsWebViewShown;

    /**
     * Attribute definitions from the product; loadProductSkuData looks up attribute names and
     * values here, so it must be set before the first SKU response, which the chained call in
     * loadProductData ensures.
     */
    private List<SkuAttr> mSkuAttrList;
    /**
     * Backs the recommendation grid; the grid's click handler indexes this same list by position.
     */
    private List<ProductLikeModel> mProductLikeList;
    /**
     * Kept so loadProductSkuData can copy the product name onto each SKU model.
     */
    private ProductModel mProduct;
    private ProductSkuModel mProductSku;

    //产品大图轮播
    private List<FrameLayout> views;
    private ViewPager vp_vpager;

    /**
     * Host activity; the cast in onAttach means this fragment can only be attached to a
     * ProductDetailActivity, otherwise it throws ClassCastException.
     */
    private ProductDetailActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (ProductDetailActivity) activity;
        // mHandler is a field initialised at construction, so it is already non-null when handed
        // to the host here.
        mActivity.setHandler(mHandler);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);

        Intent intent = getActivity().getIntent();
        // Falls back to product id 1 when the intent has no "id" extra.
        mProId = intent.getIntExtra("id", 1);
        LogUtils.i("mProId: " + mProId);
        mSkuId = intent.getIntExtra("skuid", INVALID_SKU_ID);

        // initView must run before initEvent, because listeners are attached to the views it looks
        // up; initWebView relies on mProId having been read above.
        initView(view);
        initEvent();
        getProductInfo(mProId);
        initWebView();
        return view;
    }

    private void initView(View view) {
        ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
        vp_vpager = (ViewPager) view.findViewById(R.id.vp_vpager);

        mScrollView = (ReboundScrollView) view.findViewById(R.id.scrollview);
        mWebScrollView = (ReboundScrollView) view.findViewById(R.id.scrollview_web);
        mWebView = (WebView) view.findViewById(R.id.webview_buttom_detail);

        mSpecLayout = (RelativeLayout) view.findViewById(R.id.spec_layout);
        mToTopBtn = (ImageView) view.findViewById(R.id.to_top);
        mOrignPriceView = (TextView) view.findViewById(R.id.orign_price);
        // Draws the original price with a strike-through so it reads as the pre-discount price.
        mOrignPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mNameView = (TextView) view.findViewById(R.id.product_title);
        mDescView = (TextView) view.findViewById(R.id.product_desc);
        mSupplyTextView = (TextView) view.findViewById(R.id.supply_text);
        mPriceView = (TextView) view.findViewById(R.id.price);
        mSpecView = (TextView) view.findViewById(R.id.spec_text);
        mDeliveryView = (TextView) view.findViewById(R.id.delivery_text);
        mParameterLayout = (RelativeLayout) view.findViewById(R.id.parameter_layout);
        mPackListLayout = (RelativeLayout) view.findViewById(R.id.packing_list_layout);
        mDeliveryLayout = (RelativeLayout) view.findViewById(R.id.delivery_layout);
        mLikeGridView = (GridView) view.findViewById(R.id.like_grid);
        mServiceImage1 = (ImageView) view.findViewById(R.id.service_1);
        mServiceImage2 = (ImageView) view.findViewById(R.id.service_2);
        mServiceImage3 = (ImageView) view.findViewById(R.id.service_3);

        mMoreBtn = (LinearLayout) view.findViewById(R.id.more_btn);
    }

    /**
     * 加载商品数据
     * @param product
     */
    private void loadProductData(ProductModel product) {
        // A null product is ignored and leaves the page unfilled.
        if(product != null) {
            mProduct = product;

            // An SKU id passed in the intent wins; only when none was given is the product's
            // default SKU used.
            if(mSkuId == INVALID_SKU_ID) {
                mSkuId = product.getSkuId();
            }

            mNameView.setText(product.getProName());
            mDescView.setText(product.getProSummary());
            mSupplyTextView.setText(product.getProFromValue());

            mProductLikeList = product.getProductLikeList();

            mSkuAttrList = product.getSkuAttrList();

            loadServiceImage(product.getServiceImages());

            //保存商品数据
            mActivity.setProductMode(product);

            //获取商品的规格信息
            getProductSkuInfo(mSkuId, true);

            product.getProductLikeList();

            // The grid adapter and the item click handler share mProductLikeList, so positions
            // line up.
            mLikeGridView.setAdapter(new LikeGridAdapter(getActivity(), mProductLikeList));

            // One inflated page frame and one indicator dot are built per image URL; for example,
            // 3 images give 3 frames and 3 dots, each dot with the same left margin.
            views = new ArrayList<>();

            for (String s : product.getProImages()) {
                FrameLayout fLayout = (FrameLayout) View.inflate(getActivity(), R.layout.product_detail_pager_item, null);
                views.add(fLayout);
                ImageView view = new ImageView(getActivity());
                view.setImageResource(R.drawable.icon_round_un);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_10);
                view.setLayoutParams(lp);
                ll_points.addView(view);
            }

            //先显示第一个轮播图
            if (ll_points.getChildCount() > 0) {
                ll_points.getChildAt(0).setBackgroundResource(R.drawable.icon_round_sel);
            }
            vp_vpager.setCurrentItem(0);
            vp_vpager.setOnPageChangeListener(this);

            // The adapter receives both the URL list and the prepared frames, so it can place each
            // image in its own frame.
            vp_vpager.setAdapter(new VpAdapter(product.getProImages(),views,getActivity()));
        }
    }

    /**
     * Shows at most three service icons in three fixed ImageViews, making each visible only when
     * it has a URL. For example, 5 URLs show the first 3, and 2 URLs leave the third view at its
     * layout visibility.
     */
    private void loadServiceImage(List<String> serviceImageList) {
        if(serviceImageList != null && !serviceImageList.isEmpty()) {
            int size = serviceImageList.size();
            if(size > 3) {
                size =3 ;
            }

            for(int i = 0; i < size; i++) {
                String url = serviceImageList.get(i);
                if(i == 0) {
                    mServiceImage1.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(url).into(mServiceImage1);
                } else if (i == 1) {
                    mServiceImage2.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(url).into(mServiceImage2);
                }else if (i == 2) {
                    mServiceImage3.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(url).into(mServiceImage3);
                }
            }

        }
    }

    /**
     * 加载商品详情
     * @param sku
     * @param isInit 是否初始化
     */
    private void loadProductSkuData(ProductSkuModel sku, boolean isInit) {
        // A null SKU is ignored, so price and spec text keep their previous values.
        if(sku != null) {
            // Both prices go through the R.string.price format resource.
            mPriceView.setText(getString(R.string.price, sku.getPrice()));
            mOrignPriceView.setText(getString(R.string.price, sku.getOriginPrice()));

            // Map keys are attribute-name ids held as strings, and the values are attribute-value
            // ids. Each pair is resolved through mSkuAttrList. For example, "3"→12, where
            // attribute 3 is "Color" and value 12 is "Red", appends "Color：Red  " to fullString
            // and "Red  " to sb. Pairs appear in the map's iteration order.
            Map<String, Integer> attrValueMap = sku.getAttrValueMap();
            StringBuilder sb = new StringBuilder();
            StringBuilder fullString = new StringBuilder();
            if(attrValueMap != null) {
                Set<String> keys = attrValueMap.keySet();
                for(String key : keys) {
                    // Integer.valueOf throws NumberFormatException if a key is not numeric.
                    int attrNameId = Integer.valueOf(key).intValue();
                    int attrValueId = attrValueMap.get(key);

                    // If no attribute matches, nothing is appended for the pair; if the attribute
                    // matches but no value does, only the name and colon are added to fullString.
                    for(SkuAttr attr : mSkuAttrList) {
                        if(attrNameId == attr.getSkuAttrId()) {
                            fullString.append(attr.getSkuAttrName()).append("：");
                            List<SkuAttrValue> skuAttrValueList = attr.getSkuAttrValueList();

                            for(SkuAttrValue skuAttrValue : skuAttrValueList) {
                                if(attrValueId == skuAttrValue.getSkuAttrValueId()) {
                                    fullString.append(skuAttrValue.getSkuAttrValue()).append("  ");
                                    sb.append(skuAttrValue.getSkuAttrValue()).append("  ");
                                }
                            }
                        }
                    }
                }

                String s = sb.toString();
                mSpecView.setText(s);
                // Short and full spec strings, product name, current SKU id and the host's region
                // code are stored on the model before it is handed to the host; this happens only
                // when the attribute map exists.
                sku.setSelectedSpecString(s);
                sku.setSelectedSpecFullString(fullString.toString());
                sku.setProductName(mProduct.getProName());
                sku.setId(mSkuId);
                sku.setRegionCode(mActivity.getRegionCode());
            }

            //保存商品SKU数据
            mActivity.setSkuModel(sku, isInit);
        }
    }

    /**
     * Configures zoom, wide viewport and no caching, so the description is always fetched fresh.
     * The URL is built from Constant.BASE_URL and mProId and loaded with the base fragment's
     * headers.
     */
    private void initWebView() {
        mWebView.setFocusable(false);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String weburl = Constant.BASE_URL + "html/shop/proDetail?proId=" + mProId;
        LogUtils.i("weburl: " + weburl);
        mWebView.loadUrl(weburl, getHeaders());
    }

    private void initEvent() {
        mSpecLayout.setOnClickListener(this);
        mToTopBtn.setOnClickListener(this);
        mParameterLayout.setOnClickListener(this);
        mPackListLayout.setOnClickListener(this);
        mDeliveryLayout.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);

        // Pulling past the bottom of the main content opens the description panel.
        mScrollView.setOnOverScrollListener(new ReboundScrollView.OnOverScrollListener() {
            @Override
            public void onOverScrollUp(View overScrollView) {
                showWebView();
            }

            @Override
            public void onOverScrollDown(View overScrollView) {

            }
        });

        // The to-top button is hidden while the main content is at its top and shown once it has
        // moved away.
        mScrollView.setmOnMoveListener(new ReboundScrollView.OnMoveListener() {

            @Override
            public void onMoveTopChanged(boolean mIsTop) {
                if(mIsTop) {
                    mToTopBtn.setVisibility(View.GONE);
                } else {
                    mToTopBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pulling down past the top of the description panel returns to the main content.
        mWebScrollView.setOnOverScrollListener(new ReboundScrollView.OnOverScrollListener() {
            @Override
            public void onOverScrollUp(View overScrollView) {

            }

            @Override
            public void onOverScrollDown(View overScrollView) {
                hideWebView();
            }
        });

        // Opens another ProductDetailActivity for the chosen product, passing its id under "id",
        // the key onCreateView reads.
        mLikeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductLikeModel likeModel = mProductLikeList.get(position);
                int proId = likeModel.getProId();

                Bundle bundle = new Bundle();
                bundle.putInt("id", proId);
                gotoActivity(ProductDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Spec and delivery rows toggle selection panels owned by the host. The parameter and packing
     * rows open WebViewActivity pages keyed by the current mSkuId, and the more button opens the
     * description panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.spec_layout:
                Log.e("hcc","spec_layout-spec_layoutspec_layoutspec_layoutspec_layout->>");
                mActivity.toggleSelectSpecLayout();
                break;

            case R.id.delivery_layout:
                Log.e("hcc","delivery_layout-delivery_layoutdelivery_layoutdelivery_layout->>");
                mActivity.toggleSelectRegionLayout();
                break;

            case R.id.parameter_layout:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // "titleBar=1" is appended as a query parameter to both WebViewActivity pages.
                intent.putExtra("url", Constant.BASE_URL + "html/shop/proSize?proSkuId=" + mSkuId + "&titleBar=1");
                intent.putExtra("title", getString(R.string.spec_parameter));
                startActivity(intent);
                break;

            case R.id.packing_list_layout:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", Constant.BASE_URL + "html/shop/proList?proSkuId=" + mSkuId + "&titleBar=1");
                intent.putExtra("title", getString(R.string.product_packing_list));
                startActivity(intent);
                break;

            case R.id.more_btn:
                showWebView();
                break;

            case R.id.to_top:
                Log.e("hcc","mIsWebViewShown-->>" + mIsWebViewShown);
                // The to-top button works from either panel: it first closes the description if
                // open, then resets the main scroll to 0 and hides itself.
                if(mIsWebViewShown) {
                    hideWebView();
                }
                mScrollView.setScrollY(0);
                mToTopBtn.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * The description panel slides in from one full height below (Y 1.0→0) while the main content
     * slides up out of view (Y 0→-1), both over DURATION_ANIMATION ms. The host's pager swiping
     * and tabs are switched off until hideWebView restores them.
     */
    private void showWebView() {
        mWebScrollView.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);

        //向上
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(DURATION_ANIMATION);
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mWebScrollView.startAnimation(showAnimation);

        //向上
        TranslateAnimation dismissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        dismissAnimation.setDuration(DURATION_ANIMATION);
        dismissAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScrollView.startAnimation(dismissAnimation);

        mActivity.setPagerCanScroll(false);
        mActivity.hideTab();

        mIsWebViewShown = true;
    }

    /**
     * Reverses showWebView: the main content slides down from one height above (Y -1→0), the
     * description slides down out of view (Y 0→1), and the host pager and tabs are re-enabled.
     */
    private void hideWebView() {
        mWebScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);

        //向下
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(DURATION_ANIMATION);
        showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScrollView.startAnimation(showAnimation);

        //向下
        TranslateAnimation dismissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        dismissAnimation.setDuration(DURATION_ANIMATION);
        dismissAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mWebScrollView.startAnimation(dismissAnimation);

        mActivity.setPagerCanScroll(true);
        mActivity.showTab();

        mIsWebViewShown = false;
    }

    /**
     * 获得商品信息
     * @param proId
     */
    private void getProductInfo(int proId) {
        if(!Utils.netWorkAvaiable(getActivity())) {
            CustomToast.makeText(getActivity(), getString(R.string.null_network));
        } else {
            ProductHttpManager.getInstance().getProductInfo(proId, new BaseHttpManager.OnRequestLinstener<ProductModel>() {
                @Override
                public void onRequestFail(String msg) {
                    if (getActivity() == null) return;
                    CustomToast.makeText(getActivity(), msg);
                }

                @Override
                public void onRequestSuccess(ProductModel data) {
                    if (getActivity() == null) return;
                    if(data != null) {
                        LogUtils.i("ProductModel---=----"+data);
                        loadProductData(data);
                    }
                }
            });
        }
    }

    /**
     * 加载SKU信息
     *
     * @param skuId
     * @param isInit
     */
    private void getProductSkuInfo(int skuId, final boolean isInit) {
        ProductHttpManager.getInstance().getProductSkuInfo(skuId, mActivity.getRegionCode(), new BaseHttpManager.OnRequestLinstener<ProductSkuModel>() {
            @Override
            public void onRequestFail(String msg) {
                if (getActivity() == null) return;
                CustomToast.makeText(getActivity(), msg);
            }

            @Override
            public void onRequestSuccess(ProductSkuModel data) {
                if (getActivity() == null) return;
                if(data != null) {
                    LogUtils.i("ProductModel---=----"+data);
                    loadProductSkuData(data, isInit);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    //管理轮播图小红点变化
    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dots in step with the pager: the dot at the selected position gets
        // the selected drawable and the others are reset.
        for (int i = 0; i < ll_points.getChildCount(); i++) {
            if (position == i) {
                ll_points.getChildAt(i).setBackgroundResource(R.drawable.icon_round_sel);
            } else if (position == views.size()){
                vp_vpager.setCurrentItem(0);
            }else {
                ll_points.getChildAt(i).setBackgroundResource(R.drawable.icon_round_un);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Handler for spec and region changes posted by the host. Both cases refetch the SKU with
     * isInit false, so the host treats the result as an update rather than the first load.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //选择的规格发生变化
                case MSG_GET_SKU:
                    mSkuId = msg.arg1;
                    getProductSkuInfo(mSkuId, false);
                    break;
                //选择的收货地址发生变化
                case MSG_UPDATE_REGION:
                    // Region text is optional; without it the label stays as it was, but the SKU
                    // is still refetched for the new region.
                    if (msg.obj!=null) {
                        String regionString = msg.obj.toString();
                        mDeliveryView.setText(regionString);
                    }
                    getProductSkuInfo(mSkuId, false);
                    break;
            }
        }
    };
}
