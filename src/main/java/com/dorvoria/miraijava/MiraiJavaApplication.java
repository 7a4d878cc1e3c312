/*
 * Starts Spring Boot, then hands the MiraiConfig bean, bound from properties under the mirai
 * prefix, to StartBot.run, which stores it in BotSave and builds the bot.
 */
package com.dorvoria.miraijava;

import com.dorvoria.miraijava.job.StartBot;
import com.dorvoria.miraijava.pojo.MiraiConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * 启动类：启动Spring，再用配置启动bot
 * @module MiraiJavaApplication
 * @projectName miraijava
 */
@SpringBootApplication
public class MiraiJavaApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(MiraiJavaApplication.class, args);
        // main returns as soon as run starts its thread, so login and handler registration finish
        // later, which is why the test waits for events.
        context.getBean(StartBot.class).run(context.getBean(MiraiConfig.class));
    }

    /**
     * 配置文件中mirai下的配置
     */
    @Bean
    @ConfigurationProperties(prefix = "mirai")
    public MiraiConfig miraiConfig() {
        return new MiraiConfig();
    }
}
