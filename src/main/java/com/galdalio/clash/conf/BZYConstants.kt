/*
 * Defines string keys under which values are saved in MMKV and passed as intent extras. A
 * companion object holds them as compile-time constants, so they can be used without an instance.
 * Several host keys here hold the state that switchServer2 in BaseFragment reads and rewrites. A
 * value read under one of these keys must be written under the same key, so renaming a constant's
 * value loses data saved under the old value.
 */
package com.galdalio.clash.conf

/**
 * 常量
 */
class BZYConstants {
    companion object {
        const val MMKV_KEY_IS_PERFECT = "isPerfect"//判断登陆状态
        const val MMKV_KEY_USER_ID = "user_id"//userId
        const val MMKV_KEY_TOKEN = "token"//token
        const val MMKV_KEY_VPN_EXPIRED = "expired"//过期时间
        const val EXTRA_Bind_Account = "bind_account" //点击关联手机号跳转
        const val MMKV_KEY_NOTE_NODE_ID = "conn_node_id" //上次连接的节点ID
        const val MMKV_KEY_NOTE_DEFAULT_PSW = "note_default_psw"//默认密码
        const val MMKV_KEY_NOTICE_DOWNLOAD_READ = "have_download_read" //下载弹窗
        const val MMKV_KEY_NOTICE_READ = "have_read"
        /**
         * Holds the active API base URL, which switchServer2 reads and then writes back; when it
         * is missing, that method falls back to its built-in default host.
         */
        const val MMKV_KEY_CURRENT_HOST = "current_host"
        const val MMKV_KEY_FIRST_HOST = "first_host"
        const val MMKV_KEY_OLD_CURRENT_HOST = "old_current_host"
        const val MMKV_KEY_KEFU_HOST = "kefu_host"
        /**
         * Holds a string set of candidate hosts; if this set is empty or missing, switchServer2
         * never switches.
         */
        const val MMKV_KEY_ROUTER_HOST = "router_host"
        /**
         * Holds a string set of hosts already tried; once its size reaches the size of the router
         * set, switching stops. Unlike most keys here, its value matches the constant's name.
         */
        const val MMKV_KEY_Switch_Finsh_Set = "MMKV_KEY_Switch_Finsh_Set"
        const val MMKV_KEY_USER_AGREEMENT_IS_CHECKED = "user_agreement_is_checked"
        const val MMKV_KEY_REMEMBER_IS_CHECKED = "remember_is_checked"
        const val MMKV_KEY_REMEMBER_USERNAME = "remember_username"
        const val MMKV_KEY_REMEMBER_PASSWORD = "remember_password"
        const val MMKV_KEY_GLOBAL_MODEL = "global_model"

        const val languageInfo = "languageInfo" //保存用户选择的语言
        const val applicationMode = "ApplicationMode" // 保存用户选择的应用模式
        const val PROFILE_SUB_URL = "PROFILE_SUB_URL"
        const val NODE_SELECTED_NAME_KEY = "node_select_name_key" // 当前连接节点
        const val NODE_All_ITEM_NAME_KEY = "NODE_All_ITEM_NAME_KEY" // 缓存节点数据
        const val MMKV_KEY_VPN_VALID_PERIOD = "vpn_valid_period"// VPN过期时间与是否激活

        const val MMKV_KEY_PH_TOKEN = "ph_token"//token
        /**
         * The stored flag chooses between the register and login flows, so both flows must write
         * it with the same meaning.
         */
        const val MMKV_KEY_IS_REGISTER = "is_register"//标志是注册还是登录  true： 注册
        const val MMKV_KEY_SELECT_NODE_NAME = "select_node_name" // 选中的节点名称
        const val MMKV_KEY_CURRENT_NODE = "current_node" // 当前连接节点
        const val EXTRA_KEY_IS_RUNING = "vpn_is_runing"
        const val EXTRA_KEY_AGREEMENT = "agreement"
        const val EXTRA_USER_AGREEMENT= "user_agreement"
        const val EXTRA_PRIVACY_AGREEMENT= "privacy_agreement"
        const val defaultPassword= "123456"
        const val APP_SETTING_PACKAGE_INFO = "APP_SETTING_PACKAGE_INFO"
        const val APPSETTINGINFO = "appSettingInfo"
        const val ScreenFlag = "screenshotFlag"
        const val INITIALIZATION= "is_initialization"
        const val is_splash_first= "is_splash_first"
        const val MMKV_KEY_VPN_LogSwitch = "logSwitch"
        const val MMKV_KEY_VPN_UserCommand = "userCommand"
    }
}
