/*
 * Shows a paged list of messages fetched through MessageInfoManager, with an edit mode for
 * selecting and deleting them. onCreate finds the views, sets the listeners and requests the first
 * page. Results arrive through onEventMainThread, filtered by TAG, where each message's read flag
 * is merged from the local MessageDao before the page is added to listMessage. Pull-to-refresh
 * prepends newer messages using a stored sinceId, and scrolling to the bottom appends older ones
 * using maxId. Selection state lives in public static collections (mapDelete, deleList, deleteIDS,
 * deleteMessage) that the delete button and the delete response both read.
 */
package com.jalvivio.enjoywifi.function.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.cache.CacheManager;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.base.dao.impl.MessageDaoImpl;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.PhoneStateUtil;
import com.jalvivio.enjoywifi.util.PromptManager;
import com.jalvivio.enjoywifi.util.SpUtil;
import com.jalvivio.enjoywifi.util.StatiesUtil;
import com.jalvivio.enjoywifi.util.Util;
import com.jalvivio.enjoywifi.view.widget.MessageItemView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pulltorefreshlistview.widget.RefreshableListViewMessage;
import pulltorefreshlistview.widget.extend.PullToRefreshListViewMessage;

/**
 * 消息中心
 */
public class MessageActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in initView and returned by getmInstance; used as the context for toasts and click
     * statistics.
     */
    private static MessageActivity mInstance;
    private Context context;
    public static String TAG = "MessageActivity";
    private PullToRefreshListViewMessage message_list_view;

    /**
     * 保存列表项的选中状态
     */
    public static Map<Integer, Boolean> mapDelete = new HashMap<>();

    /*保存选择的位置*/
    public static int selectPosition;

    /*用来做数据的删除*/
    public static ArrayList<Integer> deleList = new ArrayList<>();

    /*要删除的消息ID*/
    public static List<Long> deleteIDS = new ArrayList<>();

    private ImageView iv_select_all;
    private RelativeLayout rl_edit_delete;
    private TextView tv_right_text;
    private TextView tv_message_none;
    private TextView tv_select_all;
    private RelativeLayout rl_title;
    public static Button bt_delete_message;

    /**
     * While true, a row tap toggles its selection instead of opening the detail screen; static, so
     * finish resets it.
     */
    public static boolean isEidt = false;
    /**
     * Local store of message rows keyed by the id as a string, holding each message's is_click
     * read flag.
     */
    private static MessageDao dao = new MessageDaoImpl();
    /*往后分页，往前处理*/
    private boolean isPullRefresh;

    /**
     * Backing list for the adapter, newest first; static, so initView clears it on each new
     * instance to avoid showing rows twice.
     */
    public static List<Message> listMessage = new ArrayList<>();

    private MessageAdapter adapter;


    /*服务器请求成功了，假如List中再细分处理之后再判断是否是最后一条数据 listLast 有数据采取请求加载更多，否则则不请求*/
    private List<Message> listLast;
    private LinearLayout iv_back_view;

    /*全选默认是不全选 true 没有全选 false 全选*/
    boolean isNotSelect = true;
    /*列表中要删除的*/
    public static List<Message> deleteMessage = new ArrayList<>();

    /*默认消息的ID*/
    public static int DEFAULT_FIRST_MESSAGE = 101;
    /**
     * Ids 101 and 102 mark locally created default messages; they are never used as sinceId, are
     * stepped over when paging, and are deleted locally instead of on the server.
     */
    public static int DEFAULT_SECOND_MESSAGE = 102;


    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static MessageActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_info);
        // initView must come first: initData attaches the adapter to message_list_view, which
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        // Static list and cache are emptied here so data from an earlier visit is not merged with
        // this one.
        mInstance = this;
        listMessage.clear();
        CacheManager.dynamicCache.clear();
        context = getApplicationContext();
        iv_back_view = (LinearLayout) findViewById(R.id.iv_back_view);
        tv_right_text = (TextView) findViewById(R.id.tv_right_text);
        iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        rl_edit_delete = (RelativeLayout) findViewById(R.id.rl_edit_delete);
        bt_delete_message = (Button) findViewById(R.id.bt_delete_message);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_message_none = (TextView) findViewById(R.id.tv_message_none);
        tv_right_text.setText(R.string.en_edit);
        message_list_view = (PullToRefreshListViewMessage) findViewById(R.id.message_list_view);
        // Colours the status bar behind the title bar, sized by the status_bar_height dimension.
        Util.setStatusBarColor(this, rl_title, 2, (int) getApplicationContext().getResources().getDimension(R.dimen.status_bar_height));
        setListerer();
    }

    /**
     * 注册事件监听
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Event bus registration is tied to the visible lifetime: results are only delivered
        // between onResume and onPause.
        AppEventsLogger.activateApp(this);
        SpUtil.putBoolean("isShowed", false);
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        // Redraws rows on return so any change made to listMessage while paused shows; adapter is
        // null only if onCreate failed before initData.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消注册
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }

    /**
     * 监听回调
     */
    public void onEventMainThread(HContext event) {
        // The event bus is shared, so only events tagged with this activity's TAG are handled.
        if (event.tag.equals(TAG)) {
            switch (event.rquest_tag) {
                case GET_MESSAGE_LIST:
                    PromptManager.closeTransParentDialog();
                    // The page is kept in listLast; the scroll listener only asks for another page
                    // while this is non-null.
                    listLast = (List<Message>) event.result;
                    if (listLast != null) {
                        for (Message message : listLast) {
                            // A message already stored locally takes its read flag from the stored
                            // row; an unknown message is inserted so later taps can mark it read.
                            Map<String, Long> map = dao.findById(message.getId() + "");
                            if (map != null) {
                                if (map.get("is_click") == 1) {
                                    message.setIs_click(1);
                                }
                            } else {
                                dao.insertOne(message);
                            }
                        }
                        // Pull-to-refresh results are newer, so they go to the top; paging results
                        // are older and go to the end.
                        if (isPullRefresh) {
                            listMessage.addAll(0, listLast);
                        } else {
                            listMessage.addAll(listLast);
                        }
                    }
                    /*添加默认的消息中心的消息*/
                    if (SpUtil.getSp().getBoolean("message_add", false)) {
                        SpUtil.putBoolean("message_add", false);
                        // On the very first visit the default message is created and stored; on
                        // later visits its text is refreshed from current resources and every
                        // stored default is appended.
                        if (SpUtil.getSp().getBoolean("isFirstAdd", true)) {
                            SpUtil.putBoolean("isFirstAdd", false);
                            initDetaultmessage();
                        } else {
                            String str_mess_first_title = getResources().getString(R.string.message_first_use_title);
                            String str_mess_content = getResources().getString(R.string.message_first_use);
                            MessageInfoManager.updateMessageContent(DEFAULT_FIRST_MESSAGE, str_mess_first_title, str_mess_content);
                            addMessInit();
                        }
                    }
                    /*添加完毕*/
                    setSinceID();
                    messageIsNone();
                    // Shares the same list object with GloableParams.
                    GloableParams.listMessage = listMessage;
                    adapter.notifyDataSetChanged();
                    break;
                case DELETE_ONE_MESSAGE:
                    // An error of 0 means the server deleted the messages.
                    if (event.error == 0) {
                        mapDelete.clear();
                        if (mapDelete != null) {
                            // Success clears cache entries and deletes local rows by deleteIDS,
                            // then removes the selected objects from listMessage.
                            for (int i = 0; i < deleteIDS.size(); i++) {
                                CacheManager.dynamicCache.remove("" + deleteIDS.get(i));
                            }
                            // deleList is only cleared here, never read.
                            deleList.clear();
                            for (long id : deleteIDS) {
                                dao.deleteMessage(id + "");
                            }
                            // Removes the chosen Message objects, including any default messages
                            // still held in deleteMessage.
                            listMessage.removeAll(deleteMessage);
                            deleteIDS.clear();
                            deleteMessage.clear();
                        }
                        // Leaves edit mode and redraws the list.
                        notifyToCommon();
                        PromptManager.showMyToast(getResources().getString(R.string.delete_success_toast), getmInstance());
                    } else {
                        PromptManager.showMyToast(getResources().getString(R.string.delete_failed_toast), getmInstance());
                    }
                    // Runs on both outcomes so the empty-list text matches the list after a
                    // delete.
                    messageIsNone();
                    break;
            }
        }
    }

    /*消息中心没有消息的时候文案通知*/
    private void messageIsNone() {
        /*文案提示没有消息*/
        if (listMessage == null || listMessage.size() == 0) {
            // Shown when no message, real or default, remains.
            tv_message_none.setVisibility(View.VISIBLE);
        } else {
            tv_message_none.setVisibility(View.GONE);
        }
    }

    /*初始化数据*/
    private void initData() {
        // Both branches set message_add to true, so the first list response of every visit adds
        // the default messages.
        if (SpUtil.getSp().getBoolean("isFirstAdd", true)) {
            SpUtil.putBoolean("message_add", true);
        } else {
            SpUtil.putBoolean("message_add", true);
        }
        // The dialog is closed when the GET_MESSAGE_LIST response is handled.
        PromptManager.showTransParentDialog(this);
        // Requests the first page with a maxId of 0.
        getScrolData(0);
        /*显示页面*/
        adapter = new MessageAdapter();
        message_list_view.setAdapter(adapter);
    }

    /*初始化默认的消息*/
    private void initDetaultmessage() {
        // Strings come from resources, so the default message follows the current language.
        String str_mess_first_title = getResources().getString(R.string.message_first_use_title);
        String str_mess_first = getResources().getString(R.string.message_first_use);

        // Built with id 101, the current time and the device IMEI or MAC.
        final Message message1 = new Message(DEFAULT_FIRST_MESSAGE, str_mess_first_title, System.currentTimeMillis(), PhoneStateUtil.getIMEI_OR_MAC(context), 102);
        listMessage.add(message1);
        final MessageDetail messageDetail1 = new MessageDetail(message1.getId(), message1.getTitle(), message1.getCreated_at(), message1.getImei(), message1.getType(), str_mess_first);
        // Cached by its id string and stored through MessageInfoManager, so addMessInit can load
        // it on later visits.
        CacheManager.dynamicCache.put(message1.getId() + "", messageDetail1);
        MessageInfoManager.insertMessage(messageDetail1);
    }

    /*添加默认的消息*/
    private void addMessInit() {
        // Each stored default message is appended after the server messages and cached by its id
        // string.
        List<MessageDetail> listMessDetail = MessageInfoManager.findAll();
        if (listMessDetail != null && listMessDetail.size() > 0) {
            for (MessageDetail detail : listMessDetail) {
                listMessage.add(detail);
                CacheManager.dynamicCache.put(detail.getId() + "", detail);
            }
        }
    }

    /**
     * 服务器请求消息推送
     * start 从多少开始请求
     */
    private void getScrolData(long start) {
        // Paging request: maxId is the id to page back from, count is fixed at 20.
        HContext hContext = new HContext(context, ReqEnum.GET_MESSAGE_LIST, TAG);
        hContext.params.put("tag", "notPullRefresh");
        hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(context));
        hContext.params.put("maxId", start + "");
        hContext.params.put("count", "20");
        MessageInfoManager.getMessageList(hContext);
    }

    /**
     * 刷新加载数据
     */
    private void getRefreshData() {
        // Refreshes sinceId from the current top of the list before reading it back below.
        setSinceID();
        HContext hContext = new HContext(context, ReqEnum.GET_MESSAGE_LIST, TAG);
        hContext.params.put("tag", "pullRefresh");
        hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(context));
        // Empty string when no sinceId has ever been stored.
        hContext.params.put("sinceId", SpUtil.getSp().getString("sinceId", ""));
        hContext.params.put("count", "20");
        MessageInfoManager.getMessageList(hContext);
    }

    /*记录下拉刷新用的sinceId，跳过默认消息*/
    private void setSinceID() {
        // Takes the first real message id among the top three entries; if all three are default
        // messages, the stored sinceId is left unchanged.
        if (listMessage != null && listMessage.size() > 0) {
            int count;
            if (listMessage.size() > 3) {
                count = 3;
            } else {
                count = listMessage.size();
            }
            // Trace for ids [101, 55, 54]: position 0 is skipped as a default; position 1 stores
            // 55 because the stored value is not 101; position 2 sees the stored 55 equal to entry
            // 1's id and keeps it.
            for (int position = 0; position < count; position++) {
                long id = listMessage.get(position).getId();
                if (position == 0) {
                    if (id != DEFAULT_FIRST_MESSAGE && id != DEFAULT_SECOND_MESSAGE) {
                        SpUtil.putString("sinceId", id + "");
                    }
                } else if (position == 1) {
                    if (id != DEFAULT_FIRST_MESSAGE && id != DEFAULT_SECOND_MESSAGE && !SpUtil.getSp().getString("sinceId", "").equals(listMessage.get(0).getId() + "")) {
                        SpUtil.putString("sinceId", id + "");
                    }
                } else if (position == 2) {
                    if (id != DEFAULT_FIRST_MESSAGE && id != DEFAULT_SECOND_MESSAGE && !SpUtil.getSp().getString("sinceId", "").equals(listMessage.get(0).getId() + "") && !SpUtil.getSp().getString("sinceId", "").equals(listMessage.get(1).getId() + "")) {
                        SpUtil.putString("sinceId", id + "");
                    }
                }
            }
        }
    }

    /**
     * 监听器-非常重点
     */
    private void setListerer() {
        // Back and both select-all controls go through onClick below.
        iv_back_view.setOnClickListener(this);
        iv_select_all.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);

        /*下拉刷新事件*/
        message_list_view.setOnUpdateTask(new RefreshableListViewMessage.OnUpdateTask() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void updateUI() {
                // 更新UI（必须在主线程完成）---因为更新后需要等待所以一般写为空
            }

            @Override
            public void updateBackground() {
                // 执行异步任务（耗时操作）
                isPullRefresh = true;
                if (listMessage != null && listMessage.size() > 0 && listMessage.get(0) != null) {
                    getRefreshData();
                }
            }
        });
        /*ListView的点击事件*/
        message_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions are one ahead of listMessage, so position 1 is index 0.
                if (!isEidt) {
                /*local can read*/
                    Message message = MessageActivity.listMessage.get(position - 1);
                    long mess_id = message.getId();
                    // Real messages are marked read in the DAO and flagged in memory only if a row
                    // was updated; default messages are flagged and stored through
                    // MessageInfoManager without that check.
                    if (message.getId() != DEFAULT_FIRST_MESSAGE && message.getId() != DEFAULT_SECOND_MESSAGE) {
                        int result = MessageActivity.dao.updateByID(mess_id, 1);
                        if (result > 0) {
                            message.setIs_click(1);
                        }
                    } else {
                        message.setIs_click(1);
                        /*更新默认消息的状态*/
                        MessageInfoManager.updateMessage(message.getId(), 1);
                    }
                    /*给实例传数据*/
                    GloableParams.listMessage = listMessage;
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    // Passes the ListView position, not the listMessage index.
                    intent.putExtra("position", position);
                    startActivity(intent);

                /*统计点击*/
                    StatiesUtil.messageItemClick(mInstance, message.getType());
                } else {
                    selectPosition = position - 1;
                    // Toggles this row's selection: no entry or false becomes true, true becomes
                    // false.
                    if (mapDelete.get(MessageActivity.selectPosition) == null) {
                        mapDelete.put(MessageActivity.selectPosition, true);
                    } else if (mapDelete.get(MessageActivity.selectPosition)) {
                        mapDelete.put(MessageActivity.selectPosition, false);
                    } else {
                        mapDelete.put(MessageActivity.selectPosition, true);
                    }
                    // deleList and deleteIDS are replaced with new empty lists and deleteMessage
                    // is emptied, dropping any earlier select-all choice; the delete button does
                    // nothing until deleteIDS is filled again.
                    deleList = new ArrayList<>();
                    deleteIDS = new ArrayList<>();
                    deleteMessage.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        /*Listview滚动*/
        setScrollerListerer(message_list_view);

        /*编辑状态*/
        editListerer();

        /*删除*/
        deleteMessage();
    }

    private void deleteMessage() {
        bt_delete_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless both the list and the chosen ids are non-empty.
                if (listMessage.size() > 0 && deleteIDS != null && deleteIDS.size() > 0) {
                    for (int i = 0; i < deleteIDS.size(); i++) {
                        // Default ids are deleted locally and taken out of deleteIDS; i is stepped
                        // back so the item that slides into slot i is checked. Trace for [101,
                        // 55]: 101 is removed at i=0, i becomes -1 then 0, and 55 is kept.
                        if (deleteIDS.get(i) == DEFAULT_FIRST_MESSAGE || deleteIDS.get(i) == DEFAULT_SECOND_MESSAGE) {
                            MessageInfoManager.deleteMessageById(deleteIDS.get(i));
                            deleteIDS.remove(i);
                            i--;
                            messageIsNone();
                        }
                    }
                    // Remaining real ids go to the server as a JSON array; local rows and the list
                    // are cleared only when the DELETE_ONE_MESSAGE response reports success.
                    if (deleteIDS.size() > 0) {
                        HContext hContext = new HContext(context, ReqEnum.DELETE_ONE_MESSAGE, TAG);
                        hContext.params.put("id", JSON.toJSONString(deleteIDS));
                        MessageInfoManager.deleteOneMessage(hContext);
                    } else {
                        // Only default messages were chosen, so the chosen rows are removed from
                        // the list at once.
                        deleList.clear();
                        listMessage.removeAll(deleteMessage);
                        deleteIDS.clear();
                        deleteMessage.clear();
                    }
                    // Edit mode ends and the success toast shows right away on both paths, before
                    // any server response.
                    notifyToCommon();
                    PromptManager.showMyToast(getResources().getString(R.string.delete_success_toast), getmInstance());
                }
            }
        });
    }

    private void editListerer() {
        /*编辑的点击事件*/
        tv_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*全选文案状态*/
                isNotSelect = true;
                // Each tap resets the select-all icon and every selection collection, entering or
                // leaving edit mode.
                iv_select_all.setBackgroundResource(R.drawable.message_common);
                selectPosition = 0;
                /*清除之前的选择数据*/
                mapDelete.clear();
                deleList.clear();
                deleteIDS.clear();
                deleteMessage.clear();
                if (!isEidt) {
                    mapDelete.clear();
                    deleList.clear();
                    deleteIDS.clear();
                    deleteMessage.clear();
                    // Entering edit mode shows the delete bar and redraws rows for selection.
                    isEidt = true;
                    tv_right_text.setText(R.string.en_cancel);
                    adapter.notifyDataSetChanged();
                    rl_edit_delete.setVisibility(View.VISIBLE);
                } else {
                    // Leaving edit mode goes through notifyToCommon.
                    notifyToCommon();
                }
                /*消息中心编辑点击*/
                StatiesUtil.messageEditClick(mInstance);
            }
        });
    }

    /**
     * Shared exit from edit mode, used by the cancel tap and after each delete.
     */
    private void notifyToCommon() {
        isEidt = false;
        tv_right_text.setText(R.string.en_edit);
        adapter.notifyDataSetChanged();
        rl_edit_delete.setVisibility(View.GONE);
    }

    /*Listerview的滚动事件*/
    private void setScrollerListerer(PullToRefreshListViewMessage message_list_view) {
        message_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:/*没有操作状态*/
                        if (listMessage != null && listMessage.size() > 0) {
                            // With the one-position offset, a last visible position equal to
                            // listMessage.size() means the last message is on screen.
                            if (view.getLastVisiblePosition() == listMessage.size()) {
                                if (listLast != null) {
                                    // Paging results are appended, so the pull-to-refresh flag is
                                    // cleared first.
                                    isPullRefresh = false;
                                    Message message = listMessage.get(listMessage.size() - 1);
                                    if (listMessage.size() > 1) {
                                        // A default message at the end is stepped back over. Trace
                                        // for [.., 60, 101] with more than two entries: the last
                                        // entry is 101, so message becomes 60 and 60 is sent as
                                        // maxId.
                                        if (message.getId() == DEFAULT_SECOND_MESSAGE) {
                                            message = listMessage.get(listMessage.size() - 2);
                                        }
                                    }
                                    if (listMessage.size() > 2) {
                                        if (message.getId() == DEFAULT_FIRST_MESSAGE) {
                                            message = listMessage.get(listMessage.size() - 2);
                                        }
                                    }

                                    getScrolData(message.getId());
                                }
                            }
                        }
                        break;
                    case SCROLL_STATE_FLING:    //滑翔状态
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL: //手指触屏滚动状态
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen; the select-all image and text both toggle selection.
            case R.id.iv_back_view:/*返回键值*/
                finish();
                break;
            case R.id.iv_select_all:/*选择*/
                selectAll();
                break;
            case R.id.tv_select_all:/*选择*/
                selectAll();
                break;
        }
    }

    /**
     * 全选和取消全选
     */
    private void selectAll() {
        // Every selection collection except deleteMessage is emptied before toggling.
        mapDelete.clear();
        deleList.clear();
        deleteIDS.clear();
        if (isNotSelect) {
            isNotSelect = false;
            iv_select_all.setBackgroundResource(R.drawable.message_select);
            // Selecting all fills deleList with each index and deleteIDS with each id, and adds
            // every message to deleteMessage; deselecting leaves deleList and deleteIDS empty.
            for (int i = 0; i < listMessage.size(); i++) {
                deleList.add(i);
                deleteIDS.add(listMessage.get(i).getId());
            }
            deleteMessage.addAll(listMessage);
        } else {
            isNotSelect = true;
            iv_select_all.setBackgroundResource(R.drawable.message_common);
        }
        // Redraws rows so their selection marks follow the new state.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void finish() {
        // Edit state and the selected row are static, so they are reset here or the next visit
        // would open in edit mode.
        super.finish();
        /*防止编辑状态当用户按返回的时候出现编辑状态*/
        isEidt = false;
        selectPosition = 0;
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass; nothing is released.
        super.onDestroy();
    }

    /**
     * Reads straight from the static listMessage; each item id is just its position.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listMessage.size();
        }

        @Override
        public Object getItem(int position) {
            return listMessage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built by MessageItemView, which is stored as the view's tag so a
            // recycled row can be rebound with setData.
            if (convertView == null) {
                MessageItemView itemView = new MessageItemView();
                convertView = itemView.createView(context);
                convertView.setTag(itemView);
                itemView.setData(position);
            } else if (convertView instanceof RelativeLayout) {
                MessageItemView itemView = (MessageItemView) convertView.getTag();
                itemView.setData(position);
            }
            return convertView;
        }
    }
}
