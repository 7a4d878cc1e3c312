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
import org.springframework.stereotype.Component;

/**
 * Spring creates this bean, but run must still be called with a config to start anything.
 * @module StartBot
 * @projectName miraijava
 */
@Component
public class StartBot {
    private static final Logger log = LoggerFactory.getLogger(StartBot.class);

    /**
     * 运行
     * Returns at once; bot creation and login run on a new thread, so callers cannot assume the
     * bot is online.
     */
    public void run(MiraiConfig miraiConfig) {
        // Stored before the thread starts, so the config is saved even if login later fails.
        BotSave.setMiraiConfig(miraiConfig);
        //开启执行线程
        //每个bot单独启用一个线程
        new Thread(() -> {
            // run returns at once; failures inside this thread do not reach the caller of run.
            // 不记录密码
            log.info("MiraiConfig(qq={}, workDir={}, pluginsDir={}, protocol={})", miraiConfig.getQq(),
                    miraiConfig.getWorkDir(), miraiConfig.getPluginsDir(), miraiConfig.getProtocol());
            String qq = miraiConfig.getQq();
            String password = miraiConfig.getPassword();
            String filePath = miraiConfig.getWorkDir();
            // qq must hold a decimal number; Long.parseLong throws NumberFormatException on null
            // or non-digits, ending the thread.
            // Long.parseLong throws on a null or non-numeric qq, ending the thread before any bot
            // exists.
            // 配置bot对象
            Bot bot = BotFactory.INSTANCE.newBot(Long.parseLong(qq), password, new BotConfiguration() {
                {
                    // 切换协议
                    setProtocol(miraiConfig.getProtocol());
                    // 设置工作目录
                    setWorkingDir(new File(filePath));
                    // 设置缓存目录
                    // This relative path and device.json are resolved by mirai against the
                    // working directory set above.
                    setCacheDir(new File("cache"));
                    // 使用设备信息文件
                    fileBasedDeviceInfo("device.json");
                }
            }).getBot();
            // Saved before login, so BotSave can hold a bot that is not yet logged in.
            BotSave.setBot(bot);
            // 开始登陆
            bot.login();
            //设置bot过滤器（可以区分消息发送的账号）
            EventChannel<Event> eventEventChannel = GlobalEventChannel.INSTANCE.filter(it -> it instanceof BotEvent && ((BotEvent) it).getBot().getId() == Long.parseLong(qq));
            //    创建消息处理器注册为监听器
            // Registered only after login returns; events raised during login reach no handler
            // here.
            eventEventChannel.registerListenerHost(new MyEventHandlers());
        }).start();
    }
}
