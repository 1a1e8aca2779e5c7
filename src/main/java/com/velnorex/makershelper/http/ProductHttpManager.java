/*
 * Requests product and SKU details, submits and confirms orders, and loads region lists and
 * sidebar sort lists. Numeric ids become text body parameters and maps are copied entry by entry.
 * Each request then goes through the inherited doRequest with an action and the model class for
 * the answer, and getInstance hands out one shared instance.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.mall.OrderIdModel;
import com.velnorex.makershelper.entity.mall.ProductModel;
import com.velnorex.makershelper.entity.mall.ProductSkuModel;
import com.velnorex.makershelper.entity.mall.SortModel;
import com.velnorex.makershelper.entity.mall.UserConfirmOrders;
import com.velnorex.makershelper.entity.province.ProvinceModel;

import java.util.Map;
import java.util.Set;

public class ProductHttpManager extends BaseHttpManager
{
    private static ProductHttpManager sManager;

    private ProductHttpManager()
    {

    }

    /**
     * Creates the instance lazily on the first call and returns that same one from then on.
     */
    public static ProductHttpManager getInstance()
    {
        if(sManager == null)
        {
            sManager = new ProductHttpManager();
        }
        return sManager;
    }


	public void getProductInfo(int proId, OnRequestLinstener<ProductModel> listener){
		RequestParams params = new RequestParams();
		// Concatenating with an empty string turns the int into its decimal text, for example 37
		// becomes "37".
		params.addBodyParameter("proId", "" + proId);
		doRequest(HttpAction.PRODUCTINFO, params, listener, ProductModel.class, false);
	}

	public void getProductSkuInfo(int proSkuId, String regionCode, OnRequestLinstener<ProductSkuModel> listener){
		RequestParams params = new RequestParams();
		params.addBodyParameter("proSkuId", "" + proSkuId);
		// regionCode is posted exactly as given, next to the SKU id.
		params.addBodyParameter("regionCode", regionCode);
		doRequest(HttpAction.PRODUCTSKUINFO, params, listener, ProductSkuModel.class, false);
	}

	/**
	 * An empty map submits with no body parameters; a null map throws NullPointerException at
	 * keySet.
	 */
	public void submitOrders(Map<String, String> maps, OnRequestLinstener<OrderIdModel> listener){
		RequestParams params = new RequestParams();	
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}		
		doRequest(HttpAction.SUBMITORDER, params, listener, OrderIdModel.class, false);
	}

	public void getUserOrdersInfo(Map<String, String> maps, OnRequestLinstener<UserConfirmOrders> listener){
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
        for(String mapKey:set)
        {
            params.addBodyParameter(mapKey, maps.get(mapKey));
        }
		doRequest(HttpAction.ORDERINFO, params, listener, UserConfirmOrders.class, false);
	}	

	public void getRegionList(int parentId, OnRequestLinstener<ProvinceModel.RegionList> listener){
		RequestParams params = new RequestParams();
		// A value of -1 leaves parentId out, so the request carries no parameters at all. Any
		// other value, including 0, is sent; for example 5 becomes "5".
		if (parentId != -1) {
			params.addBodyParameter("parentId", "" + parentId);
		}		
		// getRegionList and getSortList are the only two calls here that pass true as the last
		// argument.
		doRequest(HttpAction.GETPROVINCES, params, listener, ProvinceModel.RegionList.class, true);
	}

	public void getSortList(Map<String, String> maps, OnRequestLinstener<SortModel.SortList> listener){
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		doRequest("shop/sidebar", params, listener, SortModel.SortList.class, true);
	}
}
