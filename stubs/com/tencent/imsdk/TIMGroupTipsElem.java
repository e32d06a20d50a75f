/*
 * A group tip's kind, operator, affected users and changed member info, set once and returned as
 * passed.
 */
package com.tencent.imsdk;

import java.util.List;
import java.util.Map;

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk:imsdk, whose native core cannot load on a JVM): group tip element. */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final List<String> userList;
    private final Map<String, TIMGroupMemberInfo> changedGroupMemberInfo;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, List<String> userList,
                            Map<String, TIMGroupMemberInfo> changedGroupMemberInfo) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = userList;
        this.changedGroupMemberInfo = changedGroupMemberInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }
}
