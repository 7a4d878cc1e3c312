package com.dorvoria.miraijava.pojo;

import lombok.Data;
import lombok.experimental.Accessors;
import net.mamoe.mirai.utils.BotConfiguration;

/**
 * mirai相关配置
 * @module MiraiConfig
 * @projectName miraijava
 */
@Data
@Accessors(chain = true)
public class MiraiConfig {
    /**
     * qq
     * Held as text and parsed to a long when the bot is built.
     */
    String qq;
    /**
     * 密码
     */
    String password;
    /**
     * 工作目录
     */
    String workDir;
    /**
     * 插件jar包存放目录
     */
    String pluginsDir;
    /**
     * qq协议，默认使用ANDROID_PAD协议
     */
    BotConfiguration.MiraiProtocol protocol = null;

    /**
     * A null protocol reads as ANDROID_PAD, but the field stays null, so the default is never
     * stored.
     */
    public BotConfiguration.MiraiProtocol getProtocol() {
        if (protocol==null){
            return BotConfiguration.MiraiProtocol.ANDROID_PAD;
        }
        return protocol;
    }
}
