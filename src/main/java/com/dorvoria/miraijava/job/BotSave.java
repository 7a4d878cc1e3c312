package com.dorvoria.miraijava.job;

import com.dorvoria.miraijava.pojo.MiraiConfig;

import lombok.Getter;
import lombok.Setter;
import net.mamoe.mirai.Bot;

/**
 * 保存bot和配置，供程序其他部分使用
 * @module BotSave
 * @projectName miraijava
 */
public class BotSave {
    /**
     * StartBot保存的bot
     */
    @Getter
    @Setter
    private static Bot bot;
    /**
     * StartBot保存的配置
     */
    @Getter
    @Setter
    private static MiraiConfig miraiConfig;
}
