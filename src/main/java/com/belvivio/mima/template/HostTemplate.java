/*
 * Describes a host login card as seven CardField defaults covering the header, address, login
 * name, password, port, protocol and notes. nextField and storeField walk the same order with
 * separate cursors. Each cursor rewinds to 0 after the seventh field, so a full cycle is seven
 * results followed by null or 0.
 */
package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 主机密码模板
 * 
 */
public class HostTemplate implements Template {

    private String typeCode = "07";// 主机

    /**
     * One more than the six-field templates. It has to stay equal to the highest case in both
     * switches below.
     */
    private final int fieldCount = 7;// 固定7个字段

    private CardField hostItem = new CardField("05", "主机", "主机", "07");

    private CardField hostIpItem = new CardField("08", "主机IP", "主机IP", "98");

    private CardField loginNameItem = new CardField("07", "登陆名", "登陆名", "98");

    private CardField pwdItem = new CardField("07", "密码", "密码", "98");

    private CardField portItem = new CardField("02", "端口", "端口", "98");

    private CardField protocolItem = new CardField("01", "协议", "协议", "98");

    private CardField notesItem = new CardField("01", "备注", "添加备注", "98");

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
        return "请填写主机的IP、用户名和密码";
    }

    @Override
    public CardField nextField() {
        // With seven cases, calls one to seven return hostItem through notesItem. The eighth
        // returns null and resets readIndex, and a ninth returns hostItem again.
        switch (++readIndex) {
            case 1:
                return hostItem;
            case 2:
                return hostIpItem;
            case 3:
                return loginNameItem;
            case 4:
                return pwdItem;
            case 5:
                return portItem;
            case 6:
                return protocolItem;
            case 7:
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
        // A field passed on the eighth call is not kept. The cursor rewinds, and 0 tells the
        // caller that all seven slots are filled.
        switch (++writeIndex) {
            case 1:
                hostItem = field;
                break;
            case 2:
                hostIpItem = field;
                break;
            case 3:
                loginNameItem = field;
                break;
            case 4:
                pwdItem = field;
                break;
            case 5:
                portItem = field;
                break;
            case 6:
                protocolItem = field;
                break;
            case 7:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}
