package com.dorvoria.miraijava.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 注册插件注解
 * 构造指令类「注解」
 * @module Plugin
 * @projectName miraijava
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Plugin {
    /**
     * Defaults to a single space, not an empty string, so an unset command still reads as one
     * space.
     * Default is a single space rather than empty; Report relies on this default by giving no
     * value.
     */
    String command() default " ";
}
