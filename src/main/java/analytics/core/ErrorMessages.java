/*
 * Builds the diagnostic message strings once, when the class loads. They cover misuse of the
 * analytics API: bad event IDs and property maps, lifecycle calls given a null or non-Activity
 * context, unpaired page start/end calls, and reports of the active send policy. Each message is
 * made by StringHelper.build from a code string and a StringBuilder holding the text. In many
 * texts a '|' separates the problem from its remedy, and '@' sits where the text needs a page name
 * or a number of seconds.
 */
package analytics.core;

import analytics.text.StringHelper;
import support.ValueUtils;

public class ErrorMessages {
    /**
     * Sent when the event call receives a null or empty property map; all ten event-parameter
     * messages share the same first build argument.
     */
    public static final String EVENT_MAP_EMPTY = StringHelper.build("66946", StringHelper.builder("事件属性集合参数为空|onEvent接口必须传入非空的属性集合。详见问题链接 "));
    /**
     * Event ID matches a reserved word.
     */
    public static final String EVENT_ID_RESERVED = StringHelper.build("66946", StringHelper.builder("事件ID和保留字冲突|onEvent接口传入的事件ID不能和保留字冲突。详见问题链接 "));
    /**
     * Event ID is null or the empty string.
     */
    public static final String EVENT_ID_EMPTY = StringHelper.build("66946", StringHelper.builder("事件ID为null或者为空字符串|onEvent接口传入的事件ID不能为null，也不能为空字符串。详见问题链接 "));
    /**
     * Property map is given but holds no key-value pairs.
     */
    public static final String EVENT_MAP_NO_ENTRIES = StringHelper.build("66946", StringHelper.builder("事件属性集合map没有加入K-V值|事件属性集合参数map必须添加K-V值。详见问题链接 "));
    /**
     * A key in the property map matches a reserved word.
     */
    public static final String EVENT_MAP_KEY_RESERVED = StringHelper.build("66946", StringHelper.builder("事件属性集合map中key值和保留字冲突|事件属性集合map中key值不能和保留字冲突。详见问题链接 "));
    /**
     * ID is null, empty or longer than 128 characters; unlike EVENT_ID_EMPTY, this message also
     * states the length limit.
     */
    public static final String EVENT_ID_TOO_LONG = StringHelper.build("66946", StringHelper.builder("事件ID为null或者长度超过限制|事件ID不能为null、空串，且长度不能超过128个字符。详见问题链接 "));
    /**
     * Merges the null-or-empty map case and the no-entries case into one message.
     */
    public static final String EVENT_MAP_EMPTY_OR_NO_ENTRIES = StringHelper.build("66946", StringHelper.builder("事件属性集合参数为空或者事件属性集合map没有加入K-V值|事件属性集合参数map必须添加K-V值。详见问题链接 "));
    /**
     * A key in the property map is invalid.
     */
    public static final String EVENT_MAP_KEY_INVALID = StringHelper.build("66946", StringHelper.builder("事件属性集合map中key非法|事件属性集合参数map中key不能为非法的。详见问题链接 "));
    /**
     * A value in the property map is null.
     */
    public static final String EVENT_MAP_VALUE_NULL = StringHelper.build("66946", StringHelper.builder("事件属性集合map中value为null|事件属性集合参数map中value不能为null。详见问题链接 "));
    /**
     * A string value in the map is longer than 256 characters.
     */
    public static final String EVENT_MAP_VALUE_TOO_LONG = StringHelper.build("66946", StringHelper.builder("事件属性集合map中value长度超过限制|事件属性集合参数map中value如果为字符串时，其长度不能超过256个字符。详见问题链接 "));

    /**
     * Messages for a null or non-Activity context passed to the resume and pause calls. Like the
     * fields below, these are blank finals, so the static block must assign each exactly once or
     * compilation fails.
     */
    public static final String ON_RESUME_NULL_CONTEXT;
    public static final String ON_RESUME_NOT_ACTIVITY;
    public static final String ON_PAUSE_NULL_CONTEXT;
    public static final String ON_PAUSE_NOT_ACTIVITY;

    /**
     * Page-tracking messages with '@' where the page name goes: start and end called with
     * different arguments, another page started before the previous pair closed, and an end with
     * no matching start.
     */
    public static final String PAGE_START_END_MISMATCH;
    public static final String PAGE_CALLS_NOT_PAIRED;
    public static final String PAGE_START_MISSING;

    /**
     * Messages reporting the active send policy: on launch, fixed interval with seconds at '@',
     * integration test, and near-real-time with seconds at '@'.
     */
    public static final String POLICY_LAUNCH;
    public static final String POLICY_INTERVAL;
    /**
     * Integration-test policy that did not take effect because debug mode is off; its remedy says
     * to enable logging to switch into debug mode.
     */
    public static final String POLICY_INTEGRATION_INACTIVE;
    public static final String POLICY_INTEGRATION;
    public static final String POLICY_NEAR_REALTIME;

    static {
        ValueUtils.lookup("66946");
        ValueUtils.lookup("66946");
        ValueUtils.lookup("66946");
        // These four share one code string, which differs from the one used by the event-parameter
        // messages above.
        ON_RESUME_NULL_CONTEXT = StringHelper.build("66948", new StringBuilder().append("MobclickAgent.onResume接口参数不能为null|MobclickAgent.onResume接口参数应该传入当前Activity的上下文。详见问题链接 "));
        ON_RESUME_NOT_ACTIVITY = StringHelper.build("66948", StringHelper.builder("MobclickAgent.onResume接口参数不是Activity的上下文|MobclickAgent.onResume接口参数应该传入当前Activity的上下文。详见问题链接 "));
        ON_PAUSE_NULL_CONTEXT = StringHelper.build("66948", StringHelper.builder("MobclickAgent.onPause接口参数不能为null|MobclickAgent.onPause接口参数应该传入当前Activity的上下文。详见问题链接 "));
        ON_PAUSE_NOT_ACTIVITY = StringHelper.build("66948", StringHelper.builder("MobclickAgent.onPause接口参数不是Activity的上下文|MobclickAgent.onPause接口参数应该传入当前Activity的上下文。详见问题链接 "));
        ValueUtils.lookup("66948");
        ValueUtils.lookup("66948");
        ValueUtils.lookup("66951");
        ValueUtils.lookup("66951");
        ValueUtils.lookup("66951");
        ValueUtils.lookup("66971");
        ValueUtils.lookup("66971");
        ValueUtils.lookup("66971");
        ValueUtils.lookup("66975");
        ValueUtils.lookup("66975");
        // These three page messages and the five policy messages below each take their own code
        // string.
        PAGE_START_END_MISMATCH = StringHelper.build("66975", new StringBuilder().append("对于页面@，onPageStart和onPageEnd调用对的参数不一致。|对于同一个页面，请先调用onPageStart，再调用onPageEnd。详见链接 "));
        PAGE_CALLS_NOT_PAIRED = StringHelper.build("66975", StringHelper.builder("对于页面@，请确保先依序成对调用onPageStart，onPageEnd接口，再调用onPageStart接口对其它页面进行统计。|对于任意一个页面，必须依序成对调用onPageStart以及onPageEnd，不能有遗漏。详见链接 "));
        PAGE_START_MISSING = StringHelper.build("66975", StringHelper.builder("对于页面@，请检查是否遗漏onPageStart接口调用。|对于任意一个页面，必须依序成对调用onPageStart以及onPageEnd，不能有遗漏。详见链接 "));
        POLICY_LAUNCH = StringHelper.build("66976", StringHelper.builder("当前发送策略为：启动时发送。详见链接 "));
        POLICY_INTERVAL = StringHelper.build("66976", StringHelper.builder("当前发送策略为: 间隔发送。间隔时间为：@秒。详见链接 "));
        POLICY_INTEGRATION_INACTIVE = StringHelper.build("66976", StringHelper.builder("当前发送策略为: 集成测试。但是SDK未切换到调试模式，所以后台设置未生效。|如想切换到集成测试发送策略，请调用UMConfigure.setLogEnabled(true)将SDK切换到调试模式。详见链接 "));
        POLICY_INTEGRATION = StringHelper.build("66976", StringHelper.builder("当前发送策略为：集成测试。详见链接 "));
        POLICY_NEAR_REALTIME = StringHelper.build("66976", StringHelper.builder("当前发送策略为: 准实时发送。间隔时间为：@秒。详见链接 "));
        ValueUtils.lookup("66978");
        ValueUtils.lookup("66978");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67310");
        ValueUtils.lookup("67311");
        ValueUtils.lookup("67311");
        ValueUtils.lookup("67312");
        ValueUtils.lookup("67312");
        ValueUtils.lookup("67313");
        ValueUtils.lookup("67316");
        ValueUtils.lookup("67318");
        ValueUtils.lookup("67318");
        ValueUtils.lookup("67319");
        ValueUtils.lookup("67319");
        ValueUtils.lookup("67320");
        ValueUtils.lookup("67320");
        ValueUtils.lookup("67321");
        ValueUtils.lookup("67322");
    }
}
