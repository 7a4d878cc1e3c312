package com.dorvoria.miraijava.pojo;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * mirai相关配置
 *
 */

@Data
@Accessors(chain = true)
public class MiraiConfig {
    /**
     * Held as text and parsed to a long when the bot is built.
     */
    String qq;
    String password;
    String workDir;
    String pluginsDir;
}
