package com.dorvoria.miraijava.job;

import com.dorvoria.miraijava.handler.MyEventHandlers;
import com.dorvoria.miraijava.pojo.MiraiConfig;

import java.io.File;

import net.mamoe.mirai.Bot;
import net.mamoe.mirai.BotFactory;
import net.mamoe.mirai.event.Event;
import net.mamoe.mirai.event.EventChannel;
import net.mamoe.mirai.event.GlobalEventChannel;
import net.mamoe.mirai.event.events.BotEvent;
import net.mamoe.mirai.utils.BotConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @module StartBot
 * @projectName miraijava
 */
public class StartBot {
    private static final Logger log = LoggerFactory.getLogger(StartBot.class);

    /**
     * Returns at once; bot creation and login run on a new thread, so callers cannot assume the
     * bot is online.
     */
    public void run(MiraiConfig miraiConfig) {
        // Stored before the thread starts, so the config is saved even if login later fails.
        BotSave.setMiraiConfig(miraiConfig);
        //开启执行线程
        new Thread(() -> {
            // 不记录密码
            log.info("MiraiConfig(qq={}, workDir={}, pluginsDir={}, protocol={})", miraiConfig.getQq(),
                    miraiConfig.getWorkDir(), miraiConfig.getPluginsDir(), miraiConfig.getProtocol());
            String qq = miraiConfig.getQq();
            String password = miraiConfig.getPassword();
            String filePath = miraiConfig.getWorkDir();
            // Long.parseLong throws on a null or non-numeric qq, ending the thread before any bot
            // exists.
            Bot bot = BotFactory.INSTANCE.newBot(Long.parseLong(qq), password, new BotConfiguration() {
                {
                    // 切换协议
                    setProtocol(miraiConfig.getProtocol());
                    // 设置工作目录
                    setWorkingDir(new File(filePath));
                    // 设置缓存目录
                    setCacheDir(new File("cache"));
                    // 使用设备信息文件
                    fileBasedDeviceInfo("device.json");
                }
            }).getBot();
            // Saved before login, so BotSave can hold a bot that is not yet logged in.
            BotSave.setBot(bot);
            bot.login();
            EventChannel<Event> eventEventChannel = GlobalEventChannel.INSTANCE.filter(it -> it instanceof BotEvent && ((BotEvent) it).getBot().getId() == Long.parseLong(qq));
            // Registered only after login returns; events raised during login reach no handler
            // here.
            eventEventChannel.registerListenerHost(new MyEventHandlers());
        }).start();
    }
}
