package com.lanrelor.mrdc.call.event;

/**
 * @description 邀请会议中成员
 * @param ids -> 待邀请的成员id
 */
public class TSLCallInviteUserEvent {

    /**
     * Stored as given; the constructor neither splits, trims nor null-checks it.
     */
    public String ids;

    public TSLCallInviteUserEvent(String ids) {
        this.ids = ids;
    }

}
