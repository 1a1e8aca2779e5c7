/*
 * Wraps the activity-related server calls: types, notes, cover templates, create or update,
 * praise, comments and replies, list and search queries, detail, organizers, sign-in list, free
 * sign-up, tickets and QR scans, following users, reports, news, collections, other users' info,
 * videos and cancelling. Every method copies the caller's map into body parameters one entry at a
 * time. It then calls the inherited doRequest with a target, the listener, and either the reply
 * class or null when the listener is typed Object. Keys and values come entirely from the caller;
 * nothing is added or checked here. The last doRequest argument is true for six methods and false
 * for the rest.
 */
package com.velnorex.makershelper.http;

import com.lidroid.xutils.http.RequestParams;
import com.velnorex.makershelper.entity.active.ActiveOrganizersModel;
import com.velnorex.makershelper.entity.active.ActivePublishOrSaveModel;
import com.velnorex.makershelper.entity.active.ActiveResultModel;
import com.velnorex.makershelper.entity.active.ActiveSiginModel;
import com.velnorex.makershelper.entity.active.ActiveTypeModels;
import com.velnorex.makershelper.entity.active.ActivityDetailInfoModel;
import com.velnorex.makershelper.entity.active.CommentListModel;
import com.velnorex.makershelper.entity.active.EditActiveInfoModel;
import com.velnorex.makershelper.entity.active.InstructionsModel;
import com.velnorex.makershelper.entity.active.ScanBackModel;
import com.velnorex.makershelper.entity.active.TempletModel;
import com.velnorex.makershelper.entity.active.TicketModel;
import com.velnorex.makershelper.entity.attention.MTMyAttentionModel;
import com.velnorex.makershelper.entity.collect.MTCollectResultModel;
import com.velnorex.makershelper.entity.informate.MTNewsResultModel;
import com.velnorex.makershelper.entity.mall.Dictionary;
import com.velnorex.makershelper.entity.mycenter.MyTicketModel;
import com.velnorex.makershelper.entity.mycenter.OtherUserInfoModel;
import com.velnorex.makershelper.entity.video.MTVideoResult;

import java.util.Map;
import java.util.Set;

/**
 * 活动逻辑
 *
 */
public class ActiveHttpManager extends BaseHttpManager {
	/**
	 * Shared instance; it stays null until getInstance runs for the first time.
	 */
	private static ActiveHttpManager sManager;

	private ActiveHttpManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor makes this the only way to get one.
	 */
	public static ActiveHttpManager getInstance() {
		if (sManager == null) {
			sManager = new ActiveHttpManager();
		}
		return sManager;
	}

	/**
	 * 获取活动类型
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 *            监听器
	 */
	public void getActiveType(Map<String, String> maps, OnRequestLinstener<ActiveTypeModels.ActiveTypes> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		// Each entry becomes one body parameter, in the map's iteration order. With an empty map
		// the request goes out with no body parameters, while a null map throws
		// NullPointerException at keySet before doRequest is reached.
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The reply is parsed into the nested ActiveTypes class, not ActiveTypeModels itself. The
		// last argument is true here, as it is for getInstructions, getTemplets, getOrganizerList,
		// applyFreeActive and getTipOffTypes.
		doRequest(HttpAction.ACTIVETYPE, params, listener, ActiveTypeModels.ActiveTypes.class, true);
	}

	/**
	 * 获取活动注意事项列表
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 *            监听器
	 */
	public void getInstructions(Map<String, String> maps, OnRequestLinstener<InstructionsModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Passes true as the last argument, like getActiveType.
		doRequest(HttpAction.INSTRUCTIONS, params, listener, InstructionsModel.class, true);
	}

	/**
	 * 获取活动模板列表
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 *            监听器
	 */
	public void getTemplets(Map<String, String> maps, OnRequestLinstener<TempletModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Templates are requested through the COVERTEMPLE action, again with true as the last
		// argument.
		doRequest(HttpAction.COVERTEMPLE, params, listener, TempletModel.class, true);
	}

	/**
	 * 保存或者发布活动
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 *            监听器
	 */
	public void saveOrPulishActive(Map<String, String> maps, OnRequestLinstener<ActivePublishOrSaveModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// One action serves both saving and publishing. Nothing in this method tells the two
		// apart, so the difference can only come from the keys the caller puts in the map.
		doRequest(HttpAction.CREATEORUPDATEACTIVE, params, listener, ActivePublishOrSaveModel.class, false);
	}

	/**
	 * 点赞该文章
	 * 
	 * @param maps
	 *            点赞文章的Id
	 * @param listener
	 */
	public void savePraiseActive(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// null result class to match the Object-typed listener.
		doRequest(HttpAction.PraiseCreatePraise, params, listener, null, false);
	}

	/**
	 * 获取该文章的评论列表
	 * 
	 * @param maps
	 *            参数
	 * @param listener
	 */
	public void getCommList(Map<String, String> maps, OnRequestLinstener<CommentListModel.CommentList> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The list is parsed into CommentListModel.CommentList, while getCommDetailList uses
		// CommentList2 from the same model; changing one nested class does not affect the other.
		doRequest(HttpAction.COMMLIST, params, listener, CommentListModel.CommentList.class, false);
	}

	/**
	 * 活动列表
	 * 
	 * @param maps
	 *            参数
	 * @param listener
	 */
	public void getActiveList(Map<String, String> maps, OnRequestLinstener<ActiveResultModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// getActiveList, myActiveList, hisActiveList and searchActieList all parse into
		// ActiveResultModel and differ only in the action. A change to that model therefore
		// reaches all four.
		doRequest(HttpAction.ActivityActivityList, params, listener, ActiveResultModel.class, false);
	}

	/**
	 * 我的活动列表
	 * 
	 * @param maps
	 *            参数
	 * @param listener
	 */
	public void myActiveList(Map<String, String> maps, OnRequestLinstener<ActiveResultModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Same reply type as getActiveList, sent to the ActivityMyActivity action.
		doRequest(HttpAction.ActivityMyActivity, params, listener, ActiveResultModel.class, false);
	}

	/**
	 * TA报的活动
	 * 
	 * @param maps
	 *            请求需要的数据
	 * @param listener
	 *            监听器
	 */
	public void hisActiveList(Map<String, String> maps, OnRequestLinstener<ActiveResultModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Same reply type as getActiveList, sent to the HISACTIVITY action.
		doRequest(HttpAction.HISACTIVITY, params, listener, ActiveResultModel.class, false);
	}

	/**
	 * 搜索活动
	 * 
	 * @param maps
	 *            参数
	 * @param listener
	 */
	public void searchActieList(Map<String, String> maps, OnRequestLinstener<ActiveResultModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Search sends the caller's criteria unchanged to ActivitySearchActivity and shares
		// ActiveResultModel with the other list calls.
		doRequest(HttpAction.ActivitySearchActivity, params, listener, ActiveResultModel.class, false);
	}

	/**
	 * 发布评论
	 * 
	 * @param maps
	 *            参数
	 * @param listener
	 */
	public void sendComm(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// A new comment goes to ADDCOMM, while replyComm targets REPLYCOMM. Both pass a null
		// result class.
		doRequest(HttpAction.ADDCOMM, params, listener, null, false);
	}

	/**
	 * 获取活动信息
	 * 
	 * @param maps
	 * @param listener
	 */
	public void getActiveInfo(Map<String, String> maps, OnRequestLinstener<ActivityDetailInfoModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Detail replies parse into ActivityDetailInfoModel, a type separate from the list model
		// used by getActiveList.
		doRequest(HttpAction.ActivityActivityDetailInfo, params, listener, ActivityDetailInfoModel.class, false);
	}

	/**
	 * 获取评论详情列表
	 * 
	 * @param listener
	 */
	public void getCommDetailList(Map<String, String> maps, OnRequestLinstener<CommentListModel.CommentList2> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Detail comments use the CommentList2 nested class, not the CommentList used by
		// getCommList.
		doRequest(HttpAction.COMMDETAIL, params, listener, CommentListModel.CommentList2.class, false);
	}

	/**
	 * 获取活动主办方列表
	 * 
	 * @param maps
	 *            请求数据
	 * @param listener
	 */
	public void getOrganizerList(Map<String, String> maps, OnRequestLinstener<ActiveOrganizersModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Organizer lists are requested with true as the last argument.
		doRequest(HttpAction.ActivityOrganizerList, params, listener, ActiveOrganizersModel.class, true);
	}

	/**
	 * 请求签到列表
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 */
	public void getSiginList(Map<String, String> maps, OnRequestLinstener<ActiveSiginModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The sign-in list is fetched through the ActivityParticipantList action and parsed into
		// ActiveSiginModel.
		doRequest(HttpAction.ActivityParticipantList, params, listener, ActiveSiginModel.class, false);
	}

	/**
	 * 请求免费报名
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 */
	public void applyFreeActive(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Free sign-up is the only Object-listener call in this class passed true as the last
		// argument. The other calls with an Object listener all pass false.
		doRequest(HttpAction.ActivityFreeApply, params, listener, null, true);
	}

	/**
	 * 获取票信息
	 * 
	 * @param maps
	 *            参与活动Id
	 * @param listener
	 */
	public void getTicketInfo(Map<String, String> maps, OnRequestLinstener<TicketModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Ticket details are fetched through ActivityLookTicket and parsed into TicketModel.
		doRequest(HttpAction.ActivityLookTicket, params, listener, TicketModel.class, false);
	}

	/**
	 * 扫码查票
	 * 
	 * @param maps
	 *            扫码编号
	 * @param listener
	 */
	public void getScanQrCode(Map<String, String> maps, OnRequestLinstener<ScanBackModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// This call only looks up the scanned code and returns ScanBackModel. Confirming the scan
		// is a separate request made through applyScan.
		doRequest(HttpAction.ActivityScanTicket, params, listener, ScanBackModel.class, false);
	}

	/**
	 * 扫码之后，确认扫码
	 * 
	 * @param maps
	 *            请求查找数据
	 * @param listener
	 *            监听器
	 */
	public void applyScan(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The confirming request goes to ActivitySureTicket and, with an Object listener, passes a
		// null result class.
		doRequest(HttpAction.ActivitySureTicket, params, listener, null, false);
	}

	/**
	 * 关注用户
	 * 
	 * @param maps
	 *            需要数据
	 * @param listener
	 *            监听器
	 */
	public void attentionUser(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Following and unfollowing use two separate actions, AttentionCreate and ATTENTIONDELETE,
		// with the same map-to-body copying.
		doRequest(HttpAction.AttentionCreate, params, listener, null, false);
	}

	/**
	 * 取消关注
	 * 
	 * @param maps
	 *            需要的数据
	 * @param listener
	 *            监听器
	 */
	public void removeAttention(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Unfollowing is the counterpart of attentionUser and also passes a null result class.
		doRequest(HttpAction.ATTENTIONDELETE, params, listener, null, false);
	}

	/**
	 * 获取关注列表
	 * 
	 * @param maps
	 *            需要数据
	 * @param listener
	 *            监听器
	 */
	public void getAttentionForMe(Map<String, String> maps, OnRequestLinstener<MTMyAttentionModel.AttentionList> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The following list is parsed into the nested AttentionList class of MTMyAttentionModel.
		doRequest(HttpAction.ATTENTIONFORME, params, listener, MTMyAttentionModel.AttentionList.class, false);
	}

	/**
	 * 获取票列表
	 * 
	 * @param maps
	 *            请求数据
	 * @param listener
	 *            监听器
	 */
	public void getMyTicketList(Map<String, String> maps, OnRequestLinstener<MyTicketModel.TicketModelList> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The caller's tickets are parsed into the nested TicketModelList class, not TicketModel
		// as in getTicketInfo.
		doRequest(HttpAction.MYTICKETLIST, params, listener, MyTicketModel.TicketModelList.class, false);
	}

	/**
	 * 回复评论 或者调用于评论
	 * 
	 * @param maps
	 *            数据
	 * @param listener
	 *            监听器
	 */
	public void replyComm(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Replies go to REPLYCOMM with a null result class, the same as sendComm does for ADDCOMM.
		doRequest(HttpAction.REPLYCOMM, params, listener, null, false);
	}

	/**
	 * 获取举报字典
	 * 
	 * @param maps
	 *            数据
	 * @param listener
	 *            监听器
	 */
	public void getTipOffTypes(Map<String, String> maps, OnRequestLinstener<Dictionary.DictionaryList> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Report categories are parsed into the nested DictionaryList class and requested with
		// true as the last argument.
		doRequest(HttpAction.TIPOFFTYPES, params, listener, Dictionary.DictionaryList.class, true);
	}

	/**
	 * 举报活动
	 * 
	 * @param maps
	 *            数据
	 * @param listener
	 *            监听器
	 */
	public void subTipOff(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Submitting a report sends the caller's map to SUBTIPOFF and passes a null result class.
		doRequest(HttpAction.SUBTIPOFF, params, listener, null, false);
	}

	/**
	 * 获取编辑的活动信息
	 * 
	 * @param maps
	 *            数据
	 * @param listener
	 *            监听器
	 */
	public void editActiveInfo(Map<String, String> maps, OnRequestLinstener<EditActiveInfoModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Editable activity data is parsed into EditActiveInfoModel, which is not the
		// ActivityDetailInfoModel used by getActiveInfo.
		doRequest(HttpAction.EDITACTIVEINFO, params, listener, EditActiveInfoModel.class, false);
	}

	/**
	 * 资讯列表
	 * 
	 * @param maps
	 * @param listener
	 */
	public void newsList(Map<String, String> maps, OnRequestLinstener<MTNewsResultModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The news list is parsed into MTNewsResultModel through the NewsNewsList action.
		doRequest(HttpAction.NewsNewsList, params, listener, MTNewsResultModel.class, false);
	}

	/**
	 * 查询收藏列表
	 * 
	 * @param maps
	 * @param listener
	 */
	public void collectList(Map<String, String> maps, OnRequestLinstener<MTCollectResultModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Collections are queried through CollectFindCollect and parsed into MTCollectResultModel.
		doRequest(HttpAction.CollectFindCollect, params, listener, MTCollectResultModel.class, false);
	}

	/**
	 * 他人的个人信息
	 * 
	 * @param maps
	 * @param listener
	 */
	public void getOtherInfo(Map<String, String> maps, OnRequestLinstener<OtherUserInfoModel> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Another user's profile is parsed into OtherUserInfoModel through the HISINFO action.
		doRequest(HttpAction.HISINFO, params, listener, OtherUserInfoModel.class, false);
	}

	/**
	 * 获取视频列表
	 * 
	 * @param maps
	 * @param listener
	 */
	public void getVideoList(Map<String, String> maps, OnRequestLinstener<MTVideoResult> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// The path is a literal string, not an HttpAction constant, so it has to be edited here if
		// the endpoint changes.
		doRequest("video/search", params, listener, MTVideoResult.class, false);
	}

	/**
	 * 取消或者删除活动
	 *
	 * @param listener 监听器
	 */
	public void removeAct(Map<String, String> maps, OnRequestLinstener<Object> listener) {
		RequestParams params = new RequestParams();
		Set<String> set = maps.keySet();
		for (String mapKey : set) {
			params.addBodyParameter(mapKey, maps.get(mapKey));
		}
		// Also a literal path. A null result class goes with the Object listener, and the same
		// action covers both cancelling and deleting, chosen only by the map's contents.
		doRequest("activity/cancel", params, listener, null, false);
	}

}
