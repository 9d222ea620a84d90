package com.uc108.mobile.basicexperience;

/**
 * An event that BasicEventUtil records. Its code is fatherEvent + eventID, or firstFatherEvent +
 * eventID on first start when firstFatherEvent is nonzero.
 */
public class EventType {
    /** 启动游戏 */
    public static final EventType LAUNCH_GAME = new EventType(10100, 0, 1, true, false);
    /** 下单参数为空 */
    public static final EventType CREATE_ORDER_PARAMS = new EventType(10200, 0, 1, false, false);
    /** 创建订单，计算耗时 */
    public static final EventType PAY_CREATE_ORDER = new EventType(10200, 0, 2, true, true);

    public final int fatherEvent;
    public final int firstFatherEvent;
    public final int eventID;
    /** Starts its own session: at most one stored event of it is kept. */
    public final boolean isFirstEvent;
    /** Held open until the same event is recorded again, then reported with the time between. */
    public final boolean withWasteTime;

    private EventType(int fatherEvent, int firstFatherEvent, int eventID, boolean isFirstEvent,
                      boolean withWasteTime) {
        this.fatherEvent = fatherEvent;
        this.firstFatherEvent = firstFatherEvent;
        this.eventID = eventID;
        this.isFirstEvent = isFirstEvent;
        this.withWasteTime = withWasteTime;
    }

    public String getEvent() {
        return String.valueOf(fatherEvent + eventID);
    }
}
