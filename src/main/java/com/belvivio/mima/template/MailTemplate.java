/*
 * Describes a mailbox card as thirteen CardField defaults: address and credentials first, then
 * bound phone, security mailbox, login site, incoming and outgoing server and port, SSL flag and
 * notes. nextField hands them out in that order, and storeField overwrites them in the same order,
 * each with its own cursor that rewinds to 0 after the thirteenth field. A caller that starts from
 * a reset cursor and loops until null or 0 sees every field once per cycle.
 */
package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 邮箱密码模板
 * 
 */
public class MailTemplate implements Template {

    private String typeCode = "00";// 邮箱

    /**
     * Thirteen, the largest count among these templates. It must equal the last case number in
     * nextField and storeField.
     */
    private final int fieldCount = 13;// 固定13个字段

    private CardField mailItem = new CardField("05", "邮箱", "邮箱", "00");

    private CardField mailAddressItem = new CardField("09", "邮箱地址", "邮箱地址", "98");

    private CardField userNameItem = new CardField("01", "用户名", "用户名", "98");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

    /**
     * The second and third strings differ here, 绑定手机 and 手机, and both are FieldLabels keys.
     */
    private CardField phoneItem = new CardField("02", "绑定手机", "手机", "98");

    private CardField securityMailItem = new CardField("06", "安全邮箱", "安全邮箱", "98");

    /**
     * Its third string is a sample address that FieldLabels maps to its own resource, so getLabel
     * returns that resource's text instead of the raw string.
     */
    private CardField loginSiteItem = new CardField("06", "登陆网站", "www.example.com", "98");

    private CardField incomingServerItem = new CardField("06", "收件服务器", "收件服务器", "98");

    private CardField incomingPortItem = new CardField("02", "收件端口", "收件端口", "98");

    private CardField outgoingServerItem = new CardField("06", "发件服务器", "发件服务器", "98");

    private CardField outgoingPortItem = new CardField("02", "发件端口", "发件端口", "98");

    /**
     * Starts as 未知, which FieldLabels also maps, until a stored field replaces it.
     */
    private CardField sslItem = new CardField("01", "是否SSL", "未知", "98");

    private CardField notesItem = new CardField("01", "添加备注", "", "98");

    private int readIndex = 0;

    private int writeIndex = 0;// 存储过的字段数，从第1个字段开始存储

    @Override
    public String getTypeCode() {
        return typeCode;
    }

    @Override
    public void resetReadIndex() {
        readIndex = 0;
    }

    @Override
    public void resetWriteIndex() {
        writeIndex = 0;
    }

    @Override
    public int getFieldCount() {
        return fieldCount;
    }

    @Override
    public String getHint() {
        return "请填写邮箱地址和密码";
    }

    @Override
    public CardField nextField() {
        // Case numbers equal field positions, so the fourteenth call is the first to reach default
        // and return null.
        switch (++readIndex) {
            case 1:
                return mailItem;
            case 2:
                return mailAddressItem;
            case 3:
                return userNameItem;
            case 4:
                return pwdItem;
            case 5:
                return phoneItem;
            case 6:
                return securityMailItem;
            case 7:
                return loginSiteItem;
            case 8:
                return incomingServerItem;
            case 9:
                return incomingPortItem;
            case 10:
                return outgoingServerItem;
            case 11:
                return outgoingPortItem;
            case 12:
                return sslItem;
            case 13:
                return notesItem;
            default:
                // 为了下一次能读，需重置
                readIndex = 0;
                return null;
        }
    }

    @Override
    public String getCipherName() {
        return "jiami_mima";
    }

    @Override
    public int storeField(CardField field) {
        // Returns the position just written, from 1 to 13. The fourteenth call drops its argument
        // and returns 0 after rewinding.
        switch (++writeIndex) {
            case 1:
                mailItem = field;
                break;
            case 2:
                mailAddressItem = field;
                break;
            case 3:
                userNameItem = field;
                break;
            case 4:
                pwdItem = field;
                break;
            case 5:
                phoneItem = field;
                break;
            case 6:
                securityMailItem = field;
                break;
            case 7:
                loginSiteItem = field;
                break;
            case 8:
                incomingServerItem = field;
                break;
            case 9:
                incomingPortItem = field;
                break;
            case 10:
                outgoingServerItem = field;
                break;
            case 11:
                outgoingPortItem = field;
                break;
            case 12:
                sslItem = field;
                break;
            case 13:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}
