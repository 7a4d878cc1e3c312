/*
 * Names the kinds of bot events, one constant per event type.
 */
package com.dorvoria.miraijava.pojo;

public enum BotEvent {
    // 好友消息触发
    FriendMessageEvent,
    // 陌生人添加事件
    StrangerAddEvent,
    // 群聊事件
    GroupMessageEvent,
}
