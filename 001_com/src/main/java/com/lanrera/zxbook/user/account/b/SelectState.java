/*
 * Holds a selectable item's int state, where -1 means unset, plus an extra value. reset returns
 * state to -1 but leaves extra unchanged.
 */
package com.lanrera.zxbook.user.account.b;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * 可选择的元素的状态
 */
public class SelectState implements ArchItem {
    public int state = -1;
    public int extra;

    public void setState(int state) {
        this.state = state;
    }

    public void setStateWithExtra(int state, int extra) {
        this.state = state;
        this.extra = extra;
    }

    public void reset() {
        state = -1;
    }

    /**
     * @return 该State是否还没有被赋值
     */
    public boolean isEmpty() {
        return state == -1;
    }
}
