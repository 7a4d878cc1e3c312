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
 */
@Component
public class StartBot {
    private static final Logger log = LoggerFactory.getLogger(StartBot.class);

    /**
     * 运行
     */
    public void run(MiraiConfig miraiConfig) throws Exception {

        //每个bot单独启用一个线程
        new Thread(()->{

            // run returns at once; failures inside this thread do not reach the caller of run.
            log.info("qq={}, workDir={}, pluginsDir={}",
                    miraiConfig.getQq(), miraiConfig.getWorkDir(), miraiConfig.getPluginsDir());

            // qq must hold a decimal number; Long.parseLong throws NumberFormatException on null
            // or non-digits, ending the thread.
            String qq = miraiConfig.getQq();
            String password = miraiConfig.getPassword();
            String filePath = miraiConfig.getWorkDir();

            // 配置bot对象
            Bot bot = BotFactory.INSTANCE.newBot(Long.parseLong(qq), password,
                    new BotConfiguration() {{
                        setProtocol(MiraiProtocol.ANDROID_PAD);
                        setWorkingDir(new File(filePath));
                        // This relative path and device.json are resolved by mirai against the
                        // working directory set above.
                        setCacheDir(new File("cache"));
                        fileBasedDeviceInfo("device.json");
                    }}
            ).getBot();

            // The bot is stored before login, so it is reachable even if login throws.
            BotSave.setBot(bot);
            // 开始登陆
            bot.login();
            //设置bot过滤器（可以区分消息发送的账号）
            EventChannel<Event> channel=GlobalEventChannel.INSTANCE
                    .filter((event -> event instanceof BotEvent &&
                            (((BotEvent) event).getBot().getId() == Long.parseLong(qq))));
            
            //    创建消息处理器注册为监听器
            channel.registerListenerHost(new MyEventHandlers());
        }).start();
    }
}
