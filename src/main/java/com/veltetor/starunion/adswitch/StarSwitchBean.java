/*
 * Holds the switch response as parsed and written by fastjson. Public fields map to JSON keys of
 * the same name unless a JSONField annotation sets the name. DataBean holds one object per
 * feature, and any of them is null when its key is absent. Status fields use 1 for open and 2 for
 * closed, and an omitted int field parses as 0, which StarSwitchUtils treats as not open.
 */
package com.veltetor.starunion.adswitch;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.model.INoProGuard;

import java.util.List;

public class StarSwitchBean implements INoProGuard {

    /**
     * StarSwitchUtils compares status with the literal 1 rather than with these constants.
     */
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_CLOSE = 2;

    /**
     * StarSwitchCallback discards a response whose stat is 0.
     */
    public int stat;

    public String subMsg;

    public int subCode;

    /**
     * Null when the key is absent; every reader null-checks it before reaching a sub-switch.
     */
    public DataBean data;

    // 开关数据相关的
    public static class DataBean implements INoProGuard {
        // 总开关
        public MasterSwitchBean masterSwitch;

        // 菜单项运营按钮开关
        public MenuSwitchBean menuSwitch;

        // 菜单泡泡气泡开关
        public MenuBubbleSwitch menuBubbleSwitch;

        // 个人中心运营位开关
        public PersonalCenterSwitchBean personalCenterSwitch;

        // 首页天气区域运营位开关
        public WeatherSwitchBean weatherSwitch;

        // 静默登录开关
        public AutoLoginSwitch autoLoginSwitch;

        // 悬浮窗开关
        public FloatWindowSwitchBean floatWindowSwitch;

        //首页福利悬浮窗
        @JSONField(name = "homeWelfareFloat")
        public HomeWelfareFloat mHomeWelfareFloat;

        // 登录有礼开关
        public UnionLoginSwitchBean unionLoginSwitch;

        // 新手引导页开关
        public GuidePageSwitchBean guidePageSwitch;

        // 任务中心头部信息
        public HeadInfo headInfo;

        // 任务中心开关
        public CentralSectionSwitch taskCenterSwitch;

        // 任务中心H5资源信息
        public TaskCenterH5Switch taskCenterH5Switch;

        // 我的菜单H5资源信息
        public TaskCenterH5Switch myMenuH5Switch;

        //高频词任务提示开关
        public TaskGuidePageSwitch taskGuidePageSwitch;

        // 任务开始引导信息
        public HighTaskGuideSwitchBean highTaskGuideSwitch;

        /**
         * The only sub-switch that StarSwitchUtils returns without checking the master switch.
         */
        public LoginGuideSwitch loginGuideSwitch;

        /**
         * StarSwitchUtils returns this whenever the master switch is open, without reading status;
         * callers check it themselves.
         */
        public static class FloatWindowSwitchBean implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;
            public String imgUrl;
            public String imgMd5;
            public String jumpUrl;
            public String loginGetGoldImg;//登录可领金币图片地址
            public String loginGetGoldImgMd5;//登录可领金币图片md5
            public String loginGetGoldGuideImg;//登录可领金币引导页地址
            public String loginGetGoldGuideImgMd5;//登录可领金币引导页md5
            public String loginBtnText;//登录按钮文案
            public int delayDay;
        }

        /**
         * The field for this class carries JSONField name homeWelfareFloat, so the JSON key
         * differs from the Java field name mHomeWelfareFloat.
         */
        public static class HomeWelfareFloat implements INoProGuard {
            public int status;
            public String imgUrl;//背景图片地址
            public String packedImgUrl;//包图片地址
            public int delayDay;
        }

        public static class WeatherSwitchBean implements INoProGuard {
            public int status;
            public String imgSignInUrl;
            public String imgHaveSignInUrl;
        }

        /**
         * isAutoLoginOn requires this status to be 1 as well as the master switch.
         */
        public static class AutoLoginSwitch implements INoProGuard {
            public int status;
        }

        // 总开关
        public static class MasterSwitchBean implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;
        }

        // 菜单获取金币开关
        public static class MenuSwitchBean implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;

            public String imgUrl;

            public String imgClickUrl;//点击跳转地址

            /**
             * The annotated name equals the field name, so the mapping is the same as without the
             * annotation.
             */
            @JSONField(name = "superScript")
            public SuperScriptBean superScript;

            /**
             * Every field here names its JSON key explicitly, so renaming a Java field does not
             * change the key that is parsed.
             */
            public static class SuperScriptBean implements INoProGuard {

                @JSONField(name = "version")
                public String version;
                @JSONField(name = "scriptUrl")
                public String scriptUrl;
                @JSONField(name = "scriptType")
                public int scriptType;//角标类型
                @JSONField(name = "md5")
                public String md5;
                @JSONField(name = "isShow")
                public int isShow;//是否展示
                @JSONField(name = "hideInterval")
                public int hideInterval;//隐藏间隔
            }
        }

        // 菜单泡泡气泡开关
        public static class MenuBubbleSwitch implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;
            public int minGold;
            public int remainGold;
            public int time;
            public int num;
        }

        //文章任务高频词开关
        public static class TaskGuidePageSwitch implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;

            public String imgUrl;

            public String imgUrlMd5;
        }

        // 个人中心运营图位
        public static class PersonalCenterSwitchBean implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;
            public String imgUrl;
            public String title;
            public String subTitle;
        }

        // 新手引导页开关
        public static class GuidePageSwitchBean implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;
            public String imgUrl;
        }

        // 任务中心头部信息
        public static class HeadInfo implements INoProGuard {
            public String backImgUrl;
            public String headImgUrl;
            public String title;
            public String h5Url;
            public String fontColor;
        }

        // 每一项标题文本内容
        public static class TitleContent implements INoProGuard {
            public String leftTitle;
            public String centerTitle;
            public String rightTitle;
        }

        // 任务中心开关
        public static class CentralSectionSwitch implements INoProGuard {
            public int status;
            public String version;
            public String imgUrl;

            public List<TitleContent> arrTitle;
        }

        // H5资源信息
        public static class TaskCenterH5Switch implements INoProGuard {
            public String md5;
            public String downloadUrl;
            public String onlineUrl;
        }

        // 任务开始引导开关
        public static class HighTaskGuideSwitchBean implements INoProGuard {
            // 开关 1为开启,2为关闭
            public int status;
            public int delayDay;
            public String title;
        }

        // 初始使用显示引导页
        public static class LoginGuideSwitch implements INoProGuard {
            //首页阅读引导页显示最大次数
            public int readMaxDisplayTimes;

            //首页拉起搜索引导页显示最大次数
            public int searchMaxDIsplayTimes;

            //阅读引导页显示次数
            public int readNum;

            //搜索引导页显示次数
            public int searchNum;

            //首页阅读引导页地址
            public String readFloatViewUrl;

            //首页拉起搜索引导页地址
            public String searchFloatViewUrl;
        }

        /**
         * Has no status of its own; getUnionLoginSwitch gates it only by the master switch, read
         * from storage.
         */
        public static class UnionLoginSwitchBean implements INoProGuard {
            public int delayDay;
            public String subTitle;
            public String mainTitle;
        }
    }

}
