/*
 * Runs main once for all tests, feeding five user actions on standard input to the QqServer stub,
 * then checks what the classpath plugin Recorder and the jar plugin Weather recorded. Each test
 * only reads results gathered during start.
 */
package com.dorvoria.miraijava;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.dorvoria.miraijava.annotation.Command;
import com.dorvoria.miraijava.annotation.FrendAdd;
import com.dorvoria.miraijava.annotation.OnMessage;
import com.dorvoria.miraijava.annotation.Plugin;
import com.dorvoria.miraijava.job.BotSave;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import jarplugin.Weather;
import net.mamoe.mirai.event.events.MessageEvent;
import net.mamoe.mirai.event.events.StrangerAddEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 通过main和stubs/中QQ服务器的替身，测试启动和插件分发
 */
class MiraiJavaApplicationTest {
    /**
     * Thread-safe because plugin methods run on threads other than the one making the assertions.
     */
    static final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Nested inside the scanned package, so the classpath scan finds it; with no command value its
     * separator is a single space.
     */
    @Plugin
    public static class Recorder {
        @Command(command = "核酸报告")
        public void report(MessageEvent event, String msg) {
            heard.add("核酸报告:" + msg);
        }

        @OnMessage
        public void message(MessageEvent event, String msg) {
            heard.add("message:" + msg);
        }

        @FrendAdd
        public void stranger(StrangerAddEvent event) {
            heard.add("stranger:" + event.getStranger().getId());
        }
    }

    @BeforeAll
    static void start(@TempDir Path plugins) throws Exception {
        // jarplugin lies outside the scanned package, so Weather is found only through this jar;
        // parent-first loading then resolves it to the classpath class, so the test reads the same
        // static Weather.heard.
        try (OutputStream out = Files.newOutputStream(plugins.resolve("weather.jar"));
             JarOutputStream jar = new JarOutputStream(out)) {
            jar.putNextEntry(new JarEntry("jarplugin/Weather.class"));
            jar.write(Weather.class.getResourceAsStream("Weather.class").readAllBytes());
        }
        String lines = "friend 111 核酸报告 张三\nfriend 111 核酸报告张三\nfriend 111 核酸报告\n"
                + "group 222 333 天气#北京\nstranger 444\n";
        // Set before main, because the stub starts reading System.in only after the thread that
        // called login has finished.
        System.setIn(new ByteArrayInputStream(lines.getBytes(UTF_8)));
        // These bind to MiraiConfig under the mirai prefix; plugins-dir fills pluginsDir through
        // Spring's relaxed binding.
        MiraiJavaApplication.main(new String[]{"--mirai.qq=10001", "--mirai.password=x", "--mirai.plugins-dir=" + plugins});
        // 替身按顺序广播，陌生人是最后一行
        await().until(() -> heard.contains("stranger:444"));
    }

    @Test
    void startSavesBoundConfigAndBot() {
        assertThat(BotSave.getMiraiConfig().getQq()).isEqualTo("10001");
        assertThat(BotSave.getMiraiConfig().getPassword()).isEqualTo("x");
        assertThat(BotSave.getBot().getId()).isEqualTo(10001L);
    }

    @Test
    void commandRunsOnlyWhenTextBeforeTheCutMatches() {
        // "核酸报告张三" has no space, so its whole text is compared with the command and no entry
        // results.
        assertThat(heard).filteredOn(s -> s.startsWith("核酸报告:")).containsExactlyInAnyOrder("核酸报告:张三", "核酸报告:");
    }

    @Test
    void everyFriendAndGroupMessageReachesOnMessage() {
        assertThat(heard).contains("message:核酸报告 张三", "message:核酸报告张三", "message:天气#北京");
    }

    @Test
    void strangerReachesFrendAdd() {
        assertThat(heard).containsOnlyOnce("stranger:444");
    }

    @Test
    void pluginInJarIsFoundAndCutAtItsOwnCommand() {
        assertThat(Weather.heard).containsExactly("天气:北京");
    }
}
