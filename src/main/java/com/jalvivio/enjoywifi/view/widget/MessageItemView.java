/*
 * Shows one row of the message list. setData reads MessageActivity.listMessage at the row's
 * position, and setParams fills in the title, the time and a type icon. In edit mode it instead
 * copies the ticked entries of MessageActivity.mapDelete into the shared delete lists, marks the
 * row and sets the delete button. The brief text comes from CacheManager.dynamicCache or from a
 * GET_MESSAGE_DETAIL request, whose reply is matched to the row through the id field in
 * onEventMainThread.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.cache.CacheManager;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.function.mine.MessageActivity;
import com.jalvivio.enjoywifi.function.mine.MessageInfoManager;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.TimeUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Rows are bound by position, so the Integer type parameter is the index into
 * MessageActivity.listMessage.
 */
public class MessageItemView extends IViewProxy<Integer> {

    private ImageView iv_message_type;
    private TextView tv_message_title;
    private TextView tv_message_content;
    private TextView tv_message_time;
    private int position;
    private static final String TAG = MessageItemView.class.getSimpleName();

    /**
     * Message type codes from Message.getType(); there is no code 6, and unknown codes fall into
     * the default case of setTypeImage.
     */
    public static final int REGISTER = 1;
    public static final int LOGIN = 2;//登陆
    public static final int SHAREWIFI = 3;//分享wifi密码
    public static final int WIFIFAILED = 4;
    public static final int OTHER_JOIN_YOU_WIFI = 5;//有同学加入这个WiFi
    public static final int SHARE_TO_FACE = 7;//从面对面传递WiFi
    public static final int FIRST_MOFIDY_INFO = 8;//首次完善个人信息
    public static final int FIRST_MOFIDY_HEAD = 9;//首次设置头像
    public static final int ALL_PEOPLE_MESSAGE = 10;//发送给全体成员的消息
    public static final int SYSTEM_LOCAL = 101;//系统发送优惠券消息
    public static final int SYSTEM_LOCAL_MESSAGE = 102;//系统的消息

    @Override
    public View createView(Context context) {
        view = View.inflate(context, R.layout.message_item, null);
        initView();
        this.context = context;
        return view;
    }

    private void initView() {
        iv_message_type = (ImageView) view.findViewById(R.id.iv_message_type);
        tv_message_title = (TextView) view.findViewById(R.id.tv_message_title);
        tv_message_content = (TextView) view.findViewById(R.id.tv_message_content);
        tv_message_time = (TextView) view.findViewById(R.id.tv_message_time);
    }

    protected Context context;
    /**
     * Id of the message this row last bound; replies for any other id are ignored.
     */
    protected String id;

    @Override
    public void onEventMainThread(HContext event) {
        if (TAG.equals(event.tag)) {
            switch (event.rquest_tag) {
                case GET_MESSAGE_DETAIL:
                    // The id check drops a detail reply meant for a message this row no longer
                    // shows, but it still lets the right reply fill the row.
                    if (event.params.get("id").equals(id)) {
                        MessageDetail messageDetail = (MessageDetail) event.result;
                        // The result is cached before display, so the next bind of the same
                        // message reads the cache instead of sending another request.
                        CacheManager.dynamicCache.put(event.params.get("id"), messageDetail);
                        setMessageDetail(messageDetail);
                    }
                    break;
            }
        }
    }

    private void setMessageDetail(MessageDetail messageDetail) {
        // A null detail leaves the content text as it was.
        if (messageDetail != null) {
            tv_message_content.setText(messageDetail.getBrief_desc());
        }
    }

    public void setData(int position) {
        super.setData(position);
        this.position = position;
        // Binding is skipped for a null entry, so the row keeps whatever it showed before.
        if (MessageActivity.listMessage.get(position) != null) {
            Message message = MessageActivity.listMessage.get(position);
            setParams(message);
        }

    }

    private void setParams(Message message) {
        iv_message_type.setBackgroundResource(R.drawable.iv_message_common);
        tv_message_title.setText(message.getTitle());
        tv_message_time.setText(TimeUtil.getTime(message.getCreated_at()));
        // Outside edit mode the icon shows the message type and read state; in edit mode it
        // becomes a selection marker.
        if (!MessageActivity.isEidt) {
            setTypeImage(message);
        } else {
            iv_message_type.setBackgroundResource(R.drawable.message_common);
            Map<Integer, Boolean> map = MessageActivity.mapDelete;
            Set<Integer> set = map.keySet();
            Iterator<Integer> iterator = set.iterator();
            // Every key ticked true that is not yet in deleList is added once to deleList,
            // deleteIDS and deleteMessage, so repeated binds do not add duplicates; entries set to
            // false are not removed here.
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                boolean value = map.get(key);
                if (value && !MessageActivity.deleList.contains(key)) {
                    MessageActivity.deleList.add(key);
                    // Keys are list positions, e.g. key 3 adds the id of listMessage.get(3) as a
                    // Long.
                    MessageActivity.deleteIDS.add(Long.valueOf(MessageActivity.listMessage.get(key.intValue()).getId()));
                    MessageActivity.deleteMessage.add(MessageActivity.listMessage.get(key.intValue()));
                }
            }
            if (MessageActivity.deleList != null && MessageActivity.deleList.contains(position)) {
                iv_message_type.setBackgroundResource(R.drawable.message_select);
            } else {
                iv_message_type.setBackgroundResource(R.drawable.message_common);
            }
            // The delete button gets its active background as soon as at least one message is
            // selected.
            if (MessageActivity.deleList != null && MessageActivity.deleList.size() > 0) {
                MessageActivity.bt_delete_message.setBackgroundResource(R.drawable.btn_pressed_two_blue);
            } else {
                MessageActivity.bt_delete_message.setBackgroundResource(R.drawable.corner_light_blue);
            }
        }
        // id is set before any request goes out, so the reply check in onEventMainThread compares
        // against this message.
        id = "" + message.getId();
        if (CacheManager.dynamicCache.get("" + message.getId()) != null) {
            MessageDetail messageDetail = CacheManager.dynamicCache.get("" + message.getId());
            setMessageDetail(messageDetail);
        } else {
            // On a cache miss the detail is requested under this class's TAG, and setMessageDetail
            // runs when the event comes back.
            HContext hContext = new HContext(context, ReqEnum.GET_MESSAGE_DETAIL, TAG);
            hContext.params.put("id", "" + message.getId());
            MessageInfoManager.getMessageDetail(hContext);
        }
    }

    private void setTypeImage(Message message) {
        int type = message.getType();
        // Only is_click 1 greys the title, while the icons below treat any value other than 0 as
        // clicked, e.g. 2 gives a black title with a pressed icon.
        if (message.getIs_click() == 1) {
            tv_message_title.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        } else {
            tv_message_title.setTextColor(context.getResources().getColor(R.color.text_color_common_black));
        }
        // Types 1, 2, 3, 5, 7, 8 and 9 use the point icons; 4, 10 and 102 use the message icons;
        // 101 and unknown types use the gift icons. Each picks the common icon when is_click is 0
        // and the pressed one otherwise.
        switch (type) {
            case LOGIN:
                //没有点击
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }
                break;
            case REGISTER:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }
                break;
            case SHAREWIFI:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }
                break;
            case WIFIFAILED:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_message_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_message_pressed);
                }
                break;
            case OTHER_JOIN_YOU_WIFI:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }
                break;
            case SHARE_TO_FACE:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }
                break;
            case FIRST_MOFIDY_INFO:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }

                break;
            case FIRST_MOFIDY_HEAD:

                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_point_pressed);
                }
                break;
            case ALL_PEOPLE_MESSAGE:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_message_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_message_pressed);
                }
                break;
            case SYSTEM_LOCAL:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_gift_package);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_gift_pressed);
                }
                break;
            case SYSTEM_LOCAL_MESSAGE:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_message_common);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_message_pressed);
                }
                break;
            default:
                if (message.getIs_click() == 0) {
                    iv_message_type.setBackgroundResource(R.drawable.iv_gift_package);
                } else {//点击就变灰色
                    iv_message_type.setBackgroundResource(R.drawable.iv_gift_pressed);
                }
                break;
        }
    }

    public static void onDestory() {

    }
}
