/*
 * Declares a method-only annotation whose command string stays readable through reflection at
 * runtime.
 */
package com.dorvoria.miraijava.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 构造指令函数「注解」
 *
 */

@Target(ElementType.METHOD)              // 注解修饰范围 主要有 包、类、域、方法
@Retention(RetentionPolicy.RUNTIME)      // 注解生命周期
public @interface Command {
    /**
     * Command text to match, read from the annotated method.
     */
    String command() default "";
}
