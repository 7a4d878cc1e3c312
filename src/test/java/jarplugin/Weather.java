/*
 * Jar-packaged plugin with separator "#", so "天气#北京" calls weather with "北京"; heard is static so
 * the test can read it.
 */
package jarplugin;

import com.dorvoria.miraijava.annotation.Command;
import com.dorvoria.miraijava.annotation.Plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.mamoe.mirai.event.events.MessageEvent;

/**
 * 测试用的jar包插件：测试把它放进pluginsDir中的jar包
 */
@Plugin(command = "#")
public class Weather {
    public static final List<String> heard = new CopyOnWriteArrayList<>();

    @Command(command = "天气")
    public void weather(MessageEvent event, String msg) {
        heard.add("天气:" + msg);
    }
}
