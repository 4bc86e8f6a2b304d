// Stand-in for the welnonia ad core's AliyunLogConfig: the log service settings from the config.
package com.welnonia.cc;

public class AliyunLogConfig {
    public String accessKeyId;
    public String accessKeySecret;
    public String endpoint;
    public String logTopic;
    public String logSource;
    public String projectName;
}
