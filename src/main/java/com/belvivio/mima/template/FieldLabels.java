/*
 * Translates the fixed field names and hint strings used by the card templates into Android string
 * resource text. A lazily created single instance fills one static map from those strings to
 * resource ids in its constructor. getLabel looks up a key and returns the resource text through
 * the given Context, or the key itself when unmapped. Several groups repeat keys such as 密码 and
 * 备注, but each repeat maps to the same id, so later puts overwrite with an equal value and the map
 * keeps one entry per distinct string.
 */
package com.belvivio.mima.template;

import android.content.Context;

import com.belvivio.mima.R;

import java.util.HashMap;

/**
 * 字段标签的辅助类，用于根据字段名找到显示名称
 * 
 */
public final class FieldLabels {

    /**
     * Created on the first getInstance call. labelMap is only filled then, because the filling
     * happens in the constructor.
     */
    private static FieldLabels instance = null;

    // 常用密码用的字段名
    private static final HashMap<String, Integer> labelMap = new HashMap<String, Integer>();

    /**
     * Groups follow the card types, each ending with that type's hint string. A new template's
     * field names and hint need entries here, or getLabel shows the raw Chinese string.
     */
    private FieldLabels() {
        labelMap.put("账号", R.string.account);
        labelMap.put("支付宝", R.string.alipay);
        labelMap.put("登陆密码", R.string.login_pwd);
        labelMap.put("交易密码", R.string.trading_pwd);
        labelMap.put("绑定手机", R.string.phone_bind);
        labelMap.put("手机号", R.string.phone_num);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        // 支付宝
        labelMap.put("请填写支付宝账号，登陆密码", R.string.alipay_req_msg);

        // 银行卡
        labelMap.put("银行账户", R.string.bank_account);
        labelMap.put("账号", R.string.account);
        labelMap.put("户名", R.string.account_name);
        labelMap.put("密码", R.string.pwd);
        labelMap.put("电话", R.string.telephone);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写银行卡账号和密码", R.string.bank_req_msg);

        // WIFI
        labelMap.put("WiFi", R.string.wifi);
        labelMap.put("无线名称", R.string.ssid);
        labelMap.put("密码", R.string.pwd);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写WiFi的无线名称和密码", R.string.ftp_req_msg);

        // 主机
        labelMap.put("主机", R.string.host);
        labelMap.put("主机IP", R.string.host_ip);
        labelMap.put("登陆名", R.string.login_name);
        labelMap.put("密码", R.string.pwd);
        labelMap.put("端口", R.string.port);
        labelMap.put("协议", R.string.protocol);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写主机的IP、用户名和密码", R.string.host_req_msg);

        // 邮箱
        labelMap.put("邮箱", R.string.email);
        labelMap.put("邮箱地址", R.string.email_address);
        labelMap.put("用户名", R.string.user_name);
        labelMap.put("密码", R.string.pwd);
        labelMap.put("绑定手机", R.string.phone_bind);
        labelMap.put("手机", R.string.phone);
        labelMap.put("安全邮箱", R.string.security_mail);
        labelMap.put("登陆网站", R.string.login_website);
        // MailTemplate's login-site field carries this sample address as a string, so the
        // placeholder text itself is looked up and localized too.
        labelMap.put("www.example.com", R.string.login_website_example);
        labelMap.put("收件服务器", R.string.incoming_server);
        labelMap.put("收件端口", R.string.incoming_port);
        labelMap.put("发件服务器", R.string.outgoing_server);
        labelMap.put("发件端口", R.string.outgoing_port);
        labelMap.put("是否SSL", R.string.if_ssl);
        labelMap.put("未知", R.string.unknown);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写邮箱地址和密码", R.string.mail_req_msg);

        // 网站
        labelMap.put("网站", R.string.website);
        labelMap.put("用户名", R.string.user_name);
        labelMap.put("密码", R.string.pwd);
        // 登陆网址 differs from the mail group's 登陆网站 but resolves to the same resource.
        labelMap.put("登陆网址", R.string.login_website);
        labelMap.put("www.example.com", R.string.login_website_example);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写网站用户和密码", R.string.net_req_msg);

        // 其它密码
        labelMap.put("其它密码", R.string.other_pwd);
        labelMap.put("密码", R.string.pwd);
        labelMap.put("信息一", R.string.message1);
        labelMap.put("信息二", R.string.message2);
        labelMap.put("信息三", R.string.message3);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写密码", R.string.pass_req_msg);

        // QQ密码
        labelMap.put("QQ", R.string.qq);
        labelMap.put("账号", R.string.account);
        labelMap.put("密码", R.string.pwd);
        labelMap.put("关联手机", R.string.associate_phone);
        labelMap.put("密保答案一", R.string.security_answer1);
        labelMap.put("密保答案二", R.string.security_answer2);
        labelMap.put("密保答案三", R.string.security_answer3);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写QQ密码", R.string.qq_req_msg);

        // 微信密码
        labelMap.put("微信", R.string.wechat);
        labelMap.put("微信密码", R.string.pwd_wechat);
        labelMap.put("QQ号", R.string.qq_num);
        labelMap.put("QQ", R.string.qq);
        labelMap.put("手机号", R.string.phone_num);
        labelMap.put("邮箱地址", R.string.email_address);
        labelMap.put("备注", R.string.notes);
        labelMap.put("添加备注", R.string.add_notes);

        labelMap.put("请填写微信密码", R.string.wechat_req_msg);
    }

    public static FieldLabels getInstance() {
        // The first caller builds the instance and fills the map, and later callers reuse it.
        if (instance == null) {
            instance = new FieldLabels();
        }
        return instance;
    }

    public String getLabel(Context context, String key) {
        Integer id = labelMap.get(key);
        // Unmapped keys come back unchanged, including null, since HashMap.get accepts it. Callers
        // therefore get the input string whenever no resource id exists.
        return id != null ? context.getString(id) : key;
    }

    public int getPasswordHintId() {
        // Unboxes the id stored for the generic password hint. The entry is put in the constructor
        // and never removed, so on any instance the unboxing cannot meet null.
        return labelMap.get("请填写密码");
    }
}
