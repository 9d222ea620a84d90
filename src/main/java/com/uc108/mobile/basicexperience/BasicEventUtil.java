/*
 * Records tracking events and sends them to CtPreciseLogsdk, linking each event to earlier ones
 * through fromEvent, eventSessionId and eventSessionIndex. Every onPoint overload fills a
 * CommonData and ends in onPointWithReturn. That method normalises the result code, looks up the
 * previous event in EventDataManager, builds a PreciseDataBean and either reports it at once or
 * stores it until a later call of the same event closes it with a duration. EventDataManager holds
 * the shared state between calls, and getHeaderValue reads it back so a request can carry the last
 * event. Nothing is recorded while isInTcyApp is false.
 */
package com.uc108.mobile.basicexperience;

import android.text.TextUtils;
import android.util.Log;

import com.uc108.preciselogsdk.CtPreciseLogsdk;
import com.uc108.preciselogsdk.PreciseDataBean;

import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONObject;

/**
 *埋点工具类
 */
public class BasicEventUtil {
    /**
     * The three codes an event reports: 0 and 200 become SUCCESSED, other values from 1 to 2000
     * are kept, and all other values become EXTERNAL_ERROE.
     */
    public static final int SUCCESSED = 200;
    public static final int EXTERNAL_ERROE = 1000;
    public static final int INNER_ERROR = 2000;
    public static final long startTime = 0;//开始时间
    /**
     * When true, an event type with a non-zero firstFatherEvent uses it in place of fatherEvent to
     * build the event id.
     */
    public static boolean isFirstStart = false;
    /**
     * While false, onPointWithReturn returns null at once and nothing is stored or reported.
     */
    public static boolean isInTcyApp = false;//此标识只在tcyapp内为true


    /**
     * 埋点工具类
     */
    public static void onPoint(EventType eventType) {
        // The cast picks the EventType overload, because a bare null would be ambiguous with
        // onPoint(EventType, CommonData).
        onPoint(eventType, (EventType) null);
    }

    /**
     * 埋点工具类
     */
    public static void onPoint(EventType eventType, EventType fromEvent) {
        onPoint(eventType, fromEvent, SUCCESSED, "");
    }

    /**
     * 埋点工具类
     *
     * @param eventType
     * @param resultCode
     * @param result
     */
    public static void onPoint(EventType eventType, int resultCode, String result) {
        onPoint(eventType, null, resultCode, result);
    }

    /**
     * 埋点工具类
     *
     * @param eventType
     * @param resultCode
     * @param result
     * @param url
     */
    public static void onPoint(EventType eventType, int resultCode, String result, String url) {
        // The url ends up in extData.requestUri; this overload passes no fromEvent.
        CommonData data = new CommonData();
        data.resultCode = resultCode;
        data.resultMsg = result;
        data.requestUrl = url;
        onPoint(eventType, null, data);
    }

    /**
     * 埋点工具类
     *
     * @param eventType
     * @param data      CommonData
     */
    public static void onPoint(EventType eventType, CommonData data) {
        // Null data records a plain success with an empty message.
        if (data != null) {
            onPoint(eventType, null, data);
        } else {
            onPoint(eventType, null, SUCCESSED, "");
        }
    }


    /**
     * 埋点工具类
     *
     * @param eventType
     * @param resultCode
     * @param result
     */
    public static void onPoint(EventType eventType, EventType fromEvent, int resultCode, String result) {
        CommonData data = new CommonData();
        data.resultCode = resultCode;
        data.resultMsg = result;
        onPoint(eventType, fromEvent, data);
    }


    /**
     * 埋点工具类
     *
     * @param eventType
     * @param data      CommonData
     */
    public static void onPoint(EventType eventType, EventType fromEvent, CommonData data) {
        onPointWithReturn(eventType, fromEvent, data);
    }

    /**
     * Returns the bean it built, or null when isInTcyApp is false or when anything inside throws,
     * for example a null eventType; exceptions are printed and not rethrown.
     */
    public static PreciseDataBean onPointWithReturn(EventType eventType, EventType fromEvent, CommonData data) {
        try {
            if (!isInTcyApp) {
                return null;//这里根据接口埋点的时候需要确定来源是否是tcyapp
            }

            Log.i("BasicEvent", "event:" + eventType.getEvent());
            int code = SUCCESSED;
            String resultMsg = "";
            String pkgName = "";
            String uri = "";
            String addJsonObject = "";
            String gameCode = "";
            String gameVersion = "";
            if (data != null) {
                resultMsg = data.resultMsg;
                // Example: resultCode 404 gives code 404 and the message "timeout code:404", while
                // 5000 or -1 gives code 1000 with the original number appended.
                if (data.resultCode == 0 || data.resultCode == SUCCESSED) {
                    code = SUCCESSED;
                } else if (data.resultCode >= 0 && data.resultCode <= INNER_ERROR) {
                    code = data.resultCode;
                    resultMsg += " code:" + data.resultCode;
                } else {
                    code = EXTERNAL_ERROE;
                    resultMsg += " code:" + data.resultCode;
                }

                pkgName = data.packageName;
                uri = data.requestUrl;

                // commonResultMsg replaces the whole message, including any code suffix added
                // above.
                if (data.commonResultMsg != null) {
                    resultMsg = data.commonResultMsg.getResultMsg();
                }

                // A zero speed adds no JSON; otherwise addJsonObject becomes the string
                // {"speed":value}.
                if (data.speed != 0) {
                    JSONObject object = new JSONObject();
                    object.put("speed", data.speed);
                    addJsonObject = object.toString();
                }

                // gameAbbr and gameVer reach the event only in the branch with no previous event.
                // The map's JSON is written to data.resultMsg after the local resultMsg was
                // copied, so this event's responseData keeps the earlier text.
                if (data.extraMap != null) {
                    gameCode = data.extraMap.get("gameAbbr");
                    gameVersion = data.extraMap.get("gameVer");
                    JSONObject object = new JSONObject(data.extraMap);
                    data.resultMsg = object.toString();
                }
            }

            // 针对类似游客重连时候类似事件只保留一个的处理
            if (eventType.isFirstEvent) {//需要处理的事件集合
                LinkedList<PreciseDataBean> preDataList = EventDataManager.getInstance().getEventList(eventType, pkgName);
                if (preDataList != null && preDataList.size() > 1) {//保留到本地的事件列表只保留一个
                    EventDataManager.getInstance().removeEventList(eventType, pkgName);
                } else if (preDataList != null && preDataList.size() == 1) {//只保留一个时间，判断保留的事件有无上报,没上报则删除,等待产生的新事件替换它
                    if (eventType.withWasteTime) {
                        PreciseDataBean bean = preDataList.get(0);
                        if (bean == null || bean.eventBeginTs == bean.eventEndTs) {//不满足替换条件

                        } else {
                            EventDataManager.getInstance().removeEventList(eventType, pkgName);
                        }
                    } else {//不需要考虑耗时的只看事件表里是否只有一个
                        EventDataManager.getInstance().removeEventList(eventType, pkgName);
                    }
                }
            }

            PreciseDataBean prevData;
            //获取上一个event，用于生成当前event的fromEvent
            if (fromEvent != null) {
                // Passing fromEvent links this event to the last event of another type; pkgName
                // keeps the lookup per package.
                prevData = EventDataManager.getInstance().getPrevEventData(fromEvent, pkgName);
            } else {
                prevData = EventDataManager.getInstance().getPrevEventData(eventType, pkgName);
            }
            PreciseDataBean currentData = new PreciseDataBean();
            if (isFirstStart) {//启动进来
                if (eventType.firstFatherEvent != 0) {
                    currentData.event = String.valueOf(eventType.firstFatherEvent + eventType.eventID);
                } else {
                    currentData.event = String.valueOf(eventType.fatherEvent + eventType.eventID);
                }
            } else {
                currentData.event = String.valueOf(eventType.fatherEvent + eventType.eventID);
            }
            // An event with a previous one always takes over its eventSessionId; a new UUID is
            // made only in the branch where no previous event exists.
            if (prevData != null) {
                //只要存在prevData，eventSessionId就和prevData一样
                currentData.eventSessionId = prevData.eventSessionId;
                currentData.eventBeginTs = System.currentTimeMillis();
                currentData.eventEndTs = currentData.eventBeginTs;
                currentData.code = code;
                PreciseDataBean.ExtData extData = new PreciseDataBean.ExtData();
                extData.responseData = resultMsg;
                if (!TextUtils.isEmpty(addJsonObject)) {
                    extData.addJsonObject = addJsonObject;
                }
                currentData.data = extData;
                if (eventType.withWasteTime) {//只有需要耗时的事件才需要考虑前后两个事件是否一样的问题
                    // Same event and the previous one still open: the new bean takes its begin
                    // time, index and fromEvent and is reported with the measured duration.
                    // Example: previous begin = end = 1000 and now 1500 gives begin 1000, end 1500
                    // and a waste time of 500.
                    if (currentData.event.equals(prevData.event) && prevData.eventEndTs == prevData.eventBeginTs) {
                        if (!TextUtils.isEmpty(uri)) {
                            extData.requestUri = uri;
                        } else if (prevData.data != null) {
                            extData.requestUri = prevData.data.requestUri;//保存上一个的
                        }
                        //当前事件和上个事件一样，且上一个事件没上报id

                        currentData.fromEvent = prevData.fromEvent;//直接使用上个事件的fromEvent
                        currentData.eventSessionIndex = prevData.eventSessionIndex;//直接使用上个事件的eventSessionIndex
                        currentData.eventBeginTs = prevData.eventBeginTs;//事件开始时间相同
                        //直接替换掉上一个事件
                        CtPreciseLogsdk.preciseEvent(currentData);
                        Log.i("BasicEvent", "event:" + currentData.event + "\n waste time:" + (currentData.eventEndTs - currentData.eventBeginTs) + "\n fromEvent" + currentData.fromEvent + "\n eventId" + currentData.eventSessionId + "\n code:" + currentData.code + "\n index:" + currentData.eventSessionIndex + "\n url:" + currentData.data.requestUri + "\n data:" + currentData.data.responseData + "\n addJsonObject" + currentData.data.addJsonObject);
                    } else {
                        // Not reported here: the bean is only stored below, open with begin ==
                        // end, so a later call of the same event can close it through the branch
                        // above.
                        if (!TextUtils.isEmpty(uri)) {
                            extData.requestUri = uri;
                        }
                        // A repeated event keeps the earlier fromEvent, so the link does not point
                        // back at the event itself.
                        if (prevData.event.equals(currentData.event)) {
                            currentData.fromEvent = prevData.fromEvent;
                            currentData.eventSessionIndex = prevData.eventSessionIndex + 1;
                        } else {
                            currentData.fromEvent = prevData.event;
                            currentData.eventSessionIndex = prevData.eventSessionIndex + 1;
                        }
                    }
                } else {//这里是耗时不需要考虑，直接上报
                    // Untimed events are reported at once, linked to the previous event with index
                    // + 1.
                    extData.requestUri = uri;
                    currentData.fromEvent = prevData.event;
                    currentData.eventSessionIndex = prevData.eventSessionIndex + 1;
                    Log.i("BasicEvent", "event:" + currentData.event + "\n waste time:" + (currentData.eventEndTs - currentData.eventBeginTs) + "\n fromEvent" + currentData.fromEvent + "\n eventId" + currentData.eventSessionId + "\n code:" + currentData.code + "\n index:" + currentData.eventSessionIndex + "\n url:" + currentData.data.requestUri + "\n data:" + currentData.data.responseData + "\n addJsonObject" + currentData.data.addJsonObject);
                    CtPreciseLogsdk.preciseEvent(currentData);
                }
                // The bean is stored in all branches of this case, whether it was reported or not,
                // so later lookups in EventDataManager can see it.
                EventDataManager.getInstance().setCurrentEventData(eventType, currentData, pkgName);//无论成功与否都记录起来
            } else {
                PreciseDataBean.ExtData extData = new PreciseDataBean.ExtData();
                // 前一个事件不存在，fromEvent为0作为标记

                currentData.eventSessionId = UUID.randomUUID().toString();
                currentData.eventBeginTs = System.currentTimeMillis();
                currentData.eventEndTs = currentData.eventBeginTs;
                currentData.code = code;
                currentData.fromEvent = "0";//存储到事件里的fromEvent为 0
                currentData.eventSessionIndex = 1;//eventSessionIndex 为1
                extData.requestUri = uri;
                extData.responseData = resultMsg;
                if (!TextUtils.isEmpty(addJsonObject)) {
                    extData.addJsonObject = addJsonObject;
                }
                currentData.data = extData;
                if (!TextUtils.isEmpty(gameCode)) {
                    extData.gameCode = gameCode;
                }
                if (!TextUtils.isEmpty(gameVersion)) {
                    extData.gameVersion = gameVersion;
                }

                // A timed first event stays open (begin == end) and unreported until a following
                // call of the same event closes it.
                if (eventType.withWasteTime) {//需要统计耗时的，保留到本地，等待下个事件到来
                    EventDataManager.getInstance().setCurrentEventData(eventType, currentData, pkgName);
                } else {//不关心耗时的，不用等待直接上报
                    currentData.code = code;
                    EventDataManager.getInstance().setCurrentEventData(eventType, currentData, pkgName);//无论成功与否都记录起来
                    Log.i("BasicEvent", "event:" + currentData.event + "\n waste time:" + (currentData.eventEndTs - currentData.eventBeginTs) + "\n fromEvent" + currentData.fromEvent + "\n eventId" + currentData.eventSessionId + "\n code:" + currentData.code + "\n index:" + currentData.eventSessionIndex + "\n url:" + currentData.data.requestUri + "\n data:" + currentData.data.responseData + "\n addJsonObject" + currentData.data.addJsonObject);
                    CtPreciseLogsdk.preciseEvent(currentData);
                }
            }
            // Returned even when the bean was only stored and not yet reported.
            return currentData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 增加header
     * key值：BesLinkData  String类型表示
     * value值，json格式
     */
    public static String getHeaderKey() {
        return "BesLinkData";
    }


    /**
     * A null eventType gives an empty object. Otherwise it returns the JSON of the last stored
     * event of that type, or an empty object when there is none or getEventJson returns null. This
     * lookup takes no package name.
     */
    public static JSONObject getHeaderValue(EventType eventType) {
        JSONObject object;
        if (eventType == null) {
            object = new JSONObject();
        } else {
            PreciseDataBean bean = EventDataManager.getInstance().getPrevEventData(eventType);
            if (bean != null && bean.getEventJson() != null) {
                object = bean.getEventJson();
            } else {
                object = new JSONObject();
            }
        }

        return object;
    }
}
