/*
 * Marks this class with Plugin and binds its handler method, taking the message event and text, to
 * one command string.
 */
package com.dorvoria.miraijava.plugins;

import com.dorvoria.miraijava.annotation.Command;
import com.dorvoria.miraijava.annotation.Plugin;

import java.io.IOException;

import net.mamoe.mirai.event.events.MessageEvent;

@Plugin
public class Report {
    /**
     * Fixed command text this handler is registered under.
     */
    @Command(command = "核酸报告")
    public void handleCommand(MessageEvent event,String msg) throws IOException {
    }
}
