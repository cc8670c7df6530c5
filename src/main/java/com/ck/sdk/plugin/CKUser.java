/*
 * Every public event method funnels into record. That method asks the registered GameMsgListener
 * for a fresh snapshot. It then passes CkEventTool the event name, an optional detail string, an
 * optional extra string, a count and that snapshot. The instance is a lazily created singleton, so
 * a listener set once serves every later event. Before any listener is set, events are recorded
 * with a null snapshot.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.bean.GameMsg;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.interfaces.GameMsgListener;

/**
 * Records the game's events, each with the coins, diamonds and VIT the game reports at that
 * moment.
 */
public class CKUser {
    private static CKUser instance;
    private GameMsgListener gameMsgListener;

    private CKUser() { }

    public static CKUser getInstance() {
        if (instance == null) {
            instance = new CKUser();
        }
        return instance;
    }

    /** No account logout on this channel. */
    public boolean isSupportLogout() {
        return false;
    }

    public void setGameMsg(GameMsgListener listener) {
        gameMsgListener = listener;
        // The listener is stored before the event is recorded, so this row already carries the new
        // listener's values. For example, a listener reporting 90, 4, 2 produces a setGameMsg row
        // ending 90|4|2.
        record("setGameMsg", null, null, 1);
    }

    public void toLevel(String id) { record("toLevel", id, null, 1); }

    public void exitLevel(String id, boolean restart) {
        // The restart flag is stored in the extra column as the text true or false.
        record("exitLevel", id, String.valueOf(restart), 1);
    }

    public void toMainView() { record("toMainView", null, null, 1); }
    public void exitMainView() { record("exitMainView", null, null, 1); }
    public void toSettlement() { record("toSettlement", null, null, 1); }
    public void exitSettlement() { record("exitSettlement", null, null, 1); }
    public void toStore() { record("toStore", null, null, 1); }
    public void exitStore() { record("exitStore", null, null, 1); }
    public void popupSale(String id) { record("popupSale", id, null, 1); }
    /**
     * Only the two equipment methods pass a caller-supplied count; every other event records 1.
     */
    public void getEquipment(String id, int count) { record("getEquipment", id, null, count); }
    public void consumeEquipment(String id, int count) { record("consumeEquipment", id, null, count); }

    /** What the game reports now; null without a listener. */
    private GameMsg currentGameMsg() {
        return gameMsgListener == null ? null : gameMsgListener.returnGameMsgToCk();
    }

    private void record(String event, String detail, String extra, int count) {
        CkEventTool.record(event, detail, extra, count, currentGameMsg());
    }
}
