/*
 * Builds a fixed list of plugin objects at construction and routes mirai events to their annotated
 * methods. Plugins come first from @Plugin classes under the application package on the classpath,
 * then from .jar files in the configured plugins directory. The three @EventHandler methods tag
 * the event kind for dispatch, which sends stranger-add events to @FrendAdd methods and message
 * text to @OnMessage and matching @Command methods.
 */
package com.dorvoria.miraijava.handler;

import com.dorvoria.miraijava.annotation.Command;
import com.dorvoria.miraijava.annotation.FrendAdd;
import com.dorvoria.miraijava.annotation.OnMessage;
import com.dorvoria.miraijava.annotation.Plugin;
import com.dorvoria.miraijava.job.BotSave;
import com.dorvoria.miraijava.pojo.BotEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import lombok.SneakyThrows;
import net.mamoe.mirai.event.Event;
import net.mamoe.mirai.event.EventHandler;
import net.mamoe.mirai.event.SimpleListenerHost;
import net.mamoe.mirai.event.events.FriendMessageEvent;
import net.mamoe.mirai.event.events.GroupMessageEvent;
import net.mamoe.mirai.event.events.MessageEvent;
import net.mamoe.mirai.event.events.StrangerAddEvent;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * 消息处理器：把好友消息、群消息和陌生人添加事件交给插件
 * @module MyEventHandlers
 * @projectName miraijava
 */
public class MyEventHandlers extends SimpleListenerHost {
    /**
     * 插件实例：程序自带的，和pluginsDir中jar包里的
     */
    private final List<Object> plugins = new ArrayList<>();

    /**
     * Reads the config through BotSave, so StartBot.run must store it first; pluginsDir must be
     * non-null, since new File(null) throws NullPointerException.
     */
    @SneakyThrows
    public MyEventHandlers() {
        // 程序自带的插件
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Plugin.class));
        for (BeanDefinition definition : scanner.findCandidateComponents("com.dorvoria.miraijava")) {
            add(Class.forName(definition.getBeanClassName()));
        }
        // pluginsDir中jar包里的插件，包名不限
        File[] jars = new File(BotSave.getMiraiConfig().getPluginsDir()).listFiles((dir, name) -> name.endsWith(".jar"));
        // listFiles gives null when pluginsDir is not a readable directory, and that case simply
        // loads no jar plugins.
        for (File jar : jars == null ? new File[0] : jars) {
            // The parent is this class's loader, so jar classes see the same Plugin and Command
            // classes and isAnnotationPresent matches them.
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            try (JarFile file = new JarFile(jar)) {
                for (JarEntry entry : Collections.list(file.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        // An entry such as jarplugin/Weather.class becomes the name
                        // jarplugin.Weather.
                        add(Class.forName(entry.getName().replace('/', '.').replace(".class", ""), false, loader));
                    }
                }
            }
        }
    }

    @SneakyThrows
    private void add(Class<?> type) {
        if (type.isAnnotationPresent(Plugin.class)) {
            // A class without an accessible no-argument constructor throws here, unchecked through
            // SneakyThrows, ending the constructor.
            plugins.add(type.getDeclaredConstructor().newInstance());
        }
    }

    @EventHandler
    public void onFriendMessage(FriendMessageEvent event) {
        dispatch(BotEvent.FriendMessageEvent, event);
    }

    @EventHandler
    public void onGroupMessage(GroupMessageEvent event) {
        dispatch(BotEvent.GroupMessageEvent, event);
    }

    @EventHandler
    public void onStrangerAdd(StrangerAddEvent event) {
        dispatch(BotEvent.StrangerAddEvent, event);
    }

    /**
     * 按事件类型调用插件中带注解的方法
     */
    @SneakyThrows
    private void dispatch(BotEvent type, Event event) {
        for (Object plugin : plugins) {
            String cut = plugin.getClass().getAnnotation(Plugin.class).command();
            for (Method method : plugin.getClass().getMethods()) {
                // Stranger-add events carry no message, so only @FrendAdd methods run, with the
                // event as their one argument.
                if (type == BotEvent.StrangerAddEvent) {
                    if (method.isAnnotationPresent(FrendAdd.class)) {
                        method.invoke(plugin, event);
                    }
                    continue;
                }
                String text = ((MessageEvent) event).getMessage().contentToString();
                if (method.isAnnotationPresent(OnMessage.class)) {
                    // If a method's parameters don't fit the arguments, invoke throws, which stops
                    // this event reaching the remaining methods and plugins.
                    method.invoke(plugin, event, text);
                }
                // 在第一个插件分隔符处切开：之前是指令，之后是参数
                Command command = method.getAnnotation(Command.class);
                // cut is the plugin's separator, a space by default. For "核酸报告 张三" it is at 4, the
                // prefix "核酸报告" matches and "张三" is passed; "核酸报告张三" has no space, so the whole
                // text is compared and fails; "核酸报告" matches whole and gets "". The empty check
                // stops an empty command matching text that starts with the separator.
                int at = text.indexOf(cut);
                if (command != null && !command.command().isEmpty()
                        && command.command().equals(at < 0 ? text : text.substring(0, at))) {
                    method.invoke(plugin, event, at < 0 ? "" : text.substring(at + cut.length()));
                }
            }
        }
    }
}
