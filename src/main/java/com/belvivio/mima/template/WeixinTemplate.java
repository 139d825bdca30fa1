package com.belvivio.mima.template;

import com.belvivio.mima.model.CardField;

/**
 * 微信密码模板
 */
public class WeixinTemplate implements Template {

    private String typeCode = "04";// 微信

    private final int fieldCount = 6;// 固定6个字段

    /**
     * Header field: type 05, with code equal to typeCode "04".
     */
    private CardField weixinItem = new CardField("05", "微信", "微信", "04");

    private CardField pwdItem = new CardField("07", "微信密码", "微信密码", "98");

    private CardField qqNumItem = new CardField("02", "QQ号", "QQ号", "98");

    private CardField phoneItem = new CardField("02", "手机号", "手机号", "98");

    private CardField mailItem = new CardField("06", "邮箱地址", "邮箱地址", "98");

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
        return "请填写微信密码";
    }

    @Override
    public CardField nextField() {
        // Returns the six fields in fixed order, then null after the last, and starts over on the
        // next call. Callers get the live objects, not copies, so edits change this template.
        switch (++readIndex) {
            case 1:
                return weixinItem;
            case 2:
                return pwdItem;
            case 3:
                return qqNumItem;
            case 4:
                return phoneItem;
            case 5:
                return mailItem;
            case 6:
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
        // Must follow the nextField order. Returns the position 1–6. A seventh call returns 0,
        // drops the field and starts over.
        switch (++writeIndex) {
            case 1:
                weixinItem = field;
                break;
            case 2:
                pwdItem = field;
                break;
            case 3:
                qqNumItem = field;
                break;
            case 4:
                phoneItem = field;
                break;
            case 5:
                mailItem = field;
                break;
            case 6:
                notesItem = field;
                break;
            default:
                writeIndex = 0;
                return 0;
        }
        return writeIndex;
    }
}
